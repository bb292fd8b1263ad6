/*
 * Builds and caches the engine that maps this schema namespace's interfaces to their
 * implementation classes, and gives each caller a deserializer taken from it. Instances of the
 * outer class share a static cache of inner engines, keyed by the set of extra manager classes
 * asked for, so equal requests reuse one engine. The inner engine gives its base class two tables:
 * interfaces to implementation class names, and schema types to interfaces. When a top-level
 * manager collects imports, the engine also adds itself and the compatibility namespace it imports
 * to a shared namespace map.
 */
package com.raldevik.msglogdb.types.manager;

import com.raldevik.msglogdb.types.IAccessControl;
import com.raldevik.msglogdb.types.ICleanResult;
import com.raldevik.msglogdb.types.ICompletions;
import com.raldevik.msglogdb.types.ICursorMetadata;
import com.raldevik.msglogdb.types.IDeadDest;
import com.raldevik.msglogdb.types.IEndMMC;
import com.raldevik.msglogdb.types.IEndMessage;
import com.raldevik.msglogdb.types.IExchange;
import com.raldevik.msglogdb.types.IFingerprint;
import com.raldevik.msglogdb.types.IFragmentTemplate;
import com.raldevik.msglogdb.types.IFreeTextQryResult;
import com.raldevik.msglogdb.types.IIndexerBundleInfo;
import com.raldevik.msglogdb.types.IIndexerWindow;
import com.raldevik.msglogdb.types.ILogMetadata;
import com.raldevik.msglogdb.types.IMMCMatches;
import com.raldevik.msglogdb.types.IMMCTriggers;
import com.raldevik.msglogdb.types.IMessage;
import com.raldevik.msglogdb.types.INumericProperty;
import com.raldevik.msglogdb.types.IPropDef;
import com.raldevik.msglogdb.types.IPropGuid;
import com.raldevik.msglogdb.types.IQueryResult;
import com.raldevik.msglogdb.types.IStartMMC;
import com.raldevik.msglogdb.types.IStartMessage;
import com.raldevik.msglogdb.types.IStarts;
import com.raldevik.msglogdb.types.IStringProperty;
import com.raldevik.msglogdb.types.ISummary;
import com.raldevik.msglogdb.types.ITableSet;
import com.raldevik.msglogdb.types.ITableSetFragments;
import com.raldevik.msglogdb.types.ITableSetUsage;
import com.raldevik.msglogdb.types.ITriggers;
import com.raldevik.msglogdb.types.ITxnAggregationControl;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each instance holds one engine, picked in initImpl, or built fresh when the instance is created
 * as an imported manager.
 */
public class SOAManager extends SOAManagerBase {
  /**
   * Shared by all instances and locked by synchronizing on the map itself. Keys are a HashSet of
   * extra manager classes, or null when none were given; values are the engine built for that key.
   */
  private static Map impls = new HashMap();
  private SOAManagerImpl myImpl;
  private Deserializer  myDeser;

  public SOAManager()
  {
    // Goes through the shared cache with no extra managers, so it uses the null-keyed engine.
    this(false);
  }

  public SOAManager(boolean isImported)
  {
    // The imported path skips initImpl and the cache: it builds a new engine flagged as imported
    // and never stores it in impls.
    if (isImported) myImpl = new SOAManagerImpl(true);
    else initImpl(null);
  }

  public SOAManager(Class[] managersToAdd)
  {
    initImpl(managersToAdd);
  }

  /**
   * Empties the cache for every instance, not just this one. Instances keep the engine they
   * already hold. The next initImpl finds the map empty, registers with the base class again and
   * builds new engines.
   */
  public void cleanup()
  {
    synchronized(impls)
    {
      impls.clear();
    }
  }

  public Deserializer getDeserializer() { 
      return myDeser; 
  }

  public String getTargetNamespace()
  {
    return myImpl.getTargetNamespace();
  }

  public static Deserializer getDefaultDeserializer()
  {
    // Builds a whole new manager on each call, so each call runs initImpl with the null key and
    // returns that new instance's deserializer.
    return new SOAManager().getDeserializer();
  }

  public static void addSelf(String topNS, Map importedManagers)
  {
    // Hands off to the inner engine, which adds itself to importedManagers under its namespace
    // unless a rule there says to skip it.
    SOAManagerImpl.addSelf(topNS, importedManagers);
  }

  private void initImpl(Class[] managersToAdd)
  {
    Set toAdd = null;
    // A null array and an empty array both leave toAdd null, so they share one engine under the
    // null key.
    if ((managersToAdd != null) && (managersToAdd.length != 0))
    {
      // A set makes the key ignore order and duplicates. For example, {A, B} and {B, A, A} both
      // become the set {A, B} and reuse one engine.
      toAdd = new HashSet(Arrays.asList(managersToAdd));
    }
    synchronized(impls)
    {
      // When the cache is empty, the manager registers itself with the base class and skips the
      // lookup. That leaves myImpl null, so an engine is built below. This happens for the first
      // instance and again after cleanup.
      if (impls.isEmpty()) SOAManagerBase.registerManager(this);
      else 
        myImpl = (SOAManagerImpl)impls.get(toAdd);
      // A missing key, including the first null-keyed request, ends here and stores a new engine
      // for later instances.
      if (myImpl == null)
      {
        // The engine is built from the original array but stored under the set key, so later
        // requests that differ only in order or duplicates get this same engine.
        myImpl = new SOAManagerImpl(managersToAdd);
        impls.put(toAdd, myImpl);
      }
    }
    // This runs outside the lock. The engine may be shared by many instances, so each instance
    // keeps the deserializer the engine's getMutableDeserializer returns.
    myDeser = myImpl.getDeserializer().getMutableDeserializer();
  }

  /**
   * Supplies the tables and namespace that SOAManagerImplBase uses, and joins the chain of
   * namespace imports.
   */
  static class SOAManagerImpl extends SOAManagerImplBase 
  {
    /**
     * Implementation class names, one per interface. The numeric suffix is the slot each name
     * takes in getDefaultTypes.
     */
    public static final String ACCESSCONTROL_0 = "com.raldevik.msglogdb.types.impl.AccessControl";

    public static final String CLEANRESULT_1 = "com.raldevik.msglogdb.types.impl.CleanResult";

    public static final String COMPLETIONS_2 = "com.raldevik.msglogdb.types.impl.Completions";

    public static final String CURSORMETADATA_3 = "com.raldevik.msglogdb.types.impl.CursorMetadata";

    public static final String DEADDEST_4 = "com.raldevik.msglogdb.types.impl.DeadDest";

    public static final String ENDMMC_5 = "com.raldevik.msglogdb.types.impl.EndMMC";

    public static final String ENDMESSAGE_6 = "com.raldevik.msglogdb.types.impl.EndMessage";

    public static final String EXCHANGE_7 = "com.raldevik.msglogdb.types.impl.Exchange";

    public static final String FINGERPRINT_8 = "com.raldevik.msglogdb.types.impl.Fingerprint";

    public static final String FRAGMENTTEMPLATE_9 = "com.raldevik.msglogdb.types.impl.FragmentTemplate";

    public static final String FREETEXTQRYRESULT_10 = "com.raldevik.msglogdb.types.impl.FreeTextQryResult";

    public static final String INDEXERBUNDLEINFO_11 = "com.raldevik.msglogdb.types.impl.IndexerBundleInfo";

    public static final String INDEXERWINDOW_12 = "com.raldevik.msglogdb.types.impl.IndexerWindow";

    public static final String LOGMETADATA_13 = "com.raldevik.msglogdb.types.impl.LogMetadata";

    public static final String MMCMATCHES_14 = "com.raldevik.msglogdb.types.impl.MMCMatches";

    public static final String MMCTRIGGERS_15 = "com.raldevik.msglogdb.types.impl.MMCTriggers";

    public static final String MESSAGE_16 = "com.raldevik.msglogdb.types.impl.Message";

    public static final String NUMERICPROPERTY_17 = "com.raldevik.msglogdb.types.impl.NumericProperty";

    public static final String PROPDEF_18 = "com.raldevik.msglogdb.types.impl.PropDef";

    public static final String PROPGUID_19 = "com.raldevik.msglogdb.types.impl.PropGuid";

    public static final String QUERYRESULT_20 = "com.raldevik.msglogdb.types.impl.QueryResult";

    public static final String STARTMMC_21 = "com.raldevik.msglogdb.types.impl.StartMMC";

    public static final String STARTMESSAGE_22 = "com.raldevik.msglogdb.types.impl.StartMessage";

    public static final String STARTS_23 = "com.raldevik.msglogdb.types.impl.Starts";

    public static final String STRINGPROPERTY_24 = "com.raldevik.msglogdb.types.impl.StringProperty";

    public static final String SUMMARY_25 = "com.raldevik.msglogdb.types.impl.Summary";

    public static final String TABLESET_26 = "com.raldevik.msglogdb.types.impl.TableSet";

    public static final String TABLESETFRAGMENTS_27 = "com.raldevik.msglogdb.types.impl.TableSetFragments";

    public static final String TABLESETUSAGE_28 = "com.raldevik.msglogdb.types.impl.TableSetUsage";

    public static final String TRIGGERS_29 = "com.raldevik.msglogdb.types.impl.Triggers";

    public static final String TXNAGGREGATIONCONTROL_30 = "com.raldevik.msglogdb.types.impl.TxnAggregationControl";

    public SOAManagerImpl()
    {
      // Non-imported engine with no extra managers.
      super(false);
    }

    public SOAManagerImpl(Class[] managersToAdd)
    {
      // Passes the extra manager classes to the base class as a non-imported engine.
      super(managersToAdd, false);
    }

    protected SOAManagerImpl(boolean isImported)
    {
      // Used by addSelf and by the outer imported constructor to mark an engine built for another
      // manager's import map.
      super(isImported);
    }

    /**
     * Static so addSelf can read the namespace before any instance exists. It must return the same
     * string as getTargetNamespace below, or the import checks in addSelf and the instance
     * namespace will disagree.
     */
    protected static String getTargetNamespaceForClass() 
    { 
      return "http://schemas.raldevik.com/msglogdb/types"; 
    }
    public String getTargetNamespace() 
    { 
      return "http://schemas.raldevik.com/msglogdb/types"; 
    }

    static void addSelf(String topNS, Map importedManagers)
    {
      String targetNamespace = getTargetNamespaceForClass();
      // Nothing is added when this namespace is itself the top one, since the top manager already
      // covers it. topNS must be non-null, or equals throws NullPointerException.
      if (topNS.equals(targetNamespace)) return;
      // Checking the map, and putting the new manager in before importing further, stops import
      // chains that loop back here. If the compatibility manager's import leads back to this
      // namespace, the existing entry makes this call return.
      if (importedManagers.get(targetNamespace) != null) return;
      SOAManagerImpl manager = new SOAManagerImpl(true);
      importedManagers.put(targetNamespace, manager);
      // topNS is passed through unchanged, so every manager reached down the chain compares
      // against the same top namespace.
      manager.addImportedManagers(importedManagers, topNS);
    }

    protected SOAManagerImplBase.GlobalElementDef[] getGlobalElements() 
    {
      // This namespace declares no global elements; an empty array, not null, tells the base class
      // there are none.
      GlobalElementDef[] globals = new GlobalElementDef[0];
      return globals;
    }

    protected SOAManagerImplBase.FaultClassDef[] getFaultClasses() 
    {
      // Likewise no fault classes; an empty array, not null.
      FaultClassDef[] faults = new FaultClassDef[0];
      return faults;
    }

    protected SOAManagerImplBase.MappingDef[] getDefaultTypes() 
    {
      // The size must equal the number of filled slots. Adding a type without raising it throws
      // ArrayIndexOutOfBoundsException; raising it without filling a slot leaves a null entry.
      MappingDef[] types = new MappingDef[31];
      types[0] = new MappingDef(IAccessControl.class, ACCESSCONTROL_0);
      types[1] = new MappingDef(ICleanResult.class, CLEANRESULT_1);
      types[2] = new MappingDef(ICompletions.class, COMPLETIONS_2);
      types[3] = new MappingDef(ICursorMetadata.class, CURSORMETADATA_3);
      types[4] = new MappingDef(IDeadDest.class, DEADDEST_4);
      types[5] = new MappingDef(IEndMMC.class, ENDMMC_5);
      types[6] = new MappingDef(IEndMessage.class, ENDMESSAGE_6);
      types[7] = new MappingDef(IExchange.class, EXCHANGE_7);
      types[8] = new MappingDef(IFingerprint.class, FINGERPRINT_8);
      types[9] = new MappingDef(IFragmentTemplate.class, FRAGMENTTEMPLATE_9);
      types[10] = new MappingDef(IFreeTextQryResult.class, FREETEXTQRYRESULT_10);
      types[11] = new MappingDef(IIndexerBundleInfo.class, INDEXERBUNDLEINFO_11);
      types[12] = new MappingDef(IIndexerWindow.class, INDEXERWINDOW_12);
      types[13] = new MappingDef(ILogMetadata.class, LOGMETADATA_13);
      types[14] = new MappingDef(IMMCMatches.class, MMCMATCHES_14);
      types[15] = new MappingDef(IMMCTriggers.class, MMCTRIGGERS_15);
      types[16] = new MappingDef(IMessage.class, MESSAGE_16);
      types[17] = new MappingDef(INumericProperty.class, NUMERICPROPERTY_17);
      types[18] = new MappingDef(IPropDef.class, PROPDEF_18);
      types[19] = new MappingDef(IPropGuid.class, PROPGUID_19);
      types[20] = new MappingDef(IQueryResult.class, QUERYRESULT_20);
      types[21] = new MappingDef(IStartMMC.class, STARTMMC_21);
      types[22] = new MappingDef(IStartMessage.class, STARTMESSAGE_22);
      types[23] = new MappingDef(IStarts.class, STARTS_23);
      types[24] = new MappingDef(IStringProperty.class, STRINGPROPERTY_24);
      types[25] = new MappingDef(ISummary.class, SUMMARY_25);
      types[26] = new MappingDef(ITableSet.class, TABLESET_26);
      types[27] = new MappingDef(ITableSetFragments.class, TABLESETFRAGMENTS_27);
      types[28] = new MappingDef(ITableSetUsage.class, TABLESETUSAGE_28);
      types[29] = new MappingDef(ITriggers.class, TRIGGERS_29);
      types[30] = new MappingDef(ITxnAggregationControl.class, TXNAGGREGATIONCONTROL_30);
      return types;
    }

    protected SOAManagerImplBase.SchemaTypeMapDef[] getSchemaMappings() 
    {
      // Lists the same 31 interfaces as getDefaultTypes, in a different order. Each entry maps an
      // interface's s_schemaType constant back to the interface. When adding a type, add it to
      // both arrays and change both sizes.
      SchemaTypeMapDef[] entries = new SchemaTypeMapDef[31];
      entries[0] = new SchemaTypeMapDef(ILogMetadata.s_schemaType, ILogMetadata.class);
      entries[1] = new SchemaTypeMapDef(IFingerprint.s_schemaType, IFingerprint.class);
      entries[2] = new SchemaTypeMapDef(IDeadDest.s_schemaType, IDeadDest.class);
      entries[3] = new SchemaTypeMapDef(ITableSet.s_schemaType, ITableSet.class);
      entries[4] = new SchemaTypeMapDef(INumericProperty.s_schemaType, INumericProperty.class);
      entries[5] = new SchemaTypeMapDef(IStarts.s_schemaType, IStarts.class);
      entries[6] = new SchemaTypeMapDef(ICleanResult.s_schemaType, ICleanResult.class);
      entries[7] = new SchemaTypeMapDef(IEndMMC.s_schemaType, IEndMMC.class);
      entries[8] = new SchemaTypeMapDef(IEndMessage.s_schemaType, IEndMessage.class);
      entries[9] = new SchemaTypeMapDef(IIndexerWindow.s_schemaType, IIndexerWindow.class);
      entries[10] = new SchemaTypeMapDef(ITriggers.s_schemaType, ITriggers.class);
      entries[11] = new SchemaTypeMapDef(IFreeTextQryResult.s_schemaType, IFreeTextQryResult.class);
      entries[12] = new SchemaTypeMapDef(IExchange.s_schemaType, IExchange.class);
      entries[13] = new SchemaTypeMapDef(IFragmentTemplate.s_schemaType, IFragmentTemplate.class);
      entries[14] = new SchemaTypeMapDef(ISummary.s_schemaType, ISummary.class);
      entries[15] = new SchemaTypeMapDef(IMessage.s_schemaType, IMessage.class);
      entries[16] = new SchemaTypeMapDef(IStartMMC.s_schemaType, IStartMMC.class);
      entries[17] = new SchemaTypeMapDef(IPropGuid.s_schemaType, IPropGuid.class);
      entries[18] = new SchemaTypeMapDef(ITableSetUsage.s_schemaType, ITableSetUsage.class);
      entries[19] = new SchemaTypeMapDef(IMMCMatches.s_schemaType, IMMCMatches.class);
      entries[20] = new SchemaTypeMapDef(ICursorMetadata.s_schemaType, ICursorMetadata.class);
      entries[21] = new SchemaTypeMapDef(ICompletions.s_schemaType, ICompletions.class);
      entries[22] = new SchemaTypeMapDef(IMMCTriggers.s_schemaType, IMMCTriggers.class);
      entries[23] = new SchemaTypeMapDef(IStringProperty.s_schemaType, IStringProperty.class);
      entries[24] = new SchemaTypeMapDef(IAccessControl.s_schemaType, IAccessControl.class);
      entries[25] = new SchemaTypeMapDef(IIndexerBundleInfo.s_schemaType, IIndexerBundleInfo.class);
      entries[26] = new SchemaTypeMapDef(ITableSetFragments.s_schemaType, ITableSetFragments.class);
      entries[27] = new SchemaTypeMapDef(IQueryResult.s_schemaType, IQueryResult.class);
      entries[28] = new SchemaTypeMapDef(IPropDef.s_schemaType, IPropDef.class);
      entries[29] = new SchemaTypeMapDef(IStartMessage.s_schemaType, IStartMessage.class);
      entries[30] = new SchemaTypeMapDef(ITxnAggregationControl.s_schemaType, ITxnAggregationControl.class);
      return entries;
    }

    protected void addImportedManagers(Map importedManagers, String targetNamespace)
    {
      // Adds the compatibility manager to the same map. The parameter named targetNamespace holds
      // the top namespace passed from addSelf, so that manager's own checks compare against the
      // top namespace.
      com.raldevik.compatibility.manager.SOAManager.addSelf(targetNamespace, importedManagers);
    }
  }
}

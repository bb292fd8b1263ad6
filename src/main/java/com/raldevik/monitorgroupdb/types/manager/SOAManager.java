/*
 * Maps five type interfaces to their implementation classes and schema types under one target
 * namespace, and hands out deserializers built from that mapping. Each SOAManager picks a shared
 * SOAManagerImpl from the static impls cache, keyed by the set of extra manager classes, and takes
 * a mutable deserializer from it. Imported managers skip the cache; SOAManagerImpl.addSelf
 * registers them in a namespace map and then pulls in the namespaces this one imports. cleanup
 * empties the cache for every instance.
 */
package com.raldevik.monitorgroupdb.types.manager;

import com.raldevik.monitorgroupdb.types.ILEProperty;
import com.raldevik.monitorgroupdb.types.ILogEntry;
import com.raldevik.monitorgroupdb.types.IMTOMsgExchange;
import com.raldevik.monitorgroupdb.types.IMeasurementData;
import com.raldevik.monitorgroupdb.types.IThrottlingControl;
import com.raldevik.util.soa.utils.Deserializer;
import com.raldevik.util.soa.utils.SOAManagerBase;
import com.raldevik.util.soa.utils.SOAManagerImplBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SOAManager extends SOAManagerBase {
	

	// each set of managers to add gets its own impl instance, keyed by that set
	private static Map/*<Set,SOAManagerImpl>*/ impls = new HashMap();
	private SOAManagerImpl myImpl;
	private Deserializer myDeser;

  public SOAManager() {
    this(false);
  }
  
  /**
   * The imported path builds a private impl outside the cache and never sets myDeser, so
   * getDeserializer returns null on such an instance.
   */
  public SOAManager(boolean isImported) {
  	if (isImported) {
  		this.myImpl = new SOAManagerImpl(true);
  	}
  	else {
    	initImpl(null);
  	}
  }
  
  // null or empty adds no extra managers
  public SOAManager(Class[] managersToAdd) {
  	initImpl(managersToAdd);
  }

  public void cleanup()
  {
  	// Clearing the shared cache makes the next initImpl see an empty map again and go through
  	// registerManager.
  	synchronized (impls) {
  		impls.clear();
  	}
  }

  public Deserializer getDeserializer()
  {
    return myDeser;
  }
	
  public String getTargetNamespace()
  {
    return myImpl.getTargetNamespace();
  }

	public static Deserializer getDefaultDeserializer()
	{
		// Each call builds a new SOAManager, which goes through initImpl with the null key and so
		// reuses the cached default impl.
		return new SOAManager().getDeserializer();
	}
	
  // for use by other namespaces that import this one
  public static void addSelf(String topNS, Map importedManagers) {
  	SOAManagerImpl.addSelf(topNS, importedManagers);
  }

	private void initImpl(Class[] managersToAdd) {
		Set toAdd = null;
		
		// Null and empty both become the null key, so they share one impl; a HashSet compares by
		// contents, so the same classes in any order or with repeats map to the same entry.
		if (managersToAdd == null || managersToAdd.length == 0)
			toAdd = null;
		else
			toAdd = new HashSet(Arrays.asList(managersToAdd));
		
		synchronized (impls) {
    	// Only the first manager, when the cache is empty, goes through registerManager instead of
    	// a lookup; if myImpl is still null afterwards, the block below builds and caches one.
    	if (impls.isEmpty())
    		registerManager(this);
    	else
    		this.myImpl = (SOAManagerImpl)impls.get(toAdd);

			if (myImpl == null) {
				// The impl is built from the original array, while the cache key is the set, so
				// later callers with an equal set reuse this impl.
				myImpl = new SOAManagerImpl(managersToAdd);
				impls.put(toAdd,myImpl);
			}
		}

		this.myDeser = this.myImpl.getDeserializer().getMutableDeserializer();
	}

	static class SOAManagerImpl extends SOAManagerImplBase {

  	// implementation class names of the mapped types
  	public static final String LEPROPERTY_0 = "com.raldevik.monitorgroupdb.types.impl.LEProperty";
  	public static final String LOGENTRY_1 = "com.raldevik.monitorgroupdb.types.impl.LogEntry";
  	public static final String MTOMSGEXCHANGE_2 = "com.raldevik.monitorgroupdb.types.impl.MTOMsgExchange";
  	public static final String MEASUREMENTDATA_3 = "com.raldevik.monitorgroupdb.types.impl.MeasurementData";
  	public static final String THROTTLINGCONTROL_4 = "com.raldevik.monitorgroupdb.types.impl.ThrottlingControl";


  	public SOAManagerImpl() {
  		super(false);
  	}
  	
  	public SOAManagerImpl(Class[] managersToAdd) {
  		super(managersToAdd, false);
  	}
  	
  	protected SOAManagerImpl(boolean isImported) {
  		super(isImported);
  	}
  	
    protected static String getTargetNamespaceForClass() {
      return "http://schemas.raldevik.com/monitorgroupdb/types";
    }

    public String getTargetNamespace() {
    	return getTargetNamespaceForClass();
    }

    static void addSelf(String topNS,Map importedManagers)
    {
    	String targetNamespace = getTargetNamespaceForClass();
    	
    	// trivial cycle
    	if (topNS.equals(targetNamespace))
    		return;

    	// already registered
    	if (importedManagers.get(targetNamespace) != null)
    		return;
    	
    	SOAManagerImpl manager = new SOAManagerImpl(true);
    	// The entry is stored before addImportedManagers runs, so a chain of imports that leads
    	// back here stops at the check above.
    	importedManagers.put(targetNamespace,manager);
    	manager.addImportedManagers(importedManagers,topNS);
    }

    protected com.raldevik.util.soa.utils.SOAManagerImplBase.GlobalElementDef[] getGlobalElements() {
      com.raldevik.util.soa.utils.SOAManagerImplBase.GlobalElementDef [] globals = new com.raldevik.util.soa.utils.SOAManagerImplBase.GlobalElementDef [0];
      return globals;
    }

    protected com.raldevik.util.soa.utils.SOAManagerImplBase.FaultClassDef[] getFaultClasses() {
      com.raldevik.util.soa.utils.SOAManagerImplBase.FaultClassDef [] faults = new com.raldevik.util.soa.utils.SOAManagerImplBase.FaultClassDef [0];
      return faults;
    }

    protected com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef [] getDefaultTypes() {
      // Each entry ties an interface to the class name of its implementation, held in the
      // constants above.
      com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef [] types = new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef []
      {
        new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef(ILEProperty.class, LEPROPERTY_0),
        new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef(ILogEntry.class, LOGENTRY_1),
        new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef(IMTOMsgExchange.class, MTOMSGEXCHANGE_2),
        new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef(IMeasurementData.class, MEASUREMENTDATA_3),
        new com.raldevik.util.soa.utils.SOAManagerImplBase.MappingDef(IThrottlingControl.class, THROTTLINGCONTROL_4)
      };
      return types;
    }

  	protected com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef [] getSchemaMappings() {
  		// Entries pair each interface's s_schemaType with the interface, for lookup by schema
  		// type.
  		com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef [] entries = new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef []
  	    {
  	      new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef(ILEProperty.s_schemaType,ILEProperty.class),
  	      new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef(IMTOMsgExchange.s_schemaType,IMTOMsgExchange.class),
  	      new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef(IMeasurementData.s_schemaType,IMeasurementData.class),
  	      new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef(ILogEntry.s_schemaType,ILogEntry.class),
  	      new com.raldevik.util.soa.utils.SOAManagerImplBase.SchemaTypeMapDef(IThrottlingControl.s_schemaType,IThrottlingControl.class)
  	    };
  			
  			return entries;
  	}
  	
  	protected void addImportedManagers(Map importedManagers,String targetNamespace)
    {
  	// Passes topNS on, so the imported manager can detect a cycle back to the namespace that
  	// started the import.
  	com.raldevik.compatibility.manager.SOAManager.addSelf(targetNamespace,importedManagers);
    }
  }
}

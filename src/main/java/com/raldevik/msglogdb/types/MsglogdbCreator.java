/*
 * Gathers static factory methods that obtain msglogdb data objects from a caller-supplied
 * InstanceCreator, one pair per interface type. Each method hands the interface's class literal to
 * creator.newInstance, in one form together with a values map, and casts the result to that same
 * interface, so callers get a typed reference without casting. The class holds no state and caches
 * nothing, so every call goes back to the creator and calls may come in any order. A
 * DeserializationException from the creator reaches the caller unchanged.
 */
package com.raldevik.msglogdb.types;

import java.util.Map;

public final class MsglogdbCreator
{
  /**
   * The private constructor, together with the final class, means no instance or subclass can be
   * created; every member is a static factory.
   */
  private MsglogdbCreator()
  {
  }

  /**
   * Passes IAccessControl.class to the creator and casts the result; if the creator returns an
   * object that does not implement IAccessControl the cast throws ClassCastException, while a null
   * result passes through the cast and is returned as null.
   */
  public static IAccessControl newAccessControl(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IAccessControl)creator.newInstance(IAccessControl.class);
  }

  /**
   * The valuesMap is handed to the two-argument newInstance as given; this class neither reads nor
   * checks it, so how a null or empty map is treated depends entirely on the creator.
   */
  public static IAccessControl newAccessControl(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IAccessControl)creator.newInstance(IAccessControl.class, valuesMap);
  }

  /**
   * A null creator makes the newInstance call throw NullPointerException before any ICleanResult
   * is requested.
   */
  public static ICleanResult newCleanResult(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ICleanResult)creator.newInstance(ICleanResult.class);
  }

  /**
   * An empty map still selects the two-argument newInstance; the overload used depends only on
   * which factory is called, never on the map's contents.
   */
  public static ICleanResult newCleanResult(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ICleanResult)creator.newInstance(ICleanResult.class, valuesMap);
  }

  /**
   * No object is cached, so two calls with the same creator yield whatever the creator returns
   * each time, whether a new or a shared ICompletions.
   */
  public static ICompletions newCompletions(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ICompletions)creator.newInstance(ICompletions.class);
  }

  /**
   * The Map is raw, so the compiler checks neither its key nor value types; any map compiles here
   * and mismatches can only surface inside the creator.
   */
  public static ICompletions newCompletions(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ICompletions)creator.newInstance(ICompletions.class, valuesMap);
  }

  /**
   * The declared DeserializationException is not caught, so a failure inside the creator leaves
   * the caller with no ICursorMetadata and the exception unchanged.
   */
  public static ICursorMetadata newCursorMetadata(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ICursorMetadata)creator.newInstance(ICursorMetadata.class);
  }

  public static ICursorMetadata newCursorMetadata(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ICursorMetadata)creator.newInstance(ICursorMetadata.class, valuesMap);
  }

  /**
   * The class literal and the cast must name the same interface: if IDeadDest.class were swapped
   * for another type while the cast stayed, the code would still compile but fail at run time with
   * ClassCastException.
   */
  public static IDeadDest newDeadDest(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IDeadDest)creator.newInstance(IDeadDest.class);
  }

  /**
   * Argument order matches every other map overload here: the creator first, then the values map,
   * forwarded as given.
   */
  public static IDeadDest newDeadDest(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IDeadDest)creator.newInstance(IDeadDest.class, valuesMap);
  }

  /**
   * For example, if the creator returns an object implementing IEndMMC, the cast succeeds and the
   * caller receives it typed as IEndMMC with no further conversion.
   */
  public static IEndMMC newEndMMC(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IEndMMC)creator.newInstance(IEndMMC.class);
  }

  public static IEndMMC newEndMMC(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IEndMMC)creator.newInstance(IEndMMC.class, valuesMap);
  }

  /**
   * The run-time check on the cast is the only guard here that the returned object really is an
   * IEndMessage.
   */
  public static IEndMessage newEndMessage(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IEndMessage)creator.newInstance(IEndMessage.class);
  }

  public static IEndMessage newEndMessage(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IEndMessage)creator.newInstance(IEndMessage.class, valuesMap);
  }

  /**
   * This class keeps no shared state, so whether concurrent calls for IExchange or any other type
   * are allowed depends on the creator alone.
   */
  public static IExchange newExchange(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IExchange)creator.newInstance(IExchange.class);
  }

  public static IExchange newExchange(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IExchange)creator.newInstance(IExchange.class, valuesMap);
  }

  /**
   * Returns null when creator.newInstance returns null, because casting null to IFingerprint
   * always succeeds in Java.
   */
  public static IFingerprint newFingerprint(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IFingerprint)creator.newInstance(IFingerprint.class);
  }

  public static IFingerprint newFingerprint(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IFingerprint)creator.newInstance(IFingerprint.class, valuesMap);
  }

  /**
   * Nothing is validated after creation; an IFragmentTemplate comes back exactly as the creator
   * built it.
   */
  public static IFragmentTemplate newFragmentTemplate(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IFragmentTemplate)creator.newInstance(IFragmentTemplate.class);
  }

  public static IFragmentTemplate newFragmentTemplate(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IFragmentTemplate)creator.newInstance(IFragmentTemplate.class, valuesMap);
  }

  /**
   * The cast is confined to this one place, so callers receive an IFreeTextQryResult reference
   * without casting it themselves.
   */
  public static IFreeTextQryResult newFreeTextQryResult(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IFreeTextQryResult)creator.newInstance(IFreeTextQryResult.class);
  }

  public static IFreeTextQryResult newFreeTextQryResult(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IFreeTextQryResult)creator.newInstance(IFreeTextQryResult.class, valuesMap);
  }

  /**
   * Calls run independently; a failure while requesting one IIndexerBundleInfo leaves nothing
   * behind that affects later calls, since no state is kept here.
   */
  public static IIndexerBundleInfo newIndexerBundleInfo(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IIndexerBundleInfo)creator.newInstance(IIndexerBundleInfo.class);
  }

  public static IIndexerBundleInfo newIndexerBundleInfo(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IIndexerBundleInfo)creator.newInstance(IIndexerBundleInfo.class, valuesMap);
  }

  public static IIndexerWindow newIndexerWindow(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IIndexerWindow)creator.newInstance(IIndexerWindow.class);
  }

  public static IIndexerWindow newIndexerWindow(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IIndexerWindow)creator.newInstance(IIndexerWindow.class, valuesMap);
  }

  /**
   * Besides a DeserializationException from the creator, unchecked exceptions such as a
   * ClassCastException from the cast also propagate from this method.
   */
  public static ILogMetadata newLogMetadata(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ILogMetadata)creator.newInstance(ILogMetadata.class);
  }

  public static ILogMetadata newLogMetadata(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ILogMetadata)creator.newInstance(ILogMetadata.class, valuesMap);
  }

  public static IMMCMatches newMMCMatches(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IMMCMatches)creator.newInstance(IMMCMatches.class);
  }

  public static IMMCMatches newMMCMatches(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IMMCMatches)creator.newInstance(IMMCMatches.class, valuesMap);
  }

  /**
   * IMMCTriggers is requested by its class literal only; no schema name such as s_schemaType is
   * passed, so the class is all the creator receives to pick the type.
   */
  public static IMMCTriggers newMMCTriggers(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IMMCTriggers)creator.newInstance(IMMCTriggers.class);
  }

  public static IMMCTriggers newMMCTriggers(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IMMCTriggers)creator.newInstance(IMMCTriggers.class, valuesMap);
  }

  /**
   * For example, newMessage(c) makes exactly one call, c.newInstance(IMessage.class), and returns
   * its result cast to IMessage.
   */
  public static IMessage newMessage(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IMessage)creator.newInstance(IMessage.class);
  }

  public static IMessage newMessage(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IMessage)creator.newInstance(IMessage.class, valuesMap);
  }

  public static INumericProperty newNumericProperty(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (INumericProperty)creator.newInstance(INumericProperty.class);
  }

  /**
   * For example, newNumericProperty(c, m) makes exactly one call,
   * c.newInstance(INumericProperty.class, m); m is neither read nor modified here.
   */
  public static INumericProperty newNumericProperty(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (INumericProperty)creator.newInstance(INumericProperty.class, valuesMap);
  }

  /**
   * No field of the new IPropDef is set here; its initial state is whatever the creator gives it.
   */
  public static IPropDef newPropDef(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IPropDef)creator.newInstance(IPropDef.class);
  }

  public static IPropDef newPropDef(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IPropDef)creator.newInstance(IPropDef.class, valuesMap);
  }

  public static IPropGuid newPropGuid(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IPropGuid)creator.newInstance(IPropGuid.class);
  }

  public static IPropGuid newPropGuid(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IPropGuid)creator.newInstance(IPropGuid.class, valuesMap);
  }

  /**
   * The factory keeps no reference to the IQueryResult after returning it, so the object is the
   * caller's as far as this class is concerned.
   */
  public static IQueryResult newQueryResult(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IQueryResult)creator.newInstance(IQueryResult.class);
  }

  public static IQueryResult newQueryResult(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IQueryResult)creator.newInstance(IQueryResult.class, valuesMap);
  }

  public static IStartMMC newStartMMC(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStartMMC)creator.newInstance(IStartMMC.class);
  }

  public static IStartMMC newStartMMC(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStartMMC)creator.newInstance(IStartMMC.class, valuesMap);
  }

  public static IStartMessage newStartMessage(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStartMessage)creator.newInstance(IStartMessage.class);
  }

  public static IStartMessage newStartMessage(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStartMessage)creator.newInstance(IStartMessage.class, valuesMap);
  }

  public static IStarts newStarts(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStarts)creator.newInstance(IStarts.class);
  }

  public static IStarts newStarts(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStarts)creator.newInstance(IStarts.class, valuesMap);
  }

  /**
   * The one-argument form for IStringProperty never passes a map, so it always selects the
   * single-parameter newInstance overload.
   */
  public static IStringProperty newStringProperty(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStringProperty)creator.newInstance(IStringProperty.class);
  }

  public static IStringProperty newStringProperty(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (IStringProperty)creator.newInstance(IStringProperty.class, valuesMap);
  }

  public static ISummary newSummary(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ISummary)creator.newInstance(ISummary.class);
  }

  public static ISummary newSummary(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ISummary)creator.newInstance(ISummary.class, valuesMap);
  }

  /**
   * For example, the creator receives ITableSet.class, the interface whose s_schemaType names
   * TableSet, and its result is cast back to ITableSet.
   */
  public static ITableSet newTableSet(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITableSet)creator.newInstance(ITableSet.class);
  }

  public static ITableSet newTableSet(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITableSet)creator.newInstance(ITableSet.class, valuesMap);
  }

  public static ITableSetFragments newTableSetFragments(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITableSetFragments)creator.newInstance(ITableSetFragments.class);
  }

  public static ITableSetFragments newTableSetFragments(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITableSetFragments)creator.newInstance(ITableSetFragments.class, valuesMap);
  }

  public static ITableSetUsage newTableSetUsage(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITableSetUsage)creator.newInstance(ITableSetUsage.class);
  }

  public static ITableSetUsage newTableSetUsage(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITableSetUsage)creator.newInstance(ITableSetUsage.class, valuesMap);
  }

  /**
   * If the creator returns an object that does not implement ITriggers, ClassCastException is
   * thrown here rather than later where the caller uses it.
   */
  public static ITriggers newTriggers(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITriggers)creator.newInstance(ITriggers.class);
  }

  public static ITriggers newTriggers(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITriggers)creator.newInstance(ITriggers.class, valuesMap);
  }

  public static ITxnAggregationControl newTxnAggregationControl(com.raldevik.util.soa.utils.InstanceCreator creator)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITxnAggregationControl)creator.newInstance(ITxnAggregationControl.class);
  }

  /**
   * The last pair follows the same two-overload pattern: newTxnAggregationControl(c, m) returns
   * c.newInstance(ITxnAggregationControl.class, m) cast to ITxnAggregationControl.
   */
  public static ITxnAggregationControl newTxnAggregationControl(com.raldevik.util.soa.utils.InstanceCreator creator, Map valuesMap)
    throws com.raldevik.util.soa.utils.DeserializationException
  {
    return (ITxnAggregationControl)creator.newInstance(ITxnAggregationControl.class, valuesMap);
  }
}

/*
 * Holds the indexer's working state for one destination: the commit point, the last indexed entry,
 * the policy type, the DB message id, timing and cleanup marks, and the table set with its active
 * fragment. Setters for values that are persisted (commit point, last indexed entry, oldest
 * timestamp, policy type, DB message id and destination id) raise a dirty flag. getHasChanged
 * reports that flag and written clears it, so a caller can flush only records that changed.
 * loadTableSetInfo builds or reloads the table set and its fragment, rotating when needed, wires
 * both into a MessageLogRuntime and commits. indexingDone records usage and releases resources
 * only if setTablesetInUse was called after startingIndexing.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.msglog.SQLGeneratorUtils;
import com.raldevik.util.ReadWriteLock;
import com.raldevik.util.logging.LogEntryId;
import com.raldevik.util.xml.QName;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the indexer's metadata - the state of the messagelog indexer. 
 * One is created per Indexer destination
 *
 */
public class IndexerLogBundleInfo
{

    QName mName;
    String mAgentId;
    String friendlyName;
    LogEntryId mCommitted;
    /**
     * Only moves forward: setLastMSGIndexedEntryID rejects an id lower than the one held.
     */
    private LogEntryId mLastLogEntryIDIndexed;
    private boolean mHasChanged; // true if the settings have changed and needs to be flushed to db
    private long mLastIndexedTime = -1; //the last time this has been indexed
    private long mLastAttemptedIndexTime = 0;
    private String mStringValue;
    /**
     * Starts at construction time rather than zero, so the first cursor-expiry interval is
     * measured from when this object was created.
     */
    private long mLastCursorExpireTime = System.currentTimeMillis();
    private long mAppliedPolicyType;
    private String mDbMsgId;    
    /**
     * Policy type codes. The constructor stores whatever value it is given, and
     * setAppliedPolicyType compares values without checking them against these constants.
     */
    public static final long FILE_POLICY_TYPE = 200;
    public static final long DB_POLICY_TYPE  = 300;
        
    private long mDbMsgArrivalTime;
    private long mOldestMessageTS;
    private ReadWriteLock mLock;
    private IndexerRuntimeStats mIndexerStats = new IndexerRuntimeStats();
    
    private long mLastCleanedBundleStart = -1; //the last cleaned bundle start (inclusive)
    private long mLastCleanTime = 0;
    private long mLastMsgArrivalTime;
    
    /**
     * Public raw map that getWindowEnds returns as the same live instance, so callers read and
     * modify it directly without any locking here.
     */
    public Map mWindowEnds = new HashMap ();  //map of cursor timestamps
    private boolean mRemoveInProgress;
    private boolean mCleanInProgress;
    private Long mDestId;
    private Long mDestIdCreated;
    private TableSetMetadata mTableSet;  
    private TableSetFragment mTableSetCurrentTable;        
    private long mFirstIndexedThisRun;  //the first message time this execution
    private long mRotationInterval;
    private long mDataSaveTime;
    /**
     * Set only by setTablesetInUse. Cleared by startingIndexing, setTableSetResources,
     * releaseTableSetResources and indexingDone.
     */
    private boolean mTablesetInUse = false;
    private String mFrindlyName;
    /**
     * Set by forceTableSetReload. loadTableSetInfo clears it only after its update and commit
     * succeed, so a failed reload is retried on the next call.
     */
    private boolean mForceTableSetReload;
    private long mLastMsgIndexedThisBatch = 0;
    private long mFirstMsgIndexedThisBatch = 0;
    private boolean mIsDeleted = false;

    public void setDeleted()
    {
    	mIsDeleted = true;
    }
    
    public boolean isDeleted()
    {
    	return mIsDeleted;
    }
    
    public void setRotationInterval(long rotationInterval)
    {
    	mRotationInterval = rotationInterval;
    }
    
    public void setDataSaveTime(long dataSaveTime)
    {
    	mDataSaveTime = dataSaveTime;
    }
    
    public long getRotationInterval()
    {
    	return mRotationInterval;
    }
    
    public long getDataSaveTime()
    {
    	return mDataSaveTime;
    }
    
    public long getAppliedPolicyType(){
        return mAppliedPolicyType;
    }

    public void setAppliedPolicyType(long policyType){
        
        // Reapplying the same policy returns early, which leaves the dirty flag untouched and
        // avoids a needless flush.
        if(mAppliedPolicyType == policyType) return;
        
        mAppliedPolicyType = policyType;
        mHasChanged = true;
    }
    
    public String getDBMsgId(){
        return mDbMsgId;
    }
    
    public void setDBMsgId(String msgId){
        // Unlike most setters here, this marks the record dirty even when the id is unchanged.
        mDbMsgId = msgId;
        mHasChanged = true;
    }
    
    public IndexerLogBundleInfo(QName name, long policyType){
        super();
        mCommitted = null;
        mName = name;
        mHasChanged = false;
        mAppliedPolicyType = policyType;
        mLock = new ReadWriteLock(SQLGeneratorUtils.QNameToString(name));        
    }

    public IndexerLogBundleInfo(LogEntryId committed, QName name, long policyType )
    {
        super();
        mCommitted = committed;
        mName = name;
        mHasChanged = false;
        mAppliedPolicyType = policyType;
        mLock = new ReadWriteLock(SQLGeneratorUtils.QNameToString(name));        
    }
    
    public LogEntryId getCommitted()
    {
        return mCommitted;
    }

    public QName getDestName()
    {
        return mName;
    }
    
    public void setFirstIndexedThisRun(long arrtime)
    {
    	mFirstIndexedThisRun = arrtime;
    }
    
    public long getFirstIndexedThisRun()
    {
    	return mFirstIndexedThisRun;
    }
    
    public void setCommitted( LogEntryId committed )
    {
        // The commit point may only advance: a lower value throws, while an equal value passes.
        // When no commit point is held yet, any value is accepted, but a null argument then fails
        // with a NullPointerException at the equals check.
        if( mCommitted != null ){
            if( mCommitted.compareTo(committed) > 0 ){
                throw new RuntimeException(
                        "cannot assert that the commit point is less than the current one!");
            }
        }

        // Asserting the current point again does not mark the record dirty.
        if( ! committed.equals( mCommitted ) ){
            mCommitted = committed;
            mHasChanged = true;        
        }
    }
    
    public void setLastMSGIndexedEntryID( LogEntryId lastmsgindexed ){
        if( mLastLogEntryIDIndexed != null ){
            // Same forward-only rule as the commit point: a lower id throws and an equal one
            // passes. Any id is accepted while none is held.
            if( lastmsgindexed.compareTo(mLastLogEntryIDIndexed) < 0 ){
                throw new RuntimeException("error -- log entry id " + lastmsgindexed + " is less than " + mLastLogEntryIDIndexed);
            }
        }
        
        // This compares references, not equals, so an equal but distinct LogEntryId instance still
        // replaces the stored one and marks the record dirty.
        if( lastmsgindexed != mLastLogEntryIDIndexed ){
            mLastLogEntryIDIndexed = lastmsgindexed;
            mHasChanged = true;
        }
    }
    
    public LogEntryId getLastMSGIndexedEntryId(){
        return mLastLogEntryIDIndexed;
    }
    
    public void setOldestMessageTS( long ts )
    {
        // The record is marked dirty only when the timestamp actually changes.
        if( ts != mOldestMessageTS ){
            mOldestMessageTS = ts;
            mHasChanged = true;
        }
    }
    
    public long getOlestMessageTS(){
        return mOldestMessageTS;
    }
    
    public boolean getHasChanged(){
        return mHasChanged;
    }
    
    /**
     * Call this after persisting. It clears only this record's flag, not the flags of any window
     * metadata.
     */
    public void written(){
        mHasChanged = false;
    }
    
    public long getLastAttemptedIndexTime(){
        return mLastAttemptedIndexTime;
    }
    
    public void setLastAttemptedIndexTime( long currentTime ){
        
        mLastAttemptedIndexTime = currentTime;        
    }
    
    public long getLastIndexedTime()
    {
        return mLastIndexedTime;
    }
    
    public void setLastIndexedTime( long currentTime ){        
        mLastIndexedTime = currentTime;        
    }

    public void setLastCleanTime( long time )
    {
        mLastCleanTime = time;        
    }
    
    public long getLastCleanTime()
    {
        return mLastCleanTime;
    }    
    
    public long getLastCleanedBundleStart(){        
        return mLastCleanedBundleStart;
    }
    
    public void setLastCleanedBundleStart( long time ){
        mLastCleanedBundleStart = time;            
    }    
    
    public String getDestNameAsString()
    {
        // The string is computed once and cached; this class never reassigns mName after
        // construction.
        if( mStringValue == null )
        {        
            mStringValue = SQLGeneratorUtils.QNameToString(mName);
        }
        
        return mStringValue;
    }    
    
    public long getLastCursorExpireTime()
    {
        return mLastCursorExpireTime;
    }
    
    public void setLastCursorExpireTime( long time )
    {
        mLastCursorExpireTime = time;
    }
    
    public long getCommittedMsgArrivalTime()
    {
        return mLastMsgArrivalTime;
    }
    
    public void setCommittedMsgArrivalTime( long t )
    {
        mLastMsgArrivalTime = t;
    }
    
    public void setDBMsgArrivalTime(long dbmsgidarrivalTime){
        mDbMsgArrivalTime = dbmsgidarrivalTime;
    }
   
    public long getDBMsgArrivalTime(){
        return mDbMsgArrivalTime;
    }

    public IndexerRuntimeStats getIndexerStats(){
        return mIndexerStats;
    }
    
    public ReadWriteLock getLock(){
        return mLock;
    }
    
    /**
     * Mutable public counters with no synchronization. One instance is created with each info
     * object and is never replaced, so getIndexerStats always returns the live counters.
     */
    public static class IndexerRuntimeStats 
    {
        public long messagesIndexedThisRun; //how many messages were indexed during the current run
        public long totalMessagesIndexed; //how many messages had been indexed all time, unitiated with the number from the DB
        public long messagesReadThisRun; //how many messages were read during the current run
        
        public long totalMessagesRead; //how many messages had been read, all time, unitiated with the number from the DB
        
        public long numMessagesSkippedWouldBeCleaned;
        public String skippedMessagesMessage;
        public long avgMessageSizeThisRun; //the avg message size, in average row size is BLOB tables, for this run
        
        public long indexingLagThisRun; //how many milliseconds each next message's arrival time lags behind the previous one's arrival time
        
        public long timePreparingAndExcuitingMsglogSQL;
        public long bundleIndexTime;
    };
    
    public Map getWindowEnds()
    {
        return mWindowEnds;
    }
    
    /**
     * Synchronized on this object so that cleaning and removal flags written by one thread are
     * visible to others.
     */
    public synchronized boolean isCurrentlyBeingCleaned()
    {
    	return mCleanInProgress;
    }
    
    public synchronized void setCurrentlyBeingCleaned(boolean cleaning)
    {
    	mCleanInProgress = cleaning;
    }
    
    public synchronized boolean isCurrentlyBeingRemoved()
    {
    	return mRemoveInProgress;
    }
    
    public synchronized void setCurrentlyBeingRemoved(boolean removing)
    {
    	mRemoveInProgress = removing;
    }
    
    public void setDestId(Long globalGuid)
    {
    	mDestId = globalGuid;
    	// The creation time is stamped only at the first id assignment. Later ids keep that time
    	// unless setDestIdCreated overrides it.
    	if( mDestIdCreated == null )
    		mDestIdCreated = new Long(System.currentTimeMillis());
    	
		// The record is marked dirty on every call, even when the same id is set again.
		mHasChanged = true;
    }
   
    public Long getDestId()
    {
    	return mDestId;
    }
    
    public Long getDestIdCreated()
    {
    	return mDestIdCreated;
    }
    
    public void setDestIdCreated( Long dest_id_created )
    {
    	mDestIdCreated = dest_id_created;
    }

    /**
     * A negative tableSetId returns without touching any state. Otherwise the cached table set and
     * fragment are reused unless either is missing or a reload was forced, and the destination
     * usage, rotation interval and commit are applied on every call.
     */
    public void loadTableSetInfo(MessageLogRuntime mrt, long tableSetId, long dataSaveTime, long rotationInterval, TableSetMetadata.RotationOptions rotOpts)
    {
    	if( tableSetId < 0 )
    		return;  //table set is required. parameters have not been defined yet

    	try
        {

        	// Tracks whether updateOrAddDestination already ran in the reload branch, so that it
        	// runs exactly once per call.
        	boolean destUsageUpdateDone = false;    		
    		// initialize the TableSetMetadata object.
            if( (mTableSet == null) || (mTableSetCurrentTable == null) || mForceTableSetReload)    		
            {
            	// if either are null then this is the first time calling this routine, or a reload was forced.
                mTableSet = TableSetMetadata.getOrCreateTableSet(mrt, tableSetId, rotOpts);
                
                mTableSetCurrentTable = TableSetFragment.getActiveTable(mrt, tableSetId);                
                mTableSet.updateOrAddDestination(getDestId(), dataSaveTime);
                destUsageUpdateDone = true;

                // if the current table hasn't been set up yet, do it.
                if( mTableSetCurrentTable == null )
                {
                	// Pending work on the runtime is committed before rotating, so the rotation
                	// starts from a committed state.
                	mrt.commit();
                	mTableSetCurrentTable = mTableSet.rotate(null, rotOpts);
                }

                // A fragment that is not the current version is rotated into a new one before use.
                if( ! mTableSetCurrentTable.isCurrentVersion() )
                {
                	mrt.commit();
                	mTableSetCurrentTable = mTableSet.rotate(mTableSetCurrentTable, rotOpts);
                }

                // now, update the backpointer
                mTableSetCurrentTable.setTableSet(mTableSet);
            } 
            
            //assign all components, if we get here for the FIRST time, TableSet WILL be initialized
            setTableSetResources(mrt);    

            // The runtime's current table is refreshed on every call, including when the cached
            // fragment was reused.
            mrt.setCurrentTable(mTableSetCurrentTable);	// update this in case the fragment id has changed.

            // now update the TableSet
            if( ! destUsageUpdateDone )
            {
            	mTableSet.updateOrAddDestination(getDestId(), dataSaveTime);
            	destUsageUpdateDone = true;
            }
            
            // And if the rotationInterval has changed, update that too.
            mTableSet.setRotationInterval(rotationInterval);
            
            // The order is: persist the table set metadata, then commit, then clear the force
            // flag. If any of these throws, the flag stays set.
            mTableSet.update();
            mrt.commit();
        	mForceTableSetReload = false;
            
        	// This post-condition error is caught by the handler below, which rethrows it wrapped
        	// because the same null condition still holds.
        	if( (mTableSet == null) || (mTableSetCurrentTable == null) || (mrt.getCurrentTable() == null)){
        		throw new TableSetInitializationError();
        	}
            
        }
        catch(Throwable t)
        {
            // failures are only fatal if the tableset could not be initialized
            if( (mTableSet == null) || (mTableSetCurrentTable == null) || (mrt.getCurrentTable() == null)){
        		// Failures are rethrown only while the table set, the fragment or the runtime's
        		// current table is missing. Otherwise they are swallowed and the existing objects
        		// stay in use.
        		throw new TableSetInitializationError("", t);
        	}
        }
    }
    
    
    public TableSetFragment getCurrentTable()
    {
    	return mTableSetCurrentTable;
    }
    
    public TableSetMetadata getTableSet()
    {
    	return mTableSet;
    }
    
    /**
     * Requires a loaded table set, because its id is read before the reset. The reload reuses the
     * stored data save time and rotation interval.
     */
    public void forceReloadTableset(MessageLogRuntime mrt, TableSetMetadata.RotationOptions rotOpts)
    {
    	// reset the internal copies of mTableSetCurrent* so they get reloaded by the next
    	// call to loadTableSetInfo. The optimization of not reloading things is useful,
    	// but an explicit forced reload must be honored.
    	long table_set_id = mTableSet.getTableSetId();
    	// Clearing both fields makes loadTableSetInfo take its reload branch.
    	mTableSet = null;
    	mTableSetCurrentTable = null;
    	loadTableSetInfo(mrt,table_set_id,getDataSaveTime(),getRotationInterval(), rotOpts );
    }
    
    /**
     * Hands the runtime to both the table set and its fragment when present, and also clears the
     * in-use flag.
     */
    public void setTableSetResources(MessageLogRuntime mrt)
    {
        if( mTableSet != null )
            mTableSet.setComponents(mrt);
        
        if( mTableSetCurrentTable != null )
            mTableSetCurrentTable.setComponents(mrt);
        
        mTablesetInUse = false;
    }
    
    public void releaseTableSetResources()
    {
        if( mTableSet != null )
            mTableSet.releaseComponents();
        
        if( mTableSetCurrentTable != null )
            mTableSetCurrentTable.releaseComponents();
        
        mTablesetInUse = false;
    }
    
    public void setTablesetInUse()
    {
    	mTablesetInUse = true;
    }
    
    public boolean getTablesetInUse()
    {
    	return mTablesetInUse;
    }
    
    /**
     * A fragment must already carry its table set backpointer. Passing null is allowed and clears
     * the current table.
     */
    public void setCurrentTable( TableSetFragment tsfr )
    {
    	if( (tsfr != null) && (tsfr.getTableSet() == null) )
    		throw new RuntimeException("tableset backpointer must be set");
    	
    	mTableSetCurrentTable = tsfr;
    }  
    
    /**
     * Call this at the start of an indexing pass so that only use marked during this pass is
     * recorded by indexingDone.
     */
    public void startingIndexing()
    {
    	mTablesetInUse = false;
    }
    
    /**
     * update the usage stats in the TableSet Metadata if the tableset was in use, and release the resources
     *
     */
    public void indexingDone()
    {
    	
    	// When the in-use flag was not set, nothing is recorded and resources are not released by
    	// this method.
    	if( mTablesetInUse && (mTableSet != null) && (mTableSetCurrentTable != null) )
    	{
    		mTableSet.recordIndexingUse(mTableSetCurrentTable.getTableSetId() ,
							    		getDestId(), 
							    		mTableSetCurrentTable.getFragmentNumber(),
							    		false);
    		
    		mTablesetInUse = false;    		
    		releaseTableSetResources();
    	}
    	
    }

    public void setAgentId( String agent_id )
    {
    	mAgentId = agent_id;
    }
    
    public String getAgentId()
    {
    	return mAgentId;
    }

 	public void setFriendlyName(String friendlyName)
	{
        mFrindlyName = friendlyName;
	}

    public String getFriendlyName()
    {
    	return mFrindlyName;
    }    
    
    public void forceTableSetReload() {
    	mForceTableSetReload = true;
    }
    
    public void setLastMsgIndexedThisBatch( long lastMsg )
    {
    	mLastMsgIndexedThisBatch = lastMsg;
    }
    
    public long getLastMsgIndexedThisBatch()
    {
    	return mLastMsgIndexedThisBatch;
    }

    public void setFirstMsgIndexedThisBatch( long firstMsg )
    {
    	mFirstMsgIndexedThisBatch = firstMsg;
    }

    public long getFirstMsgIndexedThisBatch()
    {
    	return mFirstMsgIndexedThisBatch;
    }
    
    /**
     * Reads the counter from the shared runtime stats object rather than from a field of its own.
     */
    public long getTotalMessagesIndexed()
    {
    	return mIndexerStats.totalMessagesIndexed;
    }

}

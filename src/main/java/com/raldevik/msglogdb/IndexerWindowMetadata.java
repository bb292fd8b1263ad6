package com.raldevik.msglogdb;

import com.raldevik.util.logging.LogEntryId;

/**
 * Keeps track of the metadata of the windows - log bundles with more than one indexed message. 
 * One is created per Indexer destination-window
 *
 */
public class IndexerWindowMetadata
{
    
    long mEnd;
    LogEntryId mEndBundle;
    boolean mIsNew;
    boolean mUpdated;
    
    /**
     * A new window needs both an insert and an update until written() is called.
     */
    public IndexerWindowMetadata()
    {
     super();
     
     mEnd = 0;
     mEndBundle = null;
     mIsNew = true;
     mUpdated = true;//by default
     
    }

    /**
     * A window loaded with known values starts clean and needs neither insert nor update.
     */
    public IndexerWindowMetadata( long end, LogEntryId endBundle )
    {
        mEnd = end;
        mEndBundle = endBundle;
        
        mUpdated = false;
        mIsNew = false;
    }
    
    public long getEnd()
    {
        return mEnd;
    }

    public LogEntryId getEndBundle()
    {
        return mEndBundle;
    }

    /**
     * The end only moves forward. A smaller value is ignored, and an equal one does not flag an
     * update.
     */
    public void setEnd( long end )
    {
        if( end < mEnd )
            return;//don't change this
        
        if( end != mEnd )
            mUpdated = true;
        
        mEnd = end;
    }

    public void setEndBundle( LogEntryId end )
    {        
        //do not use .equals here, as it's possible that one of them is null
        if( mEndBundle != null && end != null && mEndBundle.compareTo(end) >= 0 )
            return;//don't change this
        
        // Compared by reference, so an equal but distinct id still flags an update.
        if(end != mEndBundle )
            mUpdated = true;
        
        mEndBundle = end;
    }
    
    public boolean needsUpdate()
    {
        return mUpdated;
    }
    
    public boolean needsInsert()
    {
        return mIsNew;
    }
    
    public void written()
    {
        mUpdated = false;
        mIsNew = false;
    }
}

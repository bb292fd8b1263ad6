/*
 * Mutable holder that pairs a destination's qualified name with a SQL predicate expression and an
 * oldest-to-retain number. All three are set together by the constructor and can each be read or
 * replaced later through the accessor pairs.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.msglog.SQLGeneratorExpr;
import com.raldevik.util.xml.QName;

// Holds information required to clean a message log destination
public class CleanDestinationEntry 
{
	public long getmOldestToRetain()
    {
	    return mOldestToRetain;
    }

	public void setmOldestToRetain(long mOldestToRetain)
    {
	    this.mOldestToRetain = mOldestToRetain;
    }

	
	public QName getmDest()
    {
	    return mDest;
    }

	public void setmDest(QName mDest)
    {
	    this.mDest = mDest;
    }

	
	public SQLGeneratorExpr getmPred()
    {
	    return mPred;
    }

	public void setmPred(SQLGeneratorExpr mPred)
    {
	    this.mPred = mPred;
    }

	public CleanDestinationEntry(QName destName, 
			                      SQLGeneratorExpr pred, 
	                              long oldestToRetain)
	{
		// The values are stored with no null or range checks, so a null destination or predicate
		// is kept as given.
		mDest   = destName;
		mPred   = pred;
		mOldestToRetain = oldestToRetain;
	}
	
	
	private long mOldestToRetain;
	private SQLGeneratorExpr mPred;
	private QName mDest;

	
}

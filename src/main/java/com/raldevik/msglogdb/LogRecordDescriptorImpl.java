/*
 * Extends LogRecordDescriptor with destination, endpoint, operation, phase, record type and time
 * window fields. The constructor turns response time and fault details into response properties.
 * The add methods append to the request or response property list, creating a list or adopting the
 * given one when none is set. Static helpers pick the earliest descriptor by request or response
 * timestamp, find a descriptor by log address, and sort property lists by name with a comparator
 * that places nulls last.
 */
package com.raldevik.msglogdb;

import com.raldevik.datastore.types.msglog.ILogRecordDescriptor;
import com.raldevik.datastore.types.msglog.IPropertyInstance;
import com.raldevik.datastore.types.msglog.impl.LogRecordDescriptor;
import com.raldevik.datastore.types.msglog.impl.PropertyInstance;
import com.raldevik.datastore.types.query.impl.DataValue;
import com.raldevik.util.StringUtil;
import com.raldevik.util.TypedList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LogRecordDescriptorImpl extends LogRecordDescriptor {
	public String
			mDest;

	private long timeWindow;

	public String getDestination() {
		return mDest;
	}

	public long getTimeWindow() {
		return timeWindow;
	}

	public void setTimeWindow(long window) {
		timeWindow = window;
	}

	public void setDestination(String mDest) {
		this.mDest = mDest;
	}

	public String
			getEndpoint() {
		return mEndpoint;
	}

	public void setEndpoint(String mEndpoint) {
		this.mEndpoint = mEndpoint;
	}

	public String
			getOperation() {
		return mOperation;
	}

	public void setOperation(String mOperation) {
		this.mOperation = mOperation;
	}

	public String
			getPhase() {
		return mPhase;
	}

	public void setPhase(String mPhase) {
		this.mPhase = mPhase;
	}

	public String
			mEndpoint;

	public String
			mOperation;

	public String
			mPhase;

    public String
            mRecordType;

    public String
            getRecordType() {
        return mRecordType;
    }

    public void setRecordType(String mRecordType) {
        this.mRecordType = mRecordType;
    }

	public LogRecordDescriptorImpl( 
			
            String requestLog,
            String responseLog,
            long requestArrTime,
            long responseArrTime,
            long responseTime,
            boolean responseTimeNull,
            String faultActor, 
            String faultCode, 
            String faultDetail, 
            String faultString
    ){
		// The last argument passed to the parent is the current clock time at construction.
		super(  requestLog , responseLog , requestArrTime, responseArrTime , System.currentTimeMillis() );

        // responseTimeNull separates an absent response time from a zero one. When it is true,
        // responseTime is ignored and no property is added.
        if( ! responseTimeNull ){
            PropertyInstance pii;
            
            pii = new PropertyInstance(BuiltInProperty.RESPONSE_TIME1, new DataValue(responseTime));
            addResponseProperty( pii );
        }

        // Each fault field that StringUtil.isEmpty reports as empty adds no property. The fault
        // properties are added in the order actor, code, detail, string.
        if( ! StringUtil.isEmpty( faultActor )){
        	PropertyInstance pii = new PropertyInstance( BuiltInProperty.FAULTACTOR1 , new DataValue(faultActor) );
        	addResponseProperty(pii);
        }
        
        if( ! StringUtil.isEmpty( faultCode )){
        	PropertyInstance pii = new PropertyInstance( BuiltInProperty.FAULTCODE1 , new DataValue(faultCode) );
        	addResponseProperty(pii);
        }

        if( ! StringUtil.isEmpty( faultDetail )){
            PropertyInstance pii = new PropertyInstance( BuiltInProperty.FAULTDETAIL1 , new DataValue(faultDetail) );
            addResponseProperty(pii);
        }

        if( ! StringUtil.isEmpty( faultString )){
            PropertyInstance pii = new PropertyInstance( BuiltInProperty.FAULTSTRING1 , new DataValue(faultString) );
            addResponseProperty(pii);
        }	
		
	}
	
	/**
	 * When no list is set yet, the given list is passed to setRequestProperties. Otherwise its
	 * elements are appended to the existing list.
	 */
	public void addRequestProperties( TypedList props ){
	    TypedList curList = getRequestProperties();
		if( curList != null ){
			curList.addAll( props );
		}else{
			setRequestProperties( props );
		}
	}

	public void addResponseProperties( TypedList props ){
        TypedList curList = getResponseProperties();
        if( curList != null ){
            curList.addAll( props );
        }else{
        	setResponseProperties( props );
        }
    }

	/**
	 * A TypedList of IPropertyInstance is created on demand, so the property list is never null
	 * after this call.
	 */
	public void addRequestProperty(PropertyInstance prop)
	{
		TypedList curList = getRequestProperties();
		if( curList == null )
		{
			curList = new TypedList(IPropertyInstance.class);
			setRequestProperties(curList);
		}
		
		curList.add(prop);
	}
	
	public void addResponseProperty(PropertyInstance prop) {
		TypedList curList = getResponseProperties();
		if (curList == null) {
			curList = new TypedList(IPropertyInstance.class);
			setResponseProperties(curList);
        }

		curList.add(prop);
	}
	
	/**
	 * A linear scan that returns null for an empty list. Because the comparison is strict, ties
	 * keep the first element seen; for example, timestamps 5, 3, 3 return the second element.
	 */
	public static LogRecordDescriptor findEarliestMessage(List mdlist,boolean isRequest) {
		LogRecordDescriptor earliest = null;
		for (Iterator i = mdlist.iterator(); i.hasNext();) {
			LogRecordDescriptor lrd = (LogRecordDescriptor) i.next();
			if (earliest == null) {
				earliest = lrd;
			} else {
				long earliestArrTime;
				long currArrTime;
				if (isRequest) {
					earliestArrTime = earliest.getTimestamp();
					currArrTime = lrd.getTimestamp();
				} else {
					earliestArrTime = earliest.getResponseTimestamp();
					currArrTime = lrd.getResponseTimestamp();
				}

				if (currArrTime < earliestArrTime) {
					earliest = lrd;
				}
			}
		}

		return earliest;
	}

	public static LogRecordDescriptorImpl findMDMatchingLogaddr(List mdlist, String logaddr) {
		for (int i = 0; i < mdlist.size(); i++) {
			// Every element checked before a match must be a LogRecordDescriptorImpl, or the cast
			// fails. The method returns the first descriptor whose request or response address
			// equals logaddr, and null if none does; a null logaddr never matches.
			LogRecordDescriptorImpl md = (LogRecordDescriptorImpl) mdlist.get(i);
			String reqla = md.getRequestLogaddr();
			String resla = md.getResponseLogaddr();

			if ((reqla != null && reqla.equals(logaddr))
					|| (resla != null && resla.equals(logaddr))) {
				return md;
			}
		}
		
		return null;
	}
	
	public void sort(){
	    sort( this );
	}
	
	/**
	 * Sorts the request and response lists in place by property name; a list that is null is
	 * skipped.
	 */
	public static void sort( ILogRecordDescriptor md ){
		List properties = md.getRequestProperties();
		if( properties != null ){
			Collections.sort( properties, piComparator );
		}
		
		properties = md.getResponseProperties();		
		if( properties != null ){
			Collections.sort( properties, piComparator );
		}
		
		//TODO deal with the custom properties too
	}
		
	private static final Comparator piComparator = new PropertyInstanceComparator();
	private static class PropertyInstanceComparator implements Comparator {		
		/**
		 * Null entries sort after non-null ones; for example, [b, null, a] becomes [a, b, null].
		 * Any non-null element that is not a PropertyInstance throws IllegalArgumentException.
		 */
		public int compare( Object o1 , Object o2 ){
				//different code from PropertyInstance because this class needs more compatibility
				//various object types could occur.
				if ((o1 == null) && (o2 == null)) {
					return 0;
				}

				if (o1 == null) {
					return 1;
				}

				if (o2 == null) {
					return -1;
				}

				//both are non-null
				if (!(o1 instanceof PropertyInstance)) {
					throw new IllegalArgumentException("wrong type: expected PropertyInstance, found "
						+ o1.getClass().getName());
				}

				if (!(o2 instanceof PropertyInstance)) {
					throw new IllegalArgumentException("wrong type: expected PropertyInstance, found "
						+ o2.getClass().getName());
				}

				PropertyInstance pi1 = (PropertyInstance)o1;
				PropertyInstance pi2 = (PropertyInstance)o2;
				return pi1.getName().compareTo(pi2.getName());
		}

	}
	
	
}

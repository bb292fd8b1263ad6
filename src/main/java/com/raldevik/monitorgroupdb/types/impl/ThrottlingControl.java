/*
 * Holds the eight persisted values of a throttling control record and exposes them two ways:
 * through typed getters and setters, and through index-based generic property access that
 * dispatches on a numeric property index. Every setter passes the property's name to dhTouched
 * before storing the new value. The static propDescs table gives each property its XML element
 * name, namespace and index. The same indices drive the switches in getSOAProperty, setSOAProperty
 * and getSOAPropertyInfo, and the table is handed to the shared utilities for XML, string and Fast
 * Infoset serialization, namespace collection, deserialization and copying. Most instance methods
 * forward to a static twin that takes any IThrottlingControl. Cloning builds a new instance,
 * copies values and data state with change tracking switched off, and then calls
 * deserializationComplete.
 */
package com.raldevik.monitorgroupdb.types.impl;

import com.raldevik.monitorgroupdb.types.IThrottlingControl;
import com.raldevik.util.soa.utils.PropertyDataHolder;

/**
 * The throttling control table.
 */
public class ThrottlingControl extends com.raldevik.datastore.data.PersistentDataClassBase implements com.raldevik.monitorgroupdb.types.IThrottlingControl
{
    
    /**
     * Sets dbTypeId and dbVersion to 0 through their public setters, so dhTouched is also called
     * for both names. The other numeric and boolean fields keep the Java defaults, and the two
     * String fields start as null.
     */
    private void set__default__values()
    {
        setDbTypeId(0);
        setDbVersion(0);
    }
    
    // Constructor for creation and clone.  To force proper initialization of data for a
    // newly created object, any public constructors should explicitly invoke this(emptyMap()).
    public ThrottlingControl(java.util.Map valuesMap)
    {
        // The valuesMap argument is not read here; only the defaults above are applied.
        set__default__values();
        
    }
    public ThrottlingControl()
    {
        // Passes an empty map so that every instance built this way goes through the constructor
        // that applies the defaults.
        this(com.raldevik.util.soa.utils.Utilities.emptyMap());
    }
    
    private String _dbOwner;
    public String getDbOwner() { return _dbOwner; }
    /**
     * Each setter in this class calls dhTouched with the same string that propDescs uses as the
     * property name, and only then assigns the field.
     */
    public void setDbOwner(String theDbOwner) { 
        dhTouched("dbOwner");
         _dbOwner = theDbOwner;
    }
    
    private int _dbTypeId;
    public int getDbTypeId() { return _dbTypeId; }
    /**
     * Also called from set__default__values during construction, so a new object has already
     * touched this property once.
     */
    public void setDbTypeId(int theDbTypeId) { 
        dhTouched("dbTypeId");
         _dbTypeId = theDbTypeId;
    }
    
    private int _dbVersion;
    public int getDbVersion() { return _dbVersion; }
    public void setDbVersion(int theDbVersion) { 
        dhTouched("dbVersion");
         _dbVersion = theDbVersion;
    }
    
    private boolean _discardingNewest;
    public boolean getDiscardingNewest() { return _discardingNewest; }
    public void setDiscardingNewest(boolean theDiscardingNewest) { 
        dhTouched("discardingNewest");
         _discardingNewest = theDiscardingNewest;
    }
    
    private int _lastCheckedRows;
    public int getLastCheckedRows() { return _lastCheckedRows; }
    public void setLastCheckedRows(int theLastCheckedRows) { 
        dhTouched("lastCheckedRows");
         _lastCheckedRows = theLastCheckedRows;
    }
    
    private long _lastCheckedTime;
    public long getLastCheckedTime() { return _lastCheckedTime; }
    public void setLastCheckedTime(long theLastCheckedTime) { 
        dhTouched("lastCheckedTime");
         _lastCheckedTime = theLastCheckedTime;
    }
    
    private String _monitorGroupName;
    public String getMonitorGroupName() { return _monitorGroupName; }
    public void setMonitorGroupName(String theMonitorGroupName) { 
        dhTouched("monitorGroupName");
         _monitorGroupName = theMonitorGroupName;
    }
    
    private long _msmtIntervalOverride;
    public long getMsmtIntervalOverride() { return _msmtIntervalOverride; }
    public void setMsmtIntervalOverride(long theMsmtIntervalOverride) { 
        dhTouched("msmtIntervalOverride");
         _msmtIntervalOverride = theMsmtIntervalOverride;
    }
    
    // Property descriptors: element name, property name, type code, property index, flags
    private static com.raldevik.util.soa.utils.SOAPropertyDescriptor[] propDescs =
        {
          new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","monitorGroupName")
    		  			,"monitorGroupName",null,8
    			    	,6,0,"monitorGroupName"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    			  ,new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","lastCheckedTime")
    		  			,"lastCheckedTime",null,4
    			    	,5,0,"lastCheckedTime"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    			   ,new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","lastCheckedRows")
    		  			,"lastCheckedRows",null,3
    			    	,4,0,"lastCheckedRows"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    			 ,new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","msmtIntervalOverride")
    		  			,"msmtIntervalOverride",null,4
    			    	,7,0,"msmtIntervalOverride"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    			 ,new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","discardingNewest")
    		  			,"discardingNewest",null,7
    			    	,3,0,"discardingNewest"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    			    ,new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","dbVersion")
    		  			,"dbVersion",null,3
    			    	,2,0,"dbVersion"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    			    ,new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","dbOwner")
    		  			,"dbOwner",null,8
    			    	,0,1,"dbOwner"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    			    ,new com.raldevik.util.soa.utils.SOAPropertyDescriptor(
    		  			new com.raldevik.util.xml.QName("http://schemas.raldevik.com/monitorgroupdb/types","dbTypeId")
    		  			,"dbTypeId",null,3
    			    	,1,8193,"dbTypeId"
    						,"http://schemas.raldevik.com/monitorgroupdb/types")
    		
        };
    
    
    
	  /**
	   * Reads one property by its index for the SOA layer. String properties come back as the
	   * return value. Primitive properties come back either boxed or written into the matching
	   * typed slot of propertyDataHolder, and in the second case the method returns null, so the
	   * caller must read the holder.
	   */
	  @Override public Object getSOAProperty(int propertyIndex, java.lang.Class propertyDefiningClass, PropertyDataHolder propertyDataHolder, boolean wantBoxedPrimitives)
	    {
	    	Class generatingClass = IThrottlingControl.class;
	    	// Indices are scoped to the class that defines them. A request keyed to any other
	    	// class belongs to a base-class table and goes to super unchanged.
	    	if (propertyDefiningClass != generatingClass)
	    	{
	    		return super.getSOAProperty(propertyIndex,propertyDefiningClass,propertyDataHolder,wantBoxedPrimitives);
	    	}
	    	// Case numbers are the indices given for each property in propDescs, from 0 for
	    	// dbOwner to 7 for msmtIntervalOverride. Renumbering a property means changing
	    	// propDescs, both switches and getSOAPropertyInfo together.
	    	switch (propertyIndex)
	    	{
	    	    case 6: //monitorGroupName
	    	    {
	    	    	 
	    	    	 return getMonitorGroupName();
	    	    	}
	    	    case 5: //lastCheckedTime
	    	    {
	    	    	// Example: index 5 with wantBoxedPrimitives false stores lastCheckedTime in
	    	    	// propertyDataHolder.longValue and returns null; with true it returns a Long
	    	    	// holding the same value.
	    	    	if (wantBoxedPrimitives)
	    	    	{
	    	    		 
	    	    		 return new Long( getLastCheckedTime() );
	    	    		 
	    	    	}
	    	    	 
	    	    	propertyDataHolder.longValue = getLastCheckedTime();
	    	    	return null;
	    	    	}
	    	    case 4: //lastCheckedRows
	    	    {
	    	    	if (wantBoxedPrimitives)
	    	    	{
	    	    		 
	    	    		 return new Integer( getLastCheckedRows() );
	    	    		 
	    	    	}
	    	    	 
	    	    	propertyDataHolder.intValue = getLastCheckedRows();
	    	    	return null;
	    	    	}
	    	    case 7: //msmtIntervalOverride
	    	    {
	    	    	if (wantBoxedPrimitives)
	    	    	{
	    	    		 
	    	    		 return new Long( getMsmtIntervalOverride() );
	    	    		 
	    	    	}
	    	    	 
	    	    	propertyDataHolder.longValue = getMsmtIntervalOverride();
	    	    	return null;
	    	    	}
	    	    case 3: //discardingNewest
	    	    {
	    	    	if (wantBoxedPrimitives)
	    	    	{
	    	    		 
	    	    		 return new Boolean( getDiscardingNewest() );
	    	    		 
	    	    	}
	    	    	 
	    	    	// Booleans use the holder's booleanValue slot. The int properties, indices 1,
	    	    	// 2 and 4, use intValue, and the long ones, 5 and 7, use longValue.
	    	    	propertyDataHolder.booleanValue = getDiscardingNewest();
	    	    	return null;
	    	    	}
	    	    case 2: //dbVersion
	    	    {
	    	    	if (wantBoxedPrimitives)
	    	    	{
	    	    		 
	    	    		 return new Integer( getDbVersion() );
	    	    		 
	    	    	}
	    	    	 
	    	    	propertyDataHolder.intValue = getDbVersion();
	    	    	return null;
	    	    	}
	    	    case 0: //dbOwner
	    	    {
	    	    	 
	    	    	 // String properties have no unboxed form, so they are returned directly
	    	    	 // whatever wantBoxedPrimitives is, and the result may be null.
	    	    	 return getDbOwner();
	    	    	}
	    	    case 1: //dbTypeId
	    	    {
	    	    	if (wantBoxedPrimitives)
	    	    	{
	    	    		 
	    	    		 return new Integer( getDbTypeId() );
	    	    		 
	    	    	}
	    	    	 
	    	    	propertyDataHolder.intValue = getDbTypeId();
	    	    	return null;
	    	    	}
	    	    default:
	    	        // An index this class does not define is passed to unknownProperty. If that
	    	        // call returns, the method falls through and returns null.
	    	        com.raldevik.util.soa.utils.Utilities.unknownProperty(propertyIndex,generatingClass);
	    	    }
	    	    return null;	 
	    	}
	    	
	    	  /**
	    	   * Writes one property by index, the mirror of getSOAProperty. Each branch calls the
	    	   * public setter, so generic writes also go through dhTouched.
	    	   */
	    	  @Override public void setSOAProperty(int propertyIndex, java.lang.Class propertyDefiningClass, PropertyDataHolder propertyDataHolder, Object newValue, boolean hasBoxedPrimitives)
	    	    {
	    	    	Class generatingClass = IThrottlingControl.class;
	    	    	if (propertyDefiningClass != generatingClass)
	    	    	{
	    	    		super.setSOAProperty(propertyIndex,propertyDefiningClass,propertyDataHolder,newValue,hasBoxedPrimitives);
	    	    		return;
	    	    	}
	    	    	switch (propertyIndex)
	    	    	{
	    	    	    case 6: //monitorGroupName
	    	    	    {
	    	    	    	// A newValue that is not a String throws ClassCastException here; null
	    	    	    	// passes the cast and clears the field.
	    	    	    	setMonitorGroupName((java.lang.String)newValue);
	    	    	    	break;
	    	    	    	}
	    	    	    case 5: //lastCheckedTime
	    	    	    {
	    	    	    	// hasBoxedPrimitives chooses the source. When it is true, newValue is
	    	    	    	// unboxed with unboxLongVal. When it is false, newValue is ignored and
	    	    	    	// propertyDataHolder.longValue is used instead.
	    	    	    	if (hasBoxedPrimitives)
	    	    	    	{
	    	    	    		setLastCheckedTime(com.raldevik.util.soa.utils.Utilities.unboxLongVal(newValue));
	    	    	    		break;
	    	    	    	}
	    	    	    		
	    	    	    	setLastCheckedTime(propertyDataHolder.longValue);
	    	    	    	break;
	    	    	    	
	    	    	    	}
	    	    	    case 4: //lastCheckedRows
	    	    	    {
	    	    	    	if (hasBoxedPrimitives)
	    	    	    	{
	    	    	    		setLastCheckedRows(com.raldevik.util.soa.utils.Utilities.unboxIntVal(newValue));
	    	    	    		break;
	    	    	    	}
	    	    	    		
	    	    	    	setLastCheckedRows(propertyDataHolder.intValue);
	    	    	    	break;
	    	    	    	
	    	    	    	}
	    	    	    case 7: //msmtIntervalOverride
	    	    	    {
	    	    	    	if (hasBoxedPrimitives)
	    	    	    	{
	    	    	    		setMsmtIntervalOverride(com.raldevik.util.soa.utils.Utilities.unboxLongVal(newValue));
	    	    	    		break;
	    	    	    	}
	    	    	    		
	    	    	    	setMsmtIntervalOverride(propertyDataHolder.longValue);
	    	    	    	break;
	    	    	    	
	    	    	    	}
	    	    	    case 3: //discardingNewest
	    	    	    {
	    	    	    	if (hasBoxedPrimitives)
	    	    	    	{
	    	    	    		setDiscardingNewest(com.raldevik.util.soa.utils.Utilities.unboxBoolVal(newValue));
	    	    	    		break;
	    	    	    	}
	    	    	    		
	    	    	    	setDiscardingNewest(propertyDataHolder.booleanValue);
	    	    	    	break;
	    	    	    	
	    	    	    	}
	    	    	    case 2: //dbVersion
	    	    	    {
	    	    	    	if (hasBoxedPrimitives)
	    	    	    	{
	    	    	    		setDbVersion(com.raldevik.util.soa.utils.Utilities.unboxIntVal(newValue));
	    	    	    		break;
	    	    	    	}
	    	    	    		
	    	    	    	setDbVersion(propertyDataHolder.intValue);
	    	    	    	break;
	    	    	    	
	    	    	    	}
	    	    	    case 0: //dbOwner
	    	    	    {
	    	    	    	// Like monitorGroupName, dbOwner takes newValue even when
	    	    	    	// hasBoxedPrimitives is false, because Strings never travel in the
	    	    	    	// holder.
	    	    	    	setDbOwner((java.lang.String)newValue);
	    	    	    	break;
	    	    	    	}
	    	    	    case 1: //dbTypeId
	    	    	    {
	    	    	    	if (hasBoxedPrimitives)
	    	    	    	{
	    	    	    		setDbTypeId(com.raldevik.util.soa.utils.Utilities.unboxIntVal(newValue));
	    	    	    		break;
	    	    	    	}
	    	    	    		
	    	    	    	setDbTypeId(propertyDataHolder.intValue);
	    	    	    	break;
	    	    	    	
	    	    	    	}
	    	    	    default:
	    	    	        // An unknown index is reported and no field is changed.
	    	    	        com.raldevik.util.soa.utils.Utilities.unknownProperty(propertyIndex,generatingClass);
	    	    	    }
	    	    	}
	    	 
	
	  	/**
	  	 * Returns a data holder for a property of SOA type DataClass; this class defines no such property.
	  	 * @param  propertyIndex  The index of the property in the property descriptor array.
	  	 * @param  propertyDefiningClass  The class which defines the property in its property descriptor array.
	  	 * @throws com.raldevik.util.soa.utils.TypeNotFoundException 
	  	 */
	    @Override public Object getSOAPropertyAsDataClass(int propertyIndex, java.lang.Class propertyDefiningClass, PropertyDataHolder propertyDataHolder, boolean dhForSetProp) throws com.raldevik.util.soa.utils.TypeNotFoundException 
	    {
	    	// None of this class's properties is a data class, so for this class every index
	    	// reaches the default branch and is reported as unknown. Only other defining classes
	    	// are handled, by super.
	    	Class generatingClass = IThrottlingControl.class;
	    	if (propertyDefiningClass != generatingClass)
	    	{
	    		return super.getSOAPropertyAsDataClass(propertyIndex,propertyDefiningClass,propertyDataHolder,dhForSetProp);
	    	}
	    	switch (propertyIndex)
	    	{
	    	    default:
	    	        com.raldevik.util.soa.utils.Utilities.unknownProperty(propertyIndex,generatingClass);
	    	    }
	    	    return null;	 
	    	}
	    @Override public void setSOAPropertyAsDataClass (int propertyIndex, java.lang.Class propertyDefiningClass, PropertyDataHolder propertyDataHolder, Object newValue, boolean getOrAdd)
	    {
	    	// Same pattern as getSOAPropertyAsDataClass: only foreign defining classes do any
	    	// work, through super.
	    	Class generatingClass = IThrottlingControl.class;
	    	if (propertyDefiningClass != generatingClass)
	    	{
	    		super.setSOAPropertyAsDataClass(propertyIndex,propertyDefiningClass,propertyDataHolder,newValue,getOrAdd);
	    		return;
	    	}
	    	switch (propertyIndex)
	    	{
	    	    default:
	    	        com.raldevik.util.soa.utils.Utilities.unknownProperty(propertyIndex,generatingClass);
	    	    }
	    	}
	    @Override public void addSOAProperty(int propertyIndex, java.lang.Class propertyDefiningClass, Object newElement)
	    {
	    	// No list-valued property is declared here, so adding an element under this class's
	    	// own indices is always reported as unknown.
	    	Class generatingClass = IThrottlingControl.class;
	    	if (propertyDefiningClass != generatingClass)
	    	{
	      	super.addSOAProperty(propertyIndex,propertyDefiningClass,newElement);
	      	return;
	    	}
	    	switch (propertyIndex)
	    	{
	    	    default:
	    	        com.raldevik.util.soa.utils.Utilities.unknownProperty(propertyIndex,generatingClass);
	    	    }
	 }
	    
        /**
         * Serializes this object as a DOM element named namespace and localName under parent. The
         * work is done by Utilities.serializeFragment.
         */
        public org.w3c.dom.Element serializeFragment(org.w3c.dom.Node parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext,
                                                     String namespace, String localName)
        throws com.raldevik.util.soa.utils.SerializationException
        {
            // A null localName is reported with this type's schema type via
            // noGlobalElementForType. If that call returns, serialization still goes ahead with
            // the null name.
            if (localName==null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IThrottlingControl.s_schemaType);
            return com.raldevik.util.soa.utils.Utilities.serializeFragment(this, parent, namespaceContext, namespace, localName);
        }

        public void serializeContents(org.w3c.dom.Element parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
        throws com.raldevik.util.soa.utils.SerializationException
        {serializeContents(this, parent,namespaceContext);}
        
        /**
         * Static form, so any IThrottlingControl can be written. It hands the shared serializer
         * propDescs, the type namespace, the version element name "ThrottlingControlVersion" and
         * the interface class.
         */
        static public void serializeContents(
               com.raldevik.monitorgroupdb.types.IThrottlingControl object,
               org.w3c.dom.Element parent, com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
        throws com.raldevik.util.soa.utils.SerializationException
        {
            com.raldevik.util.soa.utils.Utilities.serializeContents(object, parent, namespaceContext, propDescs,
                "http://schemas.raldevik.com/monitorgroupdb/types", "ThrottlingControlVersion",com.raldevik.monitorgroupdb.types.IThrottlingControl.class);
        }

        /**
         * String-output counterpart of serializeFragment, with the same null-name check. orConsume
         * is only passed through to the utility.
         */
        public void serializeFragmentToString(
                com.raldevik.util.xml.XMLCreator dest,
                com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext,
                String namespace, String localName, String orConsume)
        throws com.raldevik.util.soa.utils.SerializationException
        {
            if (localName==null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IThrottlingControl.s_schemaType);
            com.raldevik.util.soa.utils.Utilities.serializeFragmentToString(this, dest, namespaceContext, namespace, localName, orConsume);
        }

        public void serializeContentsToString(
              com.raldevik.util.xml.XMLCreator dest,
              com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
        throws com.raldevik.util.soa.utils.SerializationException
        {serializeContentsToString(this, dest,namespaceContext);}
        
        public void serializeAttributesToString(
            com.raldevik.util.xml.XMLCreator dest,
            com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
     throws com.raldevik.util.soa.utils.SerializationException        
     {serializeAttributesToString(this, dest, namespaceContext);}   
     /**
      * Uses the same utility as serializeContentsToString, with the leading flag set to true
      * instead of false. That flag is the only difference between the attributes pass and the
      * contents pass.
      */
     static public void serializeAttributesToString(
            com.raldevik.monitorgroupdb.types.IThrottlingControl object,
            com.raldevik.util.xml.XMLCreator dest,
            com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
     throws com.raldevik.util.soa.utils.SerializationException     
     {
         com.raldevik.util.soa.utils.Utilities.serializeContentsToString(
             true,
             object,
             dest,
             namespaceContext,
             propDescs,
            "http://schemas.raldevik.com/monitorgroupdb/types", "ThrottlingControlVersion",com.raldevik.monitorgroupdb.types.IThrottlingControl.class
           );
     }

        static public void serializeContentsToString(
               com.raldevik.monitorgroupdb.types.IThrottlingControl object,
               com.raldevik.util.xml.XMLCreator dest,
               com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
        throws com.raldevik.util.soa.utils.SerializationException
        {
            // Contents pass. The leading false selects the counterpart of the attributes pass
            // above, and the other arguments are identical.
            com.raldevik.util.soa.utils.Utilities.serializeContentsToString(
            false,
                object,
                dest,
                namespaceContext,
                propDescs,
            "http://schemas.raldevik.com/monitorgroupdb/types", "ThrottlingControlVersion",com.raldevik.monitorgroupdb.types.IThrottlingControl.class
              );
        }        
        
       
        /**
         * Fast Infoset counterpart of serializeFragment. It checks elementName for null the same
         * way and can also throw IOException from the serializer.
         */
        public void serializeFragmentToFI(
                com.raldevik.util.fastinfoset.FastInfosetSerializer serializer,
                com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext,
                String namespace, String elementName, String orConsume)
        throws java.io.IOException, com.raldevik.util.soa.utils.SerializationException
        {
            if (elementName==null)
            com.raldevik.util.soa.utils.Utilities.noGlobalElementForType(IThrottlingControl.s_schemaType);
            com.raldevik.util.soa.utils.Utilities.serializeFragmentToFI(this, serializer, namespaceContext, namespace, elementName, orConsume);
        }

        public void serializeContentsToFI(
          com.raldevik.util.fastinfoset.FastInfosetSerializer serializer,
          com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
        throws java.io.IOException, com.raldevik.util.soa.utils.SerializationException
        {serializeContentsToFI(this, serializer,namespaceContext);}
        
        public void serializeAttributesToFI(
           com.raldevik.util.fastinfoset.FastInfosetSerializer serializer,
           com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
    throws java.io.IOException, com.raldevik.util.soa.utils.SerializationException     
    {serializeAttributesToFI(this, serializer, namespaceContext);}   
    static public void serializeAttributesToFI(
           com.raldevik.monitorgroupdb.types.IThrottlingControl object,
           com.raldevik.util.fastinfoset.FastInfosetSerializer serializer,
           com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
    throws java.io.IOException, com.raldevik.util.soa.utils.SerializationException     
    {
        // As with the string methods, true here and false in serializeContentsToFI are the only
        // difference between the attribute pass and the contents pass for Fast Infoset output.
        com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(
            true,
            object,
            serializer,
            namespaceContext,
            propDescs,
           "http://schemas.raldevik.com/monitorgroupdb/types", "ThrottlingControlVersion",com.raldevik.monitorgroupdb.types.IThrottlingControl.class
          );
    }

       static public void serializeContentsToFI(
              com.raldevik.monitorgroupdb.types.IThrottlingControl object,
              com.raldevik.util.fastinfoset.FastInfosetSerializer serializer,
              com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
       throws java.io.IOException, com.raldevik.util.soa.utils.SerializationException
       {
           com.raldevik.util.soa.utils.Utilities.serializeContentsToFI(
           false,
               object,
               serializer,
               namespaceContext,
               propDescs,
           "http://schemas.raldevik.com/monitorgroupdb/types", "ThrottlingControlVersion",com.raldevik.monitorgroupdb.types.IThrottlingControl.class
             );
       }         
      
  	public void collectNamespaces(com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
{	collectNamespaces(this,namespaceContext);}
    
	/**
	 * Gathers the namespaces this object's properties need into namespaceContext, using the same
	 * propDescs and type namespace as serialization.
	 */
	static public void collectNamespaces(com.raldevik.monitorgroupdb.types.IThrottlingControl object, 
				com.raldevik.util.soa.utils.NamespaceGenerator namespaceContext)
    {
    	com.raldevik.util.soa.utils.Utilities.collectNamespaces(object, namespaceContext, 
    						propDescs,
    						"http://schemas.raldevik.com/monitorgroupdb/types", 
    						com.raldevik.monitorgroupdb.types.IThrottlingControl.class);
    }
    
    /**
     * Reads child elements back into this instance through the static form below.
     */
    public void deserializeContents(com.raldevik.util.soa.utils.Deserializer deserializer,
    			com.raldevik.util.soa.utils.ChildIterator children, java.util.Map rawVariables,
                      	com.raldevik.util.soa.utils.DeserializationContext defaultContext)
    throws com.raldevik.util.soa.utils.DeserializationException
    {
        deserializeContents(this,deserializer,children,rawVariables,defaultContext);
    }
    

    static public void deserializeContents(com.raldevik.monitorgroupdb.types.IThrottlingControl object,
            com.raldevik.util.soa.utils.Deserializer deserializer,
            com.raldevik.util.soa.utils.ChildIterator children, java.util.Map rawVariables,
                  com.raldevik.util.soa.utils.DeserializationContext defaultContext)
	throws com.raldevik.util.soa.utils.DeserializationException
    {
    	// A null rawVariables is replaced by an empty map, so the datastore utility always
    	// receives a map.
    	if (rawVariables == null)
    		rawVariables = com.raldevik.util.soa.utils.Utilities.emptyMap();
       	// Parsed values are matched against propDescs under the type namespace and version element
       	// name, the same values used when writing.
       	com.raldevik.datastore.data.DatastoreUtilities.deserializeContents(object, deserializer, children, rawVariables, defaultContext,
                         propDescs,
                         "http://schemas.raldevik.com/monitorgroupdb/types", "ThrottlingControlVersion",
                         null,com.raldevik.monitorgroupdb.types.IThrottlingControl.class);
   }

    /**
     * Empty hook. The clone path calls it after copying and after change tracking is switched back
     * on.
     */
    public void deserializationComplete() throws com.raldevik.util.soa.utils.DeserializationException
    {
        
    }
    
    /**
     * Without dataStateOptions this uses 1, the same default as the static clone overload.
     */
    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deserializer, 
            java.util.Map rawVariables) 
    	                      throws com.raldevik.util.soa.utils.SerializationException
    { return clone(this,deserializer,rawVariables, 1);	
    }
    public com.raldevik.util.soa.utils.DataClass clone(com.raldevik.util.soa.utils.Deserializer deserializer, 
            java.util.Map rawVariables, int dataStateOptions) 
    	                      throws com.raldevik.util.soa.utils.SerializationException
    { return clone(this,deserializer,rawVariables, dataStateOptions);	
    }
    
    /**
     * Makes a copy of object. With no deserializer the new instance comes from
     * Utilities.newInstance based on object; otherwise the deserializer creates it for the
     * IThrottlingControl interface.
     */
    static public com.raldevik.monitorgroupdb.types.IThrottlingControl clone(
					com.raldevik.monitorgroupdb.types.IThrottlingControl object,
					com.raldevik.util.soa.utils.Deserializer deserializer, 
                java.util.Map rawVariables, int dataStateOptions) 
					throws com.raldevik.util.soa.utils.SerializationException
    {
        com.raldevik.monitorgroupdb.types.IThrottlingControl newElement =
      		(deserializer == null?
      				(com.raldevik.monitorgroupdb.types.IThrottlingControl)com.raldevik.util.soa.utils.Utilities.newInstance(object,rawVariables)
      				:(com.raldevik.monitorgroupdb.types.IThrottlingControl)deserializer.newInstance(
              com.raldevik.monitorgroupdb.types.IThrottlingControl.class, rawVariables));
        // Change tracking is switched off for the copy and the state transfer, and switched back
        // on before deserializationComplete runs. If copyFrom throws, the half-built element is
        // never returned.
        newElement.dhSetIgnoreChanges(true);
        // Property values are copied first. Then dhCopyStateFrom copies the holder state chosen by
        // dataStateOptions from object to newElement.
        newElement.copyFrom(deserializer,rawVariables,object,dataStateOptions);
        com.raldevik.datastore.data.CommonDataHolder.dhCopyStateFrom(dataStateOptions, newElement, object);
        newElement.dhSetIgnoreChanges(false);
        newElement.deserializationComplete();
        return newElement;
    }
    static public com.raldevik.monitorgroupdb.types.IThrottlingControl clone(
        com.raldevik.monitorgroupdb.types.IThrottlingControl object,
        com.raldevik.util.soa.utils.Deserializer deserializer, 
        java.util.Map rawVariables) 
                      throws com.raldevik.util.soa.utils.SerializationException
			{
			return clone(object,deserializer,rawVariables,1);
}
    
public void copyFrom(com.raldevik.util.soa.utils.Deserializer deserializer, 
                      java.util.Map rawVariables,
                      com.raldevik.monitorgroupdb.types.IThrottlingControl src,
                      int dataStateOptions)
				throws com.raldevik.util.soa.utils.SerializationException
{
	copyFrom(this, deserializer, rawVariables, src, dataStateOptions);
}

/**
 * DatastoreUtilities.copyFrom takes the source first and the destination second, so src is read
 * and object is written, property by property as listed in propDescs.
 */
static public void copyFrom(com.raldevik.monitorgroupdb.types.IThrottlingControl object, com.raldevik.util.soa.utils.Deserializer deserializer, java.util.Map rawVariables, com.raldevik.monitorgroupdb.types.IThrottlingControl src, int dataStateOptions)
	throws com.raldevik.util.soa.utils.SerializationException
	{
		com.raldevik.datastore.data.DatastoreUtilities.copyFrom(src,object,deserializer,propDescs,
			     rawVariables,dataStateOptions,null,com.raldevik.monitorgroupdb.types.IThrottlingControl.class);
	}
    
	/**
	 * The literal is this class's fully qualified name and is passed to the shared data holder
	 * _cdh to find the holder class. It has to be changed by hand if the class is moved or
	 * renamed.
	 */
	public com.raldevik.datastore.data.DataHolderClass dhGetDataHolderClass(com.raldevik.datastore.data.DataHolderFactory factory)
	{
	  java.lang.String dhClassName = "com.raldevik.monitorgroupdb.types.impl.ThrottlingControl";
		return _cdh.dhGetDataHolderClass(factory,dhClassName);
	}
	
	public com.raldevik.datastore.data.DataHolder dhClone()
        throws com.raldevik.util.soa.utils.SerializationException
    {
        // Uses no deserializer, an empty variable map and dataStateOptions 2, unlike the default
        // of 1 used by clone.
        com.raldevik.datastore.data.DataHolder result =
         	com.raldevik.monitorgroupdb.types.impl.ThrottlingControl.clone(this,null,
             com.raldevik.util.soa.utils.Utilities.emptyMap(),2);
    return result;
    }
    

	/**
	 * Maps a property name to its index and defining class, using the same indices as the switches
	 * above.
	 */
	@Override protected void getSOAPropertyInfo(String propertyIndexName, com.raldevik.util.soa.utils.SOAPropertyInfo propertyInfo)
	{	
		Class generatingClass = com.raldevik.monitorgroupdb.types.IThrottlingControl.class;
   				// The defining class is set before matching. For names not listed here, super gets
   				// propertyInfo and is responsible for setting both values.
   				propertyInfo.setDefiningClass(generatingClass);
   				int index;
	   if (propertyIndexName == "monitorGroupName")
	   	index = 6;
	   else
	   if (propertyIndexName == "lastCheckedTime")
	   	index = 5;
	   else
	   if (propertyIndexName == "lastCheckedRows")
	   	index = 4;
	   else
	   if (propertyIndexName == "msmtIntervalOverride")
	   	index = 7;
	   else
	   if (propertyIndexName == "discardingNewest")
	   	index = 3;
	   else
	   if (propertyIndexName == "dbVersion")
	   	index = 2;
	   else
	   if (propertyIndexName == "dbOwner")
	   	index = 0;
	   else
	   if (propertyIndexName == "dbTypeId")
	   	index = 1;
	   else
	   	{super.getSOAPropertyInfo(propertyIndexName,propertyInfo);return;}
	   	// Reached only when one of the eight names matched, so index has been assigned on every
	   	// path that gets here.
	   	propertyInfo.setIndex(index);
	}
	
    /**
     * The same schema type constant that the serialize methods report when no element name is
     * given.
     */
    public com.raldevik.util.xml.QName getSchemaType() { return IThrottlingControl.s_schemaType; }
    
}

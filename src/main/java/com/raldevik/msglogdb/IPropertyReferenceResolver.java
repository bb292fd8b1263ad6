package com.raldevik.msglogdb;

import com.raldevik.util.soa.utils.SerializationException;

/**
 * Resolves a property reference into a PropertyDefImpl object 
 * that is associated with a particular log store
 *
 */

public interface IPropertyReferenceResolver {
  /**
   * For convenience the return value is a PropertyDefImpl that is bound to a
   * particular instance of the Property. 
  */
  public PropertyDefImpl resolve(String logstore, String key) throws SerializationException;
  
}

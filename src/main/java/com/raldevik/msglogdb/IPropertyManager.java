/*
 * Declares lookups of property definitions by PropertyName and extraction of property values from
 * messages. Values can come from a document map with message context info, or from a raw byte
 * message or parsed document with a site key map. The extraction methods return a HashMap and can
 * fail with transform, parsing or IO errors.
 */
package com.raldevik.msglogdb;

import com.raldevik.cdo.IMsgContextInfo;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public interface IPropertyManager {

   public List findPropertyDefintions(PropertyName pn);

   public PropertyDefImpl getPropertyForQuery(PropertyName name);

   public HashMap extractInbandMsgPropertyValues(DocumentMap dm, IMsgContextInfo mci, String msgKey,
         String directionType, String serviceName, List downstreamServices) throws TransformerException;

   /**
    * Unlike the document overload, this one takes the raw message bytes, a logkey and an apHeader
    * flag, and can also fail while parsing them.
    */
   public HashMap extractOutOfBandMsgPropertyValues(byte[] message, String msgKey, String directionType,
         String serviceName, String logkey, Map siteKey2lsMap, List downstreamServices, boolean apHeader)
         throws TransformerException, IOException, SAXException;

   public HashMap extractOutOfBandMsgPropertyValues(DocumentInstance msgDoc, String msgKey, String directionType,
         String serviceName, Map siteKey2lsMap, List downstreamServices) throws TransformerException, IOException,
         SAXException;
}

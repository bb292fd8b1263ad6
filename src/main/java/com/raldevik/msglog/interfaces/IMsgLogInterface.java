/*
 * Declares the operations of the message log service, each taking one request object and returning
 * one response object. Every operation declares the same four checked exceptions, for
 * deserialization, message handling, serialization and SOAP faults, so callers can handle them the
 * same way for all calls. The types chain for cursors: submitCursorLogQuery and getNextRows both
 * return ICursorMetadata, which is the type closeCursor accepts.
 */
package com.raldevik.msglog.interfaces;

import com.raldevik.datastore.types.msglog.ICursorMetadata;
import com.raldevik.datastore.types.msglog.IDeleteData;
import com.raldevik.datastore.types.msglog.IFetchFingerPrintRecords;
import com.raldevik.datastore.types.msglog.IFetchLogRecordDescriptors;
import com.raldevik.datastore.types.msglog.IFetchLogRecords;
import com.raldevik.datastore.types.msglog.IFetchLogRecordsResponse;
import com.raldevik.datastore.types.msglog.IFingerprintResult;
import com.raldevik.datastore.types.msglog.ILogQuery;
import com.raldevik.datastore.types.msglog.ILogRecordDescriptors;
import com.raldevik.datastore.types.msglog.IMessageLogIterator;
import com.raldevik.protocol.MessageException;
import com.raldevik.util.soa.types.IEmpty;
import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.SOAPFaultException;
import com.raldevik.util.soa.utils.SerializationException;

/**
 * The message log service: cursor and direct queries over the logged messages, message and
 * fingerprint fetches, deletion and control of indexing.
 */
public interface IMsgLogInterface {

    /**
     * Takes an iterator request and answers with cursor metadata, the same type
     * submitCursorLogQuery returns and closeCursor accepts.
     */
    ICursorMetadata getNextRows(IMessageLogIterator request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    ICursorMetadata submitCursorLogQuery(ILogQuery request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    /**
     * Answers with an IFingerprintResult rather than with record descriptors or records.
     */
    IFingerprintResult fetchFingerPrintRecords(IFetchFingerPrintRecords request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    /**
     * Reaches the same result type as runQuery and submitLogQueryAndFetchResults, but from its own
     * request type instead of an ILogQuery.
     */
    ILogRecordDescriptors fetchLogRecordDescriptors(IFetchLogRecordDescriptors request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    IFetchLogRecordsResponse fetchLogRecords(IFetchLogRecords request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    /**
     * Takes the same ILogQuery as submitCursorLogQuery but returns record descriptors directly,
     * with no cursor metadata to close.
     */
    ILogRecordDescriptors runQuery(ILogQuery request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    /**
     * Returns IEmpty, so nothing comes back beyond normal completion or one of the declared
     * exceptions.
     */
    IEmpty closeCursor(ICursorMetadata request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    ILogRecordDescriptors submitLogQueryAndFetchResults(ILogQuery request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    /**
     * Like closeCursor, answers with IEmpty; only the request type says what is to be deleted.
     */
    IEmpty deleteData(IDeleteData request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    /**
     * stopIndexing and startIndexing both take and return IEmpty, so the call itself is the whole
     * request.
     */
    IEmpty stopIndexing(IEmpty request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;

    IEmpty startIndexing(IEmpty request)
            throws DeserializationException, MessageException, SerializationException, SOAPFaultException;
}

/*
 * Serializes a log entry (data bytes, type, id and string properties) to the monitor wire format
 * and reads it back, applying the connection's authentication rules. Each entry begins with a
 * three-byte header whose last byte is the version. Version 1 writes the body directly, while
 * version 2 adds a flag byte, an optional timestamp and 20-byte proof, and a length prefix around
 * the body. writeEntry and readEntry lock the stream and frame the entry, then delegate the body
 * to writeToStream and readFromStream, which handle extensions first. ExtensionsContext supplies
 * the auth mode, the token, reusable buffers and one-shot warning flags.
 */
package com.raldevik.msglog.socketimpl;

import com.raldevik.util.Extension;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/** This class represents a log entry and implements the monitor protocol.<br>
  * Performs protocol related serializing operations to/from a stream. This class
  * can only be constructed internally by calling a static <code>createEntry</code>
  * methods
  */
 public class ExternalizableEntry {

    private static final String CLASS_NAME = com.raldevik.msglog.socketimpl.ExternalizableEntry.class.getName();
    private static Logger m_logger = APLogManager.getLogger(CLASS_NAME);
    private static final String CLASS_LOCAL = "ExternalizableEntry";


    /**
     * Starts at 1 and is raised to V2 by writeEntry when authentication is on. It is never
     * lowered, and the third byte of m_header is kept equal to it.
     */
    private byte version = 1;
    /**
     * The first two bytes are a fixed marker that readEntry checks; the third byte is the version.
     */
    private byte[] m_header = {(byte) 0x71, (byte) 0x14, (byte) version};
    /**
     * Marks the end of every entry body. readFromStream rejects a body that does not end with it,
     * and the V2 length prefix leaves it out.
     */
    private static final byte[] m_trailer = { (byte) 0x17, (byte) 0x41 };

    protected byte[] m_data;
    protected String m_type;
    protected String m_id;
    protected Map m_entryProps;

    /**
     * High bit of the extension flag byte; when set, a timestamp and proof follow.
     */
    private static final int AUTH_FLAG = 0x80;
    private static final byte V1 = 1;
    private static final byte V2 = 2;

    protected ExternalizableEntry(String entryType, String messageId, Map entryProps, byte [] data)
        {
	    m_data = data;
	    m_id = messageId;
	    m_type = entryType ;
	    m_entryProps = entryProps;
	    }

    protected ExternalizableEntry()
        {
        }


	/**
	 * Writes a presence marker ahead of an optional value (false for null, true otherwise) and
	 * tells the caller whether to write the value itself.
	 */
	private boolean isNotNull(Object o, DataOutputStream  dos) throws IOException{
		if(o==null) {
			dos.writeBoolean(false);
			return false;
		}

		dos.writeBoolean(true);
		return true;
	}

    /**
     * Reads the marker written by the output overload; true means a UTF value follows.
     */
    private boolean isNotNull(DataInputStream dis) throws IOException{
    	return dis.readBoolean();
    }

    /**
     * For version 1 this writes nothing, so V1 bodies have no flag byte. For V2 the flag byte is
     * always written, followed, when auth is on, by the 8-byte timestamp and the token from init.
     */
    private void handleWriteExtensions(DataOutputStream dos, ExtensionsContext extensionsContext) throws IOException{
    	if(version==V2) {
    		int flag = 0x00;

    		if(extensionsContext.isObserverAuthenticationEnabled()) {
    		    flag = flag | AUTH_FLAG;
    		}

    		dos.writeByte(flag);

    		if((flag & AUTH_FLAG) == AUTH_FLAG) {
    			dos.writeLong(extensionsContext.getTimeStamp());
    			dos.write(extensionsContext.getAuthNToken());
    		}
    	}
    }

    private void handleReadExtensions(DataInputStream dis, byte ver, ExtensionsContext extensionsContext) throws ObserverAuthenticationFailException, IOException, ObserverMessageAuthenticationFailException{

    	if(ver == V2) {

        	// readByte sign-extends, so 0x80 arrives as -128 (0xFFFFFF80), but bit 7 survives and
        	// the mask test still works.
        	int flag = dis.readByte();

        	if((flag & AUTH_FLAG)==AUTH_FLAG) { // token sent
        		// In connection mode the proof is checked only until the first success; after that
        		// the connection is trusted and the token bytes are skipped.
        		if(extensionsContext.isConnectionMode()==true) { // connection level authentication

        			if(!extensionsContext.getTrusted()) {
            			long timeStamp = dis.readLong();

            			// The proof is read as exactly 20 bytes, matching the length of the digest
            			// token that the writer sends.
            			byte [] proof = new byte[20];
            			dis.readFully(proof);

            			byte [] recalculatedProof = extensionsContext.calculateProof(timeStamp);
            			if(!MessageDigest.isEqual(proof, recalculatedProof)) {

            				String errMsg = Package.errors.getText("connection-authentication-fail-wrong-token");
            		    	m_logger.severe(errMsg);
            		    	throw new ObserverAuthenticationFailException(errMsg);
            			}
            			else {
            				extensionsContext.setTrusted(true);
            			}
        			}
        			else { // trusted
                		// The 28 bytes are the 8-byte timestamp plus the 20-byte proof.
                		dis.skipBytes(28);
        			}
        		}
        		else if(extensionsContext.isMessageMode()==true) {
        			long timeStamp = dis.readLong();
        			byte [] proof = new byte[20];
        			dis.readFully(proof);

        			// A cached pair counts as already verified, so a repeated token costs only a
        			// map lookup. A new pair is verified and then cached.
        			if(!extensionsContext.isCached(timeStamp, proof)) {

        				byte [] recalculatedProof = extensionsContext.calculateProof(timeStamp);
        				if(!MessageDigest.isEqual(proof, recalculatedProof)) {

        					String warningMsg = Package.errors.getText("message-authentication-fail-wrong-token");

        					// The warning is logged only for the first failure in this context,
        					// but every failure throws.
        					if(extensionsContext.getRaiseMsgAuthFailWarning()) {
        						m_logger.warning(warningMsg);
        						extensionsContext.setRaiseMsgAuthFailWarning(false);
        					}
        					throw new  ObserverMessageAuthenticationFailException(warningMsg);
        				}

        				extensionsContext.cacheToken(timeStamp, proof);
        			}
        		}
        		else { // auth none
        			// The peer sent a token the receiver does not need, so warn once and consume
        			// the token to keep the body aligned.
        			if(extensionsContext.getRaiseAuthRedundantWarning()) {
        				m_logger.warning(Package.errors.getText("authentication-redundant"));
        				extensionsContext.setRaiseAuthRedundantWarning(false);
        			}

            		dis.skipBytes(28);
        		}
        	}
        	else { // no token sent
        	    // A missing token fails every entry in message mode, but in connection mode only
        	    // before the connection is trusted. With no auth mode nothing happens.
        	    if(extensionsContext.isMessageMode()==true) {

        	    	String warningMsg = Package.errors.getText("message-authentication-fail-no-token");

        	    	if(extensionsContext.getRaiseMsgAuthFailWarning()) {
						m_logger.warning(warningMsg);
						extensionsContext.setRaiseMsgAuthFailWarning(false);
					}
					throw new  ObserverMessageAuthenticationFailException(warningMsg);
        	    }
        	    else if(extensionsContext.isConnectionMode()==true && !extensionsContext.getTrusted()) {

        	    	String errMsg = Package.errors.getText("connection-authentication-fail-no-token");
        	    	m_logger.severe(errMsg);
        	    	throw new ObserverAuthenticationFailException(errMsg);
        	    }
        	}
    	}
    	else if(ver == V1){
        	// A V1 entry cannot carry a token. In message mode the rest of the entry is consumed
        	// first so the stream sits at the next header; connection mode throws without
        	// skipping.
        	if(extensionsContext.isMessageMode()==true) {
                skipEntry(dis);

        		String warningMsg = Package.errors.getText("message-authentication-fail-no-token");

        		if(extensionsContext.getRaiseMsgAuthFailWarning()) {
        			m_logger.warning(warningMsg);
        			extensionsContext.setRaiseMsgAuthFailWarning(false);
        		}

        		throw new ObserverMessageAuthenticationFailException(warningMsg);
        	}
        	else if(extensionsContext.isConnectionMode()==true) {
        		String errMsg = Package.errors.getText("connection-authentication-fail-no-token");
        		m_logger.severe(errMsg);
        		throw new ObserverAuthenticationFailException(errMsg);
        	}
    	}
    }


    /**
     * Consumes a V1 body in the same field order readFromStream uses, keeping nothing; readEntry
     * has already read the header.
     */
    private void skipEntry(DataInputStream dis) throws IOException{
        int size = dis.readInt();

		dis.skipBytes(size);

		dis.readUTF();
		dis.readUTF();

		for(int nbEntries = dis.readInt(); nbEntries>0; nbEntries--) {
		    dis.readUTF();

			if(isNotNull(dis)){
                dis.readUTF();
		  	}
		}

		// skip the trailer
		dis.skipBytes(2);
	}


	/**
	 * The field order here must match readFromStream and skipEntry: extensions, data length and
	 * bytes, type, id, property count, each key with an optional value, then the trailer.
	 */
	private void writeToStream(DataOutputStream dos, ExtensionsContext extensionsContext) throws IOException
	    {
    	handleWriteExtensions(dos, extensionsContext);
   		dos.writeInt(m_data.length);
		if(m_data.length >= 0) {
			dos.write(m_data);
		}

		dos.writeUTF(m_type);
		dos.writeUTF(m_id);
		int size = m_entryProps.size();
		dos.writeInt(size);
		Collection cc = m_entryProps.keySet();
		for(Iterator it = cc.iterator(); it.hasNext();) {
			String key = (String)it.next();
			String value = (String)m_entryProps.get(key);
			dos.writeUTF(key);
			if(isNotNull(value, dos))
				dos.writeUTF(value);
			}
		dos.write(m_trailer);
	    }

    /**
     * boundary holds the header read by readEntry. Its third byte selects the extension handling,
     * and its first two bytes are later reused to hold the trailer.
     */
    private void readFromStream(DataInputStream dis, int maxMsgSize, ExtensionsContext extensionsContext, byte []boundary) throws IOException, ObserverAuthenticationFailException, ObserverMessageAuthenticationFailException
		{

        // Extensions come first, so an authentication failure throws before any body field is
        // read.
        handleReadExtensions(dis, boundary[2],  extensionsContext);

		m_entryProps = new HashMap();
    	int size = dis.readInt();
    	if(size < 0)
    		throw new IOException(Package.errors.getText("size-error", new Object[]{Integer.valueOf(size)}));


		// An oversized payload is skipped rather than stored. The entry still parses, with empty
		// data and a status property marking it.
		if(size > maxMsgSize) { // oversized message - skip the data and mark the entry
			m_data = new byte [0];
    		dis.skipBytes(size);
    		m_entryProps.put("ap:monitorProcessingStatus", "messageSizeExceeded");
		}
		else {

        	m_data = new byte [size];
            if(size>0) {
        		dis.readFully(m_data);
            }
		}

		m_type = dis.readUTF();
		m_id = dis.readUTF();

		for(int nbEntries = dis.readInt(); nbEntries>0; nbEntries--) {
  	   	    String key = dis.readUTF();

            String value = null;
			if(isNotNull(dis)){
                value = dis.readUTF();
		  	}

            m_entryProps.put(key, value);
		}
	   	// Only indices 0 and 1 are overwritten, after the version byte at index 2 has already been
	   	// used.
	   	dis.readFully(boundary, 0, 2);
	   	if(boundary[0]!=m_trailer[0] || boundary[1]!=m_trailer[1]){
	   		throw new IOException(Package.errors.getText("protocol-wrong-trailer"));
	   		}

	    }


	/**
	  * Serializing all data to the specified DataOutputStream according to the protocol
	  *@param dos - <code>java.io.DataOutputStream</code> to serialize to
	  *@throws java.io.IOException if IO error occurs
	  */
	public void writeEntry(DataOutputStream dos, ExtensionsContext extensionsContext) throws IOException
	    {
	    if(m_data == null)
	        throw new IllegalArgumentException(Package.errors.getText("protocol-invalid-null-parameter", "data"));
	    if(m_id == null)
			throw new IllegalArgumentException(Package.errors.getText("protocol-invalid-null-parameter", "id"));
	    if(m_type == null)
	        throw new IllegalArgumentException(Package.errors.getText("protocol-invalid-null-parameter", "type"));
	    if(m_entryProps == null)
	        throw new IllegalArgumentException(Package.errors.getText("protocol-invalid-null-parameter", "properties"));
    	if(extensionsContext == null)
	        throw new IllegalArgumentException(Package.errors.getText("protocol-invalid-null-parameter", "extensionsContext"));

		// Locking the output stream keeps one entry's bytes contiguous when several writers share
		// the stream.
		synchronized(dos) {


			// Once auth is on, the version moves to V2 and stays there for any later writes of
			// this entry.
			if(extensionsContext.isObserverAuthenticationEnabled()) {
				version = V2;
				m_header[2] = version;
			}

			dos.write(m_header);
	    	if(version == 1){
				writeToStream(dos, extensionsContext);
			}
			else {
			    // The V2 body is first built in the context's buffer so its length can be written
			    // ahead of it.
			    ByteArrayOutputStream baos = extensionsContext.getBaos();
			    DataOutputStream stream = new DataOutputStream(baos);
				writeToStream(stream, extensionsContext);
				// The length leaves out the 2-byte trailer, so a 100-byte body is sent as 98, and
				// readEntry adds 2 back before reading.
				dos.writeInt(baos.size()-2);
				dos.write(baos.toByteArray());
			    // The reset leaves the shared buffer empty for the next entry.
			    baos.reset();
			}
		}
	    }


     /**
	   * Construct an ExternalizableEntry and populates it with values read from the specified stream
	   *@param dis - <code>java.io.DataInputStream</code> to read from
	   *@return <code>ExternalizableEntry</code>
	   *@throws java.io.IOException if IO error occurs
	   */
    public static ExternalizableEntry createEntry(DataInputStream dis, ExtensionsContext extensionsContext) throws IOException, ObserverAuthenticationFailException, ObserverMessageAuthenticationFailException{
        ExternalizableEntry ee = new ExternalizableEntry();

        ee.readEntry(dis, extensionsContext);
        return ee;
    }

	/**
	 * Default payload threshold, read from an extension property with range 0 to Integer.MAX_VALUE
	 * and default 20000000. Larger payloads are skipped, not rejected.
	 */
	public static final int MAX_LIMIT = Extension.getIntegerProperty("com.raldevik.msglog.socket.logEntry",
				      "maxDataSize",
				       0,
				       Integer.MAX_VALUE,
				       20000000,
				       "", ExternalizableEntry.class);

    /**
     * Allowance added to maxMsgSize when readEntry bounds the length of a V2 frame.
     */
    private static final int MAX_SIZE = 2000000;

    /**
	   * Utility method used to read all data from the stream, using MAX_LIMIT for the message size threshold
	   *@param dis - <code>java.io.DataInputStream</code> to read from
	   *@throws java.io.IOException if IO error occurs
	   *@see com.raldevik.msglog.socketimpl.ExternalizableEntry#MAX_LIMIT
	   */
    public void readEntry(DataInputStream dis, ExtensionsContext extensionsContext) throws IOException, ObserverAuthenticationFailException, ObserverMessageAuthenticationFailException {
		readEntry(dis, MAX_LIMIT, extensionsContext);
    }


    /**
	   * Utility method used to read all data from the stream
	   *@param dis - <code>java.io.DataInputStream</code> to read from
	   *@throws java.io.IOException if IO error occurs
	   *@see com.raldevik.msglog.socketimpl.ExternalizableEntry#MAX_LIMIT
	   *@see com.raldevik.msglog.socketimpl.ExternalizableEntry#MAX_SIZE
	   */

	public void readEntry(DataInputStream dis, int maxMsgSize, ExtensionsContext extensionsContext) throws IOException, ObserverAuthenticationFailException, ObserverMessageAuthenticationFailException
	    {
    	if(extensionsContext == null)
	        throw new IllegalArgumentException(Package.errors.getText("protocol-invalid-null-parameter", "extensionsContext"));

		synchronized(dis){

   	    // Only the first two header bytes are matched against the marker; the version byte must be
   	    // 1 or 2.
   	    byte [] boundary = new byte[3];
	    dis.readFully(boundary);

	    if(boundary[0] != m_header[0] || boundary[1] != m_header[1])
			throw new IOException(Package.errors.getText("protocol-wrong-header"));
	    if(boundary[2] > V2 || boundary[2] <= 0)
			throw new IOException(Package.errors.getText("protocol-wrong-version"));

	    if(boundary[2] == V1) {
			// A V1 body has no length prefix, so it is parsed straight from the stream.
			readFromStream(dis, maxMsgSize, extensionsContext, boundary);
	    }
		else {
		    int size = dis.readInt();
		    // The bound uses long arithmetic so a maxMsgSize near Integer.MAX_VALUE cannot
		    // overflow. For example, maxMsgSize 20000000 allows frames of up to 22000000 bytes.
		    if(size < 0 || size > (long) maxMsgSize + MAX_SIZE){
				throw new IOException(Package.errors.getText("size-error", new Object[]{Integer.valueOf(size)}));
                }

            // Adds back the trailer bytes that the writer left out of the length.
            size += 2;
			// The buffer may be longer than size, but only its first size bytes are filled from
			// the stream.
			byte [] buffer = extensionsContext.getInBuffer(size);
			dis.readFully(buffer, 0, size);
			// Parsing from memory means the whole frame has already been consumed from the stream,
			// even if authentication then throws, so the next read starts at the next header.
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream stream = new DataInputStream(bais);
            readFromStream(stream, maxMsgSize, extensionsContext, boundary);
	        }
	    }

	}

    }

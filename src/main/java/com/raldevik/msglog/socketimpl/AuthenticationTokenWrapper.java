/*
 * Pairs a timestamp with a proof byte array so the pair can act as a hash-map key. Equality and
 * hashing compare the timestamp and the array contents rather than the array reference.
 */
package com.raldevik.msglog.socketimpl;

import com.raldevik.util.ObjectUtil;

import java.util.Arrays;

public class AuthenticationTokenWrapper {
    private byte[] proof;
    private long timestamp;

    public AuthenticationTokenWrapper(long ts, byte[] p) {
        proof = p;
        timestamp = ts;
    }

    public AuthenticationTokenWrapper() {}

    /**
     * The setters let one instance be refilled and reused as a lookup key. Changing a wrapper that
     * is already stored as a key would break its lookup.
     */
    public void setProof(byte[] p) {
        proof = p;
    }
    public void setTimestamp(long ts) {
        timestamp = ts;
    }

    public byte[] getProof() { return proof; }
    public long getTimestamp() { return timestamp; }

    public boolean equals(Object obj) {
        if(obj==null) {
            return false;
        }
        if(!(obj instanceof AuthenticationTokenWrapper)) {
            return false;
        }

        AuthenticationTokenWrapper rhs = (AuthenticationTokenWrapper)obj;

        if(timestamp!=rhs.timestamp) {
            return false;
        }

        return (Arrays.equals(proof, rhs.proof));
    }

    /**
     * Hashes the proof by content, in line with the content comparison in equals, then folds in
     * the timestamp.
     */
    public int hashCode() {
        int result = Arrays.hashCode(proof);
        return ObjectUtil.hashCode(timestamp, result);
    }
}

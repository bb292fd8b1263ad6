package com.raldevik.util.security;

/**
 * The product's encrypted-password form is not supported here: every value is plain text.
 */
public final class EncryptionEngine {

    private EncryptionEngine() {
    }

    public static class EncryptionInfo {
        public boolean isEncrypted;
    }

    public static EncryptionInfo getEncryptionInfo(String value) {
        return new EncryptionInfo();
    }

    public static String decrypt(String value) {
        throw new UnsupportedOperationException("encrypted values are not supported");
    }
}

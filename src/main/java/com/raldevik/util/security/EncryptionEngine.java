package com.raldevik.util.security;

/**
 * The product's encrypted-password form is not decoded: every value counts as plain text, and
 * decrypt refuses.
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
        throw new UnsupportedOperationException("encrypted passwords are not supported; give the password as plain text");
    }
}

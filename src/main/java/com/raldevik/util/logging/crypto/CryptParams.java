package com.raldevik.util.logging.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The secret key of a log bundle. Data are enciphered with the key's algorithm in CBC mode with
 * PKCS5 padding, and stored as the IV length (one byte), the IV and the cipher text.
 */
public class CryptParams {

    private final SecretKey mKey;
    private final String mTransformation;

    public CryptParams(SecretKey key) {
        mKey = key;
        mTransformation = key.getAlgorithm() + "/CBC/PKCS5Padding";
    }

    public byte[] encrypt(byte[] data) throws IOException {
        try {
            Cipher c = Cipher.getInstance(mTransformation);
            c.init(Cipher.ENCRYPT_MODE, mKey);
            byte[] iv = c.getIV();
            byte[] text = c.doFinal(data);
            byte[] out = new byte[1 + iv.length + text.length];
            out[0] = (byte) iv.length;
            System.arraycopy(iv, 0, out, 1, iv.length);
            System.arraycopy(text, 0, out, 1 + iv.length, text.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot encrypt log data: " + e.getMessage(), e);
        }
    }

    public byte[] decrypt(byte[] data) throws IOException {
        try {
            int ivLen = data[0];
            Cipher c = Cipher.getInstance(mTransformation);
            c.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(Arrays.copyOfRange(data, 1, 1 + ivLen)));
            return c.doFinal(data, 1 + ivLen, data.length - 1 - ivLen);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot decrypt log data: " + e.getMessage(), e);
        }
    }
}

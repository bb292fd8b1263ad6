package com.raldevik.util.xml.deser;

import java.io.IOException;

/**
 * An XML element that cannot be read into the object it describes.
 */
public class DeserializationException extends IOException {

    public DeserializationException(String message) {
        super(message);
    }

    public DeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}

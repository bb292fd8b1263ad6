package com.raldevik.util.logging;

/**
 * Makes log entry ids from their text form.
 */
public final class LogEntryIdFactory {

    private LogEntryIdFactory() {
    }

    /**
     * Parses <code>"&lt;time ms&gt;:&lt;serial&gt;"</code>; other text is an IllegalArgumentException.
     */
    public static LogEntryId createId(String id) {
        int colon = id == null ? -1 : id.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("not a log entry id: " + id);
        }
        try {
            return new LogEntryId(Long.parseLong(id.substring(0, colon)), Integer.parseInt(id.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a log entry id: " + id);
        }
    }
}

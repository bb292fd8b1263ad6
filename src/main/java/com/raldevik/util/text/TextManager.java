package com.raldevik.util.text;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the message texts of a package: the properties bundle named
 * <code>&lt;package&gt;.&lt;bundle&gt;</code> (e.g. Error.properties beside the package's
 * Package class), with arguments put in by MessageFormat.
 */
public class TextManager {

    private static final Map sManagers = new HashMap();

    private final String mName;
    private final ResourceBundle mBundle;

    private TextManager(String name, ResourceBundle bundle) {
        mName = name;
        mBundle = bundle;
    }

    /**
     * The text manager of a package's bundle; the owner argument is not used.
     */
    public static synchronized TextManager getTextManager(String pkg, String bundle, Object owner, Class caller) {
        String name = pkg + "." + bundle;
        TextManager tm = (TextManager) sManagers.get(name);
        if (tm == null) {
            tm = new TextManager(name, ResourceBundle.getBundle(name, java.util.Locale.getDefault(), caller.getClassLoader()));
            sManagers.put(name, tm);
        }
        return tm;
    }

    /**
     * The text of the key; a key the bundle lacks gives the key and its arguments.
     */
    public String getText(String key) {
        return getText(key, new Object[0]);
    }

    public String getText(String key, String arg) {
        return getText(key, new Object[] { arg });
    }

    public String getText(String key, Object arg) {
        return getText(key, new Object[] { arg });
    }

    public String getText(String key, Object[] args) {
        try {
            return format(mBundle.getString(key), args);
        } catch (MissingResourceException e) {
            StringBuffer sb = new StringBuffer(key);
            for (int i = 0; args != null && i < args.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(args[i]);
            }
            return sb.toString();
        }
    }

    /**
     * The text of the key; a key the bundle lacks is an error.
     */
    public String getTextStrict(String key, String[] args) {
        try {
            return format(mBundle.getString(key), args);
        } catch (MissingResourceException e) {
            throw new IllegalArgumentException("no text " + key + " in " + mName);
        }
    }

    public String getFormatted(String key) {
        return getText(key);
    }

    public String getFormatted(String key, Object arg) {
        return getText(key, new Object[] { arg });
    }

    public String getFormatted(String key, Object[] args) {
        return getText(key, args);
    }

    private static String format(String pattern, Object[] args) {
        return (args == null || args.length == 0) ? pattern : MessageFormat.format(pattern, args);
    }
}

package com.raldevik.msglog.socketimpl;

import com.raldevik.util.text.TextManager;

/**
 This un-instantiatable class provides easy access to the errors TextManager
 for this package.
  */
public final class Package {

    /**
     This class is not meant to be instantiated.
      */
    private Package() {
    }

    public static final String NAME = "com.raldevik.msglog.socketimpl";
    
    /**
     * Created once when the class loads, from NAME and the "Error" resource name.
     */
    public static final TextManager errors = TextManager.getTextManager(NAME, "Error", null, Package.class);
}

package com.raldevik.msglog.agentqueueimpl;

import com.raldevik.util.text.TextManager;

/**
* Agent Queue implementation of Modular Message Logging.
*/

public final class Package
{
    /** Package name */
    public static final String NAME = "com.raldevik.msglog.agentqueueimpl";

    // constructor -----------------------------------------------------------

      private Package() {}

    // public static fields --------------------------------------------------

    /** resource file manager */
    public static final TextManager errors = TextManager.getTextManager(NAME, "Error", null, Package.class);
}

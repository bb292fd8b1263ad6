package com.raldevik.monitorgroupdb;

import com.raldevik.util.text.TextManager;

/**
 * Package-wide constants
 */

public final class Package {

   /**
    * Name of this package
    */

   public static final String NAME = "com.raldevik.monitorgroupdb";

   /**
    * Text manager that provides access to i18n- and l10n-encoded message
    * texts associated with this package, identified by a two-part key
    */

   public static final TextManager alerts =
      TextManager.getTextManager(
         Package.NAME,
         "Alert",
         null,
         Package.class );

   /**
    * Being final as well, the class can never be instantiated or subclassed; only the static NAME
    * and alerts are used.
    */
   private Package() {}  // prevent instantiation

}

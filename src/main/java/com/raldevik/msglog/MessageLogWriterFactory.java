/*
 * Builds a MessageLogWriter by reflection from the implementation class named in the given config,
 * or from the default class name when the config names none. The chosen class must have a public
 * constructor taking a MessageLogWriterConfig, which receives the same config object.
 */
package com.raldevik.msglog;

import java.lang.reflect.Constructor;

public final class MessageLogWriterFactory {
  private static final String DEFAULT_MSG_LOG_WRITER_CLASS = "com.raldevik.msglog.MsgTrafficLogWriter";
                    
  private MessageLogWriterFactory() {
     super();
  }

  public static MessageLogWriter create (MessageLogWriterConfig mlCfg) {
      String implClass = mlCfg.getImplClass();
      if (implClass == null) {
          implClass = defaultImplClass();
      }
      MessageLogWriter mlw = null;
      try {
          Class mlwClass = Class.forName(implClass);
          // Any failure while loading, looking up or invoking the constructor, including an
          // exception thrown by the writer's constructor, is wrapped in a
          // MessageLogRuntimeException that names the class.
          Constructor constructor = mlwClass.getConstructor(new Class[] { MessageLogWriterConfig.class });
          mlw = (MessageLogWriter)constructor.newInstance(new Object[] { mlCfg });
      }
      catch (Exception e) {
          throw new MessageLogRuntimeException ("Attempting to construct an MessageLogWriter (class: " + implClass + ") threw Exception.", e );
      }
      
      return mlw;
  }
  
  public static String defaultImplClass () {
      return DEFAULT_MSG_LOG_WRITER_CLASS;
  }
    
}

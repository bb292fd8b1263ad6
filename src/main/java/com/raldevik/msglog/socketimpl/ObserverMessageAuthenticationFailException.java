/*
 * Checked exception holding only a message, kept as its own type so callers can catch it
 * separately.
 */
package com.raldevik.msglog.socketimpl;

public class ObserverMessageAuthenticationFailException extends Exception {
  public ObserverMessageAuthenticationFailException(String message) {
    super(message);
  }
}

/*
 * Checked exception that only carries a message; callers tell it apart by its type.
 */
package com.raldevik.msglog.socketimpl;

public class ObserverAuthenticationFailException extends Exception {
  public ObserverAuthenticationFailException(String message) {
    super(message);
  }
}

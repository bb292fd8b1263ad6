package com.raldevik.util.soa.utils;

/**
 * An alert ready to go out.
 */
public interface IAlertNotification {

    void send();
}

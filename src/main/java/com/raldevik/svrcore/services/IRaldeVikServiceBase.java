package com.raldevik.svrcore.services;

import com.raldevik.util.soa.utils.IAlertNotification;
import com.raldevik.util.text.TextManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A platform service that can raise alerts.
 */
public interface IRaldeVikServiceBase {

    /**
     * An alert whose text is the key's text in the bundle with the arguments put in; the alert id
     * (may be null) lets a later alert of the same id replace it.
     */
    IAlertNotification createAlertNotification(String alertId, Level level, Logger logger, TextManager texts,
            String key, Object[] args, Throwable cause);
}

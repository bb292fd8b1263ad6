package com.raldevik.wsclient;

import com.raldevik.protocol.TrustedIssuerAndSecretCredentials;
import com.raldevik.util.Extension;

/**
 * Identity assertion settings shared by the product's clients.
 */
public final class SimpleIdentityAssertionExtension {

    private static final String COMPONENT = "com.raldevik.wsclient";

    private SimpleIdentityAssertionExtension() {
    }

    /**
     * The issuer's secret: the setting <code>com.raldevik.wsclient.trustedIssuerSecret</code>
     * when one is configured, else the default the caller passes.
     */
    public static TrustedIssuerAndSecretCredentials getTrustedIssuerAndSecretOverride(String issuer, String dfltSecret) {
        String secret = Extension.getProperty(COMPONENT, "trustedIssuerSecret", dfltSecret,
                                              SimpleIdentityAssertionExtension.class);
        return new TrustedIssuerAndSecretCredentials(issuer, secret);
    }
}

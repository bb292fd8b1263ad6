package com.raldevik.protocol;

/**
 * A trusted issuer and the secret it shares with its peers.
 */
public class TrustedIssuerAndSecretCredentials {

    private final String mTrustedIssuer;
    private final String mTrustedIssuerSecret;

    public TrustedIssuerAndSecretCredentials(String trustedIssuer, String trustedIssuerSecret) {
        mTrustedIssuer = trustedIssuer;
        mTrustedIssuerSecret = trustedIssuerSecret;
    }

    public String getTrustedIssuerSecret() {
        return mTrustedIssuerSecret;
    }
}

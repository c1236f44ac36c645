package com.zentario.core.service;

public class LicenceKey {

    /**
     * The product's licence public key is not part of this source, so there is none to give, and
     * LicenceCheck.verify without a key of the caller's refuses every licence.
     */
    public static byte[] getCCPubKey() {
        return null;
    }
}

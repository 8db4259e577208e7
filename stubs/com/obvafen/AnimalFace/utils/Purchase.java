/*
 * Stand-in for the Play billing helper's purchase record (see IabHelper). The stand-in never
 * creates one, since no purchase succeeds.
 */
package com.obvafen.AnimalFace.utils;

public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}

/*
 * Stand-in for the Play billing helper's result (see IabHelper): a response code and message;
 * code 0 is success.
 */
package com.obvafen.AnimalFace.utils;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

// Stand-in for the Play billing client (IAB v3 helper): com.brasavia.android.iab.googleplay.IabResult, the outcome
// of a billing operation: a billing response code (0 is success) and a message.
package com.brasavia.android.iab.googleplay;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}

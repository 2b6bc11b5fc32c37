/*
 * Callback contract reporting counts of succeeded and failed event sends.
 */
package com.obbetro.listener.tracker;

public interface MRequestCallback {
    void onSuccess(final int successCount);
    void onFailure(final int successCount, final int failCount);
}

/*
 * Reports the initialisation outcome for a named SDK, with an error code and message on failure.
 */
package com.lorvevia.union.ad.sdk;

public interface LorveviaInitCallback {
    void onSuccess(String sdkName);
    void onFail(String sdkName, int code, String msg);
}

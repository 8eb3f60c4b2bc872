/*
 * Single-method callback stored in the splash CountdownTimer; SplashTimeoutTask implements
 * onFinish as the timeout action.
 */
package com.lorvevia.union.ad;

public interface SplashTimeoutCallback {
    void onFinish();
}

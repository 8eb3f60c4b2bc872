/*
 * Invoked when a loader's request timer runs out before the ad SDK answers.
 */
package com.lorvevia.union.ad;

public interface TimeoutCallback {
    void onTimeout();
}

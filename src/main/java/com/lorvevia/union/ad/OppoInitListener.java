/*
 * Receives the OPPO SDK's init result, records success or failure through
 * AdSdkUtils.setOppoInitialized, and logs it.
 */
package com.lorvevia.union.ad;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class OppoInitListener implements IInitListener {
    @Override
    public void onSuccess() {
        AdSdkUtils.setOppoInitialized(true);
        AdLog.log("oppo init success");
    }

    @Override
    public void onFailed(String reason) {
        AdSdkUtils.setOppoInitialized(false);
        AdLog.log("oppo init fail");
    }
}

/*
 * Stores the vivo SDK's init result in AdSdkUtils' initialized flag and logs it: success sets the
 * flag to true, failure to false.
 */
package com.lorvevia.union.ad;

import androidx.annotation.NonNull;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoInitListener implements VInitCallback {
    @Override
    public void suceess() {
        AdSdkUtils.setVivoInitialized(true);
        AdLog.log("vivo init success");
    }

    @Override
    public void failed(@NonNull VivoAdError vivoAdError) {
        AdSdkUtils.setVivoInitialized(false);
        AdLog.log("vivo init fail");
    }
}

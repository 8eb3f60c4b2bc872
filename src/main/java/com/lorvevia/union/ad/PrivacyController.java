/*
 * Adapts a LorveviaPrivacyConfig into the vivo ad SDK's VCustomController, answering each privacy
 * query by delegating to the config passed to the constructor. When the config is null, the
 * permission checks return true, while IMEI and location return null. Personal recommendation and
 * IMSI queries ignore the config and return the superclass defaults.
 */
package com.lorvevia.union.ad;

import android.location.Location;

import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;

public class PrivacyController extends VCustomController {
    /**
     * Null is allowed; each delegating override checks it before use.
     */
    public final LorveviaPrivacyConfig privacyConfig;

    @Override
    public boolean isCanUseWifiState() {
        return privacyConfig != null ? privacyConfig.isCanUseWifiState() : true;
    }

    @Override
    public String getImei() {
        return privacyConfig != null ? privacyConfig.getImei() : null;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return privacyConfig != null ? privacyConfig.isCanUseWriteExternal() : true;
    }

    @Override
    public VLocation getLocation() {
        if (privacyConfig != null) {
            Location location = privacyConfig.getLocation();
            // A null Location from the config still yields a VLocation, with longitude and
            // latitude both set to 0.
            return new VLocation(location == null ? 0 : location.getLongitude(), location == null ? 0 : location.getLatitude());
        }
        return null;
    }

    @Override
    public boolean isCanUseLocation() {
        return privacyConfig != null ? privacyConfig.isCanUseLocation() : true;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return privacyConfig != null ? privacyConfig.isCanUsePhoneState() : true;
    }

    @Override
    public boolean isCanUseApplist() {
        return privacyConfig != null ? privacyConfig.isCanUseApplist() : true;
    }

    @Override
    public boolean isCanPersonalRecommend() {
        return super.isCanPersonalRecommend();
    }

    @Override
    public boolean isCanUseImsi() {
        return super.isCanUseImsi();
    }

    public PrivacyController(LorveviaPrivacyConfig privacyConfig) {
        this.privacyConfig = privacyConfig;
    }
}

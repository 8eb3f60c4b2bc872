/*
 * Answers the ad SDK's privacy queries from a LorveviaPrivacyConfig. With a null config, every
 * permission check returns true and every value getter returns null, including getTTLocation.
 * getMediationPrivacyConfig always wraps this adapter in a new PrivacyConfigAdapter.
 */
package com.lorvevia.union.ad;

import android.location.Location;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig;

public class PrivacyControllerAdapter extends TTCustomController {

    /**
     * May be null; every method below checks it before use.
     */
    public final LorveviaPrivacyConfig privacyConfig;

    public PrivacyControllerAdapter(LorveviaPrivacyConfig privacyConfig) {
        this.privacyConfig = privacyConfig;
    }

    @Override
    public boolean isCanUseLocation() {
        return privacyConfig == null || privacyConfig.isCanUseLocation();
    }

    @Override
    public LocationProvider getTTLocation() {

        if (privacyConfig != null) {
            // getLocation is called once here and the provider keeps that result, reporting 0 for
            // both coordinates when it was null.
            final Location location = privacyConfig.getLocation();
            return new LocationProvider() {
                @Override
                public double getLatitude() {
                    return location != null ? location.getLatitude() : 0;
                }

                @Override
                public double getLongitude() {
                    return location != null ? location.getLongitude() : 0;
                }
            };

        } else {
            return null;
        }
    }

    @Override
    public boolean isCanUsePhoneState() {
        return privacyConfig == null || privacyConfig.isCanUsePhoneState();
    }

    @Override
    public String getDevImei() {
        return privacyConfig != null ? privacyConfig.getImei() : null;
    }

    @Override
    public boolean isCanUseWifiState() {
        return privacyConfig == null || privacyConfig.isCanUseWifiState();
    }

    @Override
    public String getMacAddress() {
        return privacyConfig != null ? privacyConfig.getMacAddress() : null;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return privacyConfig == null || privacyConfig.isCanUseWriteExternal();
    }

    @Override
    public String getDevOaid() {
        return privacyConfig != null ? privacyConfig.getOaid() : null;
    }

    /**
     * alist answers from the config's app-list permission and, like the other checks, defaults to
     * allowed when there is no config.
     */
    @Override
    public boolean alist() {
        return privacyConfig == null || privacyConfig.isCanUseApplist();
    }

    @Override
    public IMediationPrivacyConfig getMediationPrivacyConfig() {
        // A new wrapper holding this adapter is built on every call.
        return new PrivacyConfigAdapter(this);
    }

    @Override
    public String getAndroidId() {
        return privacyConfig != null ? privacyConfig.getAndroidId() : null;
    }

    @Override
    public boolean isCanUseAndroidId() {

        return privacyConfig == null || privacyConfig.isCanUseAndroidId();
    }
}

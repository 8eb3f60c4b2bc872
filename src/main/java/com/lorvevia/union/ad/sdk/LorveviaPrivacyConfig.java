package com.lorvevia.union.ad.sdk;

import android.location.Location;

import java.util.List;

/**
 * What the app allows the ad networks to read from the device. Each network's privacy controller
 * asks these; by default everything is allowed and nothing is supplied in the SDK's place.
 */
public abstract class LorveviaPrivacyConfig {
    public boolean isCanUseLocation() { return true; }

    public Location getLocation() { return null; }

    public boolean isCanUsePhoneState() { return true; }

    public String getImei() { return null; }

    public boolean isCanUseWifiState() { return true; }

    public boolean isCanUseMacAddress() { return true; }

    public String getMacAddress() { return null; }

    public boolean isCanUseWriteExternal() { return true; }

    public boolean isCanUseOaid() { return true; }

    public String getOaid() { return null; }

    public boolean isCanUseApplist() { return true; }

    public List<String> getAppList() { return null; }

    public boolean isCanUseAndroidId() { return true; }

    public String getAndroidId() { return null; }
}

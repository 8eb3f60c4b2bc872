// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.location.Location;

import java.util.List;

/** Privacy switches the app hands to the SDK; the SDK reads them when it collects device data. */
public abstract class KsCustomController {
    public boolean canReadLocation() { return true; }
    public Location getLocation() { return null; }
    public boolean canUsePhoneState() { return true; }
    public String getImei() { return null; }
    public String[] getImeis() { return null; }
    public String getAndroidId() { return null; }
    public boolean canUseOaid() { return true; }
    public String getOaid() { return null; }
    public boolean canUseMacAddress() { return true; }
    public String getMacAddress() { return null; }
    public boolean canReadInstalledPackages() { return true; }
    public List<String> getInstalledPackages() { return null; }
    public boolean canUseStoragePermission() { return true; }
    public boolean canUseNetworkState() { return true; }
}

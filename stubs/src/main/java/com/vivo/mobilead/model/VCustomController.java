// Stand-in for the vivo ad SDK (com.vivo.mobilead), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.vivo.mobilead.model;

/** Privacy switches the app hands to the SDK; the SDK reads them when it collects device data. */
public abstract class VCustomController {
    public boolean isCanUseLocation() { return true; }
    public VLocation getLocation() { return null; }
    public boolean isCanUsePhoneState() { return true; }
    public String getImei() { return null; }
    public boolean isCanUseWifiState() { return true; }
    public boolean isCanUseWriteExternal() { return true; }
    public boolean isCanPersonalRecommend() { return true; }
    public boolean isCanUseImsi() { return true; }
    public boolean isCanUseApplist() { return true; }
}

// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;

/** The download-app facts of an ad, taken from what the network gave. */
public class ComplianceInfo {
    private final MediationNativeAdAppInfo info;

    public ComplianceInfo(MediationNativeAdAppInfo info) { this.info = info; }

    public String getAppName() { return info.getAppName(); }
    public String getAppVersion() { return info.getVersionName(); }
    public String getDeveloperName() { return info.getAuthorName(); }
    public String getPrivacyUrl() { return info.getPrivacyAgreement(); }
    public String getPermissionUrl() { return info.getPermissionsUrl(); }
    public String getFunctionDescUrl() { return null; }
}

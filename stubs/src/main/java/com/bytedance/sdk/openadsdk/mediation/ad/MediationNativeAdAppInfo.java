// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationNativeAdAppInfo {
    private String appName;
    private String authorName;
    private String versionName;
    private String permissionsUrl;
    private String privacyAgreement;

    public void setAppName(String appName) { this.appName = appName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public void setPermissionsUrl(String url) { this.permissionsUrl = url; }
    public void setPrivacyAgreement(String url) { this.privacyAgreement = url; }

    public String getAppName() { return appName; }
    public String getAuthorName() { return authorName; }
    public String getVersionName() { return versionName; }
    public String getPermissionsUrl() { return permissionsUrl; }
    public String getPrivacyAgreement() { return privacyAgreement; }
}

// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.List;

public class MediationPrivacyConfig implements IMediationPrivacyConfig {
    @Override public boolean isCanUseOaid() { return true; }
    @Override public boolean isLimitPersonalAds() { return false; }
    @Override public boolean isProgrammaticRecommend() { return true; }
    @Override public List<String> getCustomAppList() { return null; }
    @Override public List<String> getCustomDevImeis() { return null; }
}

// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.List;

public interface IMediationPrivacyConfig {
    boolean isCanUseOaid();
    boolean isLimitPersonalAds();
    boolean isProgrammaticRecommend();
    List<String> getCustomAppList();
    List<String> getCustomDevImeis();
}

/*
 * A mediation native ad model whose constructor sets its media extra info to a one-entry map
 * tagging the ad source as "dd_waterfall" under "extra_key_adn_source".
 */
package com.lorvevia.union.ad.adn.mg.adapter.dd.model;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

import java.util.HashMap;
import java.util.Map;

public class DDCustomNativeUnifiedAd extends MediationCustomNativeAd {
    public DDCustomNativeUnifiedAd() {
        Map<String, Object> adnInfos = new HashMap<>();
        adnInfos.put("extra_key_adn_source", "dd_waterfall");
        setMediaExtraInfo(adnInfos);
    }

}

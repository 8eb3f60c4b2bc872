/*
 * Supplies the mediation SDK's privacy settings. Only the OAID decision comes from the
 * controller's LorveviaPrivacyConfig; every other setting defers to the MediationPrivacyConfig
 * defaults.
 */
package com.lorvevia.union.ad;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig;

import java.util.List;

public class PrivacyConfigAdapter extends MediationPrivacyConfig{

    /**
     * Read on each call, so the OAID answer follows whatever privacyConfig the controller holds at
     * that moment.
     */
    public final PrivacyControllerAdapter controller;

    public PrivacyConfigAdapter(PrivacyControllerAdapter controller){
        this.controller = controller;
    }

    @Override
    public boolean isCanUseOaid() {
        LorveviaPrivacyConfig config = controller.privacyConfig;
        // With no config, OAID use is allowed.
        return config != null ? config.isCanUseOaid() : true;
    }

    @Override
    public boolean isProgrammaticRecommend() {
        return super.isProgrammaticRecommend();
    }

    @Override
    public boolean isLimitPersonalAds() {
        return super.isLimitPersonalAds();
    }

    @Override
    public List<String> getCustomAppList() {
        return super.getCustomAppList();
    }

    @Override
    public List<String> getCustomDevImeis() {
        return super.getCustomDevImeis();
    }
}

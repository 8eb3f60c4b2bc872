// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The mediation's waterfall: the custom networks configured for the app on the mediation platform,
 * each reached through its adapter classes, loaded by class name. A load asks each network in turn
 * until one fills; the ad unit's code id is the network slot id.
 */
public final class MediationWaterfall {
    /** Network name, adapter package and class prefix, as the platform config lists them. */
    private static final String[][] CUSTOM_ADNS = {
            {"gdt", "com.lorvevia.union.ad.adn.mg.adapter.gdt", "Gdt"},
            {"ks", "com.lorvevia.union.ad.adn.mg.adapter.ks", "Ks"},
            {"baidu", "com.lorvevia.union.ad.adn.mg.adapter.bd", "Bd"},
            {"oppo", "com.lorvevia.union.ad.adn.mg.adapter.oppo", "Oppo"},
            {"vivo", "com.lorvevia.union.ad.adn.mg.adapter.vivo", "Vivo"},
    };

    public static final String SPLASH = "Splash";
    public static final String REWARD = "Reward";
    public static final String INTERSTITIAL = "Interstitial";
    public static final String NATIVE = "Native";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Result {
        void onFilled(MediationCustomBaseLoader adapter, MediationAdEcpmInfo ecpmInfo, List<?> nativeAds);
        void onEmpty(int code, String msg);
    }

    private MediationWaterfall() {}

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    /** Runs each custom network's init adapter. */
    public static void initCustomAdns(Context context) {
        for (String[] adn : CUSTOM_ADNS) {
            Object init = create(adn[1] + "." + adn[2] + "CustomInit");
            // Each network's init adapter gets a config whose app id and app key are both null,
            // plus an empty extra map; the mediation SDK instead passes the app id and key
            // configured for that network on its platform.
            if (init instanceof MediationCustomInitLoader) {
                ((MediationCustomInitLoader) init).initializeADN(context, new MediationCustomInitConfig(null, null), new HashMap<>());
            }
        }
    }

    public static void load(Context context, AdSlot slot, String kind, Result result) {
        next(context, slot, kind, 0, result);
    }

    private static void next(Context context, AdSlot slot, String kind, int index, Result result) {
        if (slot == null || slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
            MAIN.post(() -> result.onEmpty(40006, "code id is empty"));
            return;
        }
        for (int i = index; i < CUSTOM_ADNS.length; i++) {
            final String[] adn = CUSTOM_ADNS[i];
            Object adapter = create(adn[1] + "." + adn[2] + "Custom" + kind + "Loader");
            if (!(adapter instanceof MediationCustomBaseLoader)) continue;
            final int nextIndex = i + 1;
            final MediationCustomBaseLoader loader = (MediationCustomBaseLoader) adapter;
            // The bidding type is always 0, a plain waterfall entry, so adapters loaded in this
            // stub never report client or server bidding; the SDK takes the type from the slot's
            // platform configuration.
            MediationCustomServiceConfig config = new MediationCustomServiceConfig(adn[0], slot.getCodeId(), 0);
            loader.attach(config, new MediationCustomBaseLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(MediationCustomBaseLoader a, double price, List<?> nativeAds) {
                    MAIN.post(() -> result.onFilled(a, new MediationAdEcpmInfo(adn[0], slot.getCodeId(), String.valueOf(price)), nativeAds));
                }

                @Override
                public void onLoadFail(MediationCustomBaseLoader a, int code, String msg) {
                    MAIN.post(() -> next(context, slot, kind, nextIndex, result));
                }
            });
            MAIN.post(() -> {
                try {
                    if (loader instanceof MediationCustomSplashLoader) ((MediationCustomSplashLoader) loader).load(context, slot, config);
                    else if (loader instanceof MediationCustomRewardVideoLoader) ((MediationCustomRewardVideoLoader) loader).load(context, slot, config);
                    else if (loader instanceof MediationCustomInterstitialLoader) ((MediationCustomInterstitialLoader) loader).load(context, slot, config);
                    else if (loader instanceof MediationCustomNativeLoader) ((MediationCustomNativeLoader) loader).load(context, slot, config);
                } catch (Throwable e) {
                    loader.callLoadFail(-1, String.valueOf(e));
                }
            });
            return;
        }
        MAIN.post(() -> result.onEmpty(20001, "no fill"));
    }
}

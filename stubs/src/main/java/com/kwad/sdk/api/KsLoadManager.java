// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Loads each kind of ad: a started SDK and a position id fill it, else the listener gets onError. */
public class KsLoadManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Any started SDK with a positive position id gets an ad here, while the real SDK requests ads
     * from its server and can come back with none.
     */
    private String loadError(KsScene scene) {
        if (!KsAdSDK.isStarted()) return "sdk not started";
        if (scene == null || scene.getPosId() <= 0) return "posId invalid";
        return null;
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        handler.post(() -> {
            String error = loadError(scene);
            if (error != null) { listener.onError(40003, error); return; }
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.getPosId()));
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        handler.post(() -> {
            String error = loadError(scene);
            if (error != null) { listener.onError(40003, error); return; }
            List<KsRewardVideoAd> ads = new ArrayList<>();
            ads.add(new KsRewardVideoAd(scene.getPosId()));
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        handler.post(() -> {
            String error = loadError(scene);
            if (error != null) { listener.onError(40003, error); return; }
            List<KsInterstitialAd> ads = new ArrayList<>();
            ads.add(new KsInterstitialAd(scene.getPosId()));
            listener.onRequestResult(ads.size());
            listener.onInterstitialAdLoad(ads);
        });
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        handler.post(() -> {
            String error = loadError(scene);
            if (error != null) { listener.onError(40003, error); return; }
            List<KsNativeAd> ads = new ArrayList<>();
            // This builds exactly max(1, adNum) ads, so an adNum of 0 still yields one and 3
            // yields three, whereas the real SDK may return fewer.
            for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) ads.add(new KsNativeAd(scene.getPosId()));
            listener.onNativeAdLoad(ads);
        });
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        handler.post(() -> {
            String error = loadError(scene);
            if (error != null) { listener.onError(40003, error); return; }
            List<KsFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) ads.add(new KsFeedAd(scene.getPosId()));
            listener.onFeedAdLoad(ads);
        });
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onRewardVideoResult(List<KsRewardVideoAd> ads);
        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);
        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);
        void onFeedAdLoad(List<KsFeedAd> ads);
    }
}

// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.MediationWaterfall;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.ArrayList;
import java.util.List;

/** Each load runs the mediation waterfall and wraps what fills as the SDK's ad object. */
final class TTAdNativeImpl implements TTAdNative {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNativeImpl(Context context) { this.context = context; }

    private boolean notReady(ErrorSink sink) {
        if (TTAdSdk.isSdkReady()) return false;
        handler.post(() -> sink.error(4000, "sdk not ready"));
        return true;
    }

    private interface ErrorSink { void error(int code, String msg); }

    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        if (notReady((c, m) -> listener.onSplashLoadFail(new CSJAdError(c, m)))) return;
        final boolean[] done = {false};
        if (timeout > 0) {
            handler.postDelayed(() -> {
                if (done[0]) return;
                done[0] = true;
                listener.onSplashLoadFail(new CSJAdError(23, "load timeout"));
            }, timeout);
        }
        MediationWaterfall.load(context, adSlot, MediationWaterfall.SPLASH, new MediationWaterfall.Result() {
            @Override
            public void onFilled(MediationCustomBaseLoader adapter, MediationAdEcpmInfo info, List<?> nativeAds) {
                if (done[0]) { adapter.onDestroy(); return; }
                done[0] = true;
                CSJSplashAd ad = new CSJSplashAd((MediationCustomSplashLoader) adapter, new MediationBaseManager(info, adapter));
                listener.onSplashLoadSuccess(ad);
                // Render success follows load success at once in this stub, with no render step
                // between them, whereas the SDK reports it only after the splash has rendered.
                listener.onSplashRenderSuccess(ad);
            }

            @Override
            public void onEmpty(int code, String msg) {
                if (done[0]) return;
                done[0] = true;
                listener.onSplashLoadFail(new CSJAdError(code, msg));
            }
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (notReady(listener::onError)) return;
        MediationWaterfall.load(context, adSlot, MediationWaterfall.REWARD, new MediationWaterfall.Result() {
            @Override
            public void onFilled(MediationCustomBaseLoader adapter, MediationAdEcpmInfo info, List<?> nativeAds) {
                TTRewardVideoAd ad = new TTRewardVideoAd((MediationCustomRewardVideoLoader) adapter, new MediationBaseManager(info, adapter));
                listener.onRewardVideoAdLoad(ad);
                // Cached is reported right after load in the same call here, whereas the SDK
                // reports it later, once the video has been cached.
                listener.onRewardVideoCached(ad);
            }

            @Override
            public void onEmpty(int code, String msg) { listener.onError(code, msg); }
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        if (notReady(listener::onError)) return;
        MediationWaterfall.load(context, adSlot, MediationWaterfall.INTERSTITIAL, new MediationWaterfall.Result() {
            @Override
            public void onFilled(MediationCustomBaseLoader adapter, MediationAdEcpmInfo info, List<?> nativeAds) {
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd((MediationCustomInterstitialLoader) adapter, new MediationBaseManager(info, adapter));
                listener.onFullScreenVideoAdLoad(ad);
                // As with reward video, cached follows load at once here rather than after the
                // video has been cached.
                listener.onFullScreenVideoCached(ad);
            }

            @Override
            public void onEmpty(int code, String msg) { listener.onError(code, msg); }
        });
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        if (notReady(listener::onError)) return;
        MediationWaterfall.load(context, adSlot, MediationWaterfall.NATIVE, new MediationWaterfall.Result() {
            @Override
            public void onFilled(MediationCustomBaseLoader adapter, MediationAdEcpmInfo info, List<?> nativeAds) {
                List<TTFeedAd> ads = new ArrayList<>();
                for (Object o : nativeAds) ads.add(new TTFeedAd((MediationCustomNativeAd) o, new MediationBaseManager(info, adapter)));
                listener.onFeedAdLoad(ads);
            }

            @Override
            public void onEmpty(int code, String msg) { listener.onError(code, msg); }
        });
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        if (notReady(listener::onError)) return;
        MediationWaterfall.load(context, adSlot, MediationWaterfall.NATIVE, new MediationWaterfall.Result() {
            @Override
            public void onFilled(MediationCustomBaseLoader adapter, MediationAdEcpmInfo info, List<?> nativeAds) {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (Object o : nativeAds) ads.add(new TTNativeExpressAd((MediationCustomNativeAd) o, new MediationBaseManager(info, adapter)));
                listener.onNativeExpressAdLoad(ads);
            }

            @Override
            public void onEmpty(int code, String msg) { listener.onError(code, msg); }
        });
    }
}

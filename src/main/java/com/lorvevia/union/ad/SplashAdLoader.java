/*
 * Runs one splash request across several ad SDKs while one countdown limits the whole attempt.
 * loadPosition stamps each config with plan, session and floor values, removes any config of
 * sdk_type "1" from the list as the bid config, starts the countdown and calls loadNextSdk. That
 * method builds an adapter for the bid config or for the next config that AdSdkUtils selects from
 * the list. Adapters report back through the SplashAdCallback methods: a success pauses the timer
 * and shows the ad, a loaded notice cancels it, and a failure resumes the timer and tries the next
 * source. Once the timeout sets timedOut, every entry point returns early.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.splash.LorveviaSplashAd;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class SplashAdLoader implements LorveviaSplashAd, SplashAdCallback {

    /**
     * Set to null by onDestroy; every use checks it for null first.
     */
    public SplashAdListener listener;
    public final AdApiClient adHost;
    public final LorveviaAdParam adParam;
    public final ViewGroup container;
    public final Context context;
    /**
     * Collects every adapter created, so onDestroy can release them all.
     */
    public final List<BaseSplashAd> loaders = new ArrayList<>();
    /**
     * Set after the timeout failure is delivered; from then on every callback, loadNextSdk and
     * notifyFailure return at once.
     */
    public boolean timedOut;

    public List<AdSdkConfigModel> sdkConfigs;
    /**
     * Holds the config of sdk_type "1" pulled from sdkConfigs. While it is non-null, loadNextSdk
     * builds a CsjSplashAdLoader for it; resume clears it so later calls use the list.
     */
    public AdSdkConfigModel bidConfig;
    public CountdownTimer timer;

    public SplashAdLoader(Context context,
                   AdApiClient apiClient,
                   LorveviaAdParam param,
                   ViewGroup container,
                   SplashAdListener listener) {
        this.context = context;
        this.adHost = apiClient;
        this.adParam = param;
        this.container = container;
        this.listener = listener;
    }

    public final void loadPosition(AdPositionModel position) {
        // A null position, a null list or an empty list fails at once with code 2 ("ad slot config
        // is empty").
        if (null == position || null == position.sdk_config || 0 == position.sdk_config.size()) {
            notifyFailure(2, "广告位配置为空");
            return;
        }
        String planId = position.getPlan_id();
        // Every config of this request shares one session id, taken from the current time in
        // milliseconds.
        String sessionId = "" + System.currentTimeMillis();
        double floor = position.getFloor_price();
        // A floor price of zero or less is replaced by 2000.0 before being copied to every config.
        if (floor <= 0) {
            floor = 2000.0;
        }
        sdkConfigs = position.sdk_config;
        // 取出 bid 配置并从列表中移除
        AdSdkConfigModel bid = null;
        if (null != sdkConfigs) {
            // Removing through the iterator avoids a ConcurrentModificationException. Null entries
            // are dropped. If several configs have sdk_type "1", all are removed and the last one
            // becomes bid.
            for (Iterator<AdSdkConfigModel> iter = sdkConfigs.listIterator(); iter.hasNext(); ) {
                AdSdkConfigModel model = iter.next();
                if (null == model) {
                    iter.remove();
                    continue;
                }
                model.setPlanId(planId);
                model.setSessionId(sessionId);
                model.setFloor_price(floor);
                if ("1".equals(model.getSdk_type())) {
                    bid = model;
                    iter.remove();
                }
            }
        }
        bidConfig = bid;
        long timeout = position.getRequest_timeout();
        // 本地超时计时
        SplashTimeoutCallback callback = new SplashTimeoutTask(this, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                // notifyFailure runs before timedOut is set; in the reverse order its own timedOut
                // check would drop this timeout failure with code 4 ("ad request timed out").
                notifyFailure(4, "广告请求超时");
                timedOut = true;
            }
        });
        try {
            // Cancels a timer left from an earlier loadPosition before a new one is created.
            cancelTimer();
            // A timeout of zero or less falls back to 5000 ms; the timer ticks every 1000 ms.
            long millisInFuture = timeout <= 0 ? 5000 : timeout;
            timer = new CountdownTimer(millisInFuture, 1000L);
            timer.callback = callback;
            timer.start();
        } catch (Exception e) {

        }
        loadNextSdk();
    }

    public final void loadNextSdk() {
        if (timedOut) {
            AdLog.log("Splash timeoutFlag:loadAd");
            return;
        }
        BaseSplashAd adapter;
        if (null != bidConfig) {
            adapter = new CsjSplashAdLoader(this.context, bidConfig, null, this, adParam, container, listener);
        } else {
            // Picks the next config from the list, given the current splash show counts; a null
            // result means no source remains and fails with code 3.
            AdSdkConfigModel next = AdSdkUtils.selectModelWithinLimit(
                    AdShowCountCache.getInstance(context).getSplashAdShowCounts(), sdkConfigs);
            if (null == next) {
                notifyFailure(3, "");
                return;
            }
            String sdkType = next.getSdk_type();
            if ("2".equals(sdkType)) {
                adapter = new CsjWaterfallSplashAdLoader(context, next, null, this, adParam, container, listener);
            } else if ("3".equals(sdkType)) {
                adapter = new GdtSplashAdLoader(this.context, next, null, this, adParam, container, listener);
            } else if ("5".equals(sdkType)) {
                adapter = new BaiduSplashAdapter(this.context, next, null, this, adParam, container, listener);
            } else if ("4".equals(sdkType)) {
                adapter = new KsSplashAdapter(this.context, next, null, this, adParam, container, listener);
            } else if ("6".equals(sdkType)) {
                adapter = new VivoSplashLoader(this.context, next, null, this, adParam, container, listener);
            } else {
                // An unrecognised sdk_type gets no adapter; loadNextSdk is called again to select
                // another config.
                loadNextSdk();
                return;
            }
        }
        loaders.add(adapter);
    }

    public final void cancelTimer() {
        if (null != timer) {
            AdLog.log("Splash timer:cancel");
            timer.cancel(true);
            timer = null;
        }
    }

    public void resume() {
        if (timedOut) {
            AdLog.log("Splash timeoutFlag:onBiddingFail");
            return;
        }
        // After any failure the bid config is dropped, so the next loadNextSdk uses the list.
        bidConfig = null;
        if (null != timer) {
            AdLog.log("Splash timer:resume");
            // Restarts only a timer that pauseTimer left in PAUSE; a running timer is left as it
            // is.
            if (timer.state == TimerState.PAUSE) {
                timer.start();
            }
        }
        loadNextSdk();
    }

    public final void pauseTimer() {
        if (null != timer) {
            AdLog.log("Splash timer:pause");
            Timer timerTask = timer.taskTimer; //计时器
            // Cancelling and purging the java.util.Timer stops pending ticks, while the
            // CountdownTimer object stays so resume can start it again.
            if (null != timerTask && timer.state == TimerState.START) {
                timerTask.cancel();
                timerTask.purge();
                timer.taskTimer = null;
                timer.state = TimerState.PAUSE;
            }
        }
    }

    public final void notifyFailure(int errCode, String msg) {
        if (timedOut) {
            AdLog.log("Splash timeoutFlag:handleFail");
            return;
        }
        cancelTimer();
        if (null != listener) {
            listener.onAdFailed(errCode, msg);
        }
    }

    @Override
    public void onLoaderSuccess(AdSdkConfigModel model, BaseSplashAd adLoader) {
        if (timedOut) {
            AdLog.log("Splash timeoutFlag:onSuccess");
            return;
        }
        // The timer is paused rather than cancelled while the adapter shows its ad; notifyAdLoaded
        // cancels it and onLoaderFail restarts it through resume.
        pauseTimer();
        adLoader.showAd();
    }

    @Override
    public void notifyAdLoaded() {
        if (timedOut) {
            AdLog.log("Splash timeoutFlag:onADLoaded");
            return;
        }
        cancelTimer();
        if (null != listener) {
            listener.onADLoaded(this);
        }
    }

    @Override
    public void onLoaderFail() {
        if (timedOut) {
            AdLog.log("Splash timeoutFlag:onFail");
            return;
        }
        // Any failure is handled as resume: clear the bid config, restart a paused timer and load
        // the next source.
        resume();
    }

    @Override
    public void onDestroy() {
        cancelTimer();
        // Releases every adapter created by loadNextSdk, then clears the list so a second
        // onDestroy releases nothing.
        if (null != loaders && !loaders.isEmpty()) {
            for (BaseSplashAd loader : loaders) {
                if (loader != null) {
                    loader.release();
                }
            }
            loaders.clear();
        }
        if (null != listener) {
            listener = null;
        }
    }
}

/*
 * Drives the ad SDK under Robolectric, with its Retrofit clients pointed at a local MockWebServer,
 * through init, the splash, reward, interstitial, native express and native unified load flows,
 * event reporting and several adapter edge cases. setUp starts the server, clears the SDK's static
 * state, fixes the Android id and installs one Retrofit instance as both the plain and the
 * callback client. Only after that do tests call init. Most tests then seed a position config into
 * AdShowCountCache under a per-format key, start a load, and pump the main looper with runUntil
 * until a listener records its outcome. Server responses must be enqueued before the request that
 * consumes them, since MockWebServer answers in queue order.
 */
package com.lorvevia.union.ad

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.lorvevia.union.ad.model.AdPositionModel
import com.lorvevia.union.ad.model.AdSdkConfigModel
import com.lorvevia.union.ad.sdk.LorveviaAdConfig
import com.lorvevia.union.ad.sdk.LorveviaAdParam
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.LorveviaInitCallback
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdListener
import com.lorvevia.union.ad.sdk.interstitial.LorveviaInterstitialAd
import com.lorvevia.union.ad.sdk.reward.LorveviaRewardVideoAd
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener
import com.lorvevia.union.ad.sdk.splash.LorveviaSplashAd
import com.lorvevia.union.ad.sdk.splash.SplashAdListener
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The ad SDK with the networks replaced by their stand-ins; the ad server is a local MockWebServer
 * reached through the client's own Retrofit fields.
 */
@RunWith(RobolectricTestRunner::class)
class LorveviaAdSdkTest {
    private lateinit var app: Application
    private lateinit var server: MockWebServer
    private lateinit var activity: Activity
    /**
     * Set only by the init callback's onSuccess. JUnit builds a new test instance per test, so
     * this starts at null in each one.
     */
    private var initDeviceId: String? = null

    @Before
    fun setUp() {
        // The SDK keeps its state in statics that outlive a test in this JVM. That is why resetSdk
        // runs on each setUp, after the server has started and before the new client is installed.
        app = ApplicationProvider.getApplicationContext()
        server = MockWebServer()
        server.start()
        resetSdk()
        // A fixed Android id, so the device id the SDK derives from it is the same in every process.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // The client the SDK will take from AdSdkProvider, talking to the local server.
        val client = AdApiClient(app, "test-app")
        // The base URL ends in /api/, so the SDK's endpoints resolve under it, and the tests read
        // the last path segment back. Both Retrofit fields get this one instance, so plain and
        // callback calls land on the same server queue.
        val retrofit = Retrofit.Builder().baseUrl(server.url("/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okhttp3.OkHttpClient.Builder().addInterceptor(HeaderInterceptor(app, "test-app")).build())
            .build()
        AdApiClient.plainRetrofit = retrofit
        AdApiClient.callbackRetrofit = retrofit
        AdSdkProvider.instance = client
        // A fully set-up Activity is needed because param() and the show calls take it as their
        // context.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Each test gets a fresh server from setUp. Shutting it down here keeps one test's queued
        // responses from reaching the next.
        server.shutdown()
    }

    private fun resetSdk() {
        // set(null, …) only works on static fields. Resetting isInit to false and the load manager
        // to null keeps the next init from seeing an SDK left initialized by an earlier test.
        listOf("isInit" to false, "lorveviaLoadManager" to null).forEach { (name, value) ->
            LorveviaAdSDK::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        // These singletons are cleared directly. Seeded configs and the reporter from an earlier
        // test are then not reused.
        LoadManagerHolder.loadManager = null
        AdShowCountCache.instance = null
        AdSdkUtils.reporter = null
    }

    private fun init() {
        // App ids go to four networks. Only three initializer flags are waited on below; the init
        // test checks CsjSdkHelper.initialized separately afterwards.
        LorveviaAdSDK.init(app, LorveviaAdConfig.Builder()
            .setAppId("test-app").setAppName("测试").debug(true)
            .setCsjAppId("5001").setGdtAppId("1101").setKuaishouAppId("90010").setBaiduAppId("b001")
            .setInitCallBack(object : LorveviaInitCallback {
                override fun onSuccess(deviceId: String) { initDeviceId = deviceId }
                // Failure is ignored here. A test that depends on success would time out in
                // runUntil and then fail its own assertion.
                override fun onFail(deviceId: String, code: Int, msg: String) {}
            })
            .build())
        // runUntil returns without error after its 100 rounds even if the flags never turn true. A
        // network that fails to init therefore shows up later as a failed assertion, not here.
        runUntil { GdtSdkInitializer.initialized && KsSdkInitializer.ksInitialized && BaiduAdInitializer.initialized }
    }

    /** Runs the main looper (and lets pool threads post to it) until [done] holds. */
    private fun runUntil(done: () -> Boolean) {
        // Gives up quietly after at most 100 rounds. Each round is 50 ms of looper time plus a 5
        // ms real sleep, so that is about 5 s of looper time and 0.5 s of wall-clock sleep.
        repeat(100) {
            if (done()) return
            // idleFor advances the paused main looper's clock and runs the posts that fall due,
            // including delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Writes the position config straight into the cache that the load reads, so loads need no
     * server response. Configs keep the order given; the uninitialized-network tests rely on the
     * first entry being tried before the second.
     */
    private fun seed(key: String, vararg configs: AdSdkConfigModel, timeout: Long = 3000) {
        val model = AdPositionModel()
        model.plan_id = "p1"
        model.request_timeout = timeout
        model.sdk_config = configs.toMutableList()
        AdShowCountCache.getInstance(app).saveObject(key, model)
    }

    private fun sdk(type: String, adsId: String) = AdSdkConfigModel().apply {
        // Every entry gets total = -1 and a per-network request_timeout of 3000 ms. These are
        // separate from the position-level timeout set in seed.
        sdk_type = type; ads_id = adsId; total = -1; request_timeout = 3000
    }

    /**
     * The scene "default" pairs with the _default suffix used by every seed key in these tests.
     */
    private fun param(count: Int = 1) = LorveviaAdParam.Builder().setContext(activity).setWidth(1080).setHeight(1920)
        .setAdCount(count).setScene("default").build()

    @Test
    fun init_prefetchesPositionConfigs_initsNetworks_andReportsDeviceId() {
        // One 500 is queued for each of the five requests init is expected to send, so each
        // request is answered and recorded.
        repeat(5) { server.enqueue(MockResponse().setResponseCode(500)) }
        init()
        runUntil { initDeviceId != null }

        assertEquals(AdSdkUtils.getOwnDeviceId(app), initDeviceId)
        // takeRequest waits up to 5 s each. If fewer than five requests arrive, the !! makes the
        // test fail.
        val paths = (1..5).map { server.takeRequest(5, TimeUnit.SECONDS)!! }
        // Compared as a set, so the order in which the five requests arrive is not asserted.
        assertEquals(setOf("3", "1", "2", "5", "4"), paths.map { it.requestUrl!!.pathSegments().last() }.toSet())
        // Only the first recorded request's header is checked.
        assertEquals("test-app", paths[0].getHeader("App-Id"))
        assertTrue(CsjSdkHelper.initialized)
    }

    @Test
    fun splash_configFromServer_failsAsWritten_soTheSessionEndsWithConfigError() {
        repeat(5) { server.enqueue(MockResponse().setResponseCode(500)) }
        init()
        // The five init requests are drained first, so the body enqueued next is answered to the
        // splash load's request.
        repeat(5) { server.takeRequest(5, TimeUnit.SECONDS) }
        // The encrypted config cannot be decrypted (the cipher names are blank), so no position loads.
        server.enqueue(MockResponse().setBody("""{"code":0,"timestamp":1700000000,"data":"c2VjcmV0"}"""))
        var failure: Pair<Int, String>? = null
        LorveviaAdSDK.getLoadManager().loadSplashAd(param(), FrameLayout(activity), object : SplashAdListener {
            override fun onADLoaded(ad: LorveviaSplashAd) {}
            override fun onAdShow() {}
            override fun onAdClose() {}
            override fun onAdClick() {}
            override fun onAdFailed(code: Int, errorMsg: String) { failure = code to errorMsg }
        })
        runUntil { failure != null }
        // Code 2 with this message is the expected outcome when no position config is usable.
        assertEquals(2 to "广告位配置为空", failure)
        // The server's timestamp is still stored under key_server_time, even though the data field
        // could not be used.
        assertTrue(AdShowCountCache.getInstance(app).prefs.getLong("key_server_time", 0L) == 1700000000L)
    }

    @Test
    fun splash_cachedConfig_gdtSplashShowsInContainer() {
        init()
        // seed runs after init, right before the load that reads the config.
        seed("key_splash_ad_config_default", sdk("3", "2001"))
        val container = FrameLayout(activity)
        val events = mutableListOf<String>()
        LorveviaAdSDK.getLoadManager().loadSplashAd(param(), container, object : SplashAdListener {
            override fun onADLoaded(ad: LorveviaSplashAd) { events += "loaded" }
            override fun onAdShow() { events += "show" }
            override fun onAdClose() { events += "close" }
            override fun onAdClick() {}
            override fun onAdFailed(code: Int, errorMsg: String) { events += "fail:$code" }
        })
        runUntil { "close" in events }
        // Exact order is asserted: loaded, then show, then close, with no failure event anywhere
        // in the list.
        assertEquals(listOf("loaded", "show", "close"), events)
        // The splash view was added as the container's single child.
        assertEquals(1, container.childCount)
    }

    @Test
    fun splash_mediationBid_loadsTheCustomNetworkAdapterByClassName() {
        init()
        seed("key_splash_ad_config_default", sdk("1", "3001"))
        val container = FrameLayout(activity)
        val events = mutableListOf<String>()
        LorveviaAdSDK.getLoadManager().loadSplashAd(param(), container, object : SplashAdListener {
            override fun onADLoaded(ad: LorveviaSplashAd) { events += "loaded" }
            override fun onAdShow() { events += "show" }
            override fun onAdClose() { events += "close" }
            override fun onAdClick() {}
            override fun onAdFailed(code: Int, errorMsg: String) { events += "fail:$code" }
        })
        runUntil { "close" in events }
        // The mediation's first custom network (GDT) filled through its adapter and showed in the container.
        assertTrue(events.toString(), events.containsAll(listOf("loaded", "show", "close")))
        assertTrue(container.childCount > 0)
    }

    @Test
    fun splash_networkSlowerThanPositionTimeout_endsWithTimeout() {
        init()
        // A 20 ms position timeout is set against the network entry's 3000 ms, so the position
        // deadline comes first.
        seed("key_splash_ad_config_default", sdk("3", "2001"), timeout = 20)
        var failure: Int? = null
        LorveviaAdSDK.getLoadManager().loadSplashAd(param(), FrameLayout(activity), object : SplashAdListener {
            override fun onADLoaded(ad: LorveviaSplashAd) {}
            override fun onAdShow() {}
            override fun onAdClose() {}
            override fun onAdClick() {}
            override fun onAdFailed(code: Int, errorMsg: String) { failure = code }
        })
        // Sleeping 200 ms lets the 20 ms deadline pass before the main looper is drained once. The
        // expected failure code is 4.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, failure)
    }

    @Test
    fun reward_ksWaterfall_playsRewardsAndCloses() {
        init()
        seed("key_reward_ad_config_default", sdk("4", "4001"))
        val events = mutableListOf<String>()
        var ad: LorveviaRewardVideoAd? = null
        LorveviaAdSDK.getLoadManager().loadRewardVideoAd(param(), object : RewardVideoAdListener {
            override fun onRewardVideoAdLoad(loaded: LorveviaRewardVideoAd) { ad = loaded }
            override fun onError(code: Int, message: String) { events += "error:$code" }
        })
        // The interaction listener must be attached to the loaded ad before showRewardVideoAd, or
        // show, reward and close would not be recorded.
        runUntil { ad != null }
        ad!!.setRewardAdInteractionListener(object : RewardAdEventListener {
            override fun onAdShow() { events += "show" }
            override fun onAdClick() {}
            override fun onAdClose() { events += "close" }
            override fun onVideoComplete() { events += "complete" }
            override fun onSkippedVideo() {}
            override fun onVideoError() { events += "videoError" }
            override fun onRenderFail(code: Int, message: String) { events += "renderFail:$code" }
            override fun onReward(verify: Boolean) { events += "reward:$verify" }
        })
        ad!!.showRewardVideoAd(activity)
        runUntil { "close" in events }
        // reward:true means the verify flag reached onReward as true.
        assertTrue(events.toString(), events.containsAll(listOf("show", "reward:true", "close")))
    }

    @Test
    fun reward_noNetworkFills_reportsNoAd() {
        init()
        // An unknown sdk_type and an empty ad id: the waterfall runs dry.
        seed("key_reward_ad_config_default", sdk("9", "1"), sdk("3", ""))
        var error: Int? = null
        LorveviaAdSDK.getLoadManager().loadRewardVideoAd(param(), object : RewardVideoAdListener {
            override fun onRewardVideoAdLoad(loaded: LorveviaRewardVideoAd) {}
            override fun onError(code: Int, message: String) { error = code }
        })
        runUntil { error != null }
        // Neither entry can load, so the listener gets one error once the list is exhausted; the
        // test expects code 3.
        assertEquals(3, error)
    }

    @Test
    fun interstitial_gdtWaterfall_showsAndCloses() {
        init()
        seed("key_interstital_ad_config_default", sdk("3", "5001"))
        val events = mutableListOf<String>()
        var ad: LorveviaInterstitialAd? = null
        LorveviaAdSDK.getLoadManager().loadInterstitialAd(param(), object : InterstitialAdListener {
            override fun onInterstitialAdLoad(loaded: LorveviaInterstitialAd) { ad = loaded }
            override fun onError(code: Int, message: String) { events += "error:$code" }
        })
        // The listener is set after the load and before the show call, as in the reward test.
        runUntil { ad != null }
        ad!!.setInterstitialAdInteractionListener(object : InterstitialAdEventListener {
            override fun onAdShow() { events += "show" }
            override fun onAdClick() {}
            override fun onAdClose() { events += "close" }
            override fun onVideoComplete() {}
            override fun onSkippedVideo() {}
            override fun onVideoError() { events += "videoError" }
            override fun onRenderFail(code: Int, message: String) { events += "renderFail:$code" }
        })
        ad!!.showInterstitialAd(activity)
        runUntil { "close" in events }
        // Exact list: no videoError or renderFail arrives between show and close.
        assertEquals(listOf("show", "close"), events)
    }

    @Test
    fun nativeExpress_ksFeed_loadsRenderableViews() {
        init()
        seed("key_native_express_ad_config_default", sdk("4", "6001"))
        var ads: List<LorveviaNativeExpressAd>? = null
        // param(2) asks for two ads. The assertions below expect both in a single callback.
        LorveviaAdSDK.getLoadManager().loadNativeExpressAd(param(2), object : NativeExpressAdListener {
            override fun onNativeExpressAdLoad(list: MutableList<LorveviaNativeExpressAd>) { ads = list }
            override fun onError(code: Int, message: String) {}
            override fun onAdShow(ad: LorveviaNativeExpressAd) {}
            override fun onAdClicked(ad: LorveviaNativeExpressAd) {}
            override fun onRenderSuccess(ad: LorveviaNativeExpressAd) {}
            override fun onRenderFail(ad: LorveviaNativeExpressAd) {}
        })
        runUntil { ads != null }
        assertEquals(2, ads!!.size)
        // A non-null nativeExpressView means the first ad has a view ready to render.
        assertTrue(ads!![0].nativeExpressView != null)
    }

    @Test
    fun nativeUnified_gdtWaterfall_loadsAdsWithText() {
        init()
        seed("key_native_unified_ad_config_default", sdk("3", "7001"))
        var ads: List<LorveviaNativeUnifiedAd>? = null
        LorveviaAdSDK.getLoadManager().loadNativeUnifiedAd(param(1), object : NativeUnifiedAdListener {
            override fun onAdLoad(list: MutableList<LorveviaNativeUnifiedAd>) { ads = list }
            override fun onError(code: Int, message: String) {}
            override fun onAdShow(ad: LorveviaNativeUnifiedAd) {}
            override fun onAdClicked(ad: LorveviaNativeUnifiedAd) {}
            override fun onRenderFail(ad: LorveviaNativeUnifiedAd) {}
        })
        runUntil { ads != null }
        assertEquals(1, ads!!.size)
        // The title is checked on the only ad returned.
        assertEquals("广告", ads!![0].title)
    }

    @Test
    fun report_sendsEventToTheLogServer() {
        repeat(5) { server.enqueue(MockResponse().setResponseCode(500)) }
        init()
        repeat(5) { server.takeRequest(5, TimeUnit.SECONDS) }
        // The reporter built during init is redirected to /log. This happens after the five init
        // requests are taken, so the report is the next request recorded.
        AdSdkUtils.reporter.reportUrl = server.url("/log").toString()
        server.enqueue(MockResponse().setBody("{}"))
        // The "2001" passed here is the value the e check below looks for as ads_id.
        AdSdkUtils.reportQuery("s1", "3", "3", null, "p1", "2001", "", "default")
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/log", request.requestUrl!!.encodedPath())
        // k, m and e are read from the request URL's query, so the report carries its fields
        // there.
        assertEquals("adv1", request.requestUrl!!.queryParameter("k"))
        assertEquals("q", request.requestUrl!!.queryParameter("m"))
        assertTrue(request.requestUrl!!.queryParameter("e")!!.contains("ads_id=2001"))
    }

    // A second client's sync request, a failed Baidu reward verify, an Oppo landing page closed mid-video, an uninitialized unified source, the vivo reward adapter's show reports

    @Test
    fun requestAd_syncFromASecondClient_reachesTheServer() {
        server.enqueue(MockResponse().setResponseCode(500))
        // The new client with another app id still reaches this server. The Retrofit fields set in
        // setUp belong to AdApiClient's companion, so every client instance shares them.
        AdApiClient(app, "other").requestAd("1", "default", true, null)
        assertEquals("1", server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.pathSegments().last())
    }

    @Test
    fun reward_baiduVerifyFailed_isPassedOnAsNotValid() {
        init()
        val rewards = mutableListOf<Boolean>()
        // Built directly rather than through the load manager, so the test can reach its
        // rewardVideoAd field.
        val ad = BaiduRewardAd(app, sdk("5", "8001"), null, param(), null)
        ad.addRewardListener(object : RewardAdEventListener {
            override fun onAdShow() {}
            override fun onAdClick() {}
            override fun onAdClose() {}
            override fun onVideoComplete() {}
            override fun onSkippedVideo() {}
            override fun onVideoError() {}
            override fun onRenderFail(code: Int, message: String) {}
            override fun onReward(verify: Boolean) { rewards += verify }
        })
        val sdkListener = com.baidu.mobads.sdk.api.RewardVideoAd::class.java.getDeclaredField("listener")
            .apply { isAccessible = true }.get(ad.rewardVideoAd) as com.baidu.mobads.sdk.api.RewardVideoAd.RewardVideoAdListener
        sdkListener.onRewardVerify(false)
        // A false verify is passed on unchanged as onReward(false).
        assertEquals(listOf(false), rewards)
    }

    @Test
    fun reward_oppoLandingPageClosed_closesOnlyWithTheVideo() {
        init()
        // init() passes no Oppo id, so the Oppo SDK is initialized here and awaited before the ad
        // is built.
        AdSdkUtils.initOppoSdk(app, "o001")
        runUntil { AdSdkUtils.oppoInitialized }
        val events = mutableListOf<String>()
        val ad = OppoRewardAd(app, sdk("7", "9001"), null, param(), null)
        ad.addRewardListener(object : RewardAdEventListener {
            override fun onAdShow() {}
            override fun onAdClick() {}
            override fun onAdClose() { events += "close" }
            override fun onVideoComplete() {}
            override fun onSkippedVideo() {}
            override fun onVideoError() {}
            override fun onRenderFail(code: Int, message: String) {}
            override fun onReward(verify: Boolean) {}
        })
        val sdkListener = com.heytap.msp.mobad.api.ad.RewardVideoAd::class.java.getDeclaredField("listener")
            .apply { isAccessible = true }.get(ad.rewardVideoAd) as com.heytap.msp.mobad.api.listener.IRewardVideoAdListener
        sdkListener.onLandingPageClose()
        // The landing page closes first, then the video. Exactly one close is expected, and it
        // must come from the video close.
        sdkListener.onVideoPlayClose(0L)
        assertEquals(listOf("close"), events)
    }

    @Test
    fun nativeUnified_uninitializedNetwork_passesToTheNextSourceOnly() {
        init()
        // The flag is flipped after init, so the first entry's network is seen as uninitialized
        // and the second entry should fill.
        KsSdkInitializer.ksInitialized = false
        seed("key_native_unified_ad_config_default", sdk("4", "6001"), sdk("3", "7001"))
        val events = mutableListOf<String>()
        LorveviaAdSDK.getLoadManager().loadNativeUnifiedAd(param(1), object : NativeUnifiedAdListener {
            override fun onAdLoad(list: MutableList<LorveviaNativeUnifiedAd>) { events += "load" }
            override fun onError(code: Int, message: String) { events += "error:$code" }
            override fun onAdShow(ad: LorveviaNativeUnifiedAd) {}
            override fun onAdClicked(ad: LorveviaNativeUnifiedAd) {}
            override fun onRenderFail(ad: LorveviaNativeUnifiedAd) {}
        })
        runUntil { events.isNotEmpty() }
        // Exactly one load and no error: the skipped source must not also report a failure to the
        // listener.
        assertEquals(listOf("load"), events)
    }

    @Test
    fun vivoReward_show_sendsOneViewAndOneGroupView() {
        // No init() here. Only the vivo SDK, adConfig and the reporter this adapter needs are set
        // up.
        AdSdkUtils.adConfig = LorveviaAdConfig.Builder().setAppName("测试").setVivoAppId("v001").build()
        AdSdkUtils.initVivoSdk(app, "v001")
        AdSdkUtils.reporter = AdSdkProvider.instance.apply { reportUrl = server.url("/log").toString() }
        // Three reports are expected, so three empty bodies are queued.
        repeat(3) { server.enqueue(MockResponse().setBody("{}")) }
        // The loader reads the SDK config, the param and the listener back from these extra
        // objects on the mediation slot.
        val slot = com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId("8001").setMediationAdSlot(
            com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot.Builder()
                .setExtraObject("extra_key_ad_sdk_config", sdk("1", "8001").apply { sessionId = "s1"; planId = "p1" })
                .setExtraObject("extra_key_ad_lorvevia_ad_param", param())
                .setExtraObject("extra_key_ad_lorvevia_ad_listneer", com.lorvevia.union.ad.adn.mg.adapter.MgCustomerRewardListener(null))
                .build()).build()
        val serviceConfig = com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig("vivo", "8001", 0)
        val loader = com.lorvevia.union.ad.adn.mg.adapter.vivo.VivoCustomRewardLoader()
        var loaded = false
        // The callback is attached before load so the load result has somewhere to go.
        loader.attach(serviceConfig, object : com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader.LoadCallback {
            override fun onLoadSuccess(a: com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader, price: Double, nativeAds: List<*>?) { loaded = true }
            override fun onLoadFail(a: com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader, code: Int, msg: String?) {}
        })
        loader.load(activity, slot, serviceConfig)
        runUntil { loaded }
        loader.showAd(activity)
        // Three requests are awaited, and the report pairs are sorted so arrival order does not
        // matter.
        runUntil { server.requestCount >= 3 }
        val reports = (1..3).map { server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!! }
        // The query at load, the group view at show and the view when the SDK shows the ad.
        assertEquals(listOf("adv1:q", "adv1:v", "gro1:v"), reports.map { "${it.queryParameter("k")}:${it.queryParameter("m")}" }.sorted())
    }

    // An ad server call that times out, an uninitialized native express source

    @Test
    fun headerInterceptor_timedOutCall_isSentOnce() {
        // NO_RESPONSE keeps the connection open without answering, so the 300 ms read timeout ends
        // the call with an IOException.
        server.enqueue(MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.NO_RESPONSE))
        val client = okhttp3.OkHttpClient.Builder().addInterceptor(HeaderInterceptor(app, "test-app"))
            .readTimeout(300, TimeUnit.MILLISECONDS).build()
        val call = client.newCall(okhttp3.Request.Builder().url(server.url("/api/3")).build())
        assertTrue(runCatching { call.execute() }.exceptionOrNull() is java.io.IOException)
        // A request count of 1 shows the call was not sent again after the timeout.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun nativeExpress_uninitializedNetwork_passesToTheNextSourceOnly() {
        init()
        // Same setup as the native unified case: the first source is made uninitialized after
        // init.
        KsSdkInitializer.ksInitialized = false
        seed("key_native_express_ad_config_default", sdk("4", "6001"), sdk("3", "7001"))
        val events = mutableListOf<String>()
        LorveviaAdSDK.getLoadManager().loadNativeExpressAd(param(1), object : NativeExpressAdListener {
            override fun onNativeExpressAdLoad(list: MutableList<LorveviaNativeExpressAd>) { events += "load" }
            override fun onError(code: Int, message: String) { events += "error:$code" }
            override fun onAdShow(ad: LorveviaNativeExpressAd) {}
            override fun onAdClicked(ad: LorveviaNativeExpressAd) {}
            override fun onRenderSuccess(ad: LorveviaNativeExpressAd) {}
            override fun onRenderFail(ad: LorveviaNativeExpressAd) {}
        })
        runUntil { events.isNotEmpty() }
        assertEquals(listOf("load"), events)
    }
}

/*
 * Tests the video ad service reached through VideoAdService.INSTANCE against a local MockWebServer
 * that answers every request with status 500, so a test's outcome never rests on a reply body from
 * the server. Before each test, setUp clears the SDK's static state (the isInit flag, the load
 * manager, the show-count cache) and points both Retrofit clients at that server, because those
 * singletons live on in the one JVM across tests. Most tests call init, run the main looper until
 * the ad device id appears, and seed one position config with initAndSeed. They then start a load
 * in MainScope and poll either the StateFlow it returns or the process events recorded as started
 * services.
 */
package com.misadex.ipspace.ad.mengbao.model

import ad.load.AdLoadState
import ad.load.VideoAdService
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.datastore.PreferenceUtil
import com.lorvevia.union.ad.AdApiClient
import com.lorvevia.union.ad.AdSdkProvider
import com.lorvevia.union.ad.AdSdkUtils
import com.lorvevia.union.ad.AdShowCountCache
import com.lorvevia.union.ad.LoadManagerHolder
import com.lorvevia.union.ad.model.AdPositionModel
import com.lorvevia.union.ad.model.AdSdkConfigModel
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.ad.mengbao.ui.LoadingAdActivity
import com.wx.desktop.common.util.SpUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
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
import runtime.AppRuntime
import java.time.Duration

/**
 * The ad module reached by its route "/third/mengbao_video_ad", with the networks replaced by
 * their stand-ins and the ad server on this machine. Process events are those the IPC server sends on.
 */
@RunWith(RobolectricTestRunner::class)
class MengbaoAdApiTest {
    /**
     * A getter, so each read goes back to AppHost rather than holding an application from
     * construction.
     */
    private val app: Application get() = AppHost.app
    private lateinit var server: MockWebServer
    private lateinit var activity: Activity
    /** The process events that the main process's IPC server sent on to ProcessDataService. */
    private val processEvents: List<Bundle> get() = shadowOf(app).allStartedServices.mapNotNull { it.getBundleExtra("EVENT_DATA") }

    @Before
    fun setUp() {
        // A dispatcher that ignores the path and the method, so every SDK request, whatever its
        // endpoint, gets a 500 with an empty body.
        server = MockWebServer()
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setResponseCode(500)
        }
        server.start()
        // the preferences store outlives a test (one JVM): the device id is written again by this test's init
        SpUtils.setAdDeviceId("")
        // The ad SDK's client, talking to the local server.
        LorveviaAdSDK::class.java.getDeclaredField("isInit").apply { isAccessible = true }.set(null, false)
        // Cleared together with isInit so that the SDK builds these again for this test's
        // application; without this, instances made by an earlier test in the same JVM would stay
        // in place.
        LoadManagerHolder.loadManager = null
        AdShowCountCache.instance = null
        val client = AdApiClient(app, "YOUR_LORVEVIA_APP_ID")
        // One Retrofit rooted at /api/ on the local server is shared by the plain client and the
        // callback client, so every call the SDK makes reaches the dispatcher above.
        val retrofit = Retrofit.Builder().baseUrl(server.url("/api/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        AdApiClient.plainRetrofit = retrofit
        AdApiClient.callbackRetrofit = retrofit
        AdSdkProvider.instance = client
        // A bare Activity, brought to resumed by setup(), owns the containers and is passed as the
        // showing activity.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Polls done up to 100 times. Between polls the main looper's clock moves on 50 ms and the
     * thread sleeps 5 ms, so work on other threads can post back; that is about 5 s of looper time
     * in all. On a timeout it returns quietly, so every caller asserts afterwards.
     */
    private fun runUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Read from the singleton on every access.
     */
    private val service: VideoAdService get() = VideoAdService.INSTANCE.service

    /** Init through the route, then the position config as the config callback would have cached it. */
    private fun initAndSeed(key: String, sdkType: String, adsId: String) {
        // init writes the ad device id asynchronously. A non-empty id is the sign that init has
        // finished, and that sign works only because setUp cleared the id beforehand.
        service.init(app, false, "次元互动壁纸")
        runUntil { SpUtils.getAdDeviceId().isNotEmpty() }
        // A single sdk_config entry, so the loader has exactly one network configured for this
        // key: the caller's sdkType with the caller's adsId.
        val model = AdPositionModel().apply {
            plan_id = "p1"; request_timeout = 3000
            sdk_config = mutableListOf(AdSdkConfigModel().apply { sdk_type = sdkType; ads_id = adsId; total = -1 })
        }
        AdShowCountCache.getInstance(app).saveObject(key, model)
    }

    @Test
    fun init_storesTheAdDeviceId() {
        service.init(app, false, "次元互动壁纸")
        runUntil { SpUtils.getAdDeviceId().isNotEmpty() }
        // The stored id must equal the id that AdSdkUtils derives for this device.
        assertEquals(AdSdkUtils.getOwnDeviceId(app), SpUtils.getAdDeviceId())
    }

    @Test
    fun splash_fromHome_showsThenCloses() {
        // Splash key with sdk type 3 and ads id 2001. loadFeedAd with type 1 and scene "launch"
        // must carry the flow through to Closed.
        initAndSeed("key_splash_ad_config_default", "3", "2001")
        val container = FrameLayout(activity)
        var flow: StateFlow<out AdLoadState>? = null
        // flow is assigned inside the coroutine, so it stays null until loadFeedAd returns; the
        // poll counts null as not done.
        MainScope().launch { flow = service.loadFeedAd(1, activity, container, "launch") }
        runUntil { flow?.value == AdLoadState.Closed }
        assertEquals(AdLoadState.Closed, flow?.value)
    }

    @Test
    fun rewardVideo_rewardSendsAdFinishedProcessEvent() {
        initAndSeed("key_reward_ad_config_default", "4", "4001")
        var flow: StateFlow<out AdLoadState>? = null
        // The id ads-1 given here has to come back as ad_id in the EVENT_ON_AD_FINISHED process
        // event.
        MainScope().launch { flow = service.preloadRewardAd(activity, "ads-1") }
        runUntil { flow?.value == AdLoadState.Closed }
        assertEquals(AdLoadState.Closed, flow?.value)
        // first() throws, and so fails the test, when no finished event was sent on.
        val finished = processEvents.first { it.getString("event_flag") == "EVENT_ON_AD_FINISHED" }
        val data = JSONObject(finished.getString("event_json")!!).getJSONObject("data")
        assertTrue(data.getBoolean("ad_success"))
        assertEquals("ads-1", data.getString("ad_id"))
    }

    @Test
    fun rewardVideo_setUserIdOpensTheLoadingScreen() {
        // Nothing is seeded here: setUserId alone must start LoadingAdActivity with the id as its
        // adsId extra.
        service.setUserId("ads-2")
        // peek leaves the intent queued, so the next line can still take it.
        runUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoadingAdActivity::class.java.name, intent.component!!.className)
        assertEquals("ads-2", intent.getStringExtra("adsId"))
    }

    @Test
    fun interstitial_showsThenOnCloseSendsAdFinished() {
        // The global switch is turned on before the show. The third argument to showInterstitialAd
        // contains 5001, the ads id seeded here.
        initAndSeed("key_interstital_ad_config_default", "3", "5001")
        SpUtils.setAdGlobalSwitch(true)
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MainScope().launch { service.showInterstitialAd(screen, "default", "a,b,5001", 3000L) }
        // The call returns no flow, so the test waits for the finished event itself.
        runUntil { processEvents.any { it.getString("event_flag") == "EVENT_ON_AD_FINISHED" } }
        val finished = processEvents.first { it.getString("event_flag") == "EVENT_ON_AD_FINISHED" }
        // Not clicked, so no reward.
        assertEquals(false, JSONObject(finished.getString("event_json")!!).getJSONObject("data").getBoolean("ad_success"))
    }

    @Test
    fun stream_rendersTheFeedAdIntoTheContainer() {
        // Native express key with sdk type 4. showFeedAd at index 0 must add exactly one child
        // view to the container.
        initAndSeed("key_native_express_ad_config_default", "4", "6001")
        val container = FrameLayout(activity)
        MainScope().launch { service.showFeedAd(0, activity, container) }
        runUntil { container.childCount > 0 }
        assertEquals(1, container.childCount)
    }

    @Test
    fun splash_noCachedConfig_endsInError() {
        // init runs but no position config is seeded, so the splash load must end in an Error
        // state rather than Closed.
        service.init(app, false, "次元互动壁纸")
        runUntil { SpUtils.getAdDeviceId().isNotEmpty() }
        var flow: StateFlow<out AdLoadState>? = null
        MainScope().launch { flow = service.loadFeedAd(1, activity, FrameLayout(activity), "launch") }
        runUntil { flow?.value is AdLoadState.Error }
        assertTrue(flow?.value is AdLoadState.Error)
    }

    @Test
    fun release_appliesTheHeartbeatAdSwitch() {
        SpUtils.setAdGlobalSwitch(true)
        // The heartbeat sets ad_global_open to "0", and release must turn off the global switch
        // that was set to true just above.
        SpUtils.setHeatBeatInfo("""{"globalConfigs":{"ad_global_open":"0"}}""")
        service.release()
        assertEquals(false, SpUtils.isAdGlobalSwitch())
    }

    @Test
    fun release_blankInterstitialColdTimeFallsBackToTheDefault() {
        // ad_screen_cold_time is blank. release must still store 120 seconds under the key
        // suffixed with the account id (0 when there is none), and must go on to apply
        // ad_screen_is_open.
        SpUtils.setHeatBeatInfo("""{"globalConfigs":{"ad_screen_cold_time":"","ad_screen_is_open":"0"}}""")
        service.release()
        // the default cooldown is stored and the configs after it are still applied
        assertEquals(120L, PreferenceUtil.getLong("INTERSTITIAL_AD_GLOBAL_CD_CONFIG_SEC" + (AppRuntime.getInstance().getAccountId() ?: 0L), 0L))
        // The read defaults to true, so a false result can only come from the value release
        // stored.
        assertEquals(false, PreferenceUtil.getBoolean("INTERSTITIAL_AD_SWITCH", true))
    }
}

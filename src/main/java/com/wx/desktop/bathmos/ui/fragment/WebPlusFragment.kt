/*
 * Hosts one WebView in a fragment and implements WebFragmentHost, giving callers the WebView, host
 * activity, fragment, permission requests and activity launches. onCreate builds the overridable
 * collaborators (state view adapter, web client callbacks, chrome listener), sets up the shared
 * web resource cache and registers the result launchers. onCreateView then builds the view tree
 * and onViewCreated creates and attaches the clients and configures the WebView, so the onCreate
 * factories must already have run. Launcher results go into lazily created SingleLiveData fields
 * that requestPermission and launchActivity hand back. Lifecycle events are forwarded to the state
 * view adapter, and onDestroy tears the WebView down.
 */
package com.wx.desktop.bathmos.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.wx.desktop.bathmos.data.cache.CacheConfig
import com.wx.desktop.bathmos.data.cache.CacheExtensionConfig
import com.wx.desktop.bathmos.data.cache.CacheManager
import com.wx.desktop.bathmos.logic.UaCommonBuilder
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.misc.SingleLiveData
import com.wx.desktop.bathmos.ui.webview.WebChromePlusClient
import com.wx.desktop.bathmos.ui.webview.WebViewPlusClient
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import org.json.JSONObject
import webview.ViewReceiver

/**
 * Subclasses customise the content view, clients, listeners, user agent extras and WebView
 * settings through the open factory and hook methods.
 */
open class WebPlusFragment : Fragment, WebFragmentHost {

    /**
     * Assigned in onCreate from the factory methods; reading any of these before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stateViewAdapter: WebPageListener
    private lateinit var webClient: WebClientCallbacks
    private lateinit var webChromeClientListener: WebViewActions
    private lateinit var launcherActivityForResult: ActivityResultLauncher<Intent>

    /**
     * Each LiveData is created on first use and the same instance is returned for every request,
     * so a newer result replaces an older one for all observers.
     */
    private val permissionArrayLiveData: SingleLiveData<Result<JSONObject>> by lazy {
        SingleLiveData()
    }

    private val permissionSingleLiveData: SingleLiveData<Boolean> by lazy {
        SingleLiveData()
    }

    private val launcherActivityLiveData: SingleLiveData<ActivityResult> by lazy {
        SingleLiveData()
    }

    /**
     * Null before onCreateView and after destroyWebView; the clients below are null until
     * onViewCreated and again after onDestroy.
     */
    private var webView: WebView? = null
    private var webViewClient: WebViewClient? = null
    private var webChromeClient: WebChromeClient? = null
    /**
     * Built on the first buildUserAgent call and reused, so app info is appended once while
     * getUaExtras pairs are appended on every call.
     */
    private var uaCommonBuilder: UaCommonBuilder? = null

    constructor() : super()

    /**
     * Both launchers are assigned in registerLaunchers.
     */
    private lateinit var permissionArrayLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var permissionLauncher: ActivityResultLauncher<String>


    /**
     * Called from onCreate, which the Activity Result API allows; registering after the fragment
     * reaches CREATED throws. Each callback only relays to a handler that posts into a LiveData.
     */
    private fun registerLaunchers() {

        permissionArrayLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()
            ) { map: Map<String, Boolean>? ->
                handlePermissionArrayResult(map)
            }

        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()
            ) { isGranted ->
                handlePermissionResult(isGranted)
            }

        launcherActivityForResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()
            ) { result ->
                handleActivityResult(result)
            }

    }

    /**
     * Copies the grant map into a JSONObject; a null or empty map gives a failure result. Example:
     * {CAMERA=true} becomes {"CAMERA":true} and is posted as success.
     */
    private fun handlePermissionArrayResult(map: Map<String, Boolean>?) {
        val json = JSONObject()
        map?.forEach { (key, value) ->
            json.put(key, value)
        }
        val nameList = json.names()
        // names() returns null when no key was added, so both checks cover the empty case.
        if (nameList == null || nameList.length() < 1) {
            permissionArrayLiveData.setValue(Result.failure(RuntimeException("dataList not valid.")))
        } else {
            permissionArrayLiveData.setValue(Result.success(json))
        }
    }

    private fun handlePermissionResult(isGranted: Boolean) {
        permissionSingleLiveData.setValue(isGranted)
    }

    private fun handleActivityResult(result: ActivityResult) {
        launcherActivityLiveData.setValue(result)
    }


    /**
     * On first use the base is the settings' current user agent, or "" if it is null.
     */
    @Suppress("DEPRECATION")
    private fun buildUserAgent(webSettings: WebSettings): String {
        if (uaCommonBuilder == null) {
            uaCommonBuilder = UaCommonBuilder(
                requireContext(),
                webSettings.userAgentString ?: ""
            ).also {
                it.appendAppInfo()
            }
        }
        getUaExtras().forEach {
            uaCommonBuilder!!.appendParam(it.first, it.second)
        }
        return uaCommonBuilder!!.build()
    }


    /**
     * Configures the CacheManager singleton with a 512 * 1024 * 1024 = 536,870,912 byte disk cache
     * named "web" on the application context, listing the extensions to cache and html as
     * uncached; it runs on every onCreate.
     */
    private fun initWebCache() {
        val builder = CacheConfig.Builder(ContextUtil.getApplication())
        builder.setMaxSize(512 * 1024 * 1024L)
        builder.setDiskCacheEnabled(true)
        builder.setCacheName("web")
        val cacheExtensionConfig = CacheExtensionConfig()
        cacheExtensionConfig
            .addExtension("mp3")
            .addExtension("wav")
            .addExtension("json")
            .addExtension("lua")
            .addExtension("atlas")
            .addExtension("lh")
            .addExtension("lm")
            .addExtension("lmat")
            .addExtension("sk")
            .addExtension("atlas")
            .addExtension("zip")
            .addUncachedExtension("html")
        // These are called on the class itself, not on the instance built above.
        CacheExtensionConfig.ignoreExtension("html")
        CacheExtensionConfig.ignoreExtension("js")
        builder.setExtensionConfig(cacheExtensionConfig)
        CacheManager.getInstance().init(builder)
        CacheManager.getInstance().enable(true)
    }

    /**
     * Hook for subclasses to add key/value pairs to the user agent; the default adds none.
     */
    open fun getUaExtras(): List<Pair<String, String>> {
        return emptyList()
    }

    /**
     * Called from onViewCreated; the default wraps the chrome listener built in onCreate.
     */
    protected open fun createWebChromeClient(): WebChromeClient {
        return WebChromePlusClient(webChromeClientListener)
    }

    open fun createWebClient(): WebClientCallbacks {
        return DefaultWebViewClient()
    }

    /**
     * The default passes the state view adapter and web client callbacks built in onCreate, so it
     * must not run before onCreate.
     */
    protected open fun createWebViewClient(): WebViewClient {
        return WebViewPlusClient(stateViewAdapter, webClient)
    }

    /**
     * Default tree: a FrameLayout holding a full-size WebView, then a full-size status FrameLayout
     * added after it so it draws on top. onCreateView adopts whatever WebView the receiver holds.
     */
    open fun onCreateContentView( // build root view
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ViewReceiver {
        val webView = WebView(requireContext())
        val rootView = FrameLayout(requireContext()).also {
            it.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val statusLayout = FrameLayout(requireContext()).also {
            rootView.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return ViewReceiver(rootView, statusLayout, webView)
    }

    /**
     * The factories run first, then the cache and launchers, and all before onCreateView and
     * onViewCreated read these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        stateViewAdapter = createStateViewAdapter()
        webClient = createWebClient()
        webChromeClientListener = createWebChromeListener()
        initWebCache()
        registerLaunchers()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Identity check: if the new tree holds a different WebView than the stored one, the old
        // one is destroyed first; when none is stored, destroyWebView does nothing.
        val viewState = onCreateContentView(inflater, container, savedInstanceState)
        if (viewState.webView !== webView) destroyWebView()
        webView = viewState.webView
        // The adapter gets the status layer and any saved state to build its own views.
        stateViewAdapter.attachView(viewState.statusLayout, savedInstanceState)
        return viewState.rootView
    }

    /**
     * The WebView is destroyed here rather than in onDestroyView, so it outlives a view recreation
     * until onCreateView swaps it.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger3.d(TAG, "onDestroy")
        destroyWebView()
        stateViewAdapter.onDestroy()
        // Clients are dropped after teardown; onViewCreated creates new ones.
        webViewClient = null
        webChromeClient = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger3.d(TAG, "onDestroyView")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        stateViewAdapter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateViewAdapter.onSaveInstanceState(outState)
    }

    /**
     * The adapter's onPause is driven by fragment stop, and its onStart is not called from this
     * class.
     */
    override fun onStop() {
        super.onStop()
        stateViewAdapter.onPause()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clients are made after the view exists and attached only when onCreateView produced a
        // WebView.
        webViewClient = createWebViewClient()
        webChromeClient = createWebChromeClient()

        webView?.let {
            // The !! holds because createWebViewClient returned a non-null value just above.
            it.webViewClient = webViewClient!!
            it.webChromeClient = webChromeClient
            configureWebView(it)
        }
    }

    /**
     * Overrides that skip super also skip the user agent step at the end, including getUaExtras.
     */
    @SuppressLint("SetJavaScriptEnabled")
    open fun configureWebView(webView: WebView) {
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.apply {
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            useWideViewPort = true
            saveFormData = true
            setSupportMultipleWindows(true)
            loadWithOverviewMode = true
            defaultZoom = WebSettings.ZoomDensity.MEDIUM
            setSupportZoom(false)
            builtInZoomControls = true

            // File and content URL access are off while DOM storage and databases stay on for page
            // scripts.
            allowFileAccess = false
            allowContentAccess = false
            domStorageEnabled = true
            databaseEnabled = true
            blockNetworkLoads = false

            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            mixedContentMode = 2
            mediaPlaybackRequiresUserGesture = false
        }

        // isForceDarkAllowed exists from API 29 (Q); turning it off stops the system from
        // darkening the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.isForceDarkAllowed = false
        }

        webView.let {
            it.isLongClickable = true
            it.isScrollbarFadingEnabled = true
            it.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            it.isHorizontalScrollBarEnabled = false
            it.isVerticalScrollBarEnabled = false
        }

        // Built last from the settings' user agent after the other settings are applied, then
        // logged at info level.
        val ua = buildUserAgent(webView.settings)
        Logger3.i(TAG, ua)
        webView.settings.userAgentString = ua
    }

    open fun createWebChromeListener(): WebViewActions {
        return EmptyWebChromeListener()
    }

    /**
     * Detaches the WebView from its parent, clears the chrome client, stops loading, turns off
     * script and file access, clears history and child views, then destroys it; the field is
     * nulled even if it was already null, so a second call does nothing.
     */
    protected open fun destroyWebView() {
        webView?.run {
            // The cast requires the parent to be a ViewGroup.
            val parent = parent
            if (parent != null) {
                (parent as ViewGroup).removeView(this@run)
            }
            setWebChromeClient(null)
            stopLoading()
            settings.javaScriptEnabled = false
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            clearHistory()
            removeAllViews()
            destroy()
        }
        webView = null
    }

    open fun createStateViewAdapter(): WebPageListener {
        return EmptyStateViewAdapter()
    }


    /**
     * Launches the single-permission request and returns the shared LiveData that
     * handlePermissionResult fills.
     */
    override fun requestPermission(permission: String): LiveData<Boolean> {
        permissionLauncher.launch(permission)
        return permissionSingleLiveData
    }

    /**
     * Marks the host through setPausedBySelfStartOtherActivity before launching; the cast requires
     * the host to be a NewBathMosActivity and otherwise throws ClassCastException.
     */
    override fun launchActivity(requestIntent: Intent): LiveData<ActivityResult> {
        Logger3.d(TAG, "startActivityForResult: pausedBySelfStartOtherActivity $requestIntent")
        (activity as NewBathMosActivity).setPausedBySelfStartOtherActivity(true)
        launcherActivityForResult.launch(requestIntent)
        return launcherActivityLiveData
    }

    /**
     * A null WebView finishes the host activity but null is still returned, so callers must handle
     * it.
     */
    override fun getWebView(): WebView? {
        if (webView == null) {
            Logger3.e(TAG, "getWebView is null, finish current")
            activity?.finish()
        }
        return webView
    }

    override fun getHostActivity(): FragmentActivity? {
        return activity
    }

    override fun getFragment(): Fragment {
        return this
    }

    companion object {
        private const val TAG = "WebPlusFragment"
    }
}

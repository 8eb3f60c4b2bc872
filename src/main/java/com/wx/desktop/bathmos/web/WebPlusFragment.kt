/*
 * Hosts a WebView inside a Fragment and ties the WebView's lifetime to the fragment's. onCreate
 * builds the listeners, the state adapter and the cache setup, and registers the activity-result
 * launchers. onCreateView builds the layout, onViewCreated attaches the clients and settings, and
 * onDestroyView tears the WebView down. Page-facing methods start a launcher and return a shared
 * LiveData that the launcher callback fills later. On Android 10 and above, a nested watchdog
 * schedules a kill of the app process when the renderer stops responding.
 */
package com.wx.desktop.bathmos.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewRenderProcess
import android.webkit.WebViewRenderProcessClient
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.wx.desktop.bathmos.cache.BathCacheManager
import com.wx.desktop.bathmos.cache.CacheConfig
import com.wx.desktop.bathmos.cache.CacheExtensionConfig
import com.wx.desktop.bathmos.web.ua.UaCommonBuilder
import com.wx.desktop.core.util.ContextUtil
import h4.JsResult
import io.reactivex.disposables.Disposable
import r4.SingleLiveEvent
import logging.Logger3
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Base fragment that hosts a WebView with a basic configuration.
 * Subclasses may override the create* factory methods, [onConfigWebView]
 * and [getExtraUaParams] to customize it.
 */
open class WebPlusFragment @JvmOverloads constructor():Fragment(), BathWebFragment
{

  companion object {
    private const val TAG = "WebPlusFragment"
  }

  // 初始化缓存配置
  private fun configureCache() {
    // Caps the web cache at 512 * 1024 * 1024 = 536,870,912 bytes in a "web" directory. The
    // per-config list adds script, audio and asset extensions and removes html, while html and js
    // are registered through the global extension call. Because this runs from onCreate, the
    // shared manager is re-initialised each time a fragment instance is created.
    val cacheConfig = CacheConfig.CacheConfigBuilder(ContextUtil.getContext()).apply {
      setMaxSize(512 * 1024 * 1024L)
      setAllowHit(true)
      setDirName("web")
      setExtensionConfig(CacheExtensionConfig().apply {
        addExtension("mp3").addExtension("wav").addExtension("json").addExtension("lua")
        addExtension("atlas").addExtension("lh").addExtension("lm").addExtension("lmat")
        addExtension("sk").addExtension("atlas").addExtension("zip")
        removeExtension("html")
        CacheExtensionConfig.addGlobalExtension("html")
        CacheExtensionConfig.addGlobalExtension("js")
      })
    }
    // The config must be passed to init before caching is switched on.
    BathCacheManager.getInstance().init(cacheConfig)
    BathCacheManager.getInstance().enableCache(true)
  }

  // 缓存配置结束

  private lateinit var webClient: WebClientListener
  // Set in onCreate, before createWebChromeClient reads it in onViewCreated.
  private lateinit var webChromeClientListener: BathWebChromeClient

  // The three client fields live only while a view exists: they are built in onViewCreated and
  // cleared in onDestroyView.
  private var webViewClient: WebViewClient? =  null
  private var webChromeClient: WebChromeClient? =  null
  private var renderProcessClient: WebViewRenderProcessClient? = null
  // Factory hooks run from onCreate, so an override cannot depend on the view or on arguments set
  // later.
  open fun createWebChromeClientListener(): BathWebChromeClient
  {
    return BathWebChromeClientImpl()
  }

  open fun createWebClientListener(): WebClientListener
  {
    return DefaultWebClient()
  }

  // Returning null from an override still reaches the non-null assertion in onViewCreated on
  // Android 10 and above.
  protected open fun createWebChromeClient(): WebChromeClient?
  {
     return WebChromeClientImpl(webChromeClientListener)
  }

  // Returns null below Android 10, where WebViewRenderProcessClient does not exist.
  protected open  fun createRenderProcessClient(webChromeClient: WebChromeClient): WebViewRenderProcessClient?
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
    {
       return null
    }
    else
    {
       return WebPlusFragment.RenderProcessWatchdog(webChromeClient)
    }
  }

  protected open fun createWebViewClient(): WebViewClient?
  {
     // Depends on stateViewAdapter and webClient, which onCreate assigns before any view is
     // created.
     return WebViewClientImpl(stateViewAdapter,webClient)
  }

  // Held only between onCreateView and releaseWebView; null outside that window.
  private var webView: WebView? = null

  // All three launchers must be registered in onCreate, because AndroidX rejects registration once
  // the fragment is past its created state.
  private lateinit var permissionArrayLauncher: ActivityResultLauncher<Array<String>>
  private lateinit var permissionLauncher: ActivityResultLauncher<String>
  private lateinit var launcherActivityForResult: ActivityResultLauncher<Intent>
  // The same event objects are returned on every request, so one observer sees the results of all
  // requests made through that launcher.
  private val permissionArrayLiveData by lazy { SingleLiveEvent<JsResult<JSONObject>>() }
  private val permissionSingleLiveData by lazy { SingleLiveEvent<Boolean>() }
  private  val launcherActivityLiveData by lazy { SingleLiveEvent<ActivityResult>() }
 private lateinit var stateViewAdapter: BathStateViewAdapter



  private fun registerPermissionLaunchers() {
    permissionArrayLauncher = registerForActivityResult(
      ActivityResultContracts.RequestMultiplePermissions()
    ) { handlePermissionsResult(it) }

    permissionLauncher = registerForActivityResult(
      ActivityResultContracts.RequestPermission()
    ) { handleSinglePermissionResult(it) }

    launcherActivityForResult = registerForActivityResult(
      ActivityResultContracts.StartActivityForResult()
    ) { handleActivityResult(it) }
  }
  // 权限处理结束

  // 生命周期管理
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
     // Order matters here: the adapter and the web client listener must both exist before
     // onViewCreated calls createWebViewClient.
     stateViewAdapter = createStateViewAdapter()
     webClient = createWebClientListener()
     webChromeClientListener =  createWebChromeClientListener()
    configureCache()

    registerPermissionLaunchers()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
     // The layout's container, not the root, is handed to the state adapter, so adapter views sit
     // above the WebView.
     val layout = createWebViewLayout(inflater,container,savedInstanceState)
     webView = layout.webView
     stateViewAdapter.d(layout.container, savedInstanceState)
     return layout.root
  }


  override fun onDestroy() {
    super.onDestroy()

  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Releases the WebView first, then lets the adapter clean up, then drops the clients so a
    // recreated view gets fresh ones.
    releaseWebView()
    stateViewAdapter.onDestroy()

    webViewClient = null
    renderProcessClient = null
    webChromeClient = null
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
    stateViewAdapter.f(outState)

  }

  override fun onStop() {
    super.onStop()
    stateViewAdapter.onPause()

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)


    // 创建并设置 WebViewClient 和 WebChromeClient
    webViewClient = createWebViewClient()
    // Built per view rather than in onCreate, because the old clients are discarded in
    // onDestroyView.
    webChromeClient = createWebChromeClient()

    // 设置 RenderProcessClient（根据 SDK 版本）
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      renderProcessClient = createRenderProcessClient(webChromeClient!!)
    }
    // Clients are attached before onConfigWebView so that settings and the user agent apply to a
    // fully wired WebView.
    webView?.let { wv ->
      wv.webViewClient = webViewClient!!
      wv.webChromeClient = webChromeClient

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        wv.webViewRenderProcessClient = renderProcessClient
      }
      onConfigWebView(wv)
    }
  }



  // Detaches the view from its parent before destroy and disables script and file access, so a
  // half-destroyed view cannot keep running page code.
  protected open fun releaseWebView() {
    webView?.let { wv ->
      wv.parent?.let { (it as ViewGroup).removeView(wv) }
      // Dropping the chrome client first stops further page callbacks while teardown runs.
      wv.webChromeClient = null
      wv.stopLoading()
      wv.settings.javaScriptEnabled = false
      wv.settings.allowFileAccess = false
      wv.settings.allowContentAccess = false
      wv.clearHistory()
      wv.removeAllViews()
      wv.destroy()
    }
    webView = null
  }

  /**
   * Extra ua params
   */
  open fun getExtraUaParams(): List<Pair<String, String>> {
    return emptyList()
  }

  // A denied permission still counts toward success: any non-empty map yields success, with each
  // permission mapped to its granted flag. For example, {CAMERA=false} gives
  // success({"CAMERA":false}), while a null or empty map gives JsResult(false, null, "fail").
  private fun handlePermissionsResult(result: Map<String, Boolean>?) {
    val gResult = JSONObject().apply {
      result?.forEach { (permission, isGranted) ->
        put(permission, isGranted)
      }
    }
    val isAllAuthorized = (gResult.names()?.length() ?: 0) > 0
    permissionArrayLiveData.value = if (isAllAuthorized)  {
      JsResult.success(gResult)
    } else {
      JsResult(false, null, "fail")
    }
  }

  private fun handleSinglePermissionResult(isGranted: Boolean) {
    permissionSingleLiveData.value = isGranted
  }

  private fun handleActivityResult(result: ActivityResult) {
    launcherActivityLiveData.value = result
  }

  // Cached per fragment instance, so the device default agent is read only on the first call.
  private var uaBuilder: UaCommonBuilder? = null

  private fun buildUserAgent(settings: WebSettings): String {
    if (uaBuilder == null) {
      // Seeded with the WebView's current agent string, or "" when none is reported, and the
      // common parameters are appended once.
      uaBuilder = UaCommonBuilder(requireContext(), settings.userAgentString ?: "").apply {
        appendCommonParams()
      }
    }

    // Extra parameters are added to the reused builder on every call, including when a new view is
    // configured.
    getExtraUaParams().forEach { (key, value) ->
      uaBuilder!!.addParam(key, value)
    }

    return uaBuilder!!.build()
  }


  // The result arrives asynchronously through handleActivityResult; callers observe the returned
  // LiveData rather than a return value.
  override fun launchActivityForResult(requestIntent: Intent): LiveData<ActivityResult> {
    launcherActivityForResult.launch(requestIntent)
    return launcherActivityLiveData
  }

  override fun activity(): FragmentActivity? {
    return activity
  }

  override fun requestPermission(permission: String): LiveData<Boolean> {
    permissionLauncher.launch(permission)
    return permissionSingleLiveData
  }

  override fun fragment(): Fragment {
    return this
  }

  open fun createStateViewAdapter(): BathStateViewAdapter
  {
    //Default Adapter
    return StateViewAdapter()
  }

  // When the WebView is missing, logs the event and finishes the host activity if still attached,
  // but still returns null to the caller.
  override fun getWebView(): WebView? {
    if (webView == null) {
      Logger3.logger.e(TAG, "getWebView is null, finish current")
      if (activity != null) {
        requireActivity().finish()
      }
    }
    return  webView
  }

  open fun createWebViewLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): WebViewLayout
  {
    val webView = WebView(requireContext())
    val uiContainer = FrameLayout(requireContext())
    val wrapper = FrameLayout(requireContext())
    // The WebView is added first and the UI container second, so the container draws on top; both
    // fill the wrapper.
    wrapper.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    wrapper.addView(uiContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    return WebViewLayout(wrapper, uiContainer, webView)

  }

  // Runs once per view from onViewCreated; overrides should call super to keep the user agent and
  // base settings.
  @SuppressLint("SetJavaScriptEnabled")
  open fun onConfigWebView(webView: WebView)
  {
    webView.setBackgroundColor(Color.TRANSPARENT)
    val settings = webView.settings
    settings.javaScriptEnabled = true
    settings.loadsImagesAutomatically = true
    settings.useWideViewPort = true
    settings.saveFormData = true
    settings.setSupportMultipleWindows(true)
    settings.loadWithOverviewMode = true
    settings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
    settings.setSupportZoom(false)
    settings.builtInZoomControls = true
    // Local file and content URLs stay blocked even though JavaScript, DOM storage and databases
    // are enabled.
    settings.allowFileAccess = false
    settings.allowContentAccess = false
    settings.domStorageEnabled = true
    settings.databaseEnabled = true
    settings.blockNetworkLoads = false
    settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    // Lets pages start audio or video without a tap.
    settings.mediaPlaybackRequiresUserGesture = false
    // Android 10
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Keeps the page's own colours instead of letting the system darken them.
      webView.isForceDarkAllowed = false
    }
    webView.isLongClickable = true
    webView.isScrollbarFadingEnabled = true
    webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    webView.isHorizontalScrollBarEnabled = false
    webView.isVerticalScrollBarEnabled = false
    // The agent is built last, from the same settings object, so it starts from the WebView's
    // default agent string.
    val webSetting = webView.settings
    val ua = buildUserAgent(webSetting)
    Logger3.logger.i(TAG, ua)
    settings.userAgentString = ua
  }
  // Turns a renderer hang into an app restart. A kill is scheduled 100 ms after each unresponsive
  // signal, and a responsive signal in that window cancels it.
  class RenderProcessWatchdog internal constructor(private val webChromeClient: WebChromeClient) : WebViewRenderProcessClient() {
    /**
     * Despite its name, this holds the time of the last rate-limited report, and 0 means there has
     * been no report since the last responsive signal.
     */
    private var lastResponsiveTime: Long = 0

    private var killTask: Disposable? = null

    private fun killProcess() {
      // Kills the whole app process, not only the renderer.
      Process.killProcess(Process.myPid())
    }

    override fun onRenderProcessResponsive(view: WebView, renderer: WebViewRenderProcess?) {
      // Resetting to 0 makes the next unresponsive event always send the rate-limited report.
      lastResponsiveTime = 0L
      killTask?.dispose()
      killTask = null
    }

    override fun onRenderProcessUnresponsive(view: WebView, renderer: WebViewRenderProcess?) {
      var msg = "onRenderProcessUnresponsive "
      if (webChromeClient is WebChromeClientImpl) {
        msg = "onRenderProcessUnresponsive " + webChromeClient.getDebugInfo()
      }
      Logger3.issueReporter.report("H5WebView无响应: $msg")

      val curTime = System.currentTimeMillis()
      // Limits the second report to one per 5000 ms. For example, with a report at t=100000 and
      // the next event at t=102000, the difference is 2000, so only the first report is sent.
      if (curTime - lastResponsiveTime > 5000) {
        Logger3.issueReporter.report(msg)
        lastResponsiveTime = curTime
      }
      Logger3.logger.e(TAG, "onRenderProcessUnresponsive: webview no response, self kill in 100ms")
      // Flushed before the kill so the log line is not lost with the process.
      Logger3.logger.flush()

      // 延迟 100ms 执行
      killTask = AndroidSchedulers.mainThread().scheduleDirect(
        {
          killProcess()
        },
        100,
        TimeUnit.MILLISECONDS
      )
    }
  }

}

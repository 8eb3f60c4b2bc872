/*
 * Hosts the main web page in a WebView that is kept across view recreation, and reacts to that
 * page's loading lifecycle. onCreate builds the page URL from the session referer or the
 * configured web URL, then creates the timeout, tracking and JS observers and registers them on
 * the lifecycle. onCreateContentView reuses or creates the WebView, and onViewCreated wires
 * LiveData and fragment-result listeners before the first load. Those listeners update the loading
 * tip in SessionViewModel, stop the timeout timer, report results through the tracking observer
 * and offer a retry dialog. Every load started here goes through loadUrl, which may rewrite the
 * referer in the user agent before handing the URL to the state observer.
 */
package com.wx.desktop.bathmos.ui.fragment

import org.greenrobot.eventbus.EventBus

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import app.ui.dialog.CommonDialog
import app.util.DataUtil
import app.util.ToastUtil
import com.tencent.smtt.sdk.WebView
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.data.cache.AssetsLoader
import com.wx.desktop.bathmos.logic.LiveBgManager
import com.wx.desktop.bathmos.logic.observer.BathMosEventObserver
import com.wx.desktop.bathmos.logic.observer.BathMosJsObserver
import com.wx.desktop.bathmos.logic.observer.BathStateObserver
import com.wx.desktop.bathmos.logic.observer.BathTrackObserver
import com.wx.desktop.bathmos.logic.observer.TimeoutObserver
import com.wx.desktop.bathmos.logic.observer.WebClientObserver
import com.wx.desktop.bathmos.logic.observer.WebCodeError
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.logic.vm.TipInfo
import com.wx.desktop.common.presenter.UserConfigManager
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.core.httpapi.model.config.RespConfig
import com.wx.desktop.core.util.ContextUtil
import ad.load.VideoAdService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger3
import webview.ViewReceiver
import app.AppContext

/**
 * BathMosMainFragment
 *
 * @Description :  入口Fragment, 添加一些个性化处理逻辑 :
 *
 *  1.信息流广告处理 2.JS交互 3.H5加载失败处理.
 *
 */
class BathMosMainFragment : WebPlusFragment() {
	/**
	 * Fetched lazily on first use and passed to the tracking and state observers.
	 */
	private val app: AppContext by lazy { ContextUtil.getInitializer() }
	private val sessionViewModel by activityViewModels<SessionViewModel>()
	/**
	 * Null until the first onCreateContentView; afterwards the same instance is detached from its
	 * old parent and re-added on each view recreation.
	 */
	private var retainedWebView: WebView? = null

	private lateinit var bathMosJsObserver: BathMosJsObserver

	/**
	 * Reassigned on every buildLoadUrl call, not only in onCreate.
	 */
	private lateinit var webConfig: RespConfig.WebLoadConfig

	/**
	 * Set in onCreateContentView and dereferenced with !! by updateStreamAdPosition and
	 * hideStreamAd, so those calls need the view to exist.
	 */
	private var streamAdView1: FrameLayout? = null
	private var streamAdView2: FrameLayout? = null

	/**
	 * Assigned in createStateViewAdapter; onCreateContentView and loadUrl read it, so that method
	 * must have run before them.
	 */
	private lateinit var stateView: BathStateObserver

	private lateinit var timeoutObserver: TimeoutObserver
	private lateinit var bathtrackobserver: BathTrackObserver

	/**
	 * Always a string built by buildLoadUrl; the error listener compares it exactly, and the
	 * reload listener strips its "?bMini&" suffix.
	 */
	private lateinit var realUrl: String
	/**
	 * Stays 0 until onCreate reads the display metrics; updateStreamAdPosition does nothing while
	 * it is 0.
	 */
	private var scaledDensity = 0f

	/**
	 * Set to true only by the "h5_load_finish" listener; it decides whether back press closes the
	 * activity or goes to the page.
	 */
	private var pageLoaded = false

	/**
	 * When returning to this tabFragment by back stack, onViewCreated will be called, should not reload web again.
	 */
	private var needsInitialLoad = true


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// This keeps fields such as retainedWebView, realUrl and needsInitialLoad across activity
		// recreation. Without it the WebView would be rebuilt and the page reloaded.
		retainInstance = true

		val notified = sessionViewModel.referer
		// An empty result means no referer-specific page, so buildLoadUrl falls back to the
		// configured web URL.
		val reloadUrl = IntentDataUtil.getReloadUrl(notified)

		scaledDensity = ContextUtil.getApplication().resources.displayMetrics.scaledDensity
		realUrl = buildLoadUrl(reloadUrl)

		Logger3.local.info(LOG_TAG, "onCreate referer $notified")

		timeoutObserver = TimeoutObserver(this)
		bathtrackobserver = BathTrackObserver(this, app, sessionViewModel)
		// Receives the URL as it is now; later reassignments of realUrl replace the field, not the
		// string this observer was given.
		bathMosJsObserver = BathMosJsObserver(this, sessionViewModel, realUrl)
		lifecycle.addObserver(BathMosEventObserver(this, bathMosJsObserver, sessionViewModel))
		lifecycle.addObserver(timeoutObserver)
		lifecycle.addObserver(bathtrackobserver)
		lifecycle.addObserver(bathMosJsObserver)
		// Every place that reassigns realUrl also resets this root directory, which keeps the
		// asset loader and the page in step.
		AssetsLoader.getInstance().apply {
			setRootDir(realUrl)
		}
	}

	/**
	 * Appends "?bMini&" and the current millis to the chosen base, e.g. base "W" at 123 gives
	 * "W?bMini&123", so each built URL differs even for the same base.
	 */
	private fun buildLoadUrl(reloadUrl: String): String {
		webConfig = UserConfigManager.obtain().getWebConfig()
		return if (TextUtils.isEmpty(reloadUrl)) {
			val webUrl = webConfig.webUrl
			Logger3.local.info(LOG_TAG, "webLoadConfig webUrl : $webUrl")
			"$webUrl?bMini&${System.currentTimeMillis()}"
		} else {
			Logger3.local.info(LOG_TAG, "initUrl webUrl : $reloadUrl")
			"$reloadUrl?bMini&${System.currentTimeMillis()}"
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		Logger3.local.info(LOG_TAG, "onViewCreated")
		registerEventHandlers(view)
		// Runs on every view creation, because the WebView is re-added to a new hierarchy each
		// time.
		bathMosJsObserver.attachJsInterface()

		if (needsInitialLoad) {
			loadInitialPage()
			// Flips to false after the first load; the retained instance keeps it false for later
			// view recreations.
			needsInitialLoad = !needsInitialLoad
		}
	}

	private fun loadInitialPage() {
		Logger3.local.info(LOG_TAG, "loadBathmos: realUrl=$realUrl")
		loadUrl(realUrl, false)
	}

	/**
	 * 显示信息流广告.
	 * @param position 位置标记
	 * @param adContainer 显示此广告的父容器
	 */
	private fun loadStreamAd(position: Int, adContainer: FrameLayout) {
		// Skipped when the fragment is detached; otherwise the feed ad for the position is shown
		// from a coroutine on a new MainScope.
		activity?.let {
			MainScope().launch {
				VideoAdService.INSTANCE.service!!.showFeedAd(position, it, adContainer)
			}
		}
	}

	private fun registerEventHandlers(view: View) {
		// 背景图监听.
		val bgImg = view.findViewById<ImageView>(R.id.web_bg_img)
		// Observed with the view's lifecycle owner, so the observer goes away with the view; each
		// result is applied in a coroutine.
		sessionViewModel.bgImageLiveData.observe(viewLifecycleOwner) { result ->
			Logger3.local.info(LOG_TAG, "registerEventHandlers  LAUNCH_BG setBathMosLiveBg result = $result")
			lifecycleScope.launch {
				LiveBgManager.setBathMosLiveBg(result, bgImg)
			}
		}
		//接收外部
		sessionViewModel.visibilityLiveData.observe(viewLifecycleOwner) {
			// Only a true value acts. An empty reload URL just notifies the page, while a
			// non-empty one rebuilds realUrl and loads it with the user flag, so the referer in
			// the user agent is rewritten.
			if (it) {
				val notified = sessionViewModel.referer
				Logger3.local.info(LOG_TAG, "mViewReloadLiveData referer = $notified")
				val reloadUrl = IntentDataUtil.getReloadUrl(notified)
				Logger3.local.info(LOG_TAG, "mViewReloadLiveData reloadUrl = $reloadUrl")
				// reloadUrl为空时通知H5, 否则重新构造realUrl并加载
				if (TextUtils.isEmpty(reloadUrl)) {
					bathMosJsObserver.notifyExternalMessage()
				} else {
					realUrl = buildLoadUrl(reloadUrl)
					AssetsLoader.getInstance().setRootDir(realUrl)
					loadUrl(realUrl, true)
				}
			}
		}
		setFragmentResultListener("on_page_start") { _, _ ->
			retainedWebView?.visibility = View.VISIBLE
			bathtrackobserver.markStartTime()
			sessionViewModel.stateLiveData.value = TipInfo(getString(R.string.loading), false, true)
			sessionViewModel.splashShown = true
		}
		setFragmentResultListener("on_page_end") { _, _ -> bathtrackobserver.updateSessionDuration() }
		// 主页面 WEB_VIEW_ERROR: 停止计时器并处理错误, 当前页面出错时弹出重试.
		setFragmentResultListener("web_view_error") { _, bundle ->
			val realurl = bundle.getString("url")
			Logger3.local.info(LOG_TAG, "registerEventHandlers on WEB_VIEW_ERROR,url=$realurl")
			timeoutObserver.stopLoadingTimer()
			retainedWebView?.visibility = View.INVISIBLE
			// A missing parcel still hides the WebView and may still show the dialog, falling back
			// to level 10.
			val webCodeError: WebCodeError? = bundle.getParcelable("result")
			if (webCodeError != null) {
				handleWebError(webCodeError)
			} else {
				Logger3.local.error(LOG_TAG, "WEB_VIEW_ERROR bundle has no result data. ")
			}
			// The error bundle's "url" string is compared with the main page URL. The retry
			// dialog appears only when the main page itself failed; other failing URLs only get
			// the toast and report from handleWebError.
			if (realurl == realUrl) {
				Logger3.local.debug(LOG_TAG, "registerEventHandlers: on WEB_VIEW_ERROR, reload when h5 page load failed.")
				showLoadFailDialog(webCodeError?.type ?: 10)
			}
		}
		setFragmentResultListener("reload") { _, bundle ->
			// RELOAD 监听
			val type = bundle.getInt("type", -1)
			val from = bundle.getString("from", "")
			val newLangUrl = bundle.getString("newLangUrl", "")
			Logger3.local.info(LOG_TAG, "registerEventHandlers RELOAD called from=$from, bundle = $bundle")
			val forceRefresh = type != 16
			// For example, "W?bMini&123" becomes "W", which lets it be compared with the bare
			// new-language URL.
			val notifiedUrl: String = realUrl.substringBeforeLast("?bMini&")
			// A locale change to the same base URL returns without reloading. An empty newLangUrl,
			// or any other sender, reloads the current realUrl.
			if (from == Intent.ACTION_LOCALE_CHANGED) {
				if (newLangUrl.isNotEmpty()) {
					if (newLangUrl == notifiedUrl) {
						Logger3.local.warn(LOG_TAG, "RELOAD same url??")
						return@setFragmentResultListener
					}
					realUrl = buildLoadUrl(newLangUrl)
					AssetsLoader.getInstance().setRootDir(realUrl)
					Logger3.local.info(LOG_TAG, "LOCALE_CHANGED update newLangUrl=$newLangUrl")
				}
			}
			loadUrl(realUrl, forceRefresh)
		}
		setFragmentResultListener("H5_LOAD_TIMEOUT") { _, bundle ->
			Logger3.local.info(LOG_TAG, "registerEventHandlers on H5_LOAD_TIMEOUT")
			// Stops the load that timed out before the error is shown and reported.
			webView?.stopLoading()
			val webCodeError: WebCodeError? = bundle.getParcelable("result")
			if (webCodeError != null) {
				handleWebError(webCodeError)
			} else {
				Logger3.local.error(LOG_TAG, "WEB_VIEW_LOADING_OUT called  bundle no result data")
			}
			sessionViewModel.stateLiveData.value = TipInfo(getString(R.string.loading), false, false)
			sessionViewModel.splashShown = false
			// After a timeout the dialog always appears, whichever URL was loading.
			showLoadFailDialog(10)
		}
		setFragmentResultListener("h5_load_finish") { _, _ ->
			Logger3.local.info(LOG_TAG, "registerEventHandlers() called with: H5_LOAD_FINISH")
			sessionViewModel.stateLiveData.value = TipInfo(getString(R.string.loading), false, false)
			sessionViewModel.splashShown = false
			// From now on, back presses are forwarded to the page instead of closing the activity.
			pageLoaded = true

			timeoutObserver.stopLoadingTimer()
			stateView.onH5LoadFinished()
			// Success is reported with the referer passed in the errorMsg slot.
			bathtrackobserver.reportAppOnResult(true, errorMsg = sessionViewModel.referer)
		}
		setFragmentResultListener("h5_fail") { _, bundle ->
			Logger3.local.info(LOG_TAG, "registerEventHandlers() called with: H5_FAIL")
			sessionViewModel.stateLiveData.value = TipInfo(getString(R.string.loading), false, false)
			sessionViewModel.splashShown = false
			val webCodeError: WebCodeError? = bundle.getParcelable("result")
			if (webCodeError != null) {
				handleWebError(webCodeError)
			} else {
				Logger3.local.error(LOG_TAG, "onViewCreated:  H5_FAIL bundle without result data.")
			}
			// Unlike "web_view_error", this failure always offers a retry, at level 15.
			showLoadFailDialog(15)
		}
		// H5 关闭时结束页面.
		setFragmentResultListener("h5_back_finish") { _, _ ->
			Logger3.local.info(LOG_TAG, "registerEventHandlers: call H5_BACK_FINISH")
			requireActivity().finish()
		}
	}


	//**************  Main Load Logic ****************

	/**
	 * @param user    标记是Tab切换, 需要改referer.
	 */
	private fun loadUrl(url: String, user: Boolean) {
		// The user-agent rewrite comes first, so the new referer is already in place when the
		// state observer starts loading the URL.
		setRefererUserAgent(user)
		bathtrackobserver.setSwitchFlag(user)
		stateView.loadUrl(url)
	}

	/**
	 * 统一加载失败弹窗
	 * @param errorLevel
	 */
	private fun showLoadFailDialog(errorLevel: Int) {
		// No dialog is shown while detached. The cancel button finishes the activity captured
		// here.
		val activity: FragmentActivity = activity ?: return
		CommonDialog.Builder(activity)
				.setTitle(R.string.hint)
				.setMessage("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
				.setPositiveButton("\u91cd\u8bd5") { dialogInterface: DialogInterface, _: Int ->
					dialogInterface.dismiss()
					// A retry reloads the current realUrl without the user flag, so the user agent
					// is left unchanged.
					loadUrl(realUrl, false)
				}.setNegativeButton(R.string.cancle) { dialogInterface: DialogInterface, _: Int ->
					dialogInterface.dismiss()
					activity.finish()
				}
				.create()
				.show()
	}

	/**
	 * 更改user-agent里的referer，必须在UA加载之前执行setUserAgentString
	 * @param mViewReloadLiveData 为false时不做修改.
	 */
	private fun setRefererUserAgent(mViewReloadLiveData: Boolean) {
		if (!mViewReloadLiveData) return
		// Captures the run of word characters, backslashes and '=' after "referer/". For example,
		// "x referer/abc= y" yields "abc=", and the replacement keeps the "referer/" prefix.
		val refererRegex = Regex("referer/([\\w\\\\=]+)")
		val orginUserAgent = webView?.settings?.userAgentString
		if (orginUserAgent != null) {
			// With no user agent or no match, the user agent stays unchanged; replace rewrites
			// every match with the same cleared value.
			refererRegex.find(orginUserAgent)?.groupValues?.getOrNull(1)?.let { base64EncodedRefererString ->
				val mosJumpClear: String = IntentDataUtil.clearEncodedJumpType(base64EncodedRefererString)
				webView?.settings?.userAgentString = refererRegex.replace(orginUserAgent, "referer/$mosJumpClear")
				Logger3.local.debug(LOG_TAG, "loadUrl: replaced UserAgent = " + webView?.settings?.userAgentString)
			}
		}
	}


	//***************** H5 load Error report ********************
	/**
	 * 根据错误类型提示并上报H5加载错误.
	 * @param webError
	 */
	private fun handleWebError(webError: WebCodeError) {
		var isCustomMessage = false
		// Picks a localized message per type. Type 14 whose message mentions ERR_NAME_NOT_RESOLVED
		// reports "DNS" instead of the code; for other types a non-empty message is used as is and
		// marks the text as custom.
		val errorText: String = when (webError.type) {
			10 -> getString(R.string.load_fail, webError.code)
			12 -> getString(R.string.time_out_fail, webError.code)
			13 -> getString(R.string.msp_load_fail, webError.code)
			14 -> if (webError.message.contains("ERR_NAME_NOT_RESOLVED")) getString(R.string.load_fail, "DNS") else getString(R.string.html_load_fail, webError.code)
			else -> if (!TextUtils.isEmpty(webError.message)) {
				isCustomMessage = true
				webError.message
			} else {
				getString(R.string.load_fail_msg, webError.code)
			}
		}
		// 自定义错误信息不弹提示
		if (!isCustomMessage) {
			ToastUtil.show(context, errorText, 2)
		}
		// Type 12 is only logged locally and every other type is reported remotely; both paths
		// then record a failed result with the tracker.
		if (webError.type != 12) {
			Logger3.remote.report("$LOG_TAG 进入小窗失败：$errorText, ${webError.message}", null, "H5")
		} else {
			Logger3.local.error(LOG_TAG, "$LOG_TAG 进入小窗失败：$errorText, ${webError.message}")
		}
		bathtrackobserver.reportAppOnResult(false, "$errorText, ${webError.message}")
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Bound to this fragment as lifecycle owner, so the dispatcher drops the callback when the
		// fragment is destroyed.
		requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				// 页面未加载完成时直接关闭, 否则交给H5处理返回.
				if (!pageLoaded) {
					requireActivity().finish()
				} else {
					bathMosJsObserver.callJS("backPressed")
				}
			}
		})

	}

	//********************** Ad Logic ********************
	/**
	 * 更新信息流广告的位置, 未显示时加载广告.
	 * @param viewTop 广告开始显示的y坐标
	 */
	fun updateStreamAdPosition(position: Int, viewTop: Int) {
		if (scaledDensity == 0f) {
			return
		}
		val adContainer: FrameLayout
		// Only positions 0 and 1 map to containers; any other position is logged and ignored.
		adContainer = when (position) {
			0 -> streamAdView1!!
			1 -> streamAdView2!!
			else -> {
				Logger3.local.warn(LOG_TAG, "updateOrShowStreamAdAtPosition: illegal argument position=$position")
				return
			}
		}
		val lp = adContainer.layoutParams as RelativeLayout.LayoutParams
		// The margin is viewTop divided by the density, e.g. 300 at density 3 gives 100.
		lp.topMargin = (viewTop / scaledDensity).toInt()
		adContainer.requestLayout()
		// The ad is loaded only when the container turns visible, so repeated updates of a shown
		// ad only move it.
		if (adContainer.visibility != View.VISIBLE) {
			loadStreamAd(position, adContainer)
		}
		adContainer.visibility = View.VISIBLE
	}

	fun hideStreamAd(position: Int) {
		val adContainer: FrameLayout
		adContainer = when (position) {
			0 -> streamAdView1!!
			1 -> streamAdView2!!
			else -> {
				Logger3.local.warn(LOG_TAG, "updateOrShowStreamAdAtPosition: illegal argument position=$position")
				return
			}
		}
		// Hidden with GONE, so the next updateStreamAdPosition for this position loads a fresh ad.
		adContainer.visibility = View.GONE
	}

	override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewReceiver {
		//加载布局
		val rootView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_desk_webview, null)
		streamAdView1 = rootView.findViewById(R.id.steamAdView1)
		streamAdView2 = rootView.findViewById(R.id.steamAdView2)
		val rl = rootView.findViewById<ViewGroup>(R.id.web_container)!!

		val loadingView = stateView.createStateView()

		val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

		// 添加webview
		try {
			// A view can have only one parent, so a reused WebView is removed from its previous
			// container. A new one is built on the application context, which lets it outlive an
			// activity.
			var webView = retainedWebView
			if (webView != null) {
				// 如果不为空，需要先移除
				val parent = webView.parent
				if (parent is ViewGroup) {
					parent.removeView(webView)
				}
			} else {
				//否则新建webview
				webView = WebView(requireContext().applicationContext)
			}
			retainedWebView = webView
			webView!!.setBackgroundColor(requireContext().getColor(R.color.transparent))
			// Inserted at index 1, and the loading view is added afterwards, so the loading view
			// draws above the WebView.
			rl.addView(retainedWebView, 1, lp)
		} catch (e: Exception) {
			// If adding the WebView fails, the error is logged and the layout is still returned,
			// possibly with a null WebView.
			Logger3.local.error(LOG_TAG, "rootView", e)
		}
		rl.addView(loadingView, lp)
		return ViewReceiver(rootView as ViewGroup, loadingView, retainedWebView)
	}

	/**
	 * 获取桌宠进入H5时的referer,
	 * @return base64 encoded
	 */
	override fun getUaExtras(): List<Pair<String, String>> {
		// Sent under the key "referer", which matches the "referer/" prefix that
		// setRefererUserAgent searches for when it rewrites the value.
		val base64 = DataUtil.encodeBase64Safe(sessionViewModel.referer)
		val list = ArrayList<Pair<String, String>>()
		list.add("referer" to base64)
		return list
	}

	override fun createStateViewAdapter(): WebPageListener {
		// The same instance is stored for onCreateContentView, onH5LoadFinished and loadUrl, and
		// returned as the page listener.
		stateView = BathStateObserver(app, this, sessionViewModel)
		return stateView
	}

	override fun createWebChromeListener(): WebViewActions {
		return MainFragmentViewAdapter(this)
	}

	override fun createWebClient(): WebClientCallbacks {
		return WebClientObserver(this)
	}

	override fun onDestroy() {
		// Unregisters from the default EventBus before the base class is destroyed.
		EventBus.getDefault().unregister(this)
		super.onDestroy()
	}

	companion object {
		private const val LOG_TAG = "MainFrag"
	}
}

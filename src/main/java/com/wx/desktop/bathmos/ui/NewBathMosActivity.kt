/*
 * Hosts a screen that picks a consent layout or a main layout and then stacks fragments (launch
 * video, phone auth, role selection, a progress dialog) into one container as SessionViewModel
 * LiveData changes. onCreate registers the observers first, so the true value that init writes to
 * networkLiveData on the main layout leads to loadData, which runs config and source setup on a
 * background coroutine. Each resume, once the policy is accepted, showAdIfAllowed either reveals
 * the main container at once or loads a feed ad into adContainer and waits on its state flow
 * before revealing it and any pending role-change dialog. Fragment tags are the shared state:
 * helpers look them up before adding, and observers remove fragments by tag. Jobs, the coroutine
 * scope and the ViewModel requests are cancelled in onDestroy.
 */
package com.wx.desktop.bathmos.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.misadex.ipspace.ad.mengbao.model.SplashAdManager
import com.misadex.ipspace.bathmos.rn_native.ui.RoleSelectionFragment
import com.misadex.ipspace.login.ui.LaunchVideoFragment
import com.misadex.ipspace.login.ui.PhoneAuthFragment
import com.tencent.smtt.sdk.WebView
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.data.cache.AssetsLoader
import com.wx.desktop.bathmos.logic.observer.BathMosIpcObserver
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.logic.vm.TipInfo
import com.wx.desktop.bathmos.ui.dialog.BathDialogFragment
import com.wx.desktop.common.util.CommonParam
import com.wx.desktop.common.util.GuideUtil
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.common.util.PushDataUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.base.view.AbstractActivity
import com.wx.desktop.core.threadPool.BackgroundExecutor
import com.wx.desktop.core.util.ContextUtil
import ad.load.AdLoadState
import ad.load.VideoAdService
import app.datastore.PreferenceUtil
import app.ui.dialog.CommonDialog
import app.util.NetworkUtil
import app.util.isNotNullOrBlank
import app.util2.StayTimeTracker
import logging.Logger3
import runtime.AppRuntime
import container.AppContainer
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 桌面娘的Activity
 * 当前关联的实现：
 * [PhoneAuthFragment]
 * [RoleSelectionFragment]
 * [BathDialogFragment]
 */
class NewBathMosActivity : AbstractActivity() {

    companion object {
        private const val TAG = "BathmosActivity"

        private const val TAG_LAUNCH_VIDEO_FRAGMENT = "LaunchVideoFragment"
        private const val TAG_PHONE_AUTH_FRAGMENT = "PhoneAuthFragment"
        private const val TAG_ROLE_SELECTION_FRAGMENT = "RoleSelectionFragment"
        private const val TAG_DIALOG = "BathDialogFragment"

        /**
         * Delay before the progress dialog is shown again in showProgressDialog; the role-change
         * dialog does not use it.
         */
        private const val ROLE_CHANGE_TIPS_DELAY_TIME: Long = 1500L
        private const val KEY_PAUSE_SELF_START_ACTIVITY = "pause_self_start_activity"
        private const val KEY_IS_LAUNCH_BY_OTHER_APP = "isLaunchByOtherApp"
        private const val PERMISSION_READ_PHONE_STATE_TS = "Permission_READ_PHONE_STATE_ts"

        /**
         * 12 * 60 * 60 * 1000 = 43,200,000 ms, so the phone-state rationale dialog appears at most
         * once every 12 hours.
         */
        private const val WALLPAPER_PERMISSION_TIME_SPLIT = 12 * 60 * 60 * 1000L
        const val KEY_REFERER = "referer"

        /**
         * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity;
         * flag 0 means no extra flags, so start(app, "push", true, 0) adds only NEW_TASK.
         */
        fun start(context: Context, refer: String, isLaunchByOtherApp: Boolean, flag: Int) {
            val intent = Intent(context, NewBathMosActivity::class.java)
            intent.putExtra(KEY_REFERER, refer)
            intent.putExtra(KEY_IS_LAUNCH_BY_OTHER_APP, isLaunchByOtherApp)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (flag != 0) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Passed to SplashAdManager.adsCanNowBeDisplayed, saved across recreation and cleared at the
     * end of every onResume, so it only affects the ad decision for the resume right after it is
     * set.
     */
    private var pausedBySelfStartOtherActivity: Boolean = false

    // 小窝已显示，设置角色切换对话框时可直接弹出
    private var bathmosContentPending = false

    /**
     * Replaced through setRoleChangeTipsDialog; shown after an ad ends or when no ad is shown, and
     * dismissed before a new ad starts.
     */
    private var roleChangeTipsDialog: Dialog? = null
    private lateinit var requestSinglePermissionLauncher: ActivityResultLauncher<String>

    // 隐私协议未同意时先记录，加载数据时再请求角色信息
    private var requestFreeRoleData = false
    /**
     * Records the login click when the network becomes available and the page-load time measured
     * from startTimeMillis.
     */
    private var statTracker = StayTimeTracker()
    /**
     * Reset each time the network becomes available, so the reported load time counts from the
     * latest loadData call and not from activity creation.
     */
    private var startTimeMillis: Long = System.currentTimeMillis()
    /**
     * The ViewModel survives configuration changes, which lets checkConfigChange compare the
     * stored configuration with the new one.
     */
    private val viewModel by viewModels<SessionViewModel>()
    /**
     * Set from the intent extra in init and then replaced by the resolved value in initIntent.
     */
    private lateinit var referer: String

    // 视图
    private var navContainer: FragmentContainerView? = null
    /**
     * Bound in init after setContentView; both layouts must contain adContainer and
     * layout_container, or the non-null assertions there throw.
     */
    private lateinit var adContainer: FrameLayout

    // 布局容器
    private lateinit var layoutContainer: FrameLayout

    /**
     * 加载数据的协程
     */
    private var loadDataJob: Job? = null

    /**
     * 展示开屏广告的协程
     */
    private var adJob: Job? = null

    /**
     * 用于间隔一段时间显示弹窗
     */
    private val loadingHandler by lazy {
        // Bound to the main looper so delayed dialog posts run on the UI thread; its queue is
        // cleared in showProgressDialog and onLoginAction.
        Handler(Looper.getMainLooper())
    }

    /**
     * Runs the ad coroutine on the main thread and is cancelled in onDestroy.
     */
    private val coroutineScope = MainScope()

    // 是否已经 resume 过一次 活跃
    private var resumedOnce: Boolean = false


    /**
     * Order matters: the restored pause flag is applied before checkConfigChange can set it to
     * true, observers are attached before init writes networkLiveData, and the permission launcher
     * is registered while the activity is still being created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger3.i(TAG, "onCreate")
        AppContainer.get().setBathmosActivityRef(WeakReference(this))
        resumedOnce = false
        setPausedBySelfStartOtherActivity(savedInstanceState?.getBoolean(KEY_PAUSE_SELF_START_ACTIVITY) ?: false)
        // 判断是否处于配置变化的状态
        checkConfigChange()
        // 初始化 Activity 平台 Observer
        val ipcObserver = BathMosIpcObserver(ContextUtil.getApp())
        WebView.setWebContentsDebuggingEnabled(false)
        AppRuntime.getInstance().initMainProcess()
        lifecycle.addObserver(ipcObserver)
        // Progress states are ignored while any launch, auth or role fragment is present, so the
        // dialog never covers them.
        viewModel.stateLiveData.observe(this, Observer { progress ->
            if (hasRoleOrAuthFragment()) {
                return@Observer
            }
            showProgressDialog(progress)
        })
        // Only a true value starts loading. init writes true for the main layout only, so on the
        // consent layout loading waits for some other writer. The phone-state prompt runs only
        // below Android 10.
        viewModel.networkLiveData.observe(this, Observer { isNetworkAvailable ->
            if (!isNetworkAvailable) {
                return@Observer
            }
            startTimeMillis = System.currentTimeMillis()
            loadData()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                checkPhoneStatePermission()
            }
            statTracker.trackLoginClick()
        })
        registerPermissionLauncher()
        init(savedInstanceState)
    }

    /**
     * The container reference is cleared first, then both jobs and the ViewModel requests are
     * cancelled; a failed scope cancel is logged so super.onDestroy still runs.
     */
    override fun onDestroy() {
        Logger3.i(TAG, "onDestroy")
        AppContainer.get().onBathmosActivityDestroyed()
        loadDataJob?.cancel()
        adJob?.cancel()
        viewModel.disposeRequests()
        // 取消所有协程
        try {
            if (coroutineScope.isActive) {
                coroutineScope.cancel()
            }
        } catch (th: Throwable) {
            Logger3.e(TAG, "onDestroy: ", th)
        }
        super.onDestroy()
    }

    /**
     * Ads are considered only after the policy is accepted. resumedOnce flips after
     * showAdIfAllowed, so the first resume counts as a desktop-icon launch and later ones as
     * task-panel returns.
     */
    override fun onResume() {
        super.onResume()
        Logger3.i(TAG, "onResume: ")
        if (SpUtils.isCheckPlocy()) {
            showAdIfAllowed()
        }
        if (!resumedOnce) {
            resumedOnce = true
        }
        Logger3.d(TAG, "onResume: mengbao pausedBySelfStartOtherActivity=$pausedBySelfStartOtherActivity")
        setPausedBySelfStartOtherActivity(false)
    }

    override fun onPause() {
        super.onPause()
        Logger3.i(TAG, "onPause: ")
    }

    /**
     * setIntent runs first so initIntent reads the new intent; the login action only adds the auth
     * fragment and leaves the referer unchanged.
     */
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
        super.onNewIntent(intent)
        Logger3.i(TAG, "onNewIntent $intent")
        if (intent?.getAction() == "com.misadex.ipspace.login.PhoneAuthAction") {
            onLoginAction(intent)
            return
        }
        initIntent()
        viewModel.visibilityLiveData.setValue(true)
    }

    /**
     * Keeps the pause flag so onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PAUSE_SELF_START_ACTIVITY, pausedBySelfStartOtherActivity)
    }

    /**
     * Removes the exit animation for every finish call.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    private fun registerPermissionLauncher() {
        requestSinglePermissionLauncher = registerForActivityResult<String, Boolean>(
            ActivityResultContracts.RequestPermission()
        ) { permitted -> onPermissionResult(permitted) }
    }

    /**
     * Prompts only when the permission is missing and the last prompt is older than 12 hours. The
     * timestamp is written before the dialog shows, so a cancel still counts: a prompt at 09:00
     * that is declined blocks prompts until 21:00.
     */
    private fun checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED && PreferenceUtil.getLong(
                PERMISSION_READ_PHONE_STATE_TS, 0L
            ) < System.currentTimeMillis() - WALLPAPER_PERMISSION_TIME_SPLIT
        ) {
            // 指定时间内不重复弹窗
            PreferenceUtil.putLong(PERMISSION_READ_PHONE_STATE_TS, System.currentTimeMillis())
            CommonDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.phone_state_permission_purpose)
                .setPositiveButton(
                    R.string.agree
                ) { dialog: DialogInterface, _: Int -> onAgreePermission(dialog) }
                .setNegativeButton(
                    R.string.cancle
                ) { dialog: DialogInterface, _: Int -> onCancelPermission(dialog) }.create()
                .show()
        }
    }

    /**
     * Public so other code can mark that it is about to start another activity, which changes the
     * next ad decision.
     */
    fun setPausedBySelfStartOtherActivity(isPaused: Boolean) {
        pausedBySelfStartOtherActivity = isPaused
        Logger3.d(TAG, "mengbao pausedBySelfStartOtherActivity $isPaused")
    }

    private fun onAgreePermission(dialog: DialogInterface) {
        dialog.dismiss()
        requestSinglePermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
    }

    private fun onCancelPermission(dialog: DialogInterface) {
        dialog.dismiss()
    }

    /**
     * showBathDialog reads this visibility, so the progress dialog appears only while the
     * container is VISIBLE.
     */
    private fun setBathmosContentViewVisible(visible: Boolean) {
        Logger3.i(TAG, "setBathmosContentViewVisible visible = $visible")
        navContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 对外提供接口来设置弹窗
     */
    fun setRoleChangeTipsDialog(dialog: Dialog?) {
        try {
            roleChangeTipsDialog?.dismiss()
            roleChangeTipsDialog = dialog
            // 小窝已显示时直接弹出
            if (bathmosContentPending) {
                tryShowRoleChangeTipsDialog()
            }
        } catch (e: Exception) {
            Logger3.e(TAG, "setRoleChangeTipsDialog: ", e)
        }
    }

    /**
     * The tag lookup prevents a second copy when an observer fires again. The optional block runs
     * after add and before commit so callers can adjust the transaction. A plain commit throws if
     * state has already been saved.
     */
    private fun addFragmentSafely(
        fragment: Fragment,
        tag: String,
        block: (FragmentTransaction.() -> Unit)? = null
    ) {
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val transaction = supportFragmentManager.beginTransaction().apply {
                add(R.id.nav_main, fragment, tag)
            }
            block?.invoke(transaction)
            transaction.commit()
        } else {
            Logger3.e(TAG, "addFragmentSafely: fragment already added $tag")
        }

    }

    /**
     * Collects ad states until the coroutine is cancelled. On a done state it reveals the
     * container, shows any role-change dialog and restores the loading tip if loading is still
     * true. Cancelling adJob from inside cancels this coroutine, so that path ends in the
     * CancellationException branch.
     */
    private suspend fun doOnAdFinished(
        requestResultFlow: Flow<AdLoadState>
    ) {
        try {
            requestResultFlow.collect { requestResult ->
                if (requestResult.isDone()) {
                    Logger3.d(TAG, "Mengbao 广告展示结束，展示小窝 和 角色切换对话框（如果有）")
                    setBathmosContentViewVisible(true)
                    // 广告结束后 尝试显示角色动作对话框
                    tryShowRoleChangeTipsDialog()
                    // 广告结束后 加载还未完成时重新显示加载框
                    if (viewModel.loadingLiveData.value == true) {
                        viewModel.stateLiveData.value = TipInfo(getString(R.string.loading), false, true)
                        Logger3.i(TAG, "广告结束后，加载还没完成，重新显示加载框")
                    }
                    // 广告结束后 结束广告协程
                    adJob?.cancel()
                }
            }
        } catch (e: CancellationException) {
            Logger3.i(TAG, "广告显示协程被取消")
        } catch (tr: Throwable) {
            Logger3.e(TAG, "doOnAdFinished: ", tr)
        } finally {
            // Runs on every exit path, so adJob is cleared whether the ad finished, failed or was
            // cancelled, unless a newer ad job has already replaced it.
            if (adJob === currentCoroutineContext()[Job]) {
                adJob = null
            }
        }
    }

    /**
     * After recreation the role selection fragment is removed, so a stale copy is never restored.
     * The layout is then chosen from the policy flags: policy accepted with no update pending
     * gives the main layout and a true network value, which leads to loadData; otherwise the
     * consent layout loads and loading waits.
     */
    private fun init(savedInstanceState: Bundle?) {
        this.referer = intent?.getStringExtra(KEY_REFERER).orEmpty()
        savedInstanceState?.let {
            // 如果是因为重建导致的 Activity 需要移除 RoleSelectionFragment
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            fragmentManager.findFragmentByTag(TAG_ROLE_SELECTION_FRAGMENT)?.let { fragment ->
                transaction.remove(fragment)
            }
            transaction.commit()
        }

        val isCta = SpUtils.isCheckPlocy()
        val isUpgradeCta = SpUtils.isCheckPlocyUpdate()
        Logger3.i(TAG, "innerHandle cta is $isCta, check update is $isUpgradeCta")
        // The non-short-circuit `or` evaluates both flags; either a missing acceptance or a
        // pending update selects the consent layout.
        if (isCta.not() or isUpgradeCta) {
            setContentView(R.layout.activity_new_bathmos_cta)
        } else {
            setContentView(R.layout.activity_new_bathmos)
            viewModel.networkLiveData.value = true
        }

        navContainer = findViewById(R.id.nav_main)
        adContainer = findViewById(R.id.adContainer)!!
        layoutContainer = findViewById(R.id.layout_container)!!
        if (viewModel.shouldRequireLogin()) {
            viewModel.showLoading()
        }

        // True adds the launch video fragment once through the tag check; false removes it by tag,
        // and the commit still runs when it is absent.
        viewModel.loadingLiveData.observe(this, Observer { shouldShow ->
            Logger3.i(TAG, "[launchVideo] should show on value change $shouldShow")
            if (shouldShow) {
                // If the policy is not yet accepted, the role request is only flagged here, and
                // loadData sends it once the network observer runs.
                val launchVideoFragment = LaunchVideoFragment {
                    Logger3.d(TAG, "[launchVideo] request free role data")
                    // 可能首次启动时隐私权限弹窗还没弹出 这里先缓存加载数据协程内延迟请求
                    if (SpUtils.isCheckPlocy()) {
                        viewModel.requestFreeRoleData()
                    } else {
                        requestFreeRoleData = true
                    }
                }
                addFragmentSafely(launchVideoFragment, TAG_LAUNCH_VIDEO_FRAGMENT)
            } else {
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                fragmentManager.findFragmentByTag(TAG_LAUNCH_VIDEO_FRAGMENT)?.let { fragment ->
                    transaction.remove(fragment)
                }
                transaction.commit()
            }
        })

        // A non-null value adds role selection using firstRun, which is then reset to false. A
        // failed load writes null, which re-enters this observer, removes the fragment and offers
        // Retry, which requests the data again, or Cancel, which finishes the activity.
        viewModel.freeRoleLiveData.observe(this, Observer { freeRole ->
            if (freeRole != null) {
                Logger3.d(TAG, "init: received freeRoleData, add fragment")
                val isH5OpenRoleSelect = viewModel.firstRun
                val roleSelectionFragment = RoleSelectionFragment.newInstance(freeRole, isH5OpenRoleSelect) { success ->
                    Logger3.d(TAG, "onLaunchVideoFinished: role selection load $success")
                    if (success) {
                        viewModel.hideLoading()
                        // 上报页面加载耗时
                        statTracker.trackPageLoad(System.currentTimeMillis() - startTimeMillis, isH5OpenRoleSelect)
                    } else {
                        viewModel.freeRoleLiveData.value = null
                    }
                }
                addFragmentSafely(roleSelectionFragment, TAG_ROLE_SELECTION_FRAGMENT)
                viewModel.firstRun = false
            } else {
                val fragmentManager = supportFragmentManager
                fragmentManager.beginTransaction().apply {
                    fragmentManager.findFragmentByTag(TAG_ROLE_SELECTION_FRAGMENT)?.let {
                        this.remove(it)
                    }
                }.commit()
                Logger3.w(TAG, "init: freeRoleData is null")
                CommonDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.message_on_free_role_get_failed)
                    .setPositiveButton(R.string.retry) { dialog, _ ->
                        viewModel.requestFreeRoleData()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancle) { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    }
                    .create()
                    .show()
            }
        })

        // Runs after the observers are attached, and the asset preload starts only after the
        // layout is set.
        initIntent()
        AssetsLoader.getInstance().preloadAssets(this)
    }

    /**
     * Referer priority is a non-blank push-data referer, then a non-empty intent extra, then the
     * default. GuideUtil may extend the result before it goes to the ViewModel, and source setup
     * then runs on the background executor.
     */
    private fun initIntent() {
        val currentIntent = intent
        val baseReferer = if (currentIntent != null) {
            // 优先使用推送数据中的 referer
            PushDataUtil.getRefererByPushData(currentIntent).takeIf { it.isNotNullOrBlank() }
                ?: currentIntent.getStringExtra(KEY_REFERER)?.takeIf { it.isNotEmpty() }
                ?: IntentDataUtil.buildDefaultReferrer()
        } else {
            IntentDataUtil.buildDefaultReferrer()
        }
        this.referer = GuideUtil.addUrgeGuideReferer(baseReferer)
        viewModel.referer = this.referer
        BackgroundExecutor.getExecutor().execute(::runInBackground)
        Logger3.i(TAG, "initIntent referer=$referer")
    }

    private fun runInBackground() {
        Logger3.i(TAG, "background")
        IntentDataUtil.initSourceAndReferPkg(this, viewModel.referer)
    }

    /**
     * True when any one of the three tags is registered, including fragments not yet visible.
     */
    private fun hasRoleOrAuthFragment(): Boolean {
        val tags = arrayOf(TAG_LAUNCH_VIDEO_FRAGMENT, TAG_PHONE_AUTH_FRAGMENT, TAG_ROLE_SELECTION_FRAGMENT)
        return tags.any { tag ->
            supportFragmentManager.findFragmentByTag(tag) != null
        }
    }

    /**
     * Sends the role request that was deferred before policy acceptance, then starts the
     * background image load and the sensitive-API setup on the calling thread.
     */
    private fun loadData() {
        Logger3.i(TAG, "loadData referer ${viewModel.referer}")
        if (requestFreeRoleData) {
            Logger3.d(TAG, "loadData: request free role data")
            viewModel.requestFreeRoleData()
        }
        viewModel.loadBackgroundImage(this)
        AppRuntime.getInstance().initMainProcessSensitiveApi()
        // 加载数据
        loadDataJob = CoroutineScope(Dispatchers.Default).launch {
            VideoAdService.INSTANCE.service?.init(ContextUtil.getContext(), false, "次元互动壁纸")
            Logger3.i(TAG, "Mengbao loadData() start")
            CommonParam.getInstance().refreshMachineId()
            SpUtils.setVersionCode(NetworkUtil.getVersionCode(this@NewBathMosActivity))
            IntentDataUtil.initSourceAndReferPkg(this@NewBathMosActivity, viewModel.referer)
            viewModel.updateBathmosGlobalConfig()
            // The field is cleared on the main thread only when it still points at this job, so a
            // newer loadData job is not lost.
            val selfJob = coroutineContext[Job]
            withContext(Dispatchers.Main) {
                if (loadDataJob === selfJob) {
                    loadDataJob = null
                }
            }
        }
    }

    /**
     * Removing the timestamp on a grant means a later revocation can be prompted for without
     * waiting out the 12-hour window.
     */
    private fun onPermissionResult(permitted: Boolean) {
        if (permitted) {
            PreferenceUtil.remove(PERMISSION_READ_PHONE_STATE_TS)
        }
    }

    /**
     * Adds the auth fragment. When it reports online, the launch video fragment's promotional
     * progress is hidden. Pending delayed dialogs are dropped and any shown progress dialog is
     * dismissed so nothing covers the auth screen.
     */
    private fun onLoginAction(intent: Intent) {
        Logger3.d(TAG, "onLoginAction intent=$intent")
        addFragmentSafely(PhoneAuthFragment.newInstance(intent) { isOnline ->
            if (isOnline) {
                (supportFragmentManager.findFragmentByTag(TAG_LAUNCH_VIDEO_FRAGMENT) as LaunchVideoFragment?)?.showPromotionalLoadingProgress(false)
            }
        }, TAG_PHONE_AUTH_FRAGMENT)
        loadingHandler.removeCallbacksAndMessages(null)
        val dialog = supportFragmentManager.findFragmentByTag(TAG_DIALOG)
        if (dialog is DialogFragment && dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * When ads are not allowed, the container is shown and bathmosContentPending makes later
     * role-change dialogs appear at once. Otherwise any dialog is closed, resumedOnce is captured
     * before onResume flips it, and the previous ad job is cancelled before a new one starts.
     */
    private fun showAdIfAllowed() {
        if (!SplashAdManager.adsCanNowBeDisplayed(pausedBySelfStartOtherActivity)) { //不满足加载开屏广告条件 显示小窝
            Logger3.i(TAG, "Mengbao 不符合加载开屏广告条件 显示小窝")
            setBathmosContentViewVisible(true)
            bathmosContentPending = true
            return
        }
        bathmosContentPending = false
        // 如果之前有显示过动作对话框 关闭动作对话框
        roleChangeTipsDialog?.dismiss()
        val currentResumedOnce = resumedOnce
        val source = if (!currentResumedOnce) "desktop_icon" else "task_panel"
        adJob?.cancel()
        adJob = coroutineScope.launch {
            // Type 1 is used when the launch-ad check passes and type 2 when the resume-ad check
            // passes. When neither passes, or the ad service is absent, the flow is null and the
            // container is shown directly.
            val requestResultFlow = when {
                SplashAdManager.launchAdCanBeDisplayed2(currentResumedOnce) -> {
                    VideoAdService.INSTANCE.service?.loadFeedAd(1, this@NewBathMosActivity, adContainer, source)
                }
                SplashAdManager.resumeAdCanBeDisplayed(currentResumedOnce) -> {
                    VideoAdService.INSTANCE.service?.loadFeedAd(2, this@NewBathMosActivity, adContainer, source)
                }
                else -> null
            }

            if (requestResultFlow == null) {
                Logger3.i(TAG, "Mengbao 不符合app启动时或返回app时的开屏广告条件 显示小窝")
                setBathmosContentViewVisible(true)
                // 尝试显示角色动作对话框
                tryShowRoleChangeTipsDialog()
            } else {
                doOnAdFinished(requestResultFlow)
            }
        }
    }

    /**
     * Reuses the dialog already registered under TAG_DIALOG unchanged, or creates one from this
     * state. Pending posts are cleared and a shown dialog is dismissed first. Only a dismissible
     * state is shown again, 1500 ms later; any other state just leaves the dialog closed.
     */
    private fun showProgressDialog(state: TipInfo) {
        var fragment = supportFragmentManager.findFragmentByTag(TAG_DIALOG) as DialogFragment?
        if (fragment == null) {
            fragment = BathDialogFragment.newInstance(state)
        }
        // 延迟显示加载弹窗
        loadingHandler.removeCallbacksAndMessages(null)
        if (fragment.isAdded) {
            fragment.dismissAllowingStateLoss()
        }
        if (state.dismissible) {
            loadingHandler.postDelayed({ showBathDialog(fragment) }, ROLE_CHANGE_TIPS_DELAY_TIME)
        }
    }

    /**
     * Skipped when the activity is below STARTED or the container is hidden, for example while an
     * ad is showing; show failures are logged only.
     */
    private fun showBathDialog(dialog: DialogFragment) {
        if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (navContainer?.visibility == View.VISIBLE) {
                try {
                    dialog.show(supportFragmentManager, TAG_DIALOG)
                } catch (ex: Exception) {
                    Logger3.e(TAG, "showDialog err : ${ex.message}")
                }
            }
        }
    }

    /**
     * On first creation the configuration is stored in the ViewModel. On recreation, a diff with
     * the CONFIG_ASSETS_PATHS bit set marks the pause flag, so the next resume treats the restart
     * as self-started. The stored value is not updated in that case.
     */
    private fun checkConfigChange() {
        if (viewModel.configuration == null) {
            viewModel.configuration = resources.configuration
        } else {
            val configDiff = resources.configuration.diff(viewModel.configuration).toLong()
            // 0x80000000: ActivityInfo.CONFIG_ASSETS_PATHS
            if (configDiff and 0x80000000L != 0L) {
                setPausedBySelfStartOtherActivity(true)
                Logger3.w(TAG, "destroy by wallpaper changes CONFIG_ASSETS_PATHS")
            }
        }
    }

    /**
     * A finishing or destroyed activity cannot show a window, so the dialog is skipped then.
     */
    private fun tryShowRoleChangeTipsDialog() {
        Logger3.d(TAG, "tryShowRoleChangeTipsDialog")
        if (!isFinishing && !isDestroyed) {
            Logger3.d(TAG, "tryShowRoleChangeTipsDialog $roleChangeTipsDialog")
            roleChangeTipsDialog?.show()
        }
    }

    /**
     * With cached role data, the fragment is added with the H5 flag set and the page load is
     * tracked. Without data, firstRun is set to true so the freeRole observer adds the fragment in
     * H5 mode once the request returns.
     */
    fun startRoleSelectPage() {
        val freeRoleData = viewModel.freeRoleLiveData.value
        if (freeRoleData != null) {
            Logger3.d(TAG, "startRoleSelectPage, add fragment")
            val selectionFragment: RoleSelectionFragment
            selectionFragment = RoleSelectionFragment.newInstance(
                freeRoleData,
                true
            ) { success ->
                if (!success) {
                    viewModel.freeRoleLiveData.value = null
                } else {
                    statTracker.trackPageLoad(System.currentTimeMillis() - startTimeMillis, true)
                }
            }
            addFragmentSafely(selectionFragment, TAG_ROLE_SELECTION_FRAGMENT)
        } else {
            viewModel.firstRun = true
            viewModel.requestFreeRoleData()
        }
    }

    /**
     * Runs on its own background scope, which onDestroy does not cancel.
     */
    fun updateBathmosGlobalConfig() {
        CoroutineScope(Dispatchers.Default).launch {
            viewModel.updateBathmosGlobalConfig()
        }
    }
}

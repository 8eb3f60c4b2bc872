/*
 * Hosts the bottom payment sheet that lets the user pick WeChat or Alipay and confirm a purchase
 * through the pay manager. onCreate resolves the product from the launching intent or saved state
 * and picks a default channel. It then builds the UI state, marks which methods are installed, and
 * registers for bus events. Closing, a destroy event from the host, or an unready container on
 * resume all go through the manager's cancelPayment. Confirm taps disable the sheet until 1.5 s
 * after the manager's userConfirm call returns.
 */
package com.misadex.ipspace.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.misadex.ipspace.DomesticPayManager
import com.misadex.ipspace.PayChannel
import com.misadex.ipspace.isInstalled
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.AppInternalErr
import app.datastore.SendEventHelper
import logging.Logger3
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import container.AppContainer
import app.util.ToastUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PaymentChooserActivity : AppCompatActivity() {

    lateinit var productInfo: ProductInfo
        private set
    private lateinit var defaultPayment: PayChannel
    private lateinit var uiState: PayUiState
    private var userConfirmJob: Job? = null
    private var closeWhenBathmosNotRunning = true

    /**
     * Prefers WeChat when it is installed and otherwise returns Alipay.
     */
    private fun getDefaultPayment(): PayChannel {
        return if (PayChannel.WeChat.isInstalled())
            PayChannel.WeChat
        else
            PayChannel.Alipay.also {it.isInstalled()}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Let the pay manager reach this chooser without keeping it alive
        DomesticPayManager.INSTANCE.setPaymentChooserRef(WeakReference(this))
        // A missing extra counts as true, so the resume check below stays on by default.
        closeWhenBathmosNotRunning=intent.getBooleanExtra(KEY_CLOSE_WHEN_BATHMOS_NOT_RUNNING, true)
        defaultPayment = getDefaultPayment()
        // If the product can't be found, the error goes to the pay manager and onCreate returns
        // before any UI or bus registration is set up.
        productInfo = readProductInfo(intent, savedInstanceState) ?:let {
            val err = AppInternalErr("DomesticPay_Chooser getProductInfo from intent is null")
            DomesticPayManager.INSTANCE.handleError(err, isException = true)
            return
        }
        // first throws NoSuchElementException if no PaymentMethod entry carries the default
        // channel.
        uiState = PayUiState(productInfo, PaymentMethod.entries.first { it.payment == defaultPayment })
        Logger3.i("DomesticPay_Chooser", "product info: ${uiState.productInfo}")
        // The entries are process-wide, so this install state carries into later instances.
        // Alipay's flag is left untouched.
        PaymentMethod.entries.forEach {
            if (it.payment != PayChannel.Alipay) {
                it.isSelected = it.payment.isInstalled()
            }
        }

        // 使用 ComposeView 承载
        setContent {
            PaySheetTheme {
                PaySheetUi(
                    payUiState = uiState,
                    onClose = { DomesticPayManager.INSTANCE.cancelPayment() },
                    onConfirm = ::userConfirmPay,
                    onPayAvailableToast = ::selectPaymentMethod
                )
            }
        }
        // 注册事件总线
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销事件总线
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so cancelling here runs alongside other UI work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventActionBean: EventActionBean) {
        if (eventActionBean.eventFlag == "bathmosOnDestroy") {
            DomesticPayManager.INSTANCE.cancelPayment()
            Logger3.w("DomesticPay_Chooser", "bathmos destroyed, close payment chooser")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the sheet closes as soon as the container
        // is seen as not ready.
        if (closeWhenBathmosNotRunning && AppContainer.get().isReady().not()) {
            Logger3.w("DomesticPay_Chooser", "bathmos process not running, close payment chooser")
            DomesticPayManager.INSTANCE.cancelPayment()
        }
    }

    /**
     * Checks the intent first and only then the saved bundle. API 33+ uses the typed overload,
     * older levels the untyped one.
     */
    private fun readProductInfo(intent: Intent, savedInstanceState: Bundle?): ProductInfo? {
        val productInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(KEY_PRODUCT_INFO, ProductInfo::class.java)
                ?: savedInstanceState?.getParcelable(KEY_PRODUCT_INFO, ProductInfo::class.java)
        } else {
            intent.getParcelableExtra(KEY_PRODUCT_INFO)
                ?: savedInstanceState?.getParcelable(KEY_PRODUCT_INFO)
        }
        return productInfo
    }

    /**
     * Only WeChat gets a toast, which asks the user to install the WeChat app first. Other methods
     * are ignored here.
     */
    private fun selectPaymentMethod(currentMethod: PaymentMethod) {
        if (currentMethod.payment == PayChannel.WeChat) {
            ToastUtil.showShort(
                this.applicationContext,
                "请先安装微信APP，再进行支付"
            )
        }
    }

    private fun userConfirmPay(currentMethod: PaymentMethod) {
        // A repeat tap cancels the previous job, along with its pending re-enable child, and
        // starts again. For example, taps at 0 ms and 1000 ms leave one re-enable 1500 ms after
        // the second userConfirm returns.
        userConfirmJob?.cancel()
        userConfirmJob = lifecycleScope.launch {
            uiState.enabled.emit(false)
            val manager=DomesticPayManager.INSTANCE
            manager.userConfirm(productInfo, currentMethod.payment)
            // Re-enable the sheet after a short delay
            launch {
                delay(1500)
                uiState.enabled.emit(true)
            }
        }
    }

    companion object Launcher {
        private const val KEY_PRODUCT_INFO = "product_info"
        private const val KEY_CLOSE_WHEN_BATHMOS_NOT_RUNNING = "KEY_CLOSE_WHEN_BATHMOS_NOT_RUNNING"

        /**
         * Sends the start event before launching the activity.
         */
        fun start(context: Context, productInfo: ProductInfo, closeWhenBathmosNotRunning: Boolean) {
            SendEventHelper.sendEvent("EVENT_START_OTHER_APP_ACTIVITY", "true")
            Intent(context, PaymentChooserActivity::class.java).apply {
                // Starting an activity from a non-Activity context requires NEW_TASK.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(KEY_CLOSE_WHEN_BATHMOS_NOT_RUNNING, closeWhenBathmosNotRunning)
                putExtra(KEY_PRODUCT_INFO, productInfo)
            }.let(context::startActivity)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the product so readProductInfo can recover it after recreation if the intent
        // lacks it.
        outState.putParcelable(KEY_PRODUCT_INFO, productInfo)
    }
}

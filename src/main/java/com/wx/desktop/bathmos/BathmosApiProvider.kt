/*
 * Gates entry to the bathmos screen behind privacy consent that is stored in SpUtils.
 * launchBathmos ends at once with onAlreadyAgreed when consent is stored and no update check is
 * pending. Otherwise it asks the theme store provider for theme info. With no info it shows a
 * local confirm dialog. With info it observes the status, then either launches the theme store
 * consent activity through the launcher from createBathmosLauncher or falls back to the dialog.
 * The companion handlers save consent, then call confirm or cancel, or finish the activity.
 * isBathmosReady depends only on setBathmosEnabled.
 */
package com.wx.desktop.bathmos

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.heytap.widget.desktop.diff.api.IOppoThemeStorePluginProvider
import com.wx.desktop.api.bathmos.IBathmosApiProvider
import pendant.IPendantApi
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.StatisticsTracker
import com.wx.desktop.api.bathmos.BathmosListener
import logging.Logger3
import com.wx.desktop.bathmos.ui.dialog.ConfirmDialogBuilder

class BathmosApiProvider : IBathmosApiProvider {
    /**
     * Starts false on each new instance, so isBathmosReady is false until setBathmosEnabled(true)
     * is called.
     */
    private var ctaAccepted: Boolean = false

    companion object {

        /**
         * Receives the result of the activity launched through the launcher that
         * registerCtaLauncher creates.
         */
        private fun onCtaResult(
            activity: ComponentActivity,
            listener: BathmosListener,
            activityResult: ActivityResult
        ) {
            Logger3.i(TAG, "onActivityResult it: $activityResult")
            if (activityResult.resultCode == Activity.RESULT_OK) {
                // The returned extra is always read; a RESULT_OK without data counts as not agreed.
                // Agreement is saved and clears the update flag. Any other result code neither
                // confirms nor finishes.
                val ctaResult = activityResult.data?.getBooleanExtra("user_agree_cta", false) ?: false
                if (ctaResult) {
                    SpUtils.setCheckPlocy(true)
                    SpUtils.setCheckPlocyUpdate(false)
                }
                Logger3.i(TAG, "onActivityResult ctaResult: $ctaResult")
                if (!ctaResult)
                    activity.finish()
                else
                    listener.confirm()
            }
        }

        /**
         * Records consent the same way as an agreeing activity result, and also tracks the "uncta"
         * event before confirming.
         */
        private fun onCtaAgreed(
            listener: BathmosListener,
            dlg: DialogInterface,
            @Suppress("UNUSED_PARAMETER") which: Int
        ) {
            dlg.dismiss()
            SpUtils.setCheckPlocy(true)
            SpUtils.setCheckPlocyUpdate(false)
            StatisticsTracker.track("uncta")
            listener.confirm()
        }

        /**
         * Leaves the stored flags untouched, so the next launchBathmos prompts again.
         */
        private fun onCtaCancelled(listener: BathmosListener, dlg: DialogInterface) {
            dlg.dismiss()
            listener.cancel()
        }

        private const val TAG = "BathmosApiProvider"
    }

    override val bathmosToken: String
        get() = NewBathMosActivity::class.java.canonicalName

    /**
     * Readiness reflects only this flag, not the stored consent in SpUtils.
     */
    override fun setBathmosEnabled(b: Boolean) {
        ctaAccepted = b
    }

    override val isBathmosReady: Boolean
        get() = ctaAccepted

    override fun init(context: Context) {
        // do nothing
    }

    override fun startBathmos() {
        // Only forwards the onBathmosNotVisible event to the pendant info, and starts no screen
        // itself.
        IPendantApi.getApi().getPendantInfo().onEvent("onBathmosNotVisible")
    }

    /**
     * AndroidX requires registerForActivityResult to run before the activity is started, so
     * createBathmosLauncher must be called early, and the same launcher must be passed to
     * launchBathmos.
     */
    private fun registerCtaLauncher(
        activity: ComponentActivity,
        listener: BathmosListener
    ): ActivityResultLauncher<Intent> {
        return activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onCtaResult(activity, listener, it)
        }
    }

    private fun showCtaDialog(activity: Activity, listener: BathmosListener) {
        // The listener is told that UI is showing before the dialog appears. Both buttons dismiss
        // the dialog.
        listener.show()
        ConfirmDialogBuilder(activity)
            .setPositiveButton { dlg, which -> onCtaAgreed(listener, dlg, which) }
            .setNegativeButton { dlg -> onCtaCancelled(listener, dlg) }
            .show()
    }

    override fun launchBathmos(
        ctaLauncher: ActivityResultLauncher<Intent>,
        activity: ComponentActivity,
        listener: BathmosListener) {

        val readCta = SpUtils.isCheckPlocy()
        val isCheckingUpdate = SpUtils.isCheckPlocyUpdate()
        Logger3.i(TAG, "cta is $readCta, check update is $isCheckingUpdate")
        // For example, stored consent true with an update pending (true, true) does not return
        // here, so the user is asked again.
        if (readCta && !isCheckingUpdate) {
            Logger3.i(TAG, "showPrivacyDialog()  onUserAgreeTermsOfServiceUser ")
            listener.onAlreadyAgreed()
            return
        }

        // The provider is created lazily on the first launch that gets past the early return.
        val themeInfo = diffProvider.getThemeInfo(activity)
        if (themeInfo == null) {
            showCtaDialog(activity, listener)
            return
        }
        themeInfo.status.observe(activity, Observer {
            Logger3.i(TAG, "getThemeCta is $it")
            if (!it) {
                try {
                    listener.show()
                    // The intent is limited to this app's own package, so it must resolve to an
                    // activity inside this app. If the launch throws, the code falls back to the
                    // local dialog.
                    ctaLauncher.launch(
                        Intent("com.heytap.themestore.action.common.TRANSPARENT_ACTIVITY").setPackage(
                            activity.packageName
                        )
                    )
                } catch (t: Throwable) {
                    Logger3.e(TAG, "getThemeCta error $t")
                    showCtaDialog(activity, listener)
                }
            } else {
                // Consent is read again, but the update flag is the one captured earlier. So this
                // branch confirms directly only when consent was saved after the first read and no
                // update was pending. For example, (false, false) at the start becomes (true,
                // false) here, which leads to confirm.
                val cta = SpUtils.isCheckPlocy()
                Logger3.i(TAG, "readCta is $cta")
                if (cta && !isCheckingUpdate) {
                    listener.show()
                    listener.confirm()
                } else {
                    showCtaDialog(activity, listener)
                }
            }
        })
    }

    override fun createBathmosLauncher(
        activity: FragmentActivity,
        callback: BathmosListener
    ): ActivityResultLauncher<Intent> {
        // Registers on the given activity, so the result handlers finish or confirm against that
        // same activity.
        return registerCtaLauncher(activity, callback)
    }

    private val diffProvider: IOppoThemeStorePluginProvider by lazy {
        IOppoThemeStorePluginProvider.getProvider()
    }
}

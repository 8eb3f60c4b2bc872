/*
 * Shows the app-update prompt as a bottom sheet with a close control and a confirm button. The
 * companion's show builds the dialog, inflates its content, and wires the show, dismiss and
 * confirm callbacks before displaying it. Any exception along the way is logged and reported
 * through onFailure. Confirm runs the stored callback and then dismisses, while close cancels, so
 * both paths end in the dismiss listener.
 */
package com.wx.desktop.common.appupdate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.wx.desktop.common.R
import logging.Logger3

/**
 * 应用内的版本更新弹窗
 */
class AppUpdateDialog(context: Context): BottomSheetDialog(context) {
    private lateinit var view: View
    /**
     * Stays null when show gets no confirm callback, so the confirm button then only dismisses.
     */
    private var confirmListener: (() -> Unit)? = null

    companion object {
        // 显示弹窗
        fun show(
            context: Context,
            confirm: (() -> Unit)?,
            onShow: (() -> Unit)?,
            onDismiss: (() -> Unit)?,
            onFailure: (() -> Unit)?
        ) {
            try {
                AppUpdateDialog(context).apply {
                    setCanceledOnTouchOutside(false)
                    setupContent(context)
                    setOnShowListener { onShow?.invoke() }
                    setOnDismissListener { onDismiss?.invoke() }
                    setConfirmListener(confirm)
                    // Clears the background of the bottom sheet container so the inflated layout's
                    // own shape shows through.
                    delegate.findViewById<View?>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
                    // A non-Activity context has no window token, so the dialog is raised as an
                    // overlay window, but only when overlay permission is granted. Otherwise
                    // show() can fail and end up in the catch below.
                    if(context !is Activity && Settings.canDrawOverlays(context)) {
                        window?.setType(TYPE_APPLICATION_OVERLAY)
                    }
                    if(context is Activity && (context.isFinishing || context.isDestroyed)) {
                        // Returns without showing and without calling onFailure when the Activity
                        // is finishing or already destroyed.
                        return
                    }
                    show()
                }
            }catch (e: Exception) {
                Logger3.instance.w("AppUpdateManager", "exception not shown", e)
                onFailure?.invoke()
            }
        }

    }

    /**
     * 添加弹窗的内容
     */
    @SuppressLint("InflateParams")
    fun setupContent(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_app_update, null,false)
        setContentView(view)
        // The !! requires the layout to contain both ids. A missing view throws here, inside
        // show's try block, and is reported as a failure.
        view.findViewById<View>(R.id.close)!!.setOnClickListener(this@AppUpdateDialog::onCloseClick)
        view.findViewById<Button>(R.id.float_dialog_main_btn)!!.setOnClickListener(this@AppUpdateDialog::onConfirmClick)
    }

    // 点击确认的回调
    fun setConfirmListener(listener: (() -> Unit)?) {
        // A null listener leaves any earlier listener in place rather than clearing it.
        listener ?: return
        confirmListener = listener
    }

    // 点击关闭
    private fun onCloseClick(view: View) {
        // Unlike the confirm path, cancel does not invoke the confirm callback, but the dismiss
        // listener still fires.
        cancel()
    }

    // 点击确认
    private fun onConfirmClick(view: View?) {
        confirmListener?.invoke()
        dismiss()
    }
}

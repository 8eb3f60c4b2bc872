/*
 * A full-screen loading dialog that back presses and outside touches cannot dismiss. When
 * systemOverlay is true, it is raised as a system-wide overlay window.
 */
package com.misadex.ipspace.ad.mengbao.ui

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.misadex.ipspace.ad.R

class LoadingDialog(context: Context, systemOverlay: Boolean) : Dialog(context, R.style.DialogFullScreenLoading) {
    init {
        if (systemOverlay) {
            // TYPE_APPLICATION_OVERLAY is used from API 26 and TYPE_PHONE below it, and both need
            // the overlay permission to show. Assigning flags replaces the existing flags rather
            // than adding to them.
            window!!.attributes = window!!.attributes.apply {
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 8.0以上
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_PHONE
                }
                flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}

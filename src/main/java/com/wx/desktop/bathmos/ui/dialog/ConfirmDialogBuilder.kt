package com.wx.desktop.bathmos.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.wx.desktop.bathmos.R

/**
 * The in-app privacy consent dialog: agree runs the positive action, decline the negative one.
 * It cannot be dismissed by tapping outside or pressing back.
 */
class ConfirmDialogBuilder(private val activity: Activity) {
    private var onPositive: ((DialogInterface, Int) -> Unit)? = null
    private var onNegative: ((DialogInterface) -> Unit)? = null

    fun setPositiveButton(action: (DialogInterface, Int) -> Unit): ConfirmDialogBuilder {
        onPositive = action
        return this
    }

    fun setNegativeButton(action: (DialogInterface) -> Unit): ConfirmDialogBuilder {
        onNegative = action
        return this
    }

    fun show(): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.policy_title)
            .setMessage(R.string.policy_info)
            .setCancelable(false)
            .setPositiveButton(R.string.agree) { dlg, which -> onPositive?.invoke(dlg, which) }
            .setNegativeButton(R.string.not_agree) { dlg, _ -> onNegative?.invoke(dlg) }
            .show()
    }
}

package com.wx.desktop.bathmos.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import privacy.dialog.PrivacyPolicyDialog

/**
 * The in-app privacy consent dialog ([PrivacyPolicyDialog], with links to the policy pages): agree runs
 * the positive action, decline (or back) the negative one. It cannot be dismissed by tapping outside.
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

    fun show(): PrivacyPolicyDialog {
        val dialog = PrivacyPolicyDialog(activity)
            .setOkListener { dlg, which -> onPositive?.invoke(dlg, which) }
            .setCancelListener { dlg -> onNegative?.invoke(dlg) }
        dialog.show()
        return dialog
    }
}

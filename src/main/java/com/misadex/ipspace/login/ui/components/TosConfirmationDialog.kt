/*
 * Shows a privacy consent dialog built from one inflated custom layout inside a Material alert
 * dialog. The setters write straight into that shared view. Builder listeners must be set before
 * show(), which creates a new dialog on each call and keeps it for dismiss().
 */
package com.misadex.ipspace.login.ui.components

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.misadex.ipspace.login.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TosConfirmationDialog(private val context: Context) {

    private val dialogBuilder = MaterialAlertDialogBuilder(
        context,
        R.style.Theme_LoginPrivacyDialog
    )

    /**
     * The view is inflated once with no parent and reused by every show() call.
     */
    private val contentView =
        LayoutInflater.from(context).inflate(R.layout.layout_login_privacy, null)

    private var dialog: AlertDialog? = null

    fun dismiss() = dialog?.dismiss()

    fun setTitle(title: CharSequence) {
        contentView.findViewById<TextView>(R.id.title)!!.text = title
    }

    fun setMessage(message: CharSequence) {
        contentView.findViewById<View>(R.id.message)!!.visibility = View.VISIBLE
        contentView.findViewById<TextView>(R.id.message)!!.apply {
            text = message
            // LinkMovementMethod makes link spans in the message respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun setOnCancelListener(action: () -> Unit) {
        // create() reads the builder, so a listener set after show() only affects later dialogs.
        dialogBuilder.setOnCancelListener { action.invoke() }
    }

    fun setNegativeButton(
        text: String = context.getString(R.string.login_privacy_negative),
        action: () -> Unit = {}
    ) {
        contentView.findViewById<Button>(R.id.negativeBtn)!!.apply {
            this.text = text
            setOnClickListener {
                action.invoke()
                // If show() has not run yet, dialog is null and this does nothing.
                dismiss()
            }
        }
    }

    fun setPositiveButton(
        text: String = context.getString(R.string.login_privacy_confirm),
        action: () -> Unit = {}
    ) {
        contentView.findViewById<Button>(R.id.positiveBtn)!!.apply {
            this.text = text
            setOnClickListener {
                action.invoke()
                dismiss()
            }
        }
    }

    fun show() {

        (contentView.parent as? ViewGroup)?.removeView(contentView)
        dialog = dialogBuilder.create().apply {
            setView(contentView)
            // Only outside touches are blocked. Back still cancels the dialog and fires the cancel
            // listener.
            setCanceledOnTouchOutside(false)
        }
        dialog?.show()
    }

    /**
     * This runs after the properties are initialised, so the default buttons already dismiss the
     * dialog even if the caller never sets them.
     */
    init {
        setPositiveButton()
        setNegativeButton()
    }
}

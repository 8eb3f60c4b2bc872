package com.misadex.ipspace.login.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.app.ActivityOptionsCompat
import app.datastore.SendEventHelper
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.delete.DeleteAccountManager
import com.wx.desktop.core.base.view.AbstractActivity
import java.lang.ref.WeakReference

class DeleteAccountActivity : AbstractActivity() {
    companion object {

        fun start(context: Context) {
            SendEventHelper.sendProcessEventWithJson(
                "EVENT_START_OTHER_APP_ACTIVITY", "true"
            )
            val intent = Intent(context, DeleteAccountActivity::class.java)
            // Starting an activity from a non-Activity context such as an Application or Service
            // requires a new task, so the flag is added only in that case.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val options = ActivityOptionsCompat.makeCustomAnimation(
                context,
                R.anim.right_slide_in,
                R.anim.fade_out
            )
            context.startActivity(intent, options.toBundle())
        }
    }

    /**
     * The exit animation is set after super.finish() and mirrors the entry: the previous screen
     * fades in while this one slides out to the right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The singleton manager keeps only a weak reference so it never holds this activity alive,
        // and onDestroy clears it.
        DeleteAccountManager.getInstance().activityWeakRef = WeakReference(this)
        setContent {
            ThemeWrappedContent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DeleteAccountManager.getInstance().activityWeakRef.clear()
    }
}

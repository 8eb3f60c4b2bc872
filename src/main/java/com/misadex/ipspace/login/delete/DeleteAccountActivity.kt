/*
 * Hosts the account deletion screen and ties its lifetime to the DeleteAccountManager singleton.
 * launch starts it with a slide-in animation, and finish plays the matching exit. onCreate gives
 * the manager a weak reference and sets the themed Compose content. onDestroy reports false to the
 * waiting caller when the screen is finishing; a result the manager has already completed is kept.
 */
package com.misadex.ipspace.login.delete

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.app.ActivityOptionsCompat
import com.misadex.ipspace.login.R
import storage.KeyValueStore
import java.lang.ref.WeakReference

class DeleteAccountActivity : ComponentActivity() {

    companion object {
        fun launch(context: Context) {
            // Stores the flag as the string "true" in the shared key-value store before the
            // activity is started.
            KeyValueStore.putString("EVENT_START_OTHER_APP_ACTIVITY", true.toString())

            val intent = Intent(context, DeleteAccountActivity::class.java)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context, such as the application context.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // The new screen slides in from the right while the caller fades out; finish plays the
            // reverse pair.
            val options = ActivityOptionsCompat.makeCustomAnimation(
                context,
                R.anim.right_slide_in,
                R.anim.fade_out
            )
            context.startActivity(intent, options.toBundle())
        }
    }

    override fun finish() {
        super.finish()
        // This must follow super.finish() so that the exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The weak reference lets finishDeleteAccount close this screen without keeping a
        // destroyed activity alive.
        DeleteAccountManager.getInstance().activityWeakRef = WeakReference(this)
        setContent(content = DeleteAccountActivityComposables.themeContent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving without a result (back) answers the waiting caller; once cleared,
        // startDeleteAccount may open the screen again.
        if (isFinishing) DeleteAccountManager.getInstance().finishDeleteAccount(false)
        DeleteAccountManager.getInstance().activityWeakRef.clear()
    }
}

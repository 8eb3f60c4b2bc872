/*
 * Hosts the phone login Compose screen and picks its starting page from a "scene" extra set by the
 * companion's start methods. onCreate registers the activity with PhoneLoginManager, sets the
 * content and, only on a fresh launch, routes the scene through PhoneAuthViewModel. For "login" it
 * shows a loading state while trying a direct pre-login and falls back to the auth-code page on
 * failure. onDestroy clears inputs except across configuration changes.
 */
package com.misadex.ipspace.login.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.misadex.ipspace.login.DirectLoginManager
import com.misadex.ipspace.login.PhoneLoginManager
import events.EventFlags
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import logging.AppLogger

class PhoneAuthActivity : AppCompatActivity() {
    private val viewModel: PhoneAuthViewModel by viewModels()

    companion object {
        fun start(context: Context) {
            startWithScene(context, "login")
        }

        fun startLogout(context: Context) {
            startWithScene(context, "logout")
        }

        fun startResetPassword(context: Context, isReset: Boolean) {
            // Note the crossed names: isReset true sends "reset_password", which onCreate routes
            // to goToForgetPassword, while false sends "set_password", which opens the
            // "reset_password" page.
            startWithScene(context, if (isReset) "reset_password" else "set_password")
        }

        private fun startWithScene(context: Context, scene: String) {
            EventFlags.set("EVENT_START_OTHER_APP_ACTIVITY", "true")
            val intent = Intent(context, PhoneAuthActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("scene", scene)
            context.startActivity(intent)
        }
    }

    fun requestAuthCode() {
        viewModel.navigateToInitialPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held weakly so the manager does not keep a destroyed activity alive.
        PhoneLoginManager.setPhoneAuthActivity(WeakReference(this))
        setContent {
            LoginUiTheme {
                PhoneAuthScreen()
            }
        }

        // Skipped on recreation so the scene is not re-dispatched; the view model keeps the
        // current page.
        if (savedInstanceState == null) lifecycleScope.launch {
            // With no scene extra, nothing is navigated.
            val launchScene = intent.getStringExtra("scene")?:return@launch
            when(launchScene) {
                "login" -> {
                    viewModel.setLoading(true)
                    val isSuccess = DirectLoginManager.preLogin2(this@PhoneAuthActivity)
                    if (isSuccess) {
                        AppLogger.i("PhoneAuthActivity", "pre login success, show direct login page")
                        DirectLoginManager.showDirectLoginPage(this@PhoneAuthActivity)
                    } else {
                        AppLogger.i("PhoneAuthActivity", "pre login failed, show auth code login")
                        viewModel.navigateToInitialPage()
                    }
                    // Cleared after either branch, once preLogin2 has returned.
                    viewModel.setLoading(false)
                }
                "logout" -> {
                    viewModel.navigateTo("logout")
                }
                "set_password" -> {
                    viewModel.navigateTo("reset_password")
                }
                "reset_password" -> {
                    viewModel.goToForgetPassword(false)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // During rotation the view model survives, so typed inputs are kept.
        if (!isChangingConfigurations) {
            viewModel.resetInputs()
        }
    }

    override fun onPause() {
        super.onPause()
        // Flushes buffered logs whenever the activity leaves the foreground.
        AppLogger.flush()
    }
}

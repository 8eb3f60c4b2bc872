/*
 * Hosts the phone login flow in a Compose view and picks its first page from the "scene" argument.
 * newInstance copies the scene and auth params from an Intent into the fragment arguments and
 * stores a show callback. onCreate registers the fragment weakly with PhoneLoginManager, maps the
 * scene to a start route (login and bind also open direct pages with tracking), then parses the
 * auth params. onCreateView renders the logout page or PhoneAuthPage and, once posted, tells the
 * callback whether this is the login scene; onDestroy clears the registration.
 */
package com.misadex.ipspace.login.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.PhoneLoginManager
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme
import com.misadex.ipspace.login.ui.subpages.LogoutPage
import java.lang.ref.WeakReference
import org.json.JSONObject

class PhoneAuthFragment : Fragment() {

    /**
     * View model scoped to this fragment's lifecycle.
     */
    val vm: PhoneAuthViewModel by viewModels()
    private lateinit var scene: String
    private lateinit var startDestination: String
    private var loginShowAction: ((Boolean) -> Unit)? = null
    /**
     * Assigned in onAttach; getContext returns it, so any getContext call before attach throws on
     * the uninitialized lateinit.
     */
    private lateinit var themedContext: ContextThemeWrapper

    override fun onAttach(context: Context) {
        super.onAttach(context)
        themedContext = ContextThemeWrapper(
            context,
            R.style.Theme_PhoneLogin,
        )
    }

    // Hands out the themed wrapper so everything built from this fragment uses the login theme.
    override fun getContext(): Context = themedContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null scene is treated as "login".
        scene = arguments?.getString("scene") ?: "login"
        PhoneLoginManager.authFragment = WeakReference(this)
        // Each branch yields the start route; unknown scenes get "direct", and "set_password"
        // opens the "reset_password" route.
        startDestination = when (scene) {
            "login" -> performLogin()
            "bind" -> performBind(arguments?.getString("key_auth_params"))
            "logout" -> "logout"
            "set_password" -> vm.openRoute("reset_password")
            "reset_password" -> vm.goToForgetPassword(insideLogin = false)
            else -> "direct"
        }
        // Runs after the route is chosen, so performLogin and performBind have already run before
        // the params are parsed here.
        vm.parseLoginParams(arguments?.getString("key_auth_params"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireContext returns the themed wrapper because getContext is overridden.
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                PhoneAuthTheme {
                    if (startDestination == "logout") {
                        LogoutPage()
                    } else {
                        PhoneAuthPage(startDestination)
                    }
                }
            }
            // Translucent black backdrop behind the Compose content.
            background = ColorDrawable(0x7E000000)
        }
        // Posting defers the callback to the view's message queue instead of calling it during
        // view creation.
        composeView.post { dispatchLoginShown() }
        return composeView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the weak reference so the manager no longer reaches this fragment.
        PhoneLoginManager.authFragment.clear()
    }

    private fun performLogin(): String {
        vm.showDirectLoginPage(requireActivity()) {
            PhoneLoginManager.loginTrackHelper?.trackExposure(it)
        }
        return "direct"
    }

    private fun performBind(params: String?): String {
        // Falls back to 0 when params are null, not JSON, or lack an int "from"; for example,
        // {"from":3} gives 3 and "abc" gives 0.
        val from = params?.let { json ->
            try {
                JSONObject(json).getInt("from")
            } catch (_: Exception) {
                0
            }
        } ?: 0
        PhoneLoginManager.bindPageTracker?.setFrom(from)
        vm.showDirectBindPage(requireActivity()) {
            PhoneLoginManager.bindPageTracker?.trackBindPage(it, from)
        }
        return "direct"
    }

    private fun dispatchLoginShown() {
        // Passes true only for the "login" scene; nothing happens if no callback was set.
        loginShowAction?.invoke(scene == "login")
    }

    companion object {
        fun newInstance(
            intent: Intent,
            onLoginShowAction: (Boolean) -> Unit = {},
        ): PhoneAuthFragment = PhoneAuthFragment().apply {
            arguments = Bundle().apply {
                putString("scene", intent.getStringExtra("scene"))
                putString("key_auth_params", intent.getStringExtra("key_auth_params"))
            }
            loginShowAction = onLoginShowAction
        }
    }
}

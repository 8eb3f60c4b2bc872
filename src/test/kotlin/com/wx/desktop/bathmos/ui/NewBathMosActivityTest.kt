/*
 * Launches NewBathMosActivity through AppHost, with StandIn.use before each test and StandIn.close
 * after it. One test clicks the not-agree button of the latest PrivacyPolicyDialog. The other
 * agrees, then sends a PhoneAuthAction intent with scene login and looks up the resulting fragment
 * by its tag.
 */
package com.wx.desktop.bathmos.ui

import android.content.Intent
import android.view.View
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.login.ui.PhoneAuthFragment
import com.wx.desktop.bathmos.R
import com.wx.desktop.common.util.SpUtils
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import privacy.dialog.PrivacyPolicyDialog

/**
 * The launcher asks for privacy consent first: declining closes the app; once agreed, the login action
 * opens the phone login sheet over the home.
 */
@RunWith(RobolectricTestRunner::class)
class NewBathMosActivityTest {

    @Before
    fun setUp() { StandIn.use() }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun decliningClosesTheApp() {
        val home = AppHost.launch(NewBathMosActivity::class.java)
        (ShadowDialog.getLatestDialog() as PrivacyPolicyDialog).findViewById<View>(R.id.btn_not_agree)!!.performClick()
        // Runs the looper so the dialog's decision can take effect before the checks.
        AppHost.runLooper(500)

        // Declining must leave no stored consent.
        assertFalse(SpUtils.isCheckPlocy())
        assertTrue(home.get().isFinishing)
    }

    @Test
    fun loginActionOpensThePhoneLoginSheet() {
        val home = AppHost.launch(NewBathMosActivity::class.java)
        AppHost.agreeConsent()
        // The action arrives as a new intent to the running activity, not as a fresh launch.
        home.newIntent(Intent("com.misadex.ipspace.login.PhoneAuthAction").putExtra("scene", "login"))
        AppHost.runLooper(1000)

        // The sheet must be a PhoneAuthFragment under the tag PhoneAuthFragment.
        assertTrue(home.get().supportFragmentManager.findFragmentByTag("PhoneAuthFragment") is PhoneAuthFragment)
    }
}

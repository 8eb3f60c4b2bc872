package privacy.dialog

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.web.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launch's consent dialog: its policy link first asks for network consent, then opens the policy page. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyDialogTest {

    @Before
    fun setUp() { StandIn.use() }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun theLaunchConsentOpensThePolicyPages() {
        val home = AppHost.launch(NewBathMosActivity::class.java).get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyPolicyDialog
        assertTrue(dialog.window!!.decorView === AppHost.topWindow())
        val policy = dialog.findViewById<TextView>(R.id.text_policy)!!
        val text = policy.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals("次元互动壁纸个人信息保护政策", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString())
        links[0].onClick(policy)
        AppHost.runLooper(200)

        // no network consent yet: the network prompt comes first; agreeing stores it and opens the page
        val prompt = ShadowDialog.getLatestDialog() as PrivacyNetworkDialog
        prompt.findViewById<TextView>(R.id.btn_agree)!!.performClick()
        assertTrue(SpUtils.isCheckPlocyNet())
        val started = shadowOf(home).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://res.wallpaper.example/file/protect.html", started.getStringExtra("key_string"))

        // with network consent the agreement link opens its page at once
        links[1].onClick(policy)
        assertEquals("https://res.wallpaper.example/file/user.html", shadowOf(home).nextStartedActivity.getStringExtra("key_string"))
        assertTrue(dialog.isShowing)
    }
}

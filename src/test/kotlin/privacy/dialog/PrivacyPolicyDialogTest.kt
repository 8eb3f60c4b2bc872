package privacy.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.wx.desktop.bathmos.R
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The consent dialog: its policy link first asks for network consent, then opens the policy page. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyDialogTest {

    @Test
    fun policyLinkAsksNetworkConsentThenOpensPolicyPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var agreed = false
        val dialog = PrivacyPolicyDialog(activity).setOkListener { _, which -> agreed = which == DialogInterface.BUTTON_POSITIVE }
        dialog.show()

        val policy = dialog.findViewById<TextView>(R.id.text_policy)!!
        val text = policy.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals("次元互动壁纸个人信息保护政策", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString())
        links[0].onClick(policy)
        shadowOf(Looper.getMainLooper()).idle()

        // no network consent yet: the network prompt comes first; agreeing stores it and opens the page
        val prompt = ShadowDialog.getLatestDialog() as PrivacyNetworkDialog
        prompt.findViewById<TextView>(R.id.btn_agree)!!.performClick()
        assertTrue(SpUtils.isCheckPlocyNet())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://res.wallpaper.example/file/protect.html", started.getStringExtra("key_string"))

        dialog.findViewById<TextView>(R.id.btn_agree)!!.performClick()
        assertTrue(agreed)
    }
}

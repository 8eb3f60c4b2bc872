/*
 * Starts WebActivity with a URL and a title in its key_string and key_title extras, then checks
 * the title view and the loaded URL. The X5 WebView's view is a platform WebView, whose shadow
 * records the last loaded URL.
 */
package com.wx.desktop.common.web

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tencent.smtt.sdk.WebView
import com.wx.desktop.common.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app web page shows its title and loads its URL in the X5 WebView (system core here). */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @Test
    fun showsTitleAndLoadsUrl() {
        // The extras are read by these key names, so the URL and title land only under them.
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebActivity::class.java)
            .putExtra("key_string", "http://localhost:8080/privacy.html")
            .putExtra("key_title", "隐私政策")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()

        assertEquals("隐私政策", activity.findViewById<TextView>(R.id.title_tv)!!.text.toString())
        val webView = activity.findViewById<WebView>(R.id.webview)
        // The cast to the platform WebView is what lets the shadow report lastLoadedUrl.
        assertEquals("http://localhost:8080/privacy.html", shadowOf(webView!!.view as android.webkit.WebView).lastLoadedUrl)
    }
}

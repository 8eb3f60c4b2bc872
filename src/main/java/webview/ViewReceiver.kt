/*
 * Holds a root view, its status layout and an optional WebView together.
 */
package webview

import android.view.ViewGroup
import com.tencent.smtt.sdk.WebView

data class ViewReceiver(val rootView: ViewGroup,
                        val statusLayout: ViewGroup,
                        val webView: WebView?
)

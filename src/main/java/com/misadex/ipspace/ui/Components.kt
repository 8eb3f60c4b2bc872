/*
 * Shows an HTML string in Compose through a classic TextView. The view is created once with the
 * optional font size, and the HTML is parsed in compact mode on each update.
 */
package com.misadex.ipspace.ui

import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

@Composable
fun HtmlText(html: String, modifier: Modifier = Modifier, fontSize: Float? = null) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            TextView(context).apply {
                if (fontSize != null) {
                    textSize = fontSize
                }
            }
        },
        update = { tv ->
            tv.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
    )
}

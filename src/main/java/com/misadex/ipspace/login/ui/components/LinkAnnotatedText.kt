/*
 * Turns rawString into a styled AnnotatedString whose chosen substrings carry click tags. Call
 * addLink for each link in text order, then call build to append the remaining text; handleClick
 * then maps a tapped offset to its listener.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle

class LinkAnnotatedText(private val rawString: String, private val style: SpanStyle) {
    private val builder = AnnotatedString.Builder()
    private val listeners = mutableMapOf<String, ClickListener>()
    private var position = 0

    lateinit var annotatedString: AnnotatedString
        private set

    fun build(): LinkAnnotatedText {
        builder.append(rawString.substring(position))
        position = rawString.length
        annotatedString = builder.toAnnotatedString()
        return this
    }

    /**
     * Requires build to have run first, as annotatedString is lateinit; returns true after the
     * first tag found with an annotation at offset.
     */
    fun handleClick(offset: Int): Boolean {
        listeners.keys.forEach { tag ->
            val listener = listeners[tag] ?: return@forEach
            annotatedString.getStringAnnotations(tag = tag, start = offset, end = offset).firstOrNull() ?: return@forEach
            listener()
            return true
        }
        return false
    }

    /**
     * Links only the first occurrence, which must not come before position: in "Agree to Terms",
     * "Terms" starts at 9, so "Agree to " is appended and position becomes 14.
     */
    fun addLink(string: String, listener: ClickListener) {
        listeners[string] = listener

        // 获取指定字符串所在的位置
        val start = rawString.indexOf(string)
        if (start == -1) {
            return
        }

        // 获取指定字符串的结束位置
        val end = start + string.length

        builder.append(rawString.substring(position, start))
        builder.pushStringAnnotation(tag = string, annotation = string)
        builder.withStyle(style) {
            append(string)
        }
        builder.pop()

        // 递增偏移
        position = end
    }

    interface ClickListener : () -> Unit
}

/*
 * Measures the text layout of TextElement through its measure listener, using text size 40 and
 * different bound widths. It checks that a line break and wrapping at the bounds each add a line
 * of 40 pixels. EFDInitializer.init must run before an element is initialized.
 */
package com.oplus.renderdesign

import androidx.test.core.app.ApplicationProvider
import com.oplus.renderdesign.data.model.TextureModel
import com.oplus.renderdesign.element.TextElement
import com.sdk.effectfundation.EFDInitializer
import com.sdk.effectfundation.gl.program.ShaderProgram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class TextLayoutTest {
    @Before
    fun init() {
        EFDInitializer.init(ApplicationProvider.getApplicationContext())
    }

    /**
     * Creates a fresh element for each call, so the measurements never share layout state.
     */
    private fun measure(text: String, boundsWidth: Int): Pair<Float, Float> {
        var measured = 0f to 0f
        // boundsWidth is the width the layout wraps at, and text is the string that is measured.
        val element = TextElement("text", 1000f, 500f, boundsWidth, 0, TextElement.TextAnimator(), text)
        element.setTextSize(40)
        element.setMeasureListener(object : TextElement.TextMeasureListener {
            override fun onTextMeasured(width: Float, height: Float) {
                measured = width to height
            }
        })
        // The result is read from the listener; if initialize never measures, the pair stays 0 to
        // 0 and the assertions fail.
        element.initialize(ShaderProgram(-1), TextureModel())
        return measured
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun textLayoutWrapsAtTheBoundsAndAtLineBreaks() {
        val (oneLineWidth, oneLineHeight) = measure("abc", 1000)
        assertTrue(oneLineWidth > 0f)
        val (_, brokenHeight) = measure("abc\ndef", 1000)
        // One line break adds exactly one 40-pixel line, within half a pixel.
        assertEquals(oneLineHeight + 40f, brokenHeight, 0.5f)
        // Twenty characters cannot fit in twice the width of three, so the text must wrap onto at
        // least three lines.
        val (wrappedWidth, wrappedHeight) = measure("abcdefghijabcdefghij", (oneLineWidth * 2).toInt())
        assertTrue(wrappedWidth <= oneLineWidth * 2)
        assertTrue(wrappedHeight >= oneLineHeight + 2 * 40f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun twoLineBreaksLeaveABlankLine() {
        val (_, oneLineHeight) = measure("abc", 1000)
        val (_, height) = measure("abc\n\ndef", 1000)
        // The empty line between the two breaks still takes its full 40 pixels.
        assertEquals(oneLineHeight + 2 * 40f, height, 0.5f)
    }
}

/*
 * Checks that ElementModel keeps its elements sorted by their z translation rather than by the
 * order they were added. It also checks that a later depth change only takes effect when
 * DisplayController.onStop runs the frame's bookkeeping.
 */
package com.oplus.renderdesign

import androidx.test.core.app.ApplicationProvider
import com.oplus.renderdesign.controller.DisplayController
import com.oplus.renderdesign.data.model.ElementModel
import com.oplus.renderdesign.element.ImageElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawOrderTest {

    @Test
    fun elementsDrawByDepthAndResortOnTheNextFrameWhenTheirDepthChanges() {
        val model = ElementModel()
        val controller = DisplayController(model, ApplicationProvider.getApplicationContext())
        val back = ImageElement("back")
        val front = ImageElement("front").apply { setTranslate(0f, 0f, 5f) }
        model.addElement(front)
        model.addElement(back)
        // front was added first but sits at z 5 against back's 0, so back is listed first.
        assertEquals(listOf("ImageElement:back", "ImageElement:front"), model.getElementSummaries())

        back.setTranslate(0f, 0f, 10f)
        // back is now deeper than front, but until the next frame the order is still the old one.
        assertEquals(listOf("ImageElement:back", "ImageElement:front"), model.getElementSummaries())
        controller.onStop() // the frame's bookkeeping, before drawing
        assertEquals(listOf("ImageElement:front", "ImageElement:back"), model.getElementSummaries())

        model.removeElementById("front")
        assertEquals(listOf("ImageElement:back"), model.getElementSummaries())
        // The removal takes front out of the list and brings colorCount down to one.
        assertEquals(1, model.colorCount)
    }
}

/*
 * Logs errors through Logger3 and checks that the logger from LogCenter keeps them and that the
 * DiagnosisPage activity lists them. The page's clear button empties both the list on screen and
 * the logger. The logger holds only the newest 50 lines and trims long ones.
 */
package com.quamerel.diagnosis

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misadex.ipspace.AppHost
import logging.LogCenter
import logging.Logger3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiagnosisPageTest {
    private val app = AppHost.app

    /**
     * Polls up to 100 times, draining the main looper and sleeping 20 ms, so it waits about two
     * seconds. It returns silently on timeout, leaving the assertion that follows to report the
     * failure.
     */
    private fun idleUntil(cond: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun pageFromManifestListsLoggedErrorsAndClearEmptiesIt() {
        Logger3.e("Player", "decode failed")
        DiagnosisPanel.openDiagnosisPage(app)
        val intent = shadowOf(app).nextStartedActivity
        // The intent that openDiagnosisPage started must resolve to an activity declared in the
        // manifest.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))

        val page = Robolectric.buildActivity(DiagnosisPage::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.infoList)!!
        idleUntil { list.childCount > 0 }
        val row = list.getChildAt(0).findViewById<TextView>(R.id.diagnosisInfoTxt)!!
        // Each row ends with the tag, a colon and the message.
        assertTrue(row.text.toString().endsWith("Player:decode failed"))

        page.findViewById<Button>(R.id.clearBtn)!!.performClick()
        idleUntil { list.childCount == 0 }
        assertEquals(0, list.adapter!!.itemCount)
        // Clear also empties the logger's own store, not just the adapter.
        assertTrue(LogCenter.getLogger()!!.getErrorInfos().isEmpty())
    }

    @Test
    fun panelKeepsTheLast50LinesAndTrimsLongOnes() {
        val panel = LogCenter.getLogger()!!
        repeat(55) { Logger3.e("T", "line $it") }
        Logger3.e("T", "x".repeat(2000))
        val lines = panel.getErrorInfos()
        assertEquals(50, lines.size)
        assertTrue(lines.first().endsWith("T:line 6"))
        // The 2000-character message is cut to 1023 characters in total, ending in "...".
        assertEquals(1023, lines.last().length)
        assertTrue(lines.last().endsWith("..."))
    }
}

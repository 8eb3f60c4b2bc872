/*
 * Logs one line at each level through the app's loggers and checks that only the error and the
 * reported issue are appended to the logger's error list.
 */
package logging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiagnosisLogTest {
    /** The application hands error lines and issues to its diagnosis panel; info and warnings stay out. */
    @Test
    fun errorLinesAndIssuesReachTheDiagnosisPanel() {
        val lines = LogCenter.getLogger()!!.getErrorInfos()
        // Earlier entries may already exist, so the new ones are indexed from this size.
        val before = lines.size

        Logger3.i("Tag", "info line")
        Logger2.w("Tag", "warn line")
        Logger3.logger.e("Tag", "failed", IllegalStateException("boom"))
        AppLog.issueReporter.report("H5 error", null, "H5")

        // Info and warning add nothing, so only the error and the issue count.
        assertEquals(before + 2, lines.size)
        assertTrue(lines[before], lines[before].contains(" Tag:failed, trace: java.lang.IllegalStateException: boom"))
        assertTrue(lines[before + 1], lines[before + 1].endsWith(" H5:H5 error"))
    }
}

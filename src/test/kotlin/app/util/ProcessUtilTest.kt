/*
 * Checks how ProcessUtil names processes. The Robolectric application process counts as the main
 * process, tagged "main", and a process name with a colon suffix is tagged by the text after the
 * colon.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProcessUtilTest {
    @Test
    fun processTags() {
        // Under Robolectric the process carries the package name: that is the main process.
        val app = RuntimeEnvironment.getApplication()
        assertEquals("main", ProcessUtil.getProcessName(app))
        assertTrue(ProcessUtil.isMainProcess())
        assertEquals("pendant", ProcessUtil.tagOf("com.misadex.ipspace:pendant"))
        assertEquals("wallpaper", ProcessUtil.tagOf("com.misadex.ipspace:wallpaper"))
    }
}

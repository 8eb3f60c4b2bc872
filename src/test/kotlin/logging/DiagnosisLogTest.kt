package logging

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiagnosisLogTest {
    /** Records what the diagnosis panel would be given. */
    private class Recorder : DiagnosisLogger {
        val lines = ArrayList<String>()
        override fun setListener(listener: (() -> Unit)?) {}
        override fun getErrorInfos(): MutableList<String> = lines
        override fun logError(tag: String, msg: String?, throwable: Throwable?) {
            lines.add("$tag:$msg:${throwable?.message}")
        }
    }

    @Test
    fun errorLinesAndIssuesReachTheDiagnosisListener() {
        val recorder = Recorder()
        Logger3.init(ApplicationProvider.getApplicationContext<Application>(), DiagnosisListener(recorder), null)

        Logger3.i("Tag", "info line")
        Logger2.w("Tag", "warn line")
        Logger3.logger.e("Tag", "failed", IllegalStateException("boom"))
        AppLog.issueReporter.report("H5 error", null, "H5")

        assertEquals(listOf("Tag:failed:boom", "H5:H5 error:null"), recorder.lines)
        assertEquals(recorder, LogCenter.getLogger())
    }
}

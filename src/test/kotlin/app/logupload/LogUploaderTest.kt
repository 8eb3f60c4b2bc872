package app.logupload

import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipFile

/** The home page's uploadLog zips the log files the app writes and sends them to the server, which keeps them. */
@RunWith(RobolectricTestRunner::class)
class LogUploaderTest {
    @After
    fun tearDown() = StandIn.close()

    @Test
    fun uploadLogSendsTheLogFiles() {
        StandIn.use()
        StandIn.openHome()
        StandIn.jsHelper().uploadLog("""{"uuID":"u27","userID":42}""")

        val kept = File(StandIn.dir, "uploads/42_u27_u27.zip")
        val end = System.currentTimeMillis() + 20_000
        while (!kept.exists() && System.currentTimeMillis() < end) AppHost.runLooper(200)
        val names = ZipFile(kept).use { zip -> zip.entries().toList().map { it.name } }
        assertTrue(names.toString(), names.any { it.matches(Regex("log_main_\\d{8}\\.zip")) })
    }
}

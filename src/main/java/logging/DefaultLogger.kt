package logging

import android.app.Application
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes over logging once the user agreed: lines still go to logcat and are also appended to a file
 * per process and day in the folder of [LoggerManager.config] under the external files dir (where
 * app.logupload.LogUploader collects them), keeping at most its maxFileCount files.
 */
class DefaultLogger : LogDelegate(), IssueReporter {
    private var file: File? = null
    private var writer: Writer? = null

    override fun write(priority: Int, tag: String, msg: String) {
        super.write(priority, tag, msg)
        val config = LoggerManager.config
        if (priority < (config?.level ?: LoggerManager.Level.DEBUG).priority) return
        val now = Date()
        val name = (config?.processName ?: Application.getProcessName()) + "_" +
            SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log"
        val line = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + AppLogger.processId +
            " " + "VDIWEA"[priority - Log.VERBOSE] + " " + tag + ": " + msg + "\n"
        synchronized(this) {
            try {
                val out = openFile(File(LogCenter.application.getExternalFilesDir(""), config?.folderName ?: "log"), name, config)
                out.write(line)
                if (priority >= Log.ERROR) out.flush()
            } catch (e: IOException) {
                Log.w("DefaultLogger", "log file not written", e)
            }
        }
    }

    private fun openFile(dir: File, name: String, config: LoggerManager.Config?): Writer {
        val target = File(dir, name)
        val open = writer
        if (open != null && target == file) return open
        writer = null
        open?.close()
        dir.mkdirs()
        val files = dir.listFiles { f -> f.name.endsWith(".log") && f != target }.orEmpty().sortedBy { it.lastModified() }
        files.take(maxOf(0, files.size + 1 - (config?.maxFileCount ?: Int.MAX_VALUE))).forEach { it.delete() }
        file = target
        return FileOutputStream(target, true).bufferedWriter().also { writer = it }
    }

    override fun flush() {
        synchronized(this) { writer?.flush() }
    }
}

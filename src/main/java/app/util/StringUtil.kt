package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Small string helpers shared by the app. */
object StringUtil {
    private const val DATE = "yyyy-MM-dd"
    private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    @JvmStatic
    fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)

    @JvmStatic
    fun nullToEmpty(s: String?): String = s ?: ""

    /** The int value of [s] (surrounding blanks ignored), or 0 when it is no number. */
    @JvmStatic
    fun parseInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0

    /** The calendar day of [millis] in local time, e.g. "2024-05-01". */
    @JvmStatic
    fun formatDate(millis: Long): String = SimpleDateFormat(DATE, Locale.getDefault()).format(Date(millis))

    @JvmStatic
    fun formatDateTime(millis: Long): String = SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(Date(millis))

    /** The first 200 characters of a long text for a log line, with its full length. */
    @JvmStatic
    fun abbreviate(s: String?): String {
        if (s == null) return "null"
        return if (s.length <= 200) s else s.substring(0, 200) + "...(" + s.length + ")"
    }

    /** A secret for a log line: its first and last two characters, the rest as '*'. */
    @JvmStatic
    fun mask(s: String?): String {
        if (s == null) return "null"
        if (s.length <= 4) return "*".repeat(s.length)
        return s.take(2) + "*".repeat(s.length - 4) + s.takeLast(2)
    }

    /**
     * Whether now lies in [validityTime], a range "start,end" (also "start|end" or "start~end") whose ends are
     * "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" (the end day counts whole) or epoch milliseconds. Blank or unreadable
     * text is no valid range.
     */
    @JvmStatic
    fun isWithinValidityTime(validityTime: String?): Boolean {
        val parts = validityTime?.split(',', '|', '~')?.map { it.trim() } ?: return false
        if (parts.size != 2) return false
        val start = parseTime(parts[0], false) ?: return false
        val end = parseTime(parts[1], true) ?: return false
        val now = System.currentTimeMillis()
        return now in start..end
    }

    private fun parseTime(s: String, isEnd: Boolean): Long? {
        s.toLongOrNull()?.let { return it }
        try {
            return SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(s)?.time
        } catch (ignored: Exception) {
        }
        return try {
            SimpleDateFormat(DATE, Locale.getDefault()).parse(s)?.time?.let { if (isEnd) it + 24L * 3600 * 1000 - 1 else it }
        } catch (e: Exception) {
            null
        }
    }
}

/** True when the text is neither null nor blank. */
@OptIn(kotlin.contracts.ExperimentalContracts::class)
fun CharSequence?.isNotNullOrBlank(): Boolean {
    kotlin.contracts.contract { returns(true) implies (this@isNotNullOrBlank != null) }
    return !this.isNullOrBlank()
}

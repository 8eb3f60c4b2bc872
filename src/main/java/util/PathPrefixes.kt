package util

import java.io.File

/** The paths by their file names only, for logs that should not show the storage layout. */
fun List<String>.stripPathPrefixes(): List<String> = map { File(it).name }

/** A path by its file name only, for logs. */
fun String.toLogPath(): String = File(this).name

fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrEmpty()

/*
 * Wraps a File as a StreamSource. Each open call opens a new FileInputStream, and size reads the
 * file's current length. Equality and hash follow the wrapped File, so two sources for the same
 * path compare equal.
 */
package io

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class FileSource private constructor(val file: File) : StreamSource {
    @Throws(IOException::class)
    override fun open(): InputStream = FileInputStream(file)

    override fun size() = file.length()

    override fun equals(other: Any?): Boolean {
        if (other is FileSource) {
            return file == other.file
        }
        return false
    }

    override fun hashCode() = file.hashCode()

    companion object {
        @JvmStatic
        fun of(file: File): FileSource = FileSource(file)

        @JvmStatic
        fun ofNullable(file: File?): FileSource? = if (file != null) FileSource(file) else null
    }
}

package app.util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** Zip archives: pack a file or a folder, unpack an archive into a folder. */
object ZipUtil {

    /** Unpacks [zip] into the folder [destDir] (made when missing). Entries that would land outside it fail. */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zip: File, destDir: String) {
        val dest = File(destDir)
        dest.mkdirs()
        val destPath = dest.canonicalPath + File.separator
        ZipFile(zip).use { zf ->
            for (entry in zf.entries()) {
                val out = File(dest, entry.name)
                if (!out.canonicalPath.startsWith(destPath)) throw IOException("zip entry outside target: ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                    continue
                }
                out.parentFile?.mkdirs()
                zf.getInputStream(entry).use { input ->
                    BufferedOutputStream(FileOutputStream(out)).use { input.copyTo(it) }
                }
            }
        }
    }

    /** Packs the one file [file] into the archive [zip] at the given compression [level]. */
    @JvmStatic
    @Throws(IOException::class)
    fun zipFile(file: File, zip: File, level: Int) {
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zip))).use { zos ->
            zos.setLevel(level)
            addEntry(zos, file, file.name)
        }
    }

    /** Packs every file under the folder [dir] into [zip], named by their paths inside [dir]. */
    @JvmStatic
    @Throws(IOException::class)
    fun zipDir(dir: File, zip: File) {
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zip))).use { zos ->
            zos.setLevel(Deflater.DEFAULT_COMPRESSION)
            dir.walkTopDown().filter { it.isFile && it != zip }.forEach {
                addEntry(zos, it, it.relativeTo(dir).invariantSeparatorsPath)
            }
        }
    }

    private fun addEntry(zos: ZipOutputStream, file: File, name: String) {
        zos.putNextEntry(ZipEntry(name))
        BufferedInputStream(FileInputStream(file)).use { it.copyTo(zos) }
        zos.closeEntry()
    }
}

/*
 * Round-trips a folder through ZipUtil: it zips one top-level file and one in a subfolder, unzips
 * into a new directory and compares both texts, so relative paths must survive.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class ZipUtilTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun zipDirThenUnzipGivesTheSameFiles() {
        val src = tmp.newFolder("src")
        File(src, "a.txt").writeText("alpha")
        File(src, "sub").mkdirs()
        File(src, "sub/b.txt").writeText("beta")
        val zip = File(tmp.root, "out.zip")
        ZipUtil.zipDir(src, zip)

        // dest does not exist yet; the test expects unzip to create it.
        val dest = File(tmp.root, "dest")
        ZipUtil.unzip(zip, dest.path)
        assertEquals("alpha", File(dest, "a.txt").readText())
        assertEquals("beta", File(dest, "sub/b.txt").readText())
    }
}

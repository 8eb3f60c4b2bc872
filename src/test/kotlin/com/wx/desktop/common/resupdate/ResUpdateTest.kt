/*
 * Covers common and role resource downloads started from the home page bridge. Each test builds a
 * zip served by StandIn and passes its URL, md5 and size to jsHelper. It then runs the looper in
 * 200 ms steps for up to 20 seconds until the page callback arrives. Afterwards it checks the
 * unpacked files, the stored version and the last evaluated JavaScript.
 */
package com.wx.desktop.common.resupdate

import app.util.FileUtils
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.util.ContextUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import user.data.MmkvUserRepository
import java.io.File

/** The home page has the common resource zip downloaded from the server and unpacked with its version. */
@RunWith(RobolectricTestRunner::class)
class ResUpdateTest {
    @After
    fun tearDown() = StandIn.close()

    @Test
    fun commonResourcesAreDownloadedAndUnpacked() {
        StandIn.use()
        // The zip carries common.version 3, matching the version given to the bridge, plus one
        // content file to read back.
        val zip = StandIn.zip("common/c3.zip", "common.version" to "3", "festival.txt" to "spring")
        StandIn.openHome()
        StandIn.jsHelper().downLoadCommonRes("""{"commonParams":{"url":"${StandIn.url}cdn/common/c3.zip","md5":"${FileUtils.getFileMd5(zip)}",""" +
            """"type":10,"version":3,"fileSize":${zip.length()}}}""", "onCommon")

        val commonDir = File(RoleResManager.getCommonDirPath()!!)
        val end = System.currentTimeMillis() + 20_000
        val js = { shadowOf(StandIn.web()).lastEvaluatedJavascript.orEmpty() }
        // Waits until both the stored common version reads 3 and onCommon has been called.
        while (!(RoleResManager.getCommonVersion() == 3 && js().contains("onCommon")) && System.currentTimeMillis() < end) AppHost.runLooper(200)
        assertEquals("spring", File(commonDir, "festival.txt").readText())
        // The download is kept as common.zip inside the common dir until unpacked, and must be
        // gone afterwards.
        assertFalse("zip kept after unpacking", File(commonDir, "common.zip").exists())
        assertEquals("javascript:onCommon('{\"code\":0,\"message\":\"download success\"}')", js())
    }

    @Test
    fun roleUpdateThatFailsToUnpackRecordsNoVersion() {
        StandIn.use()
        // a corrupt package: its version file unpacks, then the next entry's data is broken
        val zip = StandIn.zip("roles/78/res1_2.zip", "res1.version" to "2", "role.txt" to "idle")
        val b = zip.readBytes()
        // Finds the last ZIP local file header, which belongs to role.txt. Its data starts 30
        // bytes on, past the name length at offset 26 and the extra field length at offset 28, so
        // 30 + 8 + 0 here. Setting that first data byte to -1 breaks role.txt only, while
        // res1.version still unpacks.
        val at = String(b, Charsets.ISO_8859_1).lastIndexOf("PK\u0003\u0004")
        b[at + 30 + b[at + 26] + b[at + 28]] = -1
        zip.writeBytes(b)
        StandIn.openHome()
        // The last assert reads user 1's plan repo, so user 1 is made the current user first.
        MmkvUserRepository().saveCurrentUser(UserInfo(1L))
        // The md5 is taken from the corrupted bytes, so the download passes its check and the
        // failure comes from unpacking.
        StandIn.jsHelper().downloadRes("""{"roleID":78,"url":"${StandIn.url}cdn/roles/78/res1_2.zip","md5":"${FileUtils.getFileMd5(zip)}",""" +
            """"version":2,"isFirstRes":true,"fileSize1":${zip.length()},"cbFinish":"onDone","cbProgress":"onFail"}""")

        val end = System.currentTimeMillis() + 20_000
        val js = { shadowOf(StandIn.web()).lastEvaluatedJavascript.orEmpty() }
        while (!js().contains("onFail('-101") && System.currentTimeMillis() < end) AppHost.runLooper(200)
        // The progress callback receives -101 followed by the role id when unpacking fails.
        assertEquals("javascript:onFail('-101,78')", js())
        // No version is recorded for role 78 under user 1 after the failed unpack.
        assertEquals(emptyList<Int>(), ContextUtil.getInitializer().createPlanRepo().loadRoles(1L).infos!!.filter { it.roleId == 78 }.map { it.roleVersion })
    }
}

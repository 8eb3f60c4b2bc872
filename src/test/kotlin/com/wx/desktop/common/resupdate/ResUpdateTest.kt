package com.wx.desktop.common.resupdate

import app.util.FileUtils
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The home page has the common resource zip downloaded from the server and unpacked with its version. */
@RunWith(RobolectricTestRunner::class)
class ResUpdateTest {
    @After
    fun tearDown() = StandIn.close()

    @Test
    fun commonResourcesAreDownloadedAndUnpacked() {
        StandIn.use()
        val zip = StandIn.zip("common/c3.zip", "common.version" to "3", "festival.txt" to "spring")
        StandIn.openHome()
        StandIn.jsHelper().downLoadCommonRes("""{"commonParams":{"url":"${StandIn.url}cdn/common/c3.zip","md5":"${FileUtils.getFileMd5(zip)}",""" +
            """"type":10,"version":3,"fileSize":${zip.length()}}}""", "onCommon")

        val commonDir = File(RoleResManager.getCommonDirPath()!!)
        val end = System.currentTimeMillis() + 20_000
        val js = { shadowOf(StandIn.web()).lastEvaluatedJavascript.orEmpty() }
        while (!(RoleResManager.getCommonVersion() == 3 && js().contains("onCommon")) && System.currentTimeMillis() < end) AppHost.runLooper(200)
        assertEquals("spring", File(commonDir, "festival.txt").readText())
        assertFalse("zip kept after unpacking", File(commonDir, "common.zip").exists())
        assertEquals("javascript:onCommon('{\"code\":0,\"message\":\"download success\"}')", js())
    }
}

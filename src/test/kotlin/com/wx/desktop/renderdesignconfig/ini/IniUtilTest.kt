/*
 * Writes small JSON configs into the app's files dir and checks how IniUtil reads them. It should
 * load each known section into its bean type and find rows by int or composite key. It should also
 * ignore sections it does not know and throw when the file is absent.
 */
package com.wx.desktop.renderdesignconfig.ini

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.wx.desktop.renderdesignconfig.ini.bean.IniDialogueContent
import com.wx.desktop.renderdesignconfig.ini.bean.IniScene
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The role's wallpaper config (<files>/<roleId>/wallpaper/wallpaper_<lang>.json) parsed into the ini beans. */
@RunWith(RobolectricTestRunner::class)
class IniUtilTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Always writes role 7's zh config, creating its directories, and returns the path for the
     * IniUtil constructor.
     */
    private fun writeConfig(json: String): String {
        val file = File(context.filesDir, "7/wallpaper/wallpaper_zh.json")
        file.parentFile!!.mkdirs()
        file.writeText(json)
        return file.path
    }

    @Test
    fun sectionsParseIntoBeansByKey() {
        val path = writeConfig(
            """{"IniScene":{"key":["101","102"],"data":[{"sceneID":101,"sceneType":1,"weight":30,"checkID":5},{"sceneID":102,"sceneType":2,"weight":70}]},
               "IniDialogueContent":{"key":["7&2&33&"],"data":[{"content":"1,2","percent":50,"playNum":-1,"delayTime":1500}]}}"""
        )
        val ini = IniUtil(path, context)

        val scene = ini.getByInt(101, IniScene::class.java)
        assertEquals(1, scene.sceneType)
        assertEquals(5, scene.checkID)
        assertEquals(2, ini.getAll(IniScene::class.java).size)
        // The four key parts are joined with an '&' after each: 7, 2, 33 and the empty string give
        // the stored key 7&2&33&.
        val dialogue = ini.getByCompositeKey(7, 2, 33, "", IniDialogueContent::class.java)
        assertEquals("1,2", dialogue.content)
        assertEquals(1500L, dialogue.delayTime)
        // A key missing from the section yields null rather than an exception.
        assertNull(ini.getByInt(103, IniScene::class.java))
    }

    @Test
    fun unknownSectionIsSkippedAndMissingFileFails() {
        val ini = IniUtil(writeConfig("""{"NoSuchBean":{"key":["1"],"data":[{}]}}"""), context)
        // With no IniScene section at all, getAll returns null rather than an empty list.
        assertNull(ini.getAll(IniScene::class.java))
        try {
            // Role 8's directory is never written, so reading its config is expected to throw
            // IOException.
            IniUtil(File(context.filesDir, "8/wallpaper/wallpaper.json").path, context)
            throw AssertionError("expected IOException")
        } catch (e: java.io.IOException) {
            // the config is missing
        }
    }
}

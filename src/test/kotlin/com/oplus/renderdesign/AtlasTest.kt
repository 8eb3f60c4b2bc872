/*
 * Writes a blank 64 by 32 PNG and a text atlas listing two regions on it, loads the atlas through
 * AtlasCache.acquire, and checks each region's texture coordinates, rotation, index and size, plus
 * a null result for a name not in the file. EFDInitializer is set up with the application context
 * before each test.
 */
package com.oplus.renderdesign

import androidx.test.core.app.ApplicationProvider
import com.oplus.renderdesign.data.model.AtlasCache
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.EFDInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AtlasTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun init() {
        EFDInitializer.init(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun atlasFileGivesRegionsWithTheirUvsRotationAndIndex() {
        val dir = tmp.newFolder("role")
        ImageIO.write(BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", File(dir, "frames.png"))
        val atlas = File(dir, "frames.atlas")
        // trimIndent strips the source indentation but keeps the two-space step that puts each
        // region's fields under its name.
        atlas.writeText(
            """
            frames.png
            size: 64, 32
            format: RGBA8888
            filter: Linear, Linear
            repeat: none
            frame0
              rotate: false
              xy: 0, 0
              size: 32, 32
              orig: 32, 32
              offset: 0, 0
              index: 0
            frame1
              rotate: true
              xy: 32, 0
              size: 16, 32
              index: 1
            """.trimIndent()
        )
        val file = AtlasCache.acquire(atlas.path, true, TextureModel())!!
        assertEquals(2, file.regions.size)
        val f0 = file.findRegion("frame0")!!
        // Coordinates are divided by the 64 by 32 page: frame0 at 0,0 sized 32 by 32 gives u 0, u2
        // 32/64 = 0.5 and v2 32/32 = 1.
        assertEquals(0f, f0.u, 0f)
        assertEquals(0.5f, f0.u2, 0f)
        assertEquals(1f, f0.v2, 0f)
        assertFalse(f0.rotated)
        val f1 = file.findRegion("frame1")!!
        // frame1 is rotated, so its 16 by 32 size lies 32 wide and 16 tall: u 32/64 = 0.5, u2
        // (32+32)/64 = 1, v2 16/32 = 0.5, and width and height come back swapped.
        assertTrue(f1.rotated)
        assertEquals(1, f1.index)
        assertEquals(0.5f, f1.u, 0f)
        assertEquals(1f, f1.u2, 0f)
        assertEquals(0.5f, f1.v2, 0f)
        assertEquals(32, f1.width)
        assertEquals(16, f1.height)
        assertNull(file.findRegion("frame2"))
    }
}

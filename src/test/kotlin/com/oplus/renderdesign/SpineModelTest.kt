/*
 * Builds a minimal Spine export in a temporary folder: a PNG page, an atlas with one region and a
 * skeleton JSON. It loads the export through SpineModel and checks which animation names it knows.
 * A listener records each animation that starts, so playing two animations in turn must report
 * both in that order. EFDInitializer.init has to run before each test, before the model loads.
 */
package com.oplus.renderdesign

import androidx.test.core.app.ApplicationProvider
import com.esotericsoftware.spine.AnimationState
import com.oplus.renderdesign.data.model.SpineModel
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.EFDInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SpineModelTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun init() {
        EFDInitializer.init(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun roleSkeletonLoadsAgainstItsAtlasAndPlaysNamedAnimations() {
        val dir = tmp.newFolder("spine")
        // A blank 32x32 ARGB image serves as the atlas page that role.atlas names.
        ImageIO.write(BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", File(dir, "role.png"))
        // One region, body, covers the whole 32x32 page, unrotated and unoffset.
        File(dir, "role.atlas").writeText("role.png\nsize: 32, 32\nformat: RGBA8888\nfilter: Linear, Linear\nrepeat: none\nbody\n  rotate: false\n  xy: 0, 0\n  size: 32, 32\n  orig: 32, 32\n  offset: 0, 0\n  index: -1\n")
        // One root bone and one slot whose default-skin attachment is the body region. idle
        // rotates the root from 0 to 90 degrees over one second, and wave has no timelines but
        // still counts as an animation.
        File(dir, "role.json").writeText(
            """{"skeleton":{"spine":"4.0.64","width":32,"height":32},
              "bones":[{"name":"root"}],
              "slots":[{"name":"body","bone":"root","attachment":"body"}],
              "skins":[{"name":"default","attachments":{"body":{"body":{"width":32,"height":32}}}}],
              "animations":{"idle":{"bones":{"root":{"rotate":[{"time":0,"angle":0},{"time":1,"angle":90}]}}},"wave":{}}}"""
        )
        val model = SpineModel(File(dir, "role.json").path, File(dir, "role.atlas").path)
        // The atlas and skeleton are only read here; hasAnimation and playAnimation depend on this
        // load.
        model.load(TextureModel())
        assertTrue(model.hasAnimation("idle"))
        assertFalse(model.hasAnimation("run"))
        val started = mutableListOf<String>()
        model.addListener(object : AnimationState.AnimationStateAdapter() {
            override fun start(entry: AnimationState.TrackEntry) {
                started.add(entry.animation.name)
            }
        })
        // idle loops and wave plays once; each update advances the state by the given seconds.
        model.playAnimation("idle", true)
        model.update(0.5f)
        model.playAnimation("wave", false)
        model.update(0.1f)
        // Both starts are recorded in play order, including the empty wave.
        assertEquals(listOf("idle", "wave"), started)
    }
}

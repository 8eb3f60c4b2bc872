/*
 * Drives RoleSelectionListViewManager through its React Native surface under Robolectric. Each
 * test creates the view from a ThemedReactContext and feeds props as JavaOnlyMap. It then attaches
 * the view to an activity and idles the main looper, so that Compose builds the list before
 * anything is read. Results are read back from the Compose semantics tree or from events caught by
 * a listener on the context's event dispatcher.
 */
package com.misadex.ipspace.bathmos.rn_native

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.video.VideoViewController
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event
import com.misadex.ipspace.bathmos.rn_native.logic.helper.VideoListPlayManager
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleSelectionListViewManager
import com.misadex.ipspace.bathmos.rn_native.ui.roleselect.RoleSelectionListView
import com.quamerel.video.view.VideoView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoleSelectionListViewManagerTest {

    /**
     * Depth-first search for the first Compose host under a view; returns null when the tree has
     * none.
     */
    private fun findRoot(view: View): RootForTest? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Collects every Text value in pre-order over the unmerged semantics tree, appending into the
     * one shared out list across the recursion.
     */
    private fun texts(node: SemanticsNode, out: MutableList<String> = mutableListOf()): List<String> {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.children.forEach { texts(it, out) }
        return out
    }

    /**
     * Every role carries the same dialogue text, so counting that text shows how many bubbles are
     * on screen.
     */
    private fun role(id: Int, name: String) =
        """{"roleId":$id,"roleName":"$name","dialogue":{"text":"早上好","offset":"300,600","type":1}}"""

    @Test
    fun aFinishedVideoIsReportedWithItsOwnRolesIndex() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val app = ReactApplicationContext(activity)
        val events = mutableListOf<Event<*>>()
        // Records every dispatched event, so the test can later pick the last one with a given
        // name.
        app.eventDispatcher.addListener { events.add(it) }
        val manager = RoleSelectionListViewManager()
        val view = manager.createView(5, ThemedReactContext(app, activity, 1))
        // the first role has no list video
        val withVideo = { id: Int, name: String -> role(id, name).dropLast(1) + ""","listVideo":{"frame":"","url":"$name.mp4"}}""" }
        // The roles sit at indexes 0, 1 and 2, but only indexes 1 and 2 have a video.
        manager.updateProperties(view, JavaOnlyMap.from(mapOf("roleData" to "[${role(1, "阿狸")},${withVideo(2, "小鹿")},${withVideo(3, "团子")}]")))
        activity.setContentView(view)
        // One second of looper time lets the list compose and the play manager start its first
        // video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // the player plays 小鹿's video to its end
        val playManager = RoleSelectionListView::class.java.getDeclaredField("playManager").apply { isAccessible = true }.get(view) as VideoListPlayManager
        val player = (VideoView::class.java.getDeclaredField("videoViewController").apply { isAccessible = true }
            .get(playManager.getVideoView()) as VideoViewController).playerManager
        // Playback starts at index 1, the first role that has a video, not at index 0.
        assertEquals("小鹿.mp4", player.getCurrentMedia()!!.mediaUri.path)
        player.onCurrentVideoPlayFinished(player.getCurrentMedia()!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The reported index is 1, the role's place in roleData, and not 0, its place among the
        // roles that have videos.
        assertEquals(1, events.last { it.eventName == "topVideoFinished" }.eventData().getInt("index"))
    }

    @Test
    fun clearedPropsKeepTheRolesAndEmptyTheTexts() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val manager = RoleSelectionListViewManager()
        val view = manager.createView(5, ThemedReactContext(ReactApplicationContext(activity), activity, 1))
        // The props are set before the view is attached, so the composition sees only the final
        // state after both updates.
        manager.updateProperties(view, JavaOnlyMap.from(mapOf("roleData" to "[${role(1, "阿狸")}]", "footerText" to "敬请期待")))
        // JS clears the props: the bridge passes null
        manager.updateProperties(view, JavaOnlyMap.from(mapOf("roleData" to null, "footerText" to null)))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()

        // The Compose root is found under the decor view because setContentView places the
        // manager's view there.
        val shown = texts(findRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        // Passing shown.toString() as the message prints every visible text when the assertion
        // fails.
        assertTrue(shown.toString(), shown.contains("阿狸"))
        assertFalse(shown.toString(), shown.contains("敬请期待"))
    }

    @Test
    fun propsBuildTheTwoColumnRoleList() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val context = ThemedReactContext(ReactApplicationContext(activity), activity, 1)
        val manager = RoleSelectionListViewManager()
        val view = manager.createView(5, context)
        manager.updateProperties(view, JavaOnlyMap.from(mapOf(
            "roleData" to "[${role(1, "阿狸")},${role(2, "小鹿")},${role(3, "团子")}]",
            "loginButtonText" to "立即登录",
            "chooseRoleButtonText" to "选它",
            "footerText" to "敬请期待",
            "contentPadding" to JavaOnlyMap.from(mapOf("top" to 16)),
        )))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        // bad JSON is only logged: the list keeps the roles it has
        manager.updateProperties(view, JavaOnlyMap.from(mapOf("roleData" to "[{")))
        shadowOf(Looper.getMainLooper()).idle()

        val root = findRoot(activity.window.decorView)!!
        val shown = texts(root.semanticsOwner.unmergedRootSemanticsNode)
        assertTrue(shown.toString(), shown.containsAll(listOf("阿狸", "小鹿", "团子", "立即登录", "敬请期待")))
        // Each card has its own choose button, so three buttons mean three cards.
        assertEquals(3, shown.count { it == "选它" })
        // no dialogue bubble until JS names the card that shows it
        assertFalse(shown.toString(), shown.contains("早上好"))
        // All three roles have dialogue, yet only the card at index 1 gets a bubble, so exactly
        // one is counted.
        manager.updateProperties(view, JavaOnlyMap.from(mapOf("showingDialogIndex" to 1)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, texts(root.semanticsOwner.unmergedRootSemanticsNode).count { it == "早上好" })
        // JS registers its callbacks under the exported event names
        assertEquals(mapOf("registrationName" to "onSetRoleBtnClick"), manager.exportedCustomDirectEventTypeConstants["topSetRoleBtnClick"])
    }
}

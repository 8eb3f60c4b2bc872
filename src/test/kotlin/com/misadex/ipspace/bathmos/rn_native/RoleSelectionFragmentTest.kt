package com.misadex.ipspace.bathmos.rn_native

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.misadex.ipspace.bathmos.rn_native.logic.helper.GlobalEntryRegistry
import com.misadex.ipspace.bathmos.rn_native.ui.RoleSelectionFragment
import com.misadex.ipspace.bathmos.rn_native.ui.roleselect.RoleDetailSwiperView
import com.misadex.ipspace.bathmos.rn_native.ui.roleselect.RoleSelectionListView
import com.wx.desktop.core.bean.EventActionBean
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoleSelectionFragmentTest {
    private val events = mutableListOf<EventActionBean>()

    @Subscribe
    fun onEvent(event: EventActionBean) {
        events.add(event)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    private fun findRoot(view: View): RootForTest? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun nodes(node: SemanticsNode, out: MutableList<SemanticsNode>): List<SemanticsNode> {
        out += node
        node.children.forEach { nodes(it, out) }
        return out
    }

    private fun texts(node: SemanticsNode): List<String> =
        nodes(node, mutableListOf()).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun idleUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(600) {
            looper.idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun showsTheRolesReportsTheLoadAndSendsTheChosenRole() {
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the role card frames, as the role resources would have them on disk
        val frame = File(activity.cacheDir, "frame.png")
        frame.outputStream().use { Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fun role(id: Int, name: String) =
            """{"roleId":$id,"roleName":"$name","listVideo":{"frame":"${frame.path}","url":"role$id.mp4"},""" +
                """"tabs":[{"name":"日常","video":{"frame":"${frame.path}","url":"role$id-1.mp4"}}],""" +
                """"dialogue":{"text":"你好","offset":"300,600","type":1}}"""
        val loadResults = mutableListOf<Boolean>()
        val fragment = RoleSelectionFragment.newInstance("[${role(7, "苏苏")},${role(9, "小白")}]", false) { loadResults += it }

        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "RoleSelectionFragment").commitNow()
        idleUntil { loadResults.isNotEmpty() }

        assertTrue(fragment.requireView().findViewById<ViewGroup>(R.id.rn_role_selection_container)!!.getChildAt(0) is RoleSelectionListView)
        assertEquals(fragment, GlobalEntryRegistry.entries[RoleSelectionFragment.ENTRY_NAME])
        // both card images loaded: the page reports success once
        assertEquals(listOf(true), loadResults)
        val root = findRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
        val shown = texts(root)
        assertTrue(shown.toString(), shown.containsAll(listOf("苏苏", "小白", "已有账号，去登录", "更多角色，敬请期待")))

        fun clickable(text: String) = nodes(root, mutableListOf()).filter { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && texts(n) == listOf(text)
        }
        val container = fragment.requireView().findViewById<ViewGroup>(R.id.rn_role_selection_container)!!
        // a card opens its role's videos; back closes them
        clickable("苏苏").single().config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(container.getChildAt(1) is RoleDetailSwiperView)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, container.childCount)

        // the second card's choose button
        val chooseButtons = clickable("设为互动壁纸")
        assertEquals(2, chooseButtons.size)
        chooseButtons[1].config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()

        val chosen = events.single { it.eventFlag == "EVENT_SELECT_ROLE" }
        assertEquals("9", chosen.jsonData)
        assertNull(activity.supportFragmentManager.findFragmentByTag("RoleSelectionFragment"))
        assertFalse(GlobalEntryRegistry.entries.containsKey(RoleSelectionFragment.ENTRY_NAME))
    }
}

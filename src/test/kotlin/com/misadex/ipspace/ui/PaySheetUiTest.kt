package com.misadex.ipspace.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.misadex.ipspace.PayChannel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaySheetUiTest {

    private fun findRoot(view: View): RootForTest? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun texts(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.children.forEach { texts(it, out) }
    }

    @Test
    fun chooserSheetShowsProductPriceAndBothPayRows() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val info = ProductInfo(name = "月卡", price = 19.9f, payParameters = "{}")
        // PayUiState's constructor is internal to the app module; the chooser activity builds it so
        val state = PayUiState::class.java.getDeclaredConstructor(ProductInfo::class.java, PaymentMethod::class.java)
            .newInstance(info, PaymentMethod.entries.first { it.payment == PayChannel.WeChat })
        activity.setContent { PaySheetTheme { PaySheetUi(payUiState = state) } }
        shadowOf(Looper.getMainLooper()).idle()

        val root = findRoot(activity.window.decorView)!!
        val shown = mutableListOf<String>()
        texts(root.semanticsOwner.unmergedRootSemanticsNode, shown)
        assertTrue(shown.toString(), shown.contains("月卡"))
        assertTrue(shown.toString(), shown.contains(String.format("￥%.2f", 19.9f)))
        assertTrue(shown.toString(), shown.contains("微信支付"))
        assertTrue(shown.toString(), shown.contains("支付宝"))
        assertTrue(shown.toString(), shown.contains("立刻支付"))
    }
}

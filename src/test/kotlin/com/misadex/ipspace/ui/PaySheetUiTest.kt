package com.misadex.ipspace.ui

import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.login.Phone
import com.misadex.ipspace.login.until
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The chooser sheet the page's pay opens: the product, its price and both channels; WeChat needs its app. */
@RunWith(RobolectricTestRunner::class)
class PaySheetUiTest {
    private lateinit var phone: Phone

    @Before
    fun setUp() {
        StandIn.use()
        phone = Phone()
    }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun theSheetShowsTheProductAndAsksForWeChatWhereItIsMissing() {
        phone.jsHelper.pay(JSONObject().put("productName", "月卡").put("money", "1990").put("serverPaymentApi", "transform/charge").toString())
        val shown = until("the chooser") { AppHost.texts(AppHost.topWindow()!!).takeIf { "立刻支付" in it } }
        assertTrue(shown.toString(), shown.containsAll(listOf("月卡", String.format("￥%.2f", 19.9f), "微信支付", "支付宝")))

        // no WeChat app on this phone: its row is not chosen, the user is told to install it
        phone.tap("微信支付")
        assertEquals("请先安装微信APP，再进行支付", ShadowToast.getTextOfLatestToast())
    }
}

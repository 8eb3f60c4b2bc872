package com.misadex.ipspace

import com.misadex.download.StandIn
import com.misadex.ipspace.login.Phone
import com.misadex.ipspace.login.until
import com.misadex.ipspace.ui.PaymentChooserActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The page's pay: the chooser sheet (the product, its price, both channels; WeChat needs its app), the order from the server stand-in, the channel's launch, which answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class DomesticPayApiTest {
    private lateinit var phone: Phone

    @Before
    fun setUp() {
        StandIn.use()
        phone = Phone()
    }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun anAlipayOrderReachesTheChannelAndEndsUnpaid() {
        val account = phone.guest()
        phone.jsHelper.pay(JSONObject().put("productName", "月卡").put("money", "1990").put("accountID", account)
            .put("serverPaymentApi", "transform/charge").toString())
        until("the chooser") { phone.shows("立刻支付").takeIf { it } }
        phone.tap("支付宝")
        phone.tap("立刻支付")

        // the channel (the real Alipay SDK, no Alipay here) answers that nothing was paid; the sheet stays
        until("the channel's answer") { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("支付宝支付异常") } }
        assertTrue(phone.shows("立刻支付"))
        assertFalse(phone.lastJs().contains("payResult"))

        // the user leaves the sheet: the page hears the payment was not made
        AppHost.activities.map { it.get() }.filterIsInstance<PaymentChooserActivity>().single().onBackPressedDispatcher.onBackPressed()
        val result = until("the page told") { phone.lastJs().takeIf { it.contains("payResult") } }
        assertTrue(result, result.contains("-1"))
    }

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

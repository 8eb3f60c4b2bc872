package com.misadex.ipspace

import com.misadex.download.StandIn
import com.misadex.ipspace.login.Phone
import com.misadex.ipspace.login.until
import com.misadex.ipspace.ui.PaymentChooserActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The page's pay: the chooser sheet, the order from the server stand-in, the channel's launch, which answers unpaid. */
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
}

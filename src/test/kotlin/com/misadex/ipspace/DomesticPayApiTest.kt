package com.misadex.ipspace

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.payment.PayApi
import com.misadex.ipspace.ui.PaymentChooserActivity
import com.wx.desktop.third.paysdk.OppoPayResultReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DomesticPayApiTest {

    @Test
    fun unpaidResultReachesTheCallerAsItsResponse() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val params = JSONObject().put("productName", "角色试用卡").put("money", "600")
            .put("serverPaymentApi", "buy_trial_role").toString()

        val caller = PayApi.INSTANCE.getPayApi().requestPay(params).test()
        shadowOf(Looper.getMainLooper()).idle()
        // the chooser sheet was opened for the product
        assertEquals(PaymentChooserActivity::class.java.name,
            shadowOf(ctx as android.app.Application).nextStartedActivity.component!!.className)

        // the pay app reports that the order was not paid
        OppoPayResultReceiver().onReceive(ctx, Intent()
            .putExtra("response", """{"code":1004,"msg":"未支付","order":"o-1"}"""))
        shadowOf(Looper.getMainLooper()).idle()

        caller.assertValue { it.code == 1004 && it.message == "未支付" && it.response == "o-1" }
    }
}

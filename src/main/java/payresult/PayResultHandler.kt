package payresult

import android.content.Context
import com.misadex.ipspace.DomesticPayManager
import com.wx.desktop.api.paysdk.Response
import logging.Logger3

/**
 * Hands a pay SDK's broadcast result (code 0 is paid) to the pay manager that awaits it.
 */
class PayResultHandler private constructor() {
    fun onPayResult(context: Context, code: Int, msg: String?, order: String?) {
        Logger3.i("PayResultHandler", "onPayResult code=$code, order=$order")
        val response = Response<String>()
        response.code = code
        response.message = msg
        response.response = order
        DomesticPayManager.INSTANCE.onPayResult(response)
    }

    companion object {
        private val INSTANCE by lazy { PayResultHandler() }

        @JvmStatic
        fun getInstance(): PayResultHandler = INSTANCE
    }
}

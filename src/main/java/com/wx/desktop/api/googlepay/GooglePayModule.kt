/*
 * Declares a suspending purchase call for store products, typed as subscription or one-time.
 * FACTORY.resolve casts the router's service to a nullable type.
 */
package com.wx.desktop.api.googlepay

import android.app.Activity
import module.ModuleProvider
import org.json.JSONObject
import router.Router

interface GooglePayModule : ModuleProvider {

    /**
     * typename is the lowercase string each kind maps to.
     */
    enum class ProductType(val typename: String) {
        SUBS("subs"),
        INAPP("inapp");
    }

    suspend fun purchaseProduct(
        productId: String,
        activity: Activity,
        productName: String,
        productType: ProductType
    )

    companion object FACTORY {
        fun resolve(): GooglePayModule? {
            return Router.getInstance().getService("/google/pay").invoke() as GooglePayModule?
        }

        // optString gives an empty string when productId is missing, and malformed JSON throws
        // JSONException.
        fun parseProductId(payParam: String): String {
            return JSONObject(payParam).optString("productId")
        }
    }
}

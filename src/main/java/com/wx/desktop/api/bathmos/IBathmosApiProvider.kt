/*
 * Declares the contract for starting the Bathmos flow from an activity and reading whether it is
 * ready and its token. launchBathmos takes the same ActivityResultLauncher type that
 * createBathmosLauncher returns, which may be null. FACTORY.resolve casts the router's service
 * found at a fixed path.
 */
package com.wx.desktop.api.bathmos

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import module.ModuleProvider
import router.Router

interface IBathmosApiProvider : ModuleProvider {
    fun launchBathmos(launcher: ActivityResultLauncher<Intent>, activity: ComponentActivity, bathmosListener: BathmosListener)
    fun startBathmos()
    fun setBathmosEnabled(b: Boolean)
    val isBathmosReady: Boolean
    val bathmosToken: String
    fun createBathmosLauncher(
        activity: FragmentActivity,
        listener: BathmosListener
    ):  ActivityResultLauncher<Intent>?


    companion object FACTORY {
        fun resolve(): IBathmosApiProvider {
            return Router.getInstance().getService("/bathmos/bathmos_provider")
                .invoke() as IBathmosApiProvider
        }
    }

}

/*
 * Startup step that registers SystemReceiver with the given context when initialization runs.
 */
package app.receiver

import android.content.Context
import app.startup.Initializer
import com.wx.open.brocast.SystemReceiver

class ReceiverInitializer : Initializer {
    override fun initialize(context: Context) {
        SystemReceiver.register(context)
    }
}

/*
 * Offers one shared FrameScheduler whose schedulers post and remove Choreographer frame callbacks.
 * createScheduler asserts it runs on the UI thread, because Choreographer.getInstance binds to the
 * calling thread's looper, so callbacks then fire on that thread.
 */
package app.frame

import android.view.Choreographer
import com.facebook.react.bridge.UiThreadUtil

class ChoreographerFrameScheduler private constructor() : FrameScheduler {

    companion object {
        val instance = ChoreographerFrameScheduler()
    }

    private class ChoreographerScheduler : FrameScheduler.Scheduler {
        private val choreographer = Choreographer.getInstance()

        override fun postCallback(callback: Choreographer.FrameCallback) {
            choreographer.postFrameCallback(callback)
        }

        override fun removeCallback(callback: Choreographer.FrameCallback) {
            choreographer.removeFrameCallback(callback)
        }
    }

    override fun createScheduler(): FrameScheduler.Scheduler {
        UiThreadUtil.assertOnUiThread()
        return ChoreographerScheduler()
    }
}

/*
 * Turns a horizontal swipe on the wallpaper into a flip event for the engine. The x position is
 * stored on finger down, and on finger up the horizontal distance decides between FLIP_RIGHT and
 * FLIP_LEFT, which is sent to EngineManager.onEvent as JSON.
 */
package com.misadex.ipspace.wallpaper.event

import android.view.MotionEvent
import com.misadex.ipspace.wallpaper.EngineManager
import com.misadex.ipspace.wallpaper.event.bean.InteractionEventType
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.misadex.ipspace.wallpaper.event.bean.TriggerType
import com.google.gson.Gson
import logging.Logger3

class TouchEventHandler(val engineManager: EngineManager) {
    private var lastX = 0f;

    /**
     * Only DOWN and UP are handled, so only the two end points count. Example: down at x=100 and
     * up at x=180 gives 80 > 50, which is FLIP_RIGHT; up at x=130 gives 30, so no event is sent.
     */
    fun onTouch(event: MotionEvent) {
        var type = InteractionEventType.NONE
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                Logger3.I.d(TAG, "onTouch down:" + event.x)
            }

            MotionEvent.ACTION_UP -> {
                if ((event.x - lastX) > FLING_DISTANCE) {
                    type = InteractionEventType.FLIP_RIGHT
                } else if ((lastX - event.x) > FLING_DISTANCE) {
                    type = InteractionEventType.FLIP_LEFT
                }
                // The next DOWN overwrites this value anyway before any later UP is compared.
                lastX = event.x
                if (type != InteractionEventType.NONE) {
                    val triggerMsg = TriggerMsgObject(TriggerType.PHONE_EVENT, type)
                    val msg = Gson().toJson(triggerMsg)
                    engineManager.onEvent("SYSTEM_EVENT", msg)
                }

                Logger3.I.d(TAG, "onTouch up====:" + event.x)
            }
        }
    }

    companion object {
        private const val TAG = "TouchEventHandler"

        // minimal horizontal distance for a swipe to count as a flip
        private const val FLING_DISTANCE = 50f
    }

}

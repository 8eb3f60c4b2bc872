/*
 * Coordinates a pendant's model and view and relays animation requests to the view. create()
 * clears the created flag, creates the model, then the view with an optional default animation,
 * and only then marks itself created, so playAnim requests made before that are dropped. Any
 * reported error makes the service remove the animation. calcPosition computes where a view of a
 * given size sits on the default display.
 */
package com.misadex.ipspace.pd.controller

import android.content.Context
import android.graphics.Point
import android.util.Size
import android.view.WindowManager
import com.misadex.ipspace.pd.InteractAnimService
import com.misadex.ipspace.pd.R
import com.misadex.ipspace.pd.model.InteractModel
import com.misadex.ipspace.pd.view.InteractView
import logging.Logger3

/**
 * 这个类维护挂件所有的工作
 *
 * 1. 管理model和view
 * 2. 管理交互的事件
 */
class InteractController(
    val context: Context,
    val service: InteractAnimService,
) {
    val view = InteractView(context, this)
    val model = InteractModel(context, this)

    private var created = false

    suspend fun create(defaultAnim: String? = null) {
        Logger3.Companion.i(
            TAG,
            "create() called with: defaultAnim = $defaultAnim"
        )

        // Cleared first so that, on a repeat call, playAnim stays blocked while the suspending
        // model and view creation run again.
        created = false

        model.create()
        view.create(defaultAnim)
        markCreated()

        Logger3.Companion.d(TAG, "create: done")
    }

    private fun markCreated() {
        created = true
    }

    /**
     * Whatever the error, recovery is to have the service tear the animation down.
     */
    fun onError(e: Throwable) {
        service.removeInteractAnimation()
    }

    companion object {
        private const val TAG = "InteractController"

        fun calcPosition(context: Context, viewSize: Size): Point {
            val point = Point()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val swidth = wm.defaultDisplay.width
            val sheight = wm.defaultDisplay.height
            // shr 1 halves the spare width to centre the view, e.g. a 1080 px display and a 200 px
            // view give x = 880 / 2 = 440.
            point.x = (swidth - viewSize.width) shr 1
            // The view's bottom edge sits the pixel size of R.dimen.public_100_dp above the
            // display bottom, e.g. height 2400, dimension 300 px and view 200 px give y = 1900.
            point.y = sheight - context.resources.getDimensionPixelSize(R.dimen.public_100_dp) - viewSize.height
            return point
        }
    }

    fun playAnim(animName: String) {
        // Requests arriving before create finishes are only logged, not queued.
        if (created) {
            view.playAnim(animName)
        } else {
            Logger3.Companion.e(TAG, "playAnimAfterCreation: created = false")
        }
    }

    /**
     * Same guard and result as playAnim.
     */
    fun playAnimAfterCreation(animName: String) {
        if (created) {
            view.playAnim(animName)
        } else {
            Logger3.Companion.e(TAG, "playAnimAfterCreation: created = false")
        }
    }
}

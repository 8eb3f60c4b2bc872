/*
 * Locks touch handling to one view id and its parent. While locked, the parent is told not to
 * intercept touches, and shouldIntercept returns true for that view's events other than ACTION_UP.
 * lock lets go of any earlier parent first, and unlock clears both.
 */
package app.syvero

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

class ParentTouchGuard : TouchInterceptor {
    @Volatile
    private var lockedViewId = View.NO_ID
    private var lockedParent: ViewParent? = null

    fun lock(viewId: Int, parent: ViewParent?) {
        lockedViewId = viewId
        releaseParent()
        lockedParent = parent?.also { it.requestDisallowInterceptTouchEvent(true) }
    }

    fun unlock() {
        lockedViewId = View.NO_ID
        releaseParent()
    }

    override fun shouldIntercept(view: ViewGroup, event: MotionEvent): Boolean {
        // Read the volatile id once, so that both checks use the same value.
        val viewId = lockedViewId
        return viewId != View.NO_ID && event.action != MotionEvent.ACTION_UP && view.id == viewId
    }

    private fun releaseParent() {
        lockedParent?.requestDisallowInterceptTouchEvent(false)
        lockedParent = null
    }
}

/*
 * Implements the IAnimatorTarget callbacks for attach, start, pause, resume, stop, end and repeat
 * as empty bodies, so a subclass overrides only the events it needs.
 */
package app.scene.animator

import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.animator.IAnimatorTarget

open class AnimatorTargetAdapter : IAnimatorTarget {
    override fun onAttachToAnimator(animator: BaseAnimator) {}

    override fun onAnimatorStart(animator: BaseAnimator, isReverse: Boolean) {}

    override fun onAnimatorPause(animator: BaseAnimator) {}

    override fun onAnimatorResume(animator: BaseAnimator) {}

    override fun onAnimatorStop(animator: BaseAnimator) {}

    override fun onAnimatorEnd(animator: BaseAnimator) {}

    override fun onAnimatorRepeat(animator: BaseAnimator) {}
}

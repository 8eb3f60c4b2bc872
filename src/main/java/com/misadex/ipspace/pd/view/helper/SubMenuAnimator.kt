/*
 * Runs staggered item animations for a BaseDialogView menu. expand and collapse each cancel
 * whatever is running, then start one ObjectAnimator per item that moves, scales and fades its
 * view, with starts spaced 80 ms apart. When an item's animation ends or is cancelled,
 * ItemAnimatorListener resets the view's transforms and writes the end position into its
 * FrameLayout margins, so the next run starts from layout values. isAnimating follows only the
 * item that finishes last in each run. menu must be set before either call.
 */
package com.misadex.ipspace.pd.view.helper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import com.misadex.ipspace.pd.view.pojo.ItemBase
import com.misadex.ipspace.pd.view.pojo.UniversalItem
import com.misadex.ipspace.pd.view.widget.BaseDialogView

class SubMenuAnimator {

    /**
     * Calling expand or collapse before this is set throws UninitializedPropertyAccessException.
     */
    lateinit var menu: BaseDialogView

    /**
     * firstIndex and lastIndex are not list positions; they only tell restoreItemLayout which end
     * layout to apply: 1 after expand and 0 after collapse.
     */
    private val firstIndex: Int = 1

    var isAnimating: Boolean = false
        get() = field
        private set

    private val lastIndex: Int = 0

    private val mCloseAnimList: ArrayList<ObjectAnimator> = ArrayList<ObjectAnimator>()
    private val mOpenAnimList: ArrayList<ObjectAnimator> = ArrayList<ObjectAnimator>()
    private val spacing: Int = 80

    fun expand() {
        // Cancelling a running animator fires onAnimationCancel, so each interrupted item is reset
        // through restoreItemLayout before the new run starts.
        for (objectAnimator in mCloseAnimList) {
            objectAnimator.cancel()
        }
        mCloseAnimList.clear()
        for (objectAnimator in ArrayList(mOpenAnimList)) {
            objectAnimator.cancel()
        }
        mOpenAnimList.clear()
        val size: Int = menu.items.size
        var animator: Animator? = null
        for (i in 0 until size) {
            // Every item must be a UniversalItem; any other ItemBase makes this cast throw.
            val universalItem: UniversalItem = menu.items.get(i) as UniversalItem
            // Each item moves to its own translationX/Y while shrinking to zero scale and fading
            // out; restoreItemLayout then turns that offset into margins.
            val propertyValuesHolderTranslateX: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (universalItem.translationX).toFloat())
            val propertyValuesHolderTranslateY: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (universalItem.translationY).toFloat())
            val propertyValuesHolderScaleX: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f)
            val propertyValuesHolderScaleY: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f)
            val propertyValuesHolderAlpha: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f)
            animator = ObjectAnimator.ofPropertyValuesHolder(
                universalItem.view,
                propertyValuesHolderTranslateX,
                propertyValuesHolderTranslateY,
                propertyValuesHolderScaleX,
                propertyValuesHolderScaleY,
                propertyValuesHolderAlpha
            )
            animator.setDuration(1000)
            // A tension of 0 gives an ease-out curve with no overshoot.
            animator.setInterpolator(OvershootInterpolator(0.0f))
            animator.addListener(ItemAnimatorListener(universalItem, this.firstIndex))
            // Delays run in reverse; with 3 items they are 240, 160 and 80 ms, so item 0 starts
            // last and, with equal 1000 ms durations, ends last.
            animator.setStartDelay(((menu.items.size - i) * this.spacing).toLong())
            animator.start()
            mOpenAnimList.add(animator)
        }

        if (animator != null) {
            // Item 0 finishes last, so its end clears isAnimating. An empty menu adds no listener
            // and leaves isAnimating unchanged.
            mOpenAnimList[0].addListener(AnimationStateListener())
        }
    }

    fun collapse() {
        for (objectAnimator in ArrayList(mOpenAnimList)) {
            objectAnimator.cancel()
        }
        mOpenAnimList.clear()
        mCloseAnimList.clear()
        val size: Int = menu.items.size
        var animator: Animator? = null
        for (i in 0 until size) {
            val universalItem: UniversalItem = menu.items.get(i) as UniversalItem
            // The view is hidden before its start delay and grows back while moving by minus its
            // offset, from the expanded margin (x plus translationX) back to x.
            universalItem.view.setScaleX(0.0f)
            universalItem.view.setScaleY(0.0f)
            universalItem.view.setAlpha(0.0f)
            val propertyValuesHolderTranslateX: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(universalItem.translationX).toFloat())
            val propertyValuesHolderTranslateY: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(universalItem.translationY).toFloat())
            val propertyValuesHolderScaleX: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f)
            val propertyValuesHolderScaleY: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f)
            val propertyValuesHolderAlpha: PropertyValuesHolder =
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f)
            animator = ObjectAnimator.ofPropertyValuesHolder(
                universalItem.view,
                propertyValuesHolderTranslateX,
                propertyValuesHolderTranslateY,
                propertyValuesHolderScaleX,
                propertyValuesHolderScaleY,
                propertyValuesHolderAlpha
            )
            animator.setDuration(1000)
            animator.setInterpolator(OvershootInterpolator(0.0f))
            animator.addListener(ItemAnimatorListener(universalItem, this.lastIndex))
            // Delays run forward (0, 80, 160 ms for 3 items), so the last item ends last and
            // carries the state listener.
            animator.setStartDelay((this.spacing * i).toLong())
            animator.start()
            mCloseAnimList.add(animator)
        }

        if (animator != null) {
            animator.addListener(AnimationStateListener())
        }
    }

    protected inner class ItemAnimatorListener(
        private val subActionItem: UniversalItem,
        private val index: Int
    ) : Animator.AnimatorListener {
        private fun restoreItemLayout(universalItem: ItemBase, index: Int) {
            val layoutParams: FrameLayout.LayoutParams =
                universalItem.view.getLayoutParams() as FrameLayout.LayoutParams
            universalItem.view.setTranslationX(0.0f)
            universalItem.view.setTranslationY(0.0f)
            universalItem.view.setScaleX(1.0f)
            universalItem.view.setScaleY(1.0f)
            universalItem.view.setAlpha(1.0f)
            if (index == lastIndex) {
                // Example: an x of 100 with translationX 60 leaves a margin of 160 after expand;
                // collapse moves the view by -60, then sets the margin back to 100.
                layoutParams.setMargins(universalItem.x, universalItem.y, 0, 0)
            } else if (index == firstIndex) {
                layoutParams.setMargins(
                    subActionItem.translationX + universalItem.x,
                    subActionItem.translationY + universalItem.y,
                    0,
                    0
                )

                // After expand the item view is attached to the menu; dismiss runs only if
                // rootLayout still has no children after that attach.
                menu.attachView(universalItem.view)
                if (menu.rootLayout.childCount == 0) {
                    menu.dismiss()
                }
            }
            universalItem.view.setLayoutParams(layoutParams)
        }

        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            restoreItemLayout(subActionItem, index)
        }

        override fun onAnimationCancel(animation: Animator) {
            // A cancel restores the same way as a normal end, so an interrupted item jumps
            // straight to its final layout.
            restoreItemLayout(subActionItem, index)
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    protected inner class AnimationStateListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            isAnimating = true
        }

        override fun onAnimationEnd(animation: Animator) {
            isAnimating = false
        }

        override fun onAnimationCancel(animation: Animator) {
            // A run interrupted by expand or collapse reports false until the next tracked
            // animator starts.
            isAnimating = false
        }

        override fun onAnimationRepeat(animation: Animator) {
            isAnimating = true
        }
    }
}

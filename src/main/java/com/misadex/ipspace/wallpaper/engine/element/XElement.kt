/*
 * Wraps a render element of type T and keeps its position, scale, order and alpha in scene units.
 * Position and scale are multiplied by the scene manager's scale before they reach the element.
 * Each tween method creates one animator of its kind on first use, registers it with the scene
 * manager and reuses it on later calls. End callbacks are passed on through coroutines launched on
 * the manager's scope. Until baseElement is assigned, setters only store values and tweens return
 * null; destroy stops and unregisters the animators and removes this wrapper from the manager.
 */
package com.misadex.ipspace.wallpaper.engine.element

import android.view.animation.Interpolator
import app.scene.animator.AnimatorTargetAdapter
import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.animator.AlphaAnimator
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.animator.IAnimatorTarget
import com.oplus.renderdesign.animator.ScaleAnimator
import com.oplus.renderdesign.animator.TranslateAnimator
import com.oplus.renderdesign.element.BaseElement
import kotlinx.coroutines.launch
import logging.Logger

open class XElement<T : BaseElement>(val sceneManager: SceneManager) {

    /**
     * Null until assigned from outside; each method that touches the element checks it first.
     */
    var baseElement: T? = null
    /**
     * Passed straight to the element as translate Z, with no scaling.
     */
    var order = 0f
    var x = 0f
    var y = 0f
    /**
     * Only read by toString; depth on the element is driven through order instead.
     */
    private var z = 0f
    /**
     * Scale in scene units: at sceneManager.scale 2, a value of 1 reaches the element as 2.
     */
    private var scaleX = 1f
    private var scaleY = 1f
    /**
     * Keeps the requested value while hidden, so setVisible(true) can restore it.
     */
    var alpha = 1f
        private set
    private var alphaAnimator: AlphaAnimator? = null
    private var scaleAnimator: ScaleAnimator? = null
    /**
     * Holds the latest tweenScale listener; the single adapter reads it when the animation ends.
     */
    private var scaleListener: IAnimatorTarget? = null
    private var scaleListenerAdded = false
    private var translateAnimator: TranslateAnimator? = null
    /**
     * Holds the latest tweenPos listener; the single adapter reads it when the animation ends.
     */
    private var posListener: IAnimatorTarget? = null
    private var posListenerAdded = false
    private var destroyed = false
    private var visible = true
    var resSrc: String = ""
    var isEnabled = true
    /**
     * Taken from the scene manager once, when the instance is constructed.
     */
    val id = sceneManager.nextId()

    open fun setOrderAndApply(value: Float) {
        order = value
        baseElement?.applyTranslateZ(value)
    }

    open fun updateAlpha(value: Float) {
        alpha = value
        // Writes to the element even while hidden, so calling this after setVisible(false) makes
        // the element visible again.
        baseElement?.setAlpha(value)
    }

    //透明度
    fun tweenAlpha(
        startValue: Float,
        endValue: Float,
        duration: Int,
        interpolator: Interpolator? = null,
        listener: IAnimatorTarget? = null,
        delay: Int = 0,
    ): AlphaAnimator? {
        if (baseElement == null) {
            Logger.e(
                "XElement",
                "tweenAlpha: baseElement is null"
            )
            return null
        }
        // The first call creates and registers the animator; later calls stop it and bind it again
        // to the current baseElement, so a replaced element is still the one animated.
        if (alphaAnimator == null) {
            alphaAnimator = AlphaAnimator().apply {
                addTarget(baseElement!!)
                sceneManager.addAnimator(this)
            }
        } else {
            alphaAnimator?.stop()
            alphaAnimator?.removeAllTarget()
            alphaAnimator?.addTarget(baseElement!!)
        }
        alphaAnimator?.setStartFrame(startValue)
        alphaAnimator?.setEndFrame(endValue)
        alphaAnimator?.duration = duration.toLong()
        alphaAnimator?.delay = delay.toLong()
        if (interpolator != null) {
            alphaAnimator?.interpolator = interpolator
        }
        if (listener != null) {
            alphaAnimator?.addListener(object : AnimatorTargetAdapter() {
                override fun onAnimatorEnd(animator: BaseAnimator) {
                    // The listener runs in a coroutine launched on sceneManager.scope.
                    sceneManager.scope.launch {
                        Logger.d("XElement", "aniAlpha finish=")
                        listener?.onAnimatorEnd(animator)
                    }
                }
            })
        }
        alphaAnimator?.start()
        return alphaAnimator!!
    }

    //位置
    fun tweenPos(
        endX: Float,
        endY: Float,
        duration: Int,
        interpolator: Interpolator? = null,
        listener: IAnimatorTarget? = null,
        delay: Int = 0,
    ): TranslateAnimator? {
        if (baseElement == null) return null
        // Created once and reused; unlike the alpha and scale tweens, it is neither stopped nor
        // bound again before it is reconfigured.
        if (translateAnimator == null) {
            translateAnimator = TranslateAnimator().apply {
                addTarget(baseElement!!)
                sceneManager.addAnimator(this)
            }
        }
        // Starts from the stored x and y, which only setPosition updates, so a follow-up tween
        // starts at the last setPosition point, not at the previous tween's end; Z stays at the
        // element's current translateZ.
        translateAnimator?.setStartFrame(
            *floatArrayOf(
                toScreenPx(x),
                toScreenPx(y),
                baseElement!!.translateZ
            )
        )
        translateAnimator?.setEndFrame(
            *floatArrayOf(
                toScreenPx(endX),
                toScreenPx(endY),
                baseElement!!.translateZ
            )
        )
        translateAnimator?.duration = duration.toLong()
        translateAnimator?.delay = delay.toLong()
        if (interpolator != null) {
            translateAnimator?.interpolator = interpolator
        }
        // Reassigning the field redirects the one adapter: a later call with a null listener
        // silences the earlier listener, because the adapter returns when posListener is null.
        posListener = listener
        if (listener != null && !posListenerAdded) {
            posListenerAdded = true
            translateAnimator?.addListener(object : AnimatorTargetAdapter() {
                override fun onAnimatorEnd(animator: BaseAnimator) {
                    val target = posListener ?: return
                    sceneManager.scope.launch {
                        Logger.d("XElement", "aniPos finish=")
                        target.onAnimatorEnd(animator)
                    }
                }
            })
        }
        translateAnimator?.start()
        return translateAnimator!!
    }

    //缩放
    fun tweenScale(
        endScaleX: Float,
        endScaleY: Float,
        duration: Int,
        interpolator: Interpolator? = null,
        listener: IAnimatorTarget? = null,
        delay: Int = 0,
    ): ScaleAnimator? {
        if (baseElement == null) return null
        if (scaleAnimator == null) {
            scaleAnimator = ScaleAnimator().apply {
                addTarget(baseElement!!)
                sceneManager.addAnimator(this)
            }
        } else {
            // Stops any running scale tween before its frames are replaced.
            scaleAnimator?.stop()
        }
        // Scale values go through toScreenPx: for example, a scaleX of 1.5 at sceneManager.scale 2
        // starts the frame at 3.
        scaleAnimator?.setStartFrame(
            *floatArrayOf(
                toScreenPx(scaleX),
                toScreenPx(scaleY),
                baseElement!!.scaleZ
            )
        )
        scaleAnimator?.setEndFrame(
            *floatArrayOf(
                toScreenPx(endScaleX),
                toScreenPx(endScaleY),
                baseElement!!.scaleZ
            )
        )
        scaleAnimator?.duration = duration.toLong()
        scaleAnimator?.delay = delay.toLong()
        if (interpolator != null) {
            scaleAnimator?.interpolator = interpolator
        }
        // Same single-adapter routing as tweenPos: only the latest listener, if any, is called.
        scaleListener = listener
        if (listener != null && !scaleListenerAdded) {
            scaleListenerAdded = true
            scaleAnimator?.addListener(object : AnimatorTargetAdapter() {
                override fun onAnimatorEnd(animator: BaseAnimator) {
                    val target = scaleListener ?: return
                    sceneManager.scope.launch {
                        Logger.d("XElement", "aniScale finish=")
                        target.onAnimatorEnd(animator)
                    }
                }
            })
        }
        scaleAnimator?.start()
        return scaleAnimator!!
    }

    open fun destroy() {
        // Repeated calls return here, so the animators and the manager entry are removed only
        // once; the animator fields stay set.
        if (destroyed) return
        destroyed = true
        alphaAnimator?.let { anim ->
            anim.stop()
            sceneManager.removeAnimator(anim)
        }
        scaleAnimator?.let { anim ->
            anim.stop()
            sceneManager.removeAnimator(anim)
        }
        translateAnimator?.let { anim ->
            anim.stop()
            sceneManager.removeAnimator(anim)
        }
        sceneManager.removeElement(this)
        Logger.d("XElement", "删除元素:$resSrc")
    }

    fun isDestroyed(): Boolean {
        return destroyed
    }

    fun getResourceName(): String {
        // Returns an empty string when no element is attached.
        return baseElement?.id ?: ""
    }

    fun toScreenPx(f: Float): Float {
        // For example, 100 scene units at scale 1.5 give 150 pixels.
        return f * sceneManager.scale
    }

    /**
     * Only animators that earlier tweens created are paused; the others are still null.
     */
    open fun pause() {
        alphaAnimator?.pause()
        scaleAnimator?.pause()
        translateAnimator?.pause()
    }

    open fun resume() {
        alphaAnimator?.resume()
        scaleAnimator?.resume()
        translateAnimator?.resume()
    }

    open fun setPosition(newX: Float, newY: Float) {
        x = newX
        y = newY
        baseElement?.apply {
            // Keeps the element's current Z and replaces only X and Y.
            setTranslate(toScreenPx(newX), toScreenPx(newY), translateZ)
        }
    }

    open fun setScale(newScaleX: Float, newScaleY: Float) {
        // Skips the write when both values are unchanged, so call applyScale directly after
        // attaching a new baseElement or after sceneManager.scale changes.
        if (scaleX == newScaleX && scaleY == newScaleY) return
        scaleX = newScaleX
        scaleY = newScaleY
        applyScale()
    }

    fun applyScale() {
        baseElement?.apply {
            // The labels make the wrapper's own scale fields be read, not any members of the
            // element with the same names.
            setScale(
                toScreenPx(this@XElement.scaleX),
                toScreenPx(this@XElement.scaleY),
                scaleZ
            )
        }
    }

    fun setVisible(value: Boolean) {
        visible = value
        if (visible) {
            baseElement?.setAlpha(alpha)
        } else {
            // Hiding writes 0 to the element only; the alpha field is kept.
            baseElement?.setAlpha(0f)
        }
    }

    override fun toString(): String {
        return "XElement(resSrc='$resSrc', bVisible=$visible, order=$order, x=$x, y=$y, z=$z, scaleX=$scaleX, scaleY=$scaleY, fAlpha=$alpha, id=$id, bDestroy=$destroyed,baseElement=$baseElement)"
    }
}

/*
 * Holds a SceneManager together with separate lists for alpha, translate and scale animators, each
 * starting empty.
 */
package app.scene.animator

import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.animator.AlphaAnimator
import com.oplus.renderdesign.animator.ScaleAnimator
import com.oplus.renderdesign.animator.TranslateAnimator

class AnimatorRegistry(private val mSceneManager: SceneManager) {

    private var alphaAnimators: ArrayList<AlphaAnimator> = arrayListOf()
    private var translateAnimators: ArrayList<TranslateAnimator> = arrayListOf()
    private var scaleAnimators: ArrayList<ScaleAnimator> = arrayListOf()

}

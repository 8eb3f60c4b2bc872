/*
 * Owns an element model and a display controller built on it, and passes surface lifecycle events
 * and element and animator changes on to them. A scene is bound to the thread that created it:
 * every public method first calls checkThread, which throws on any other thread. The current
 * surface holder and its last size and format are stored, so a surfaceChanged call with unchanged
 * values is dropped and a second surfaceDestroyed is ignored. Instances come only from
 * getInstance, which runs effect initialization before the first scene is built.
 */
package render

import android.content.Context
import android.view.SurfaceHolder
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.controller.DisplayController
import com.oplus.renderdesign.data.model.ElementModel
import com.oplus.renderdesign.element.BaseElement
import com.oplus.renderdesign.element.GroupElement
import com.sdk.effectfundation.EFDInitializer
import logging.Logger3

class RenderScene private constructor(context: Context) : SurfaceHolder.Callback {
    private val elementModel = ElementModel()
    private val displayController: DisplayController

    private var surfaceHolder: SurfaceHolder? = null
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var surfaceFormat = 0
    /**
     * Set once in init to the id of the creating thread, and compared by checkThread on every
     * call.
     */
    private var threadId: Long

    init {
        displayController = DisplayController(elementModel, context)
        threadId = Thread.currentThread().id
    }

    private fun checkThread() {
        if (Thread.currentThread().id != threadId) {
            throw RuntimeException("Only the original thread that create the scene can invoke this method")
        }
    }

    fun addAnimator(animator: BaseAnimator) {
        checkThread()
        displayController.addAnimator(animator)
    }

    fun addElement(element: BaseElement) {
        checkThread()
        elementModel.addElement(element)
        // A group element is given this scene as its listener. The cast relies on the GROUP shader
        // type always meaning a GroupElement.
        if (element.shaderType == BaseElement.ShaderType.GROUP) {
            val groupElement = element as GroupElement
            groupElement.setListener(this)
        }
    }

    val elementIds: ArrayList<String>
        get() {
            checkThread()
            return elementModel.getElementSummaries()
        }

    fun pause() {
        checkThread()
        displayController.pause()
        Logger3.Logger2.d("RenderScene", "on scene pause")
    }

    fun resume() {
        checkThread()
        Logger3.Logger2.d("RenderScene", "on scene resume")
        displayController.resume()
    }

    fun removeAnimator(animator: BaseAnimator) {
        checkThread()
        displayController.removeAnimator(animator)
    }

    fun removeElementById(id: String): BaseElement? {
        checkThread()
        return elementModel.removeElementById(id)
    }

    fun removeElement(element: BaseElement) {
        checkThread()
        removeElementById(element.id)
    }

    fun setSurface(newSurfaceHolder: SurfaceHolder) {
        checkThread()
        // The controller releases the old surface before the new holder is stored. The stored size
        // and format are left as they were, so a following surfaceChanged with the same values
        // does nothing.
        surfaceHolder?.let { oldSurfaceHolder ->
            Logger3.Logger2.d("RenderScene", "dispose old surface resource")
            displayController.onSurfaceDestroyed(oldSurfaceHolder)
        }
        surfaceHolder = newSurfaceHolder
        Logger3.Logger2.d("RenderScene", "set new surface")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        checkThread()
        // For example, two calls with 1080x1920 and the same format reach the controller only
        // once. The second call changes nothing, not even the stored holder.
        if (surfaceWidth != width || surfaceHeight != height || surfaceFormat != format) {
            surfaceFormat = format
            surfaceWidth = width
            surfaceHeight = height
            surfaceHolder = holder
            displayController.onSurfaceChanged(
                holder,
                format,
                width,
                height
            )
            Logger3.Logger2.d("RenderScene", "surface changed")
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        checkThread()
        displayController.onSurfaceCreated(holder)
        Logger3.Logger2.d("RenderScene", "surface created")
        surfaceHolder = holder
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        checkThread()
        // A null holder means the surface was already destroyed, so returning here keeps the
        // controller from being told twice.
        if (surfaceHolder == null) {
            Logger3.Logger2.d("RenderScene", "surface already release")
            return
        }
        // Zeroing the stored size and format makes the next surfaceChanged with a real size
        // differ, so it is passed on again.
        surfaceWidth = 0
        surfaceHeight = 0
        surfaceFormat = 0
        displayController.onSurfaceDestroyed(holder)
        surfaceHolder = null
        Logger3.Logger2.d("RenderScene", "surfaceDestroyed")
    }

    /**
     * needsEfdInit is process-wide, so EFDInitializer.init runs at most once, and always with
     * the application context.
     */
    companion object {
        // EFD is initialized only once, when the first scene is created
        private var needsEfdInit = true

        fun getInstance(context: Context): RenderScene {
            if (needsEfdInit) {
                needsEfdInit = false
                val applicationContext = context.applicationContext
                EFDInitializer.init(applicationContext)
            }
            // The scene itself gets the context as passed in, not the application context.
            return RenderScene(context)
        }
    }
}

/*
 * A ReferenceListener that ignores every released reference and reports leak tracking as off.
 */
package app.image.reference

import com.facebook.common.references.SharedReference

class NoOpReferenceListener : ReferenceListener {
    override fun onReferenceReleased(reference: SharedReference<Any?>, exception: Throwable?) {}
    override fun isLeakTrackingEnabled(): Boolean {
        return false
    }
}

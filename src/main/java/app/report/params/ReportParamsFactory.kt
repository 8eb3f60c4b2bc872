/*
 * Copies the attribution maps, click data and panel bounds into a fresh AttributionReport.Params
 * on each call; nothing is kept between calls.
 */
package app.report.params

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import attribution.AttributionReport

object ReportParamsFactory {
    @JvmStatic
    fun buildParams(
        componentAttribution: Map<String, Any>,
        shortcutAttribution: Map<String, Any>,
        attrF: Map<String, Any>?,
        attrB: Map<String, Any>?,
        currentPans: Rect?,
        entityKey: String?,
        clickPoint: PointF?,
        attrE1: Map<String, Any>?,
        binder: Any?,
        isClothesDetailMode: Boolean,
        clickUri: Uri?
    ): AttributionReport.Params {
        val params = AttributionReport.Params()
        // When currentPans is null, width and height keep whatever defaults Params has; a Rect(0,
        // 0, 100, 40) gives width 100 and height 40.
        currentPans?.let {
            params.width = it.width()
            params.height = it.height()
        }
        params.entityKey = entityKey
        // A null clickPoint likewise leaves clickX and clickY at their defaults instead of writing
        // any coordinates.
        clickPoint?.let {
            params.clickX = it.x
            params.clickY = it.y
        }
        params.binder = binder
        params.isClothesDetailMode = isClothesDetailMode
        params.clickUri = clickUri
        params.attrF = attrF
        params.attrE1 = attrE1
        params.shortcutAttribution = shortcutAttribution
        params.componentAttribution = componentAttribution
        params.attrB = attrB
        return params
    }
}

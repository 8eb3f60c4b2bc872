/*
 * Ranks candidate images by how close each area is to the view area times a scale. Returns the
 * closest overall as primary. Returns as secondary the closest among sources for which the Fresco
 * image pipeline's n or o returns true. The secondary is dropped when its source string matches
 * the primary's.
 */
package app.image

import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.core.ImagePipelineFactory
import kotlin.math.abs

object ImageSourceSelector {
    @JvmStatic
    fun select(width: Int, height: Int, sources: List<ImageSource>): Selection {
        return selectScaled(width, height, sources, 1.0)
    }

    @JvmStatic
    fun selectScaled(
        viewWidth: Int,
        viewHeight: Int,
        sources: List<ImageSource>,
        scale: Double,
    ): Selection {
        if (sources.isEmpty()) {
            return Selection(null, null)
        }

        // A lone source is returned even when the view size is zero or negative.
        if (sources.size == 1) {
            return Selection(sources[0], null)
        }

        if (viewWidth <= 0 || viewHeight <= 0) {
            return Selection(null, null)
        }

        val imagePipelineFactory = ImagePipelineFactory.getInstance()
        val pipelineConfig: ImagePipeline = imagePipelineFactory.imagePipeline


        // For a 100 by 100 view at scale 2 the target is 20000.0. Sources of area 10000.0 and
        // 30000.0 both get delta 0.5, and strict less-than keeps the earlier one.
        val targetArea = viewWidth * viewHeight * scale
        var firstBestDelta = Double.MAX_VALUE
        var secondBestDelta = Double.MAX_VALUE
        var bestMatch: ImageSource? = null
        var secondBestMatch: ImageSource? = null
        for (source in sources) {
            val delta = abs(1 - (source.area / targetArea))
            if (delta < firstBestDelta) {
                firstBestDelta = delta
                bestMatch = source
            }
            if (delta < secondBestDelta) {
                if (pipelineConfig.n(source.uri) || pipelineConfig.o(source.uri)) {
                    secondBestDelta = delta
                    secondBestMatch = source
                }
            }
        }
        if (null != secondBestMatch && null != bestMatch) {
            // Compares source strings, not objects, so two distinct entries with the same string
            // still leave no secondary.
            if (secondBestMatch.source == bestMatch.source) {
                secondBestMatch = null
            }
        }
        return Selection(bestMatch, secondBestMatch)
    }

    class Selection(@JvmField val primary: ImageSource?, @JvmField val secondary: ImageSource?)
}

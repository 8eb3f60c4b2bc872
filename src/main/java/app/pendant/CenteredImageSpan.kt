/*
 * Draws image spans vertically centred in their line, and can keep an icon's space without drawing
 * it. centerImageSpans sets a CenteredImageSpan over each existing ImageSpan's range. getSize
 * fixes a square side from the font metrics once and sizes the drawable to it, and draw offsets
 * the canvas by that height. A hidden span's getDrawable returns null, so draw paints nothing.
 */
package app.pendant

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.style.ImageSpan
import kotlin.math.abs

/**
 * 垂直居中对齐的 ImageSpan，图标可见也可隐藏
 *
 * @param drawable 要显示的图标
 * @param cachedSize 固定大小，若未填写则按行高计算
 * @param showDrawable 是否显示图标
 */
class CenteredImageSpan(
    drawable: Drawable,
    private var cachedSize: Int = 0,
    private val showDrawable: Boolean = true
) :
    ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Restoring to this count in finally undoes the translate even when drawing throws.
        val saveCount = canvas.save()
        try {
            val drawable = drawable
            if (drawable != null) {
                // Example: top 0, bottom 40 and bounds height 30 give 20 - 15 = 5, so the icon
                // starts 5 px below the line top.
                val shouldMove = (bottom - top) / 2 - (drawable.bounds.height()) / 2
                canvas.translate(x, (top + shouldMove).toFloat())
                drawable.draw(canvas)
            }

        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    override fun getDrawable(): Drawable? {
        // 若隐藏一次性渲染不创建
        return if (showDrawable) {
            super.getDrawable()
        } else {
            null
        }

    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // 仅算一次大小
        if (cachedSize == 0 && fm != null) {
            // Example: ascent -28 and descent 7 give 35. A nonzero size passed to the constructor
            // skips this block, so the bounds are not set here.
            cachedSize = abs(fm.ascent) + abs(fm.descent)
            // size 不可见也要算
            drawable?.setBounds(0, 0, cachedSize, cachedSize)
        }
        return cachedSize
    }

    companion object {
        /**
         * @param condition 若条件为 true 才显示图标，若置空，全部都显示
         */
        @JvmStatic
        fun Spannable.centerImageSpans(condition: ((m: ImageSpan) -> Boolean)?) {
            // A null condition shows every icon. Spans it rejects get hidden replacements that
            // still take width.
            getSpans(0, length, ImageSpan::class.java)?.forEach { span ->
                val cover = condition?.invoke(span) ?: true
                var drawable = span.drawable
                setSpan(
                    CenteredImageSpan(drawable, showDrawable = cover),
                    getSpanStart(span),
                    getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }


}

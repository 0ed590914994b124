/*
 * Draws a full-width rounded track, then a fill of the same height whose right edge sits at width
 * times the ratio. The corner radius is half the height, so both ends are round.
 */
package com.belranex.answer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.svkj.dddt.R

/** A rounded bar filled to the given ratio (0..1). */
class ProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var ratio = 0f

    fun setRatio(ratio: Float) {
        // NaN would pass coerceIn unchanged, so it becomes 0. Other values are clamped: 1.4
        // becomes 1 and -0.2 becomes 0.
        this.ratio = if (ratio.isNaN()) 0f else ratio.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        paint.color = ContextCompat.getColor(context, R.color.progress_track_color)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = ContextCompat.getColor(context, R.color.public_price_color)
        // Reuses the track rectangle and moves only its right edge: ratio 0.25 on a 200-pixel bar
        // fills 0..50.
        rect.right = width * ratio
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}

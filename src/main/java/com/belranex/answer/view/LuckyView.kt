/*
 * Draws a board of eight cells around a centre square and animates a highlight around them.
 * setLuckBean stores the prize, cancels any earlier run through reset, and starts a decelerating
 * animator. The animator's integer value, taken modulo eight, picks the lit cell. onDraw paints
 * from current, finished and the stored prize. Only the animator that is still current marks the
 * board finished, redraws it with the prize name on the lit cell and calls the listener.
 */
package com.belranex.answer.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import answer.bean.LuckDrawInfo
import com.svkj.dddt.R

/**
 * The lucky-draw board: eight cells round a 3x3 grid. A light runs round the board and stops on
 * the prize's cell, then the listener's onFinish runs.
 */
class LuckyView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface LuckyListener {
        fun onFinish()
    }

    /**
     * Shared by all drawing; text is centred on the x passed to drawText.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var listener: LuckyListener? = null
    private var animator: ValueAnimator? = null
    private var luckBean: LuckDrawInfo? = null

    /** The lit cell, 0..7 clockwise from the top left. */
    private var current = 0
    private var finished = false

    fun setOnLuckFinishInterface(listener: LuckyListener) {
        this.listener = listener
    }

    /** Starts the draw; it stops on the prize after three rounds. */
    fun setLuckBean(bean: LuckDrawInfo) {
        luckBean = bean
        reset()
        // Counts three full rounds plus the prize's cell. For example, prizeIndex 10 gives
        // 10.mod(8) = 2, so the value runs 0..26 and stops on cell 26 % 8 = 2. mod keeps a
        // negative index inside 0..7.
        animator = ValueAnimator.ofInt(0, 3 * CELLS + bean.prizeIndex.mod(CELLS)).apply {
            duration = 3000
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // Each tick maps the running count to a cell, so the light passes cells 0..7
                // repeatedly before slowing.
                current = (it.animatedValue as Int) % CELLS
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // cancel still fires onAnimationEnd. Because reset clears animator first, this
                    // check keeps a cancelled or replaced run from finishing the board or calling
                    // the listener.
                    if (animator !== animation) return
                    finished = true
                    invalidate()
                    listener?.onFinish()
                }
            })
        }
        animator?.start()
    }

    fun reset() {
        val running = animator
        // Cleared before cancel so the old run's end callback sees it is no longer the current
        // animator.
        animator = null
        running?.cancel()
        current = 0
        finished = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The board uses the shorter side: a 300x450 view gives 100-pixel cells and 20-pixel text.
        val cell = minOf(width, height) / 3f
        paint.textSize = cell / 5
        for (i in 0 until CELLS) {
            // POSITIONS maps each cell index to (column, row) going clockwise, so index 7 is the
            // middle of the left column.
            val (col, row) = POSITIONS[i]
            paint.color = ContextCompat.getColor(context, if (i == current) R.color.public_price_color else R.color.lucky_cell_color)
            // A 4-pixel inset on every side leaves gaps between cells.
            canvas.drawRect(col * cell + 4, row * cell + 4, (col + 1) * cell - 4, (row + 1) * cell - 4, paint)
            paint.color = ContextCompat.getColor(context, android.R.color.white)
            // Cells show "?" until the run finishes. After that, only the lit cell shows the prize
            // name, or nothing if no prize is stored.
            val label = if (finished && i == current) luckBean?.prizeName ?: "" else "?"
            canvas.drawText(label, (col + 0.5f) * cell, (row + 0.55f) * cell, paint)
        }
        paint.color = ContextCompat.getColor(context, R.color.public_primary_color)
        // The centre square (column 1, row 1) is not one of the eight cells and is drawn last.
        canvas.drawRect(cell + 4, cell + 4, 2 * cell - 4, 2 * cell - 4, paint)
        paint.color = ContextCompat.getColor(context, android.R.color.white)
        canvas.drawText("抽奖", 1.5f * cell, 1.55f * cell, paint)
    }

    companion object {
        private const val CELLS = 8
        private val POSITIONS = listOf(0 to 0, 1 to 0, 2 to 0, 2 to 1, 2 to 2, 1 to 2, 0 to 2, 0 to 1)
    }
}

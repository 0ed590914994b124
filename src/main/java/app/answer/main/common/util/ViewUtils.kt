/*
 * Adds press feedback by changing a view's alpha from a touch listener.
 */
package app.answer.main.common.util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/** Press feedback: the view dims while it is pressed. */
object ViewUtils {

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun addClickEffect(view: View?) {
        // Replaces any touch listener the view had before.
        view?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            // Returns false so the touch still reaches the view's click handling.
            false
        }
    }

    @JvmStatic
    fun addImageClickEffect(view: ImageView?) {
        // An ImageView gets the same alpha effect.
        addClickEffect(view)
    }
}

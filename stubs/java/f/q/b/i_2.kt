// Stand-in for a view animation library that is not served here: puts a view in a state at once
// (g), or moves it to a state with an animation (f).
package f.q.b

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class i_2 private constructor(private val view: View) {

    /** Stops the view's running animations. */
    fun a(): i_2 {
        view.animate().cancel()
        (view.getTag(TAG) as? List<*>)?.forEach { (it as ObjectAnimator).cancel() }
        view.setTag(TAG, null)
        return this
    }

    fun g(state: n): i_2 {
        state.values.forEach { (property, value) -> property.set(view, value) }
        return this
    }

    fun f(state: n, config: m): i_2 {
        val animators = state.values.map { (property, value) ->
            ObjectAnimator.ofFloat(view, property, value).apply {
                duration = config.duration
                startDelay = config.delay
                interpolator = LinearInterpolator()
                start()
            }
        }
        view.setTag(TAG, animators)
        return this
    }

    companion object {
        private const val TAG = 0x7f0f0001

        @JvmStatic
        fun k(view: View) = i_2(view)
    }
}

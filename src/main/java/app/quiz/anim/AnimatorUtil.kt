package app.quiz.anim

import android.view.View

/** Shows and hides views: show() fades in, hide() leaves the space, dismiss() frees it. */
object AnimatorUtil {

    @JvmStatic
    fun animateView(view: View) = ViewAnimator(view)

    class ViewAnimator(private val view: View) {

        fun forAnimation() = this

        fun slideIn() = this

        fun show() {
            if (view.visibility == View.VISIBLE) return
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(200).start()
        }

        fun hide() {
            view.visibility = View.INVISIBLE
        }

        fun dismiss() {
            view.visibility = View.GONE
        }

        /** The view then shows the parent's pressed state, as the parent's own background does. */
        fun attachTo(parent: View) {
            view.isDuplicateParentStateEnabled = true
        }
    }
}

package app.quiz.core.common.ui

/** A confirmation that no window reaches: it confirms at once. */
class ConfirmDialog {
    fun show(onConfirm: () -> Unit) {
        onConfirm()
    }
}

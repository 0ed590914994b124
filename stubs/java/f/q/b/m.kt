// Stand-in for a view animation library that is not served here: how a move to a state runs.
package f.q.b

class m private constructor() {

    /** In milliseconds. */
    var duration = 300L
    var delay = 0L

    /** Sets a setting: 1 is the duration in milliseconds. */
    fun c(key: Int, value: Float): m {
        if (key == 1) duration = value.toLong()
        return this
    }

    /** Sets the delay in milliseconds. */
    fun b(delay: Long): m {
        this.delay = delay
        return this
    }

    companion object {
        @JvmStatic
        fun a() = m()
    }
}

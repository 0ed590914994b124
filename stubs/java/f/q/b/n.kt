// Stand-in for a view animation library that is not served here: a named state, a value for each
// view property.
package f.q.b

import android.util.Property
import android.view.View

class n private constructor(val name: String) {

    val values = LinkedHashMap<Property<View, Float>, Float>()

    fun c(property: Property<View, Float>, value: Float): n {
        values[property] = value
        return this
    }

    companion object {
        @JvmStatic
        fun a(name: String) = n(name)
    }
}

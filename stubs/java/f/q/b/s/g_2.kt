// Stand-in for a view animation library that is not served here: the view properties it animates.
package f.q.b.s

import android.util.Property
import android.view.View

object g_2 {
    /** The view's horizontal translation, in pixels. */
    @JvmField
    val b: Property<View, Float> = View.TRANSLATION_X
}

// Stand-in for AutoSize, which is not served here: sets the display density so that the screen is
// designWidth units wide (or high).
package me.jessyan.autosize

import android.content.res.Resources

object AutoSizeCompat {
    @JvmStatic
    fun autoConvertDensity(resources: Resources, designSize: Float, isBaseOnWidth: Boolean) {
        val metrics = resources.displayMetrics
        val density = (if (isBaseOnWidth) metrics.widthPixels else metrics.heightPixels) / designSize
        metrics.scaledDensity = metrics.scaledDensity / metrics.density * density
        metrics.density = density
        metrics.densityDpi = (density * 160).toInt()
    }
}

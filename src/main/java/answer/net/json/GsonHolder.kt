/*
 * One shared Gson with default settings, used for JSON conversion.
 */
package answer.net.json

import com.google.gson.Gson

object GsonHolder {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}

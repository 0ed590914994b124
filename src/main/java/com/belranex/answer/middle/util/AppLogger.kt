/*
 * Sends each message to Android's debug log under the caller's tag.
 */
package com.belranex.answer.middle.util

import android.util.Log

object AppLogger {
    @JvmStatic
    fun log(msg: String, tag: String) {
        Log.d(tag, msg)
    }
}

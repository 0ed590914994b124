// Stand-in for MMKV, whose native library can't load on the JVM: a small key-value store that
// keeps its values in a properties file under the app's files folder.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File?) {

    private val values = Properties()

    init {
        if (file != null && file.exists()) file.inputStream().use { values.load(it) }
    }

    fun encode(key: String, value: String): Boolean = put(key, value)

    fun encode(key: String, value: Double): Boolean = put(key, value.toString())

    fun decodeString(key: String, defaultValue: String?): String? = values.getProperty(key, defaultValue)

    fun decodeDouble(key: String, defaultValue: Double): Double =
        values.getProperty(key)?.toDoubleOrNull() ?: defaultValue

    fun removeValueForKey(key: String) {
        values.remove(key)
        save()
    }

    @Synchronized
    private fun put(key: String, value: String): Boolean {
        values.setProperty(key, value)
        save()
        return true
    }

    @Synchronized
    private fun save() {
        file ?: return
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
    }

    companion object {
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            val root = File(context.filesDir, "mmkv")
            default = MMKV(File(root, "mmkv.default"))
            return root.path
        }

        /**
         * Called before initialize, this stub gives a store that lives only in memory and is never
         * written to a file, while MMKV throws IllegalStateException until it is initialized.
         */
        @JvmStatic
        fun defaultMMKV(): MMKV = default ?: MMKV(null).also { default = it }
    }
}

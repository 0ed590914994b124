/*
 * Initialises MMKV at startup, keeps itself in a static field for getInstance(), and owns the one
 * DataManager that the other classes reach through it.
 */
package com.belranex.answer

import android.app.Application
import app.quiz.core.data.manager.DataManager
import com.tencent.mmkv.MMKV

class AnswerApplication : Application() {

    /** Names of the fragments that ModuleActivity shows now. */
    private val fragmentNames = ArrayList<String>()

    /**
     * Created on the first access, not in onCreate.
     */
    val dataManager by lazy { DataManager() }

    override fun onCreate() {
        super.onCreate()
        // Set before MMKV starts. A call to getInstance() before onCreate throws, because the
        // lateinit field is still unset.
        instance = this
        MMKV.initialize(this)
    }

    fun addFragmentName(name: String) {
        fragmentNames.add(name)
    }

    fun removeFragmentName(name: String?) {
        fragmentNames.remove(name)
    }

    companion object {
        private lateinit var instance: AnswerApplication

        @JvmStatic
        fun getInstance() = instance
    }
}

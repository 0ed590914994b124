/*
 * Puts one BaseFragment into android.R.id.content, so it fills the window without a layout file,
 * and forwards new intents to it.
 */
package com.belranex.answer.middle.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts the fragment that createFragment() gives, full screen. */
abstract class BaseFragmentActivity : AppCompatActivity() {

    private var mFragment: BaseFragment? = null

    fun getFragment(): BaseFragment? = mFragment

    fun setFragment(fragment: BaseFragment?) {
        mFragment = fragment
    }

    abstract fun createFragment(): BaseFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the old fragment, so it is looked up
        // first and no second one is added.
        mFragment = supportFragmentManager.findFragmentById(android.R.id.content) as? BaseFragment
        if (mFragment == null) {
            createFragment()?.let {
                mFragment = it
                // Replaces whatever the content container holds; a null from createFragment leaves
                // it empty.
                supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commit()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Passes the intent on only when a fragment is held.
        mFragment?.onNewIntent(intent)
    }
}

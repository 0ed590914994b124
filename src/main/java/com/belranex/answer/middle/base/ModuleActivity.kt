/*
 * Hosts one fragment whose class name comes from the "fragmentName" intent extra. It builds that
 * fragment by reflection the first time one is needed, and registers the name with the application
 * until onDestroy removes it.
 */
package com.belranex.answer.middle.base

import com.belranex.answer.AnswerApplication
import com.belranex.answer.middle.util.AppLogger

class ModuleActivity : BaseFragmentActivity() {

    override fun createFragment(): BaseFragment? {
        return ensureFragment()
    }
    var fragmentClassName:String? = null

    /**
     * Returns the existing fragment when one is set. If the extra is missing, the !! throws after
     * an empty name has been registered. An unknown class or a class that isn't a BaseFragment
     * also throws. In each case the catch only prints the trace, so the result is null.
     */
    fun ensureFragment(): BaseFragment? {
        if (this.getFragment() == null) {
            try {
                fragmentClassName = intent.getStringExtra("fragmentName")
                val application = AnswerApplication.getInstance()
                application.addFragmentName(fragmentClassName?: "")
                setFragment(
                    Class.forName(fragmentClassName!!).newInstance() as BaseFragment
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        AppLogger.log("displayed: " + this.getFragment()?.javaClass?.name, "ModuleActivity::")
        return this.getFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        AnswerApplication.getInstance().removeFragmentName(fragmentClassName ?: "")
    }
}

/*
 * Shows the agreement dialog once the view is created. On agreement it waits for the switches, so
 * AdManager holds them before MainActivity starts.
 */
package com.belranex.answer.main

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import answer.home.HomeViewModel
import app.answer.dialog.AnswerDialogFactory
import com.belranex.answer.middle.base.BaseFragment
import com.svkj.dddt.R

/** The agreement dialog: yes reads the server's switches and opens the main screen, no closes the app. */
class SplashFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_splash

    override fun initView() {
        val activity = requireActivity()
        AnswerDialogFactory.INSTANCE.showSplashDialog(activity) { agreed ->
            if (agreed) {
                // This HomeViewModel belongs to the splash activity and is cleared with it; only
                // the values stored in AdManager carry over.
                ViewModelProvider(activity).get(HomeViewModel::class.java).requestSwitch {
                    startActivity(Intent(activity, MainActivity::class.java))
                    // Finishing removes the splash from the back stack, so back from the main
                    // screen does not return to it.
                    activity.finish()
                }
            } else {
                activity.finish()
            }
        }
    }
}

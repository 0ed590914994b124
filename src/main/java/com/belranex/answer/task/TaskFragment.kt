/*
 * Lists the user's unfinished tasks, each with its reward and a complete button, and opens the
 * daily-withdraw dialog from a button. initData observes the activity-scoped HomeViewModel's task
 * list and then asks it to load, so each update rebuilds the rows. The withdraw dialog needs a
 * signed-in user whose info has loaded. Its callback calls the parent MainFragment's
 * showMineFragment.
 */
package com.belranex.answer.task

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import answer.bean.UserTask
import answer.home.HomeViewModel
import app.answer.dialog.AnswerDialogFactory
import com.belranex.answer.main.MainFragment
import com.belranex.answer.middle.base.BaseFragment
import com.svkj.dddt.R

/** The signed-in user's unfinished tasks, and the daily-withdraw dialog. */
class TaskFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel::class.java) }

    override fun getLayoutId() = R.layout.fragment_task

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_daily_withdraw).setOnClickListener {
            val activity = requireActivity()
            // A false ensureLogin ends this click, so the user must tap again after signing in.
            if (!viewModel.ensureLogin(activity)) return@setOnClickListener
            // A signed-in user whose info has not loaded yet also ends the click, with no message.
            val user = viewModel.getUserInfo().value ?: return@setOnClickListener
            AnswerDialogFactory.INSTANCE.showDailyWithdrawDialog(activity, user) {
                (parentFragment as? MainFragment)?.showMineFragment()
            }
        }
    }

    override fun initData() {
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        viewModel.getTasks().observe(viewLifecycleOwner) { showTasks(it) }
        viewModel.requestTasks()
    }

    private fun showTasks(tasks: List<UserTask>) {
        val list = requireView().findViewById<LinearLayout>(R.id.ll_tasks)
        // Old rows are cleared first, so each update replaces the list rather than adding to it.
        list.removeAllViews()
        for (task in tasks) {
            val item = LayoutInflater.from(context).inflate(R.layout.item_task, list, false)
            // A reward of 0.1 shows as （+0.1元） after the title.
            item.findViewById<TextView>(R.id.tv_task_title).text = "${task.title}（+${task.reward}元）"
            // Each row's button captures its own task's taskNo.
            item.findViewById<TextView>(R.id.tv_task_complete).setOnClickListener { viewModel.completeTask(task.taskNo) }
            list.addView(item)
        }
    }
}

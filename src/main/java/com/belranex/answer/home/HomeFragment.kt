/*
 * Draws the current question from the shared HomeViewModel and reacts to a chosen option. A guest
 * sees the login dialog; for a signed-in user the answer is checked, then a success or failure
 * dialog shows, and its callback loads the next question. The static instance lets RecordManager
 * report a watched video, which pays its reward and, for the answer dialogs' types, loads the next
 * question. The marquee pauses and resumes with the tab's visibility.
 */
package com.belranex.answer.home

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import answer.bean.Question
import answer.bean.UserBean
import answer.home.HomeViewModel
import app.answer.dialog.AnswerDialogFactory
import app.answer.main.common.util.ViewUtils
import com.belranex.answer.middle.base.BaseFragment
import com.belranex.answer.view.MainTopMarqueeView
import com.svkj.dddt.R

/** The quiz: the current question and its options; a chosen option is checked on the server. */
class HomeFragment : BaseFragment() {

    /** What the next watched video rewards: "1" a wrong answer, "2" a right one, else a red packet's type. */
    var videoType = ""

    /**
     * Lazy, because requireActivity() works only once the fragment is attached.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel::class.java) }

    init {
        // The most recently constructed HomeFragment becomes the one RecordManager notifies.
        instance = this
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView() {
        val rule = requireView().findViewById<TextView>(R.id.tv_correct_rule)
        ViewUtils.addClickEffect(rule)
        rule.setOnClickListener { AnswerDialogFactory.INSTANCE.showCorrectDialog(requireActivity()) }
    }

    override fun initData() {
        // Tied to the view's lifecycle, so a recreated view gets the current question again and no
        // older observer remains.
        viewModel.getQuestion().observe(viewLifecycleOwner) { showQuestion(it) }
    }

    /** The top marquee reloads only while the home tab shows. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A paused marquee stops reloading while another tab covers the home tab.
        if (hidden) marquee().pause() else marquee().resume()
    }

    override fun onDestroyView() {
        // Runs before super so requireView() still finds the marquee.
        marquee().pause()
        super.onDestroyView()
    }

    private fun marquee() = requireView().findViewById<MainTopMarqueeView>(R.id.marquee_view)

    private fun showQuestion(question: Question) {
        requireView().findViewById<TextView>(R.id.tv_question).text = question.title
        val options = requireView().findViewById<LinearLayout>(R.id.ll_options)
        options.removeAllViews()
        // Example: for options ["A","B","C"] with userAnswer "2", the rows are numbered 1 to 3 and
        // the second is selected. Null options draw no rows.
        question.options?.forEachIndexed { index, text ->
            val number = (index + 1).toString()
            val item = LayoutInflater.from(context).inflate(R.layout.item_option, options, false) as TextView
            item.text = text
            item.isSelected = number == question.userAnswer
            // Every option stays enabled until the question carries the user's answer.
            item.isEnabled = question.userAnswer == null
            item.setOnClickListener { choose(number) }
            options.addView(item)
        }
    }

    private fun choose(selection: String) {
        val activity = requireActivity()
        if (!viewModel.ensureLogin(activity)) return
        // Read before the check. An info not yet loaded becomes an empty UserBean, and only its
        // money is replaced with the result's.
        val user = viewModel.getUserInfo().value ?: UserBean()
        viewModel.checkAnswer(selection) { result ->
            if (result.right) {
                AnswerDialogFactory.INSTANCE.showAnswerSuccessDialog(activity, user.copy(money = result.money), result) {
                    viewModel.requestHomeData()
                }
            } else {
                AnswerDialogFactory.INSTANCE.showAnswerFailureDialog(activity) { viewModel.requestHomeData() }
            }
        }
    }

    /** A video was watched: its reward, then the next question after an answer dialog's video. */
    fun onVideoWatched() {
        // Captured now, so a later change to videoType does not change what the callback checks.
        val type = videoType
        viewModel.rewardVideo(type) {
            // After a red packet video, no new question is loaded.
            if (type == "1" || type == "2") viewModel.requestHomeData()
        }
    }

    companion object {
        @JvmField
        var instance: HomeFragment? = null
    }
}

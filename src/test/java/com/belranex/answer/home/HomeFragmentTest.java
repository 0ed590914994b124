/*
 * Exercises the home tab's quiz through MainActivity with a newly signed-in user. It taps option
 * rows, reads the reward and failure dialogs, uses the video buttons when ads are on, and opens
 * the streak-rule table. Dialogs are found by waiting until the latest one holds a given view.
 * Server-side effects are found by polling the view model's user info and the shown question. Each
 * test's activities are destroyed afterwards, and ads are switched back off.
 */
package com.belranex.answer.home;

import static com.belranex.answer.home.QuizTestSupport.answer;
import static com.belranex.answer.home.QuizTestSupport.dialogWith;
import static com.belranex.answer.home.QuizTestSupport.shown;
import static com.belranex.answer.home.QuizTestSupport.start;
import static com.belranex.answer.home.QuizTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.main.MainActivity;
import com.svkj.dddt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import answer.bean.UserBean;
import app.quiz.core.data.manager.DataManager;

/** The quiz on the home tab, against the server stand-in (question 1: option 2 is right). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    @After
    public void tearDown() {
        // Destroys the activities this test started and sets the ad switch back to off.
        QuizTestSupport.finish();
    }

    /**
     * Takes either a dialog or MainActivity; any other object fails the cast.
     */
    private static String text(Object dialogOrActivity, int id) {
        View v = dialogOrActivity instanceof Dialog ? ((Dialog) dialogOrActivity).findViewById(id)
                : ((MainActivity) dialogOrActivity).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Options are 1-based: option "2" is the second child of ll_options.
     */
    private static void tap(MainActivity activity, String option) {
        ((android.view.ViewGroup) activity.findViewById(R.id.ll_options)).getChildAt(Integer.parseInt(option) - 1).performClick();
    }

    /** Waits until the server's balance, as user info shows it, and the shown question are these. */
    private static void waitForMoneyAndQuestion(MainActivity activity, double money, String questionId) {
        // Polls until both hold, since the reward and the next question arrive asynchronously.
        // User info must already be loaded, as start waits for it.
        AppTestSupport.waitFor(() -> {
            UserBean user = DataManager.getInstance().getUserInfo().getValue();
            return Math.abs(user.getMoney() - money) < 1e-9 && title(questionId).equals(text(activity, R.id.tv_question));
        });
    }

    @Test
    public void rightAnswerShowsRewardThenStreak() {
        MainActivity activity = start(false);
        // A new user starts on question 1, whose right option is 2.
        assertEquals("1", shown(activity).getId());
        tap(activity, "2");
        Dialog success = dialogWith(R.id.tv_money_add);
        // A plain right answer pays 0.1 with no streak line and, with ads off, no video button.
        assertEquals("+0.1元", text(success, R.id.tv_money_add));
        assertEquals(View.GONE, success.findViewById(R.id.tv_success_correct).getVisibility());
        assertNull(success.findViewById(R.id.ll_success_play_video));
        // the question carries the user's answer (MainFragment's red dot follows it)
        assertEquals("2", QuizTestSupport.viewModel(activity).getQuestion().getValue().getUserAnswer());

        // Next closes the dialog and loads question 2.
        success.findViewById(R.id.tv_success_next).performClick();
        assertFalse(success.isShowing());
        assertEquals("2", shown(activity).getId());

        // Three more right answers through the view model, then this tap, make five in a row.
        QuizTestSupport.answerRight(activity, 3);
        tap(activity, answer(shown(activity).getId()));
        // The new dialog has the same view id, so the wait is for a dialog other than the first
        // one.
        AppTestSupport.waitFor(() -> dialogWith(R.id.tv_money_add) != success);
        Dialog fifth = dialogWith(R.id.tv_money_add);
        assertEquals("+0.1元", text(fifth, R.id.tv_money_add));
        // Five in a row adds 10% of 0.1, that is 0.01, and the streak line becomes visible.
        assertEquals("连对x5 加成10%(0.01元)", text(fifth, R.id.tv_success_correct));
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.tv_success_correct).getVisibility());
    }

    @Test
    public void wrongAnswerShowsFailureAndNextLoadsAnother() {
        MainActivity activity = start(false);
        shown(activity);
        tap(activity, "1");
        Dialog failure = dialogWith(R.id.tv_failure_next);
        // The failure dialog has no reward and, with ads off, no video button; the question still
        // records option 1.
        assertNull(failure.findViewById(R.id.tv_money_add));
        assertNull(failure.findViewById(R.id.ll_failure_play_video));
        assertEquals("1", QuizTestSupport.viewModel(activity).getQuestion().getValue().getUserAnswer());

        // Next after a wrong answer also moves on to question 2.
        failure.findViewById(R.id.tv_failure_next).performClick();
        assertFalse(failure.isShowing());
        assertEquals("2", shown(activity).getId());
    }

    @Test
    public void videoButtonsGiveRewardAndNextQuestion() {
        // Ads are on, so both the failure and success dialogs offer a video button.
        MainActivity activity = start(true);
        shown(activity);
        tap(activity, "1");
        // The failure dialog's video button sets video type 1 through HomeFragment.instance.
        dialogWith(R.id.ll_failure_play_video).findViewById(R.id.ll_failure_play_video).performClick();
        assertEquals("1", HomeFragment.instance.getVideoType());
        // seeAd: +0.05 on the server, then question 2
        waitForMoneyAndQuestion(activity, 0.05, "2");

        tap(activity, answer("2"));
        Dialog success = dialogWith(R.id.ll_success_play_video);
        TextView next = success.findViewById(R.id.tv_success_next);
        // with ads the next button counts down 3 s (on its own thread) before it is enabled
        assertTrue(next.getText().toString(), next.getText().toString().matches("[123]秒"));
        AppTestSupport.waitFor(() -> next.isEnabled() && next.getText().toString().equals("领奖，开始下一题"));
        // The success dialog's video button uses type 2 and closes the dialog.
        success.findViewById(R.id.ll_success_play_video).performClick();
        assertEquals("2", HomeFragment.instance.getVideoType());
        assertFalse(success.isShowing());
        // The first video's 0.05, the right answer's 0.1 and this video's 0.05 give 0.2, with
        // question 3 shown.
        waitForMoneyAndQuestion(activity, 0.05 + 0.1 + 0.05, "3");
    }

    @Test
    public void streakRuleShowsTheTable() {
        MainActivity activity = start(false);
        // The table lists bonuses of 10%, 20%, 30% and 50% at streaks of 5, 15, 30 and 50.
        activity.findViewById(R.id.tv_correct_rule).performClick();
        Dialog table = dialogWith(R.id.tv_correct1);
        assertEquals("连对达到   5题  闯关奖金增加 10%", text(table, R.id.tv_correct1));
        assertEquals("连对达到   15题  闯关奖金增加 20%", text(table, R.id.tv_correct2));
        assertEquals("连对达到   30题  闯关奖金增加 30%", text(table, R.id.tv_correct3));
        assertEquals("连对达到   50题  闯关奖金增加 50%", text(table, R.id.tv_correct4));
        // The continue button closes the table.
        table.findViewById(R.id.tv_correct_continue).performClick();
        assertFalse(table.isShowing());
    }
}

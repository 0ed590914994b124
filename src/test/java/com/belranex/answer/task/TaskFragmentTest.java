/*
 * Robolectric tests of the task tab. Its three tasks complete only once the server counts them as
 * done, and each completion shrinks both the list and the tab badge. The daily withdraw dialog
 * grades 150 right answers against the 100 and 200 targets. taskTab signs in with both switches on
 * and moves to the task tab before each test's asserts.
 */
package com.belranex.answer.task;

import static com.belranex.answer.AppTestSupport.*;
import static com.belranex.answer.main.MainFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.*;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.main.MainFragment;
import com.belranex.answer.mine.MineFragment;
import com.svkj.dddt.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.quiz.core.data.manager.DataManager;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    private static MainFragment taskTab() {
        MainFragment f = launch(true, true);
        f.showTaskFragment();
        // Idling runs the tab switch, so the task fragment's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    @Test
    public void completesATaskOnlyOnceItIsDone() {
        MainFragment f = taskTab();
        ViewGroup list = f.taskFragment.requireView().findViewById(R.id.ll_tasks);
        View badge = f.getCachedView(R.id.tv_task_count);
        // The wait needs both the list and the badge to show three tasks.
        waitFor(() -> list.getChildCount() == 3 && text(badge).equals("3"));
        assertEquals("答对10题（+0.3元）", text(list.getChildAt(0).findViewById(R.id.tv_task_title)));
        // not yet done: refused with the server's message, and the task stays
        list.getChildAt(0).findViewById(R.id.tv_task_complete).performClick();
        waitFor(() -> "任务未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getChildCount());
        // Setting the server's right-answer count to 10 meets the first task's target, so the same
        // tap now succeeds.
        SERVER.setCorrectCount(uid(), 10);
        list.getChildAt(0).findViewById(R.id.tv_task_complete).performClick();
        // The finished task leaves the list, the badge drops to 2, and its 0.3 reward reaches the
        // balance.
        waitFor(() -> list.getChildCount() == 2 && text(badge).equals("2"));
        assertEquals("观看一次视频（+0.1元）", text(list.getChildAt(0).findViewById(R.id.tv_task_title)));
        waitFor(() -> text(f.getCachedView(R.id.tv_money)).equals("0.3"));
        // a watched video and an opened packet do the last ones: an empty list and no badge
        f.getViewModel().rewardVideo("1", () -> Unit.INSTANCE);
        f.getViewModel().openRedEnvelope("1", r -> Unit.INSTANCE);
        // The wait holds until both rewards have reached the balance; only then are the last two
        // tasks completed.
        waitFor(() -> text(f.getCachedView(R.id.tv_money)).equals("0.41"));
        // Each tap completes whatever task is first in the list; with none left, the badge is
        // GONE.
        list.getChildAt(0).findViewById(R.id.tv_task_complete).performClick();
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_task_complete).performClick();
        waitFor(() -> list.getChildCount() == 0 && badge.getVisibility() == View.GONE);
    }

    @Test
    public void dailyWithdrawDialogFor150RightAnswers() {
        MainFragment f = taskTab();
        SERVER.setCorrectCount(uid(), 150);
        // The count set on the server reaches the app only after refresh, hence the wait.
        DataManager.getInstance().refresh();
        waitFor(() -> DataManager.getInstance().getUserInfo().getValue().getCorrectCount() == 150);
        f.taskFragment.requireView().findViewById(R.id.tv_daily_withdraw).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // 150 passes the 100 target but not the 200 one, so only the first withdraw button is
        // enabled.
        assertEquals("已完成", text(d.findViewById(R.id.tv_task1_complete)));
        assertEquals("未完成", text(d.findViewById(R.id.tv_task2_complete)));
        assertEquals("150/100", text(d.findViewById(R.id.tv_task1_progress)));
        assertEquals("150/200", text(d.findViewById(R.id.tv_task2_progress)));
        assertTrue(d.findViewById(R.id.tv_daily_withdraw_task1).isEnabled());
        assertFalse(d.findViewById(R.id.tv_daily_withdraw_task2).isEnabled());
        // the enabled task button opens the mine tab to withdraw
        d.findViewById(R.id.tv_daily_withdraw_task1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(f.mineFragment instanceof MineFragment);
        assertSame(f.mineFragment, f.currentFragment);
    }
}

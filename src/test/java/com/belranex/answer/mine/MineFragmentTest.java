/*
 * Robolectric tests of the mine tab with ads on: user info and withdraw tier notes, the
 * withdraw-chance countdown and lucky draw, a failed draw, settings with sign-out and account
 * deletion, and the empty withdraw record. Each test starts MainActivity through
 * QuizTestSupport.start and moves to the mine tab with showMine. Some tests pause the
 * Choreographer so that time moves only when advance runs the looper; tearDown unpauses it after
 * calling QuizTestSupport.finish. The text, visibility and user helpers read the current view and
 * the user info LiveData without waiting.
 */
package com.belranex.answer.mine;

import static com.belranex.answer.home.QuizTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.home.QuizTestSupport;
import com.belranex.answer.main.MainActivity;
import com.belranex.answer.main.MainFragment;
import com.belranex.answer.middle.base.ModuleActivity;
import com.belranex.answer.view.LuckyView;
import com.svkj.dddt.R;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import answer.bean.UserBean;
import answer.net.ServiceLocator;
import answer.server.AnswerServer;
import app.answer.dialog.LoginManager;
import app.quiz.core.data.manager.DataManager;

/** The mine tab (ads on), settings, records and sign-out, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    @After
    public void tearDown() {
        QuizTestSupport.finish();
        ShadowChoreographer.setPaused(false);
    }

    private static MineFragment showMine(MainActivity activity) {
        MainFragment main = (MainFragment) activity.getFragment();
        // Idling lets the tab switch run. The cast holds only while the ads switch is on; with ads
        // off the tab holds a SettingFragment, as MainFragmentTest shows.
        main.showMineFragment();
        shadowOf(Looper.getMainLooper()).idle();
        return (MineFragment) main.mineFragment;
    }

    private static String text(MineFragment mine, int id) {
        return ((TextView) mine.requireView().findViewById(id)).getText().toString();
    }

    private static int visibility(MineFragment mine, int id) {
        return mine.requireView().findViewById(id).getVisibility();
    }

    private static UserBean user() {
        return DataManager.getInstance().getUserInfo().getValue();
    }

    /** Taps the view and starts the ModuleActivity that it asked for. */
    private static ModuleActivity open(MineFragment mine, int id) {
        // The click only requests the activity; the test builds the ModuleActivity itself from the
        // next started intent and passes it through QuizTestSupport.started.
        mine.requireView().findViewById(id).performClick();
        Activity from = mine.requireActivity();
        return QuizTestSupport.started(Robolectric.buildActivity(ModuleActivity.class,
                shadowOf(from).getNextStartedActivity()).setup());
    }

    /** Advances the looper clock in 100 ms steps, so that layout frames run between the ticks. */
    private static void advance(int steps) {
        // Each step moves the looper clock 100 ms, so advance(35) covers 3.5 s.
        for (int i = 0; i < steps; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void showsUserInfoAndTierNotes() {
        MineFragment mine = showMine(start(true));
        // A new user starts at 0.0 yuan and level 1.
        assertEquals("ID: " + user().getShortId(), text(mine, R.id.tv_mine_user_id));
        assertEquals("0.0元", text(mine, R.id.tv_mine_money));
        assertEquals("LV 1", text(mine, R.id.tv_mine_level));

        // The second tab shows the 300 yuan tier, with login days and today's right answers taken
        // from user info.
        mine.requireView().findViewById(R.id.tv_tab_2).performClick();
        assertEquals("300元提现说明", text(mine, R.id.tv1));
        assertEquals("登记登录10天，每天答对80道题\n【已累计登录天数】：1天\n【今日答对题目数】：0题", text(mine, R.id.tv_bottom_tips));
        // On the fourth tab, both the title and the bottom tips are INVISIBLE rather than GONE.
        mine.requireView().findViewById(R.id.tv_tab_4).performClick();
        assertEquals(View.INVISIBLE, visibility(mine, R.id.tv1));
        assertEquals(View.INVISIBLE, visibility(mine, R.id.tv_bottom_tips));
    }

    /** Seconds left on the withdraw chance, read from its "mm:ss". */
    private static int chanceLeft(MineFragment mine) {
        String t = text(mine, R.id.tv_withdraw_change);
        // The regex first checks that the text ends in two-digit minutes and seconds, so the fixed
        // offsets below land on digits.
        assertTrue(t, t.matches("本次提现机会即将失败，剩余\\d\\d:\\d\\d"));
        // Minutes are the fifth- and fourth-last characters and seconds the last two: "02:05"
        // gives 2 × 60 + 5 = 125.
        return Integer.parseInt(t.substring(t.length() - 5, t.length() - 3)) * 60 + Integer.parseInt(t.substring(t.length() - 2));
    }

    /** The mine tab once the 10th right answer has opened a withdraw chance, and its info load started the countdown. */
    private static MineFragment mineWithChance() {
        MainActivity activity = start(true);
        MineFragment mine = showMine(activity);
        // The wait covers the info load after the tenth right answer, which shows the chance
        // panel.
        QuizTestSupport.answerRight(activity, 10);
        AppTestSupport.waitFor(() -> visibility(mine, R.id.cl_withdraw_change) == View.VISIBLE);
        return mine;
    }

    @Test
    public void newViewAfterDetachGetsInfoAndWorkingTabs() {
        MineFragment mine = showMine(start(true));
        // Detaching destroys the fragment's view but keeps the fragment. The refresh then lands
        // with no view, and attach must build a view with the new info and working tabs.
        androidx.fragment.app.FragmentManager fm = mine.getParentFragmentManager();
        fm.beginTransaction().detach(mine).commitNow();
        UserBean before = user();
        DataManager.getInstance().refresh(); // arrives while the fragment has no view
        // The check compares identity, so a new UserBean object marks that the reload has arrived,
        // even if it holds equal data.
        AppTestSupport.waitFor(() -> user() != before);
        fm.beginTransaction().attach(mine).commitNow();
        assertEquals("ID: " + user().getShortId(), text(mine, R.id.tv_mine_user_id));
        mine.requireView().findViewById(R.id.tv_tab_2).performClick();
        assertEquals("300元提现说明", text(mine, R.id.tv1));
    }

    @Test
    public void withdrawChanceCountsDownOncePerSecondAfterReloads() {
        MineFragment mine = mineWithChance();
        // animation frames move the looper clock only when the test advances it
        ShadowChoreographer.setPaused(true);
        // Two reloads, each waited for. If each one added its own ticking, the count below would
        // fall by more than 3.
        for (int i = 0; i < 2; i++) {
            UserBean before = user();
            DataManager.getInstance().refresh();
            AppTestSupport.waitFor(() -> user() != before);
        }
        int left = chanceLeft(mine);
        advance(35); // 3.5 s: three ticks, one chain
        // For example, 125 seconds left must read 122 after 3.5 s.
        assertEquals(left - 3, chanceLeft(mine));
    }

    @Test
    public void luckyDrawEndsInToastAndRefreshedInfo() {
        MineFragment mine = mineWithChance();
        // A new chance shows a leading 0 minute digit, so it is under ten minutes.
        assertTrue(text(mine, R.id.tv_withdraw_change).matches("本次提现机会即将失败，剩余0\\d:\\d\\d"));
        UserBean before = user();
        ShadowChoreographer.setPaused(true);

        // Withdraw now opens the lucky-draw dialog, which QuizTestSupport.dialogWith finds by its
        // lucky_view.
        mine.requireView().findViewById(R.id.tv_withdraw_now).performClick();
        android.app.Dialog lucky = QuizTestSupport.dialogWith(R.id.lucky_view);
        assertTrue(lucky.findViewById(R.id.lucky_view) instanceof LuckyView);
        // With frames paused, the draw moves only as advance moves the clock. It is still showing
        // after 1 s and has closed by 3.5 s.
        advance(10);
        assertTrue("still drawing", lucky.isShowing());
        advance(25);
        assertFalse(lucky.isShowing());
        assertEquals("恭喜中奖", ShadowToast.getTextOfLatestToast());
        // The draw ends in a user info reload, after which the balance shows getMoney followed by
        // 元.
        AppTestSupport.waitFor(() -> user() != before);
        assertEquals(user().getMoney() + "元", text(mine, R.id.tv_mine_money));
    }

    @Test
    public void failedDrawShowsStatus() {
        // A separate AnswerServer is stored as the base url in MMKV, so it can be stopped without
        // touching the shared server.
        AnswerServer own = AnswerServer.start(0);
        MMKV.defaultMMKV().encode(ServiceLocator.KEY_BASE_URL, own.baseUrl());
        MineFragment mine = showMine(start(true));
        // The timer is started directly, then the server is stopped, so the draw request fails.
        mine.startWithdrawTimer(120);
        own.stop();
        mine.requireView().findViewById(R.id.tv_withdraw_now).performClick();
        // A failed draw replaces the content with the status panel.
        AppTestSupport.waitFor(() -> visibility(mine, R.id.cl_status) == View.VISIBLE);
        assertEquals(View.GONE, visibility(mine, R.id.cl_content));
    }

    @Test
    public void settingsShowIdAndSignOutReachesMineFragment() {
        MineFragment mine = showMine(start(true));
        ModuleActivity settings = open(mine, R.id.iv_mine_user_setting);
        assertTrue(settings.getFragment() instanceof SettingFragment);
        assertEquals("ID: " + user().getShortId(), ((TextView) settings.findViewById(R.id.tv_setting_id)).getText().toString());

        // The fragment must be registered on the default EventBus for the sign-out event to reach
        // it.
        assertTrue(EventBus.getDefault().isRegistered(mine));
        // Clearing the log keeps only the lines written from here on.
        ShadowLog.clear();
        settings.findViewById(R.id.tv_logout).performClick();
        assertFalse(LoginManager.Companion.getInstance().isLogin());
        // MineFragment's LoginOutEvent subscriber only logs
        assertTrue(ShadowLog.getLogsForTag("MineFragment::").stream().anyMatch(l -> l.msg.equals("onLoginOutEvent: ")));
        // Sign-out also finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deleteAccountRemovesTheUserOnTheServer() throws Exception {
        MineFragment mine = showMine(start(true));
        // The user is fetched straight over HTTP with OkHttp, outside the app; a body with code
        // 200 shows the user exists before deletion.
        String url = AppTestSupport.SERVER.baseUrl() + "user/info?userId=" + user().getUid();
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        assertTrue(http.newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string().contains("\"code\":200"));

        open(mine, R.id.iv_mine_user_setting).findViewById(R.id.tv_delete_account).performClick();
        // Deletion signs the app out. After that, the same request reports 用户不存在.
        AppTestSupport.waitFor(() -> !LoginManager.Companion.getInstance().isLogin());
        assertTrue(http.newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string().contains("用户不存在"));
    }

    @Test
    public void withdrawRecordShowsEmptyState() {
        // A new user has no records. The record fragment's root view is itself the TextView with
        // the empty message.
        ModuleActivity records = open(showMine(start(true)), R.id.tv_withdraw_record);
        assertTrue(records.getFragment() instanceof WithdrawRecordFragment);
        assertEquals("暂无提现记录", ((TextView) records.getFragment().requireView()).getText().toString());
    }
}

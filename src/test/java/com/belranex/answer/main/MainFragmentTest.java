/*
 * Robolectric tests of the main screen's bottom tabs, withdraw tip, task badge, mine red dot and
 * red-packet entry, each run against the shared test server. launch signs in with the given ads
 * and danmu switches and builds MainActivity, so one test may launch more than once. click and
 * setMoney idle the main looper or wait on a view, so work that lands later has shown up before
 * the asserts run. The static helpers launch, uid and text are also imported by the service, task
 * and marquee tests.
 */
package com.belranex.answer.main;

import static com.belranex.answer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.mine.*;
import com.svkj.dddt.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import answer.bean.SwitchInfo;
import answer.home.HomeViewModel;
import app.answer.dialog.LoginManager;
import app.quiz.core.data.manager.DataManager;
import com.belranex.answer.middle.base.AdManager;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    /** Signs in with these switches and starts the main screen. */
    public static MainFragment launch(boolean ads, boolean danmu) {
        signIn(ads, danmu);
        // setup() takes the activity through create, start and resume, so the returned fragment
        // already has its view; the cast lets tests reach MainFragment's fields.
        return (MainFragment) Robolectric.buildActivity(MainActivity.class).setup().get().getFragment();
    }

    public static String uid() {
        return LoginManager.Companion.getInstance().userId();
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void click(MainFragment f, int id) {
        f.getCachedView(id).performClick();
        // Idling the main looper runs work the click posted to the main thread, such as a tab
        // switch, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setMoney(MainFragment f, double money) {
        // The server balance changes first, then refresh reloads the user data, and the wait holds
        // until tv_money shows String.valueOf(money): 0.12 gives "0.12", 0.5 gives "0.5".
        SERVER.setMoney(uid(), money);
        DataManager.getInstance().refresh();
        waitFor(() -> text(f.getCachedView(R.id.tv_money)).equals(String.valueOf(money)));
    }

    @Test
    public void tabsSwitch() {
        MainFragment f = launch(true, true);
        // With both switches on, the home tab is current at start.
        assertSame(f.homeFragment, f.currentFragment);
        click(f, R.id.cl_task_parent);
        assertTrue(f.taskFragment.isVisible() && f.homeFragment.isHidden());
        click(f, R.id.cl_main_mine);
        assertTrue(f.mineFragment instanceof MineFragment && f.mineFragment.isVisible() && f.taskFragment.isHidden());
        click(f, R.id.cl_main_home);
        assertTrue(f.homeFragment.isVisible() && f.mineFragment.isHidden());

        // With both switches off, the task tab is gone and the mine tab holds a SettingFragment
        // instead of a MineFragment.
        MainFragment off = launch(false, false);
        assertEquals(View.GONE, off.getCachedView(R.id.cl_task_parent).getVisibility());
        click(off, R.id.cl_main_mine);
        assertTrue(off.mineFragment instanceof SettingFragment && off.mineFragment.isVisible());
    }

    @Test
    public void balanceGivesWithdrawTip() {
        MainFragment f = launch(true, true);
        View tip = f.getCachedView(R.id.tv_withdraw_tips);
        setMoney(f, 0.12);
        // At 0.12 the tip names the 0.3 tier and the gap 0.3 − 0.12 = 0.18.
        assertEquals("再赚0.18元\n可提现0.3元 ", text(tip));
        setMoney(f, 0.2); // rounded to cents, not cut to 0.09
        // In doubles 0.3 − 0.2 is 0.09999999999999998, yet the tip shows 0.1.
        assertEquals("再赚0.1元\n可提现0.3元 ", text(tip));
        assertEquals(View.VISIBLE, tip.getVisibility());
        setMoney(f, 0.5);
        // Once 0.5 is past the 0.3 tier, the tip moves to the 300 tier: 300 − 0.5 = 299.5.
        assertEquals("再赚299.5元\n可提现300元 ", text(tip));
        // The go-withdraw button switches to the mine tab, and the tip is hidden there.
        click(f, R.id.tv_go_withdraw);
        assertSame(f.mineFragment, f.currentFragment);
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void taskBadgeAndRedDotAfterRightAnswer() {
        MainFragment f = launch(true, true);
        View badge = f.getCachedView(R.id.tv_task_count), dot = f.getCachedView(R.id.iv_mine_red);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows 3 once the tasks have loaded.
        assertEquals("3", text(badge));
        HomeViewModel vm = f.getViewModel();
        waitFor(() -> vm.getQuestion().getValue() != null);
        assertNotEquals(View.VISIBLE, dot.getVisibility());
        // Per the test's name, "2" is the right answer; the callback ignores its result.
        vm.checkAnswer("2", s -> Unit.INSTANCE);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        vm.requestHomeData(); // the next question, not answered yet
        // The dot clears when the next, unanswered question arrives.
        waitFor(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void guestSignsInFromRedPacketEntryAndOpensReadyPacket() {
        // There is no signIn here: the switches are set straight on AdManager, and the user starts
        // as a guest.
        AdManager.INSTANCE.setSwitch(new SwitchInfo(true, true));
        MainFragment f = (MainFragment) Robolectric.buildActivity(MainActivity.class).setup().get().getFragment();
        View entry = f.getCachedView(R.id.iv_mine_open);
        waitFor(() -> entry.getVisibility() == View.VISIBLE);
        // A guest already has one packet ready to open.
        assertEquals("1", text(f.getCachedView(R.id.tv_open_count)));
        entry.performClick();
        // As a guest, the tap shows the login dialog; its box is ticked before the login button is
        // pressed.
        Dialog login = ShadowDialog.getLatestDialog();
        ((CheckBox) login.findViewById(R.id.cb_login)).setChecked(true);
        login.findViewById(R.id.tv_dialog_login).performClick();
        // Sign-in counts as done once user info is non-null.
        waitFor(() -> DataManager.getInstance().getUserInfo().getValue() != null);
        // Signed in, the same tap shows a popup grid whose first cell is ready ("拆") and whose
        // second cell is disabled.
        entry.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup grid = popup.getContentView().findViewById(R.id.gl_red_packet);
        assertFalse(grid.getChildAt(1).isEnabled());
        assertEquals("拆", text(grid.getChildAt(0)));
        grid.getChildAt(0).performClick();
        // Waits until the newest dialog is no longer the login one, which makes it the
        // opened-packet dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(popup.isShowing());
        assertEquals("+0.06元", text(dialog.findViewById(R.id.tv_open_red_money)));
        // The 0.06 won also reaches the balance on the main screen.
        waitFor(() -> text(f.getCachedView(R.id.tv_money)).equals("0.06"));
        // the close icon once the 3-second countdown is over
        waitFor(() -> dialog.findViewById(R.id.iv_open_red_close).getVisibility() == View.VISIBLE);
    }
}

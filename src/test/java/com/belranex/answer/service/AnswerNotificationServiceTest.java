/*
 * Robolectric tests of AnswerNotificationService. Starting MainActivity starts the service, its
 * foreground notification shows the balance and taps back to the home tab, and its refresh timer
 * thread ends when the service is destroyed. The tests reuse signIn, SERVER and waitFor from
 * AppTestSupport and uid and text from MainFragmentTest.
 */
package com.belranex.answer.service;

import static com.belranex.answer.AppTestSupport.*;
import static com.belranex.answer.main.MainFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.main.*;
import com.svkj.dddt.R;
import com.tencent.mmkv.MMKV;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AnswerNotificationServiceTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    @Test
    public void showsBalanceAndItsTapReturnsToHomeTab() {
        Application app = RuntimeEnvironment.getApplication();
        signIn(true, true);
        SERVER.setMoney(uid(), 0.5);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainFragment f = (MainFragment) main.get().getFragment();
        assertEquals(AnswerNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The wait holds until 0.5 is stored in MMKV under current_money; only then is the service
        // built.
        waitFor(() -> MMKV.defaultMMKV().decodeDouble("current_money", 0) == 0.5);

        // startCommand(0, 1) passes flags 0 and start id 1. The notification's RemoteViews are
        // inflated with apply, so its text and click can be checked.
        AnswerNotificationService service = Robolectric.buildService(AnswerNotificationService.class).create().startCommand(0, 1).get();
        View content = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("余额：0.5元，可提现", text(content.findViewById(R.id.tv_tips)));

        // Clicking the inflated root sends its intent, which Robolectric records as a started
        // MainActivity.
        content.findViewById(R.id.notification_parent).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The task tab is shown first, so the check proves that the tap's intent, delivered
        // through newIntent, switches back to home.
        f.showTaskFragment();
        main.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.homeFragment.isVisible() && f.taskFragment.isHidden());
    }

    @Test
    public void refreshTimerEndsWithTheService() throws InterruptedException {
        // The thread sets before and after create are compared. Exactly one new thread whose name
        // starts with "pool-", the default name for Executors pool threads, must appear.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<AnswerNotificationService> service = Robolectric.buildService(AnswerNotificationService.class).create();
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("pool-"));
        assertEquals(1, timers.size());
        service.destroy();
        // join waits up to 2 s for that thread to end after destroy.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }
}

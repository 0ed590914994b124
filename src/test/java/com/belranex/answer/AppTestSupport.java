package com.belranex.answer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mmkv.MMKV;

import java.util.function.BooleanSupplier;

import answer.bean.SwitchInfo;
import answer.net.ServiceLocator;
import answer.server.AnswerServer;
import app.answer.dialog.LoginManager;
import app.quiz.core.data.manager.DataManager;
import com.belranex.answer.middle.base.AdManager;

/** Starts the server stand-in once and points the app at it; waits for answers on the main looper. */
public final class AppTestSupport {

    public static final AnswerServer SERVER = AnswerServer.start(0);

    private AppTestSupport() {
    }

    /** Call in @Before: the application, and so its settings, are new for every test. */
    public static void useServer() {
        MMKV.defaultMMKV().encode(ServiceLocator.KEY_BASE_URL, SERVER.baseUrl());
    }

    /** Sets the server's switches in the app, signs in a new user and waits for the user's info. */
    public static void signIn(boolean ads, boolean danmu) {
        AdManager.INSTANCE.setSwitch(new SwitchInfo(ads, danmu));
        LoginManager.Companion.getInstance().login();
        waitFor(() -> LoginManager.Companion.getInstance().isLogin() && DataManager.getInstance().getUserInfo().getValue() != null);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

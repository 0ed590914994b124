/*
 * Robolectric tests of the splash screen's agreement dialog. Agreeing applies the server's
 * switches and starts MainActivity, declining only finishes, and the privacy link in the agreement
 * text opens a web page in ModuleActivity. Each test builds SplashActivity with setup() and takes
 * the dialog as the latest one shown.
 */
package com.belranex.answer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.middle.base.AdManager;
import com.belranex.answer.middle.base.BaseWebViewFragment;
import com.belranex.answer.middle.base.ModuleActivity;
import com.svkj.dddt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    @Test
    public void agreeOpensMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The switches are ads off and danmu on only while agreeing. The finally turns both back
        // on, so a failed wait can't leave them off for later tests on the shared server.
        AppTestSupport.SERVER.setSwitches(false, true);
        try {
            dialog.findViewById(R.id.tv_yes).performClick();
            // Once the splash finishes, the switches are already applied, as the asserts below
            // check.
            AppTestSupport.waitFor(splash::isFinishing);
        } finally {
            AppTestSupport.SERVER.setSwitches(true, true);
        }
        assertFalse(AdManager.INSTANCE.isOpen());
        assertTrue(AdManager.INSTANCE.getDanmuOpen());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The recorded intent is replayed into a new MainActivity, which must resume with a
        // MainFragment.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue(main.get().getFragment() instanceof MainFragment);
        assertTrue(main.get().getFragment().isResumed());
    }

    @Test
    public void declineFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Declining finishes at once, with no wait, and starts no activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensWebPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView agreement = ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) agreement.getText();
        // Only the span over 《隐私政策》 is clicked; any other clickable span in the agreement is
        // skipped.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String link = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            if (link.equals("《隐私政策》")) span.onClick(agreement);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // The url doubles as the assertion message, so a failure prints it.
        assertTrue(url, url.endsWith("/ysxy.html"));

        // The web fragment must load exactly the url the intent carried.
        ModuleActivity page = Robolectric.buildActivity(ModuleActivity.class, next).setup().get();
        assertTrue(page.getFragment() instanceof BaseWebViewFragment);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}

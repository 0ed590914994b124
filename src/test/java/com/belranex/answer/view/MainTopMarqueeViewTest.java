/*
 * Robolectric tests of MainTopMarqueeView on the home tab. With danmu on, it shows the server's
 * bullet screens two at a time in tv_marquee1 and tv_marquee2, with the name and amount colored.
 * With danmu off, its container is gone, and it keeps going when a reload returns fewer items.
 * bullet(i) rebuilds the text the server gives for index i. tearDown sets the server back to six
 * bullets and unpauses the Choreographer.
 */
package com.belranex.answer.view;

import static com.belranex.answer.AppTestSupport.waitFor;
import static com.belranex.answer.main.MainFragmentTest.launch;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.belranex.answer.AppTestSupport;
import com.svkj.dddt.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTopMarqueeViewTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
        AppTestSupport.SERVER.setBullets(6);
    }

    private static String bullet(int i) {
        // bullet(4) is "恭喜刘**成功提现1元": the surname is the i-th character, and the amount cycles
        // through 0.3, 1 and 5 by i % 3.
        return "恭喜" + "张李王赵刘陈".charAt(i) + "**成功提现" + new String[] {"0.3", "1", "5"}[i % 3] + "元";
    }

    @Test
    public void showsBulletScreensTwoAtATimeWhileSwitchIsOn() {
        View home = launch(true, true).homeFragment.requireView();
        TextView m1 = home.findViewById(R.id.tv_marquee1), m2 = home.findViewById(R.id.tv_marquee2);
        // The wait holds until the second row is filled. The grandparent of tv_marquee1 is the
        // container that the switch shows or hides.
        waitFor(() -> m2.length() > 0);
        assertEquals(View.VISIBLE, ((View) m1.getParent().getParent()).getVisibility());
        // the stand-in's six bullet screens, shown in pairs from an even index (its clock may have run on)
        String t1 = m1.getText().toString();
        // The surname sits at index 2, right after 恭喜, which gives back i.
        int i = "张李王赵刘陈".indexOf(t1.charAt(2));
        assertEquals(0, i % 2);
        assertEquals(bullet(i), t1);
        assertEquals(bullet(i + 1), m2.getText().toString());
        Spanned s = (Spanned) m1.getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        // The first span colors the masked name, characters 2 to 5 (for example 刘**).
        assertEquals(t1.substring(2, 5), s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());
        // The second span covers the amount, from index 9 up to but not including 元.
        assertEquals(t1.substring(9, t1.length() - 1), s.subSequence(s.getSpanStart(spans[1]), s.getSpanEnd(spans[1])).toString());

        // A second launch with danmu off leaves the container GONE.
        View off = launch(true, false).homeFragment.requireView().findViewById(R.id.tv_marquee1);
        assertEquals(View.GONE, ((View) off.getParent().getParent()).getVisibility());
    }

    /** How many bullet screens the marquee holds now. */
    private static int held(MainTopMarqueeView marquee) {
        try {
            // items is private, so reflection reads its size; a missing field fails the test as an
            // AssertionError.
            java.lang.reflect.Field items = MainTopMarqueeView.class.getDeclaredField("items");
            items.setAccessible(true);
            return ((List<?>) items.get(marquee)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void goesOnWhenAReloadBringsFewerBulletScreens() {
        ShadowChoreographer.setPaused(true); // the marquee moves on only when the test asks
        AppTestSupport.SERVER.setBullets(3);
        MainTopMarqueeView marquee = launch(true, true).homeFragment.requireView().findViewById(R.id.marquee_view);
        TextView m1 = marquee.findViewById(R.id.tv_marquee1), m2 = marquee.findViewById(R.id.tv_marquee2);
        waitFor(() -> m2.length() > 0);
        // Only later loads see a single bullet; the marquee still holds three.
        AppTestSupport.SERVER.setBullets(1);
        marquee.updateMarquee(); // the first row shows the last one, wraps and reloads
        // bullet(2) is the last of the three loaded.
        assertEquals(bullet(2), m1.getText().toString());
        waitFor(() -> held(marquee) == 1);
        marquee.updateMarquee();
        // With one bullet, both rows show bullet(0), so the marquee keeps running after the list
        // shrinks.
        assertEquals(bullet(0), m1.getText().toString());
        assertEquals(bullet(0), m2.getText().toString());
    }
}

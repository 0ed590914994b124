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

@RunWith(RobolectricTestRunner.class)
public class MainTopMarqueeViewTest {

    @Before
    public void setUp() {
        AppTestSupport.useServer();
    }

    private static String bullet(int i) {
        return "恭喜" + "张李王赵刘陈".charAt(i) + "**成功提现" + new String[] {"0.3", "1", "5"}[i % 3] + "元";
    }

    @Test
    public void showsBulletScreensTwoAtATimeWhileSwitchIsOn() {
        View home = launch(true, true).homeFragment.requireView();
        TextView m1 = home.findViewById(R.id.tv_marquee1), m2 = home.findViewById(R.id.tv_marquee2);
        waitFor(() -> m2.length() > 0);
        assertEquals(View.VISIBLE, ((View) m1.getParent().getParent()).getVisibility());
        // the stand-in's six bullet screens, shown in pairs from an even index (its clock may have run on)
        String t1 = m1.getText().toString();
        int i = "张李王赵刘陈".indexOf(t1.charAt(2));
        assertEquals(0, i % 2);
        assertEquals(bullet(i), t1);
        assertEquals(bullet(i + 1), m2.getText().toString());
        Spanned s = (Spanned) m1.getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(t1.substring(2, 5), s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());
        assertEquals(t1.substring(9, t1.length() - 1), s.subSequence(s.getSpanStart(spans[1]), s.getSpanEnd(spans[1])).toString());

        View off = launch(true, false).homeFragment.requireView().findViewById(R.id.tv_marquee1);
        assertEquals(View.GONE, ((View) off.getParent().getParent()).getVisibility());
    }
}

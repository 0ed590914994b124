/*
 * Clickable span over the user-agreement title in the consent prompt. A tap opens the agreement
 * page in the web view without reporting a choice, and the title is drawn in the primary colour on
 * white with no underline.
 */
package app.answer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.svkj.dddt.R;
import com.belranex.answer.middle.base.BaseWebViewFragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SplashUserAgreementSpan extends ClickableSpan {
    public final Context context;
    public final Function1 callback;

    public SplashUserAgreementSpan(Context context, Function1 callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        // Opening the page does not invoke the callback. Only the yes and no buttons report a
        // choice. The page is opened without a title.
        BaseWebViewFragment.Companion.openUrl(this.context, null, "http://www.quizapp.example/dati/yhxy.html");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Intrinsics.checkNotNullParameter(ds, "ds");
        super.updateDrawState(ds);
        ds.setColor(ResourceUtils.INSTANCE.getColor(R.color.public_primary_color));
        ds.bgColor = Color.WHITE;
        ds.setUnderlineText(false);
        // drawableState is replaced with an empty array, so nothing drawn with this paint sees the
        // text view's pressed or focused state.
        ds.drawableState = new int[0];
    }
}

/*
 * Clickable span over the privacy-policy title in the login consent line. A tap opens the policy
 * page in the app's web view, and the title is drawn in the primary colour on a white background
 * with no underline.
 */
package app.answer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.svkj.dddt.R;
import com.belranex.answer.middle.base.BaseWebViewFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicySpan extends ClickableSpan {
    public final Context context;

    public PrivacyPolicySpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        // The page is opened without a title.
        BaseWebViewFragment.Companion.openUrl(this.context, null, "http://www.quizapp.example/dati/ysxy.html");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Intrinsics.checkNotNullParameter(ds, "ds");
        super.updateDrawState(ds);
        // The colour is set after super.updateDrawState, so it replaces the link colour that the
        // base class applies.
        ds.setColor(ResourceUtils.INSTANCE.getColor(R.color.public_primary_color));
        ds.bgColor = Color.WHITE;
        ds.setUnderlineText(false);
    }
}

/*
 * Video-entry handler on the correct-answer dialog. It sets the home screen's video type to "2",
 * plays a video through RecordManager in the activity resolved from context, and then dismisses
 * the dialog. The wrong-answer dialog uses "1" for the same flow.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belranex.answer.home.HomeFragment;

import app.answer.main.common.util.ToastUtils;
import app.answer.main.core.record.RecordManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SuccessVideoClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Context context;
    public final Function0<Unit> onNext;

    public SuccessVideoClickListener(AlertDialog alertDialog, Context context, Function0<Unit> onNext) {
        this.dialog = alertDialog;
        this.context = context;
        this.onNext = onNext;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HomeFragment.instance.setVideoType("2");
        RecordManager.getInstance().playVideo(ToastUtils.getActivity(this.context));
        dialog.dismiss();
    }
}

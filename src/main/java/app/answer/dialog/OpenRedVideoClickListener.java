/*
 * Video-entry handler on the red-packet dialog. It passes the caller-supplied type to HomeFragment
 * as the video type, plays a video through RecordManager in the activity resolved from context,
 * and then dismisses the dialog.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belranex.answer.home.HomeFragment;

import app.answer.main.common.util.ToastUtils;
import app.answer.main.core.record.RecordManager;

public final class OpenRedVideoClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final String type;
    public final Context context;

    public OpenRedVideoClickListener(AlertDialog alertDialog, String type, Context context) {
        this.dialog = alertDialog;
        this.type = type;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HomeFragment.instance.setVideoType(this.type);
        RecordManager.getInstance().playVideo(ToastUtils.getActivity(this.context));
        dialog.dismiss();
    }
}

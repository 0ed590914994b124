/*
 * Click handler for the daily-withdraw close icon. A tap dismisses the dialog, and this is the
 * only exit besides an unlocked task, since that dialog ignores back and outside taps.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DailyWithdrawCloseClickListener implements View.OnClickListener {
    public final Context context;
    public final Function0<Unit> callback;
    public final AlertDialog dialog;

    public DailyWithdrawCloseClickListener(Context context, Function0<Unit> callback, AlertDialog alertDialog) {
        this.context = context;
        this.callback = callback;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

/*
 * Click handler for the first daily-withdraw task row. It runs the caller's callback first and
 * then dismisses the dialog. The factory disables this row below 100 correct answers, so the
 * handler fires only once that threshold is met.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DailyWithdrawTask1ClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Context context;
    public final Function0<Unit> callback;

    public DailyWithdrawTask1ClickListener(AlertDialog alertDialog, Context context, Function0<Unit> callback) {
        this.dialog = alertDialog;
        this.context = context;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        callback.invoke();
        dialog.dismiss();
    }
}

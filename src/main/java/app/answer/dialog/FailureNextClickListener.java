/*
 * Next-button handler on the wrong-answer dialog. It runs onNext before dismissing, so the
 * caller's next step starts while the dialog is still showing.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FailureNextClickListener implements View.OnClickListener {
    public final Context context;
    public final Function0<Unit> onNext;
    public final AlertDialog dialog;

    public FailureNextClickListener(Context context, Function0<Unit> onNext, AlertDialog alertDialog) {
        this.context = context;
        this.onNext = onNext;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        onNext.invoke();
        dialog.dismiss();
    }
}

/*
 * Next-button handler on the correct-answer dialog. It runs onNext and then dismisses the dialog,
 * and when ads are on the countdown task keeps the button disabled until the count reaches zero.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SuccessNextClickListener implements View.OnClickListener {
    public final Context context;
    public final Function0<Unit> onNext;
    public final AlertDialog dialog;

    public SuccessNextClickListener(Context context, Function0<Unit> onNext, AlertDialog alertDialog) {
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

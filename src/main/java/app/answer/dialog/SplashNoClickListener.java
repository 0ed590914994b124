/*
 * Decline handler on the consent prompt. It dismisses the dialog and then calls callback with
 * false, the mirror of SplashYesClickListener's true.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;

public final class SplashNoClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Context context;
    public final Function1 callback;

    public SplashNoClickListener(AlertDialog dialog, Context context, Function1 callback) {
        this.dialog = dialog;
        this.context = context;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
        // The callback runs after dismiss, so it sees the dialog already closing.
        this.callback.invoke(false);
    }
}

/*
 * Close-icon handler for the red-packet dialog; it only dismisses, and the icon stays hidden until
 * the countdown task reveals it.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class OpenRedCloseClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;

    public OpenRedCloseClickListener(Context context, AlertDialog alertDialog) {
        this.context = context;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

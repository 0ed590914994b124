/*
 * Click handler for the combo-tiers dialog's close icon; it dismisses the dialog it was built with
 * and does nothing else.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CorrectCloseClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;

    public CorrectCloseClickListener(Context context, AlertDialog alertDialog) {
        this.context = context;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

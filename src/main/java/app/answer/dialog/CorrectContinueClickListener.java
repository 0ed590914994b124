/*
 * Click handler for the combo-tiers dialog's continue button; like the close icon it only
 * dismisses the dialog, so both exits behave the same.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CorrectContinueClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;

    public CorrectContinueClickListener(Context context, AlertDialog alertDialog) {
        this.context = context;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

/*
 * Login-button handler for the login dialog. A ticked consent check box starts login through
 * LoginManager and dismisses the dialog. A missing or unticked box leaves the dialog open and
 * shows a toast asking the user to accept the two documents.
 */
package app.answer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.answer.main.common.util.ToastUtils;

public final class LoginAgreementClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final CheckBox checkBox;
    public final Context context;

    public LoginAgreementClickListener(AlertDialog alertDialog, CheckBox checkBox, Context context) {
        this.dialog = alertDialog;
        this.checkBox = checkBox;
        this.context = context;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (checkBox != null && checkBox.isChecked()) {
            LoginManager.Companion.getInstance().login();
            dialog.dismiss();
            return;
        }
        ToastUtils.showToast(this.context, "请勾选同意《隐私政策》和《用户协议》");
    }
}

/*
 * Finish callback from the lucky view. It runs onNext and then dismisses the dialog, and the
 * dismissal in turn triggers the reset in LuckyDismissListener.
 */
package app.answer.dialog;

import androidx.appcompat.app.AlertDialog;

import com.belranex.answer.view.LuckyView;

import kotlin.jvm.functions.Function0;

public final class LuckyFinishListener implements LuckyView.LuckyListener {
    public final AlertDialog dialog;
    public final Function0 onNext;

    public LuckyFinishListener(AlertDialog dialog, Function0 onNext) {
        this.dialog = dialog;
        this.onNext = onNext;
    }

    @Override // com.belranex.answer.view.LuckyView.LuckyListener
    public void onFinish() {
        this.onNext.invoke();
        this.dialog.dismiss();
    }
}

/*
 * Dismiss handler for the lucky-draw dialog that resets the lucky view on every dismissal; a null
 * view is ignored.
 */
package app.answer.dialog;

import android.content.DialogInterface;

import com.belranex.answer.view.LuckyView;

public final class LuckyDismissListener implements DialogInterface.OnDismissListener {
    public final LuckyView luckyView;

    public LuckyDismissListener(LuckyView luckyView) {
        this.luckyView = luckyView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (luckyView != null) {
            luckyView.reset();
        }
    }
}

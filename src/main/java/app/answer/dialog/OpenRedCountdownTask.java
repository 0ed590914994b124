/*
 * Per-second task for the red-packet dialog's countdown. Each run logs the count on the
 * scheduler's thread and posts the real work to the label's thread, where count is read, shown as
 * N秒 and decremented while the close icon stays hidden. At zero the task swaps the label for the
 * icon and shuts the executor down, which ends further ticks. count is shared by reference with
 * the factory, which sets its starting value.
 */
package app.answer.dialog;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.ScheduledExecutorService;

public final class OpenRedCountdownTask implements Runnable {
    public final Ref.IntRef count;
    public final TextView nextView;
    public final ImageView closeView;
    public final ScheduledExecutorService executor;

    public OpenRedCountdownTask(Ref.IntRef intRef, TextView textView, ImageView imageView, ScheduledExecutorService scheduledExecutorService) {
        this.count = intRef;
        this.nextView = textView;
        this.closeView = imageView;
        this.executor = scheduledExecutorService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Log.d("AlertDialogFactory::", "createAnswerSuccessDialog: count: " + this.count.element);
        if (nextView != null) {
            // Posting moves the view changes and the count update onto the thread that owns the
            // views, so count is only changed there.
            nextView.post(new Runnable() {
                @Override
                public final void run() {
                    // At zero the seconds label is hidden, the close icon is shown, and the
                    // scheduler stops.
                    if (count.element <= 0) {
                        nextView.setVisibility(View.GONE);
                        if (closeView != null) {
                            closeView.setVisibility(View.VISIBLE);
                        }
                        executor.shutdown();
                        return;
                    }
                    // Every tick before zero shows the label again and keeps the icon hidden.
                    // Example from 3: the ticks show 3秒, 2秒 and 1秒, which leaves count at 0 for
                    // the fourth tick.
                    nextView.setVisibility(View.VISIBLE);
                    if (closeView != null) {
                        closeView.setVisibility(View.GONE);
                    }
                    nextView.setText(count.element + "秒");
                    count.element--;
                }
            });
        }
    }
}

/*
 * Per-second task that locks the correct-answer dialog's next button during its countdown. Each
 * run logs on the scheduler's thread and posts to the button's thread, which shows N秒 with the
 * button disabled and then decrements count. At zero the button reads 领奖，开始下一题 and becomes
 * enabled, and the executor is shut down, which ends further ticks.
 */
package app.answer.dialog;

import android.util.Log;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.ScheduledExecutorService;

public final class SuccessCountdownTask implements Runnable {
    public final Ref.IntRef count;
    public final TextView nextView;
    public final ScheduledExecutorService executor;

    public SuccessCountdownTask(Ref.IntRef intRef, TextView textView, ScheduledExecutorService scheduledExecutorService) {
        this.count = intRef;
        this.nextView = textView;
        this.executor = scheduledExecutorService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Log.d("AlertDialogFactory::", "createAnswerSuccessDialog: count: " + this.count.element);
        if (nextView != null) {
            nextView.post(new Runnable() {
                @Override
                public final void run() {
                    if (count.element <= 0) {
                        nextView.setText("领奖，开始下一题");
                        nextView.setEnabled(true);
                        executor.shutdown();
                        return;
                    }
                    nextView.setText(count.element + "秒");
                    // Example from 3: the button shows 3秒, 2秒 and 1秒 while disabled, and it
                    // becomes enabled on the fourth tick.
                    nextView.setEnabled(false);
                    count.element--;
                }
            });
        }
    }
}

/*
 * Builds and shows each of the app's modal dialogs: login, combo tiers, daily withdraw, wrong
 * answer, correct answer, red packet, lucky draw and the consent prompt. Each method creates an
 * AlertDialog, shows it, sizes its window (from dimension resources or full screen), sets dimming
 * and cancel rules, installs a layout with a transparent background, fills in text from the passed
 * beans, and wires views to the listener classes in this package. The dialog is returned already
 * showing, and user choices come back through the Function0/Function1 callbacks that those
 * listeners invoke. The correct-answer and red-packet dialogs also start a one-thread scheduler
 * that drives a 3-second countdown through a shared Ref.IntRef, and the ad switch in AdManager
 * picks some layouts and whether the correct-answer countdown runs.
 */
package app.answer.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.svkj.dddt.R;
import com.belranex.answer.view.LuckyView;

import answer.bean.LuckDrawInfo;
import answer.bean.Selection;
import answer.bean.UserBean;
import com.belranex.answer.middle.base.AdManager;
import app.answer.main.common.util.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import me.jessyan.autosize.AutoSizeCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The factory keeps no per-dialog state: each method builds a new dialog and hands it back, so
 * everything a dialog needs later lives in the listeners and tasks created for it.
 */
public final class AnswerDialogFactory {

    /**
     * Shared instance used to reach the show methods; the class has no other fields.
     */
    public static final AnswerDialogFactory INSTANCE = new AnswerDialogFactory();

    /**
     * Shows a sized login prompt that the user can cancel, with a consent line and a login button;
     * login proceeds only once the consent check box is ticked, as checked in
     * LoginAgreementClickListener.
     */
    public final AlertDialog showLoginDialog(Context context) {
        // Fails fast if context is null, before any dialog is built.
        Intrinsics.checkNotNullParameter(context, "context");
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // AutoSizeCompat recomputes the resource density against a design width of 375 before
        // showing, so the dimension lookups and the layout below use that density.
        AutoSizeCompat.autoConvertDensity(context.getResources(), 375f, true);
        dlg.show();
        Window window = dlg.getWindow();
        // The window may be null, in which case params stays null and every later window step is
        // skipped; width and height come from dimension resources rather than from the layout.
        WindowManager.LayoutParams params = window == null ? null : window.getAttributes();
        if (params != null) {
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_login_width);
        }
        if (params != null) {
            params.height = context.getResources().getDimensionPixelOffset(R.dimen.dialog_login_height);
        }
        Window window2 = dlg.getWindow();
        if (window2 != null) {
            // Changes made to the params object reach the window only through this setAttributes
            // call.
            window2.setAttributes(params);
        }
        Window window3 = dlg.getWindow();
        if (window3 != null) {
            // A dim amount of 0.6 darkens what is behind the dialog; the scale runs from 0 (none)
            // to 1 (black).
            window3.setDimAmount(0.6f);
        }
        //可以点击外部
        dlg.setCanceledOnTouchOutside(true);
        //可以关闭dialog
        dlg.setCancelable(true);
        // The layout is set only after show(), because showing an AlertDialog installs its default
        // content and would replace a layout set earlier; every findViewById below depends on this
        // layout being in place.
        dlg.setContentView(R.layout.layout_public_dialog_login);
        Window window4 = dlg.getWindow();
        if (window4 != null) {
            // A transparent window background removes the default dialog frame, so only the
            // layout's own drawing shows.
            window4.setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvAgreement = dlg.findViewById(R.id.tv_login_agreement);
        TextView tvLogin = dlg.findViewById(R.id.tv_dialog_login);
        CheckBox checkBox = dlg.findViewById(R.id.cb_login);
        TextView tvLoginWithAd = dlg.findViewById(R.id.tv_login_with_ad);
        // With ads off, the ad-login entry is hidden with INVISIBLE, which keeps its space in the
        // layout so the other views do not shift.
        if (!AdManager.INSTANCE.isOpen() && tvLoginWithAd != null) {
            tvLoginWithAd.setVisibility(View.INVISIBLE);
        }
        SpannableString spannableString = new SpannableString("登录代表同意《隐私政策》和《用户协议》");
        // Offsets are character positions in the sentence with an exclusive end: 6 to 12 covers
        // 《隐私政策》 including both brackets, and 13 to 19 covers 《用户协议》, skipping the 和 at index 12.
        // Changing the wording means recounting both ranges.
        spannableString.setSpan(new PrivacyPolicySpan(context), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UserAgreementSpan(context), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tvAgreement != null) {
            tvAgreement.setText(spannableString);
        }
        if (tvAgreement != null) {
            // LinkMovementMethod routes taps on the text to the spans' onClick handlers; without
            // it the spans would only change how the titles are drawn.
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (tvLogin != null) {
            ViewUtils.addClickEffect(tvLogin);
        }
        if (tvLogin != null) {
            // The listener reads the check box at tap time, not now; if the layout has no
            // cb_login, checkBox is null and a tap only shows the reminder toast.
            tvLogin.setOnClickListener(new LoginAgreementClickListener(dlg, checkBox, context));
        }
        return dlg;
    }


    /**
     * Shows a dialog that the user cannot cancel, listing the combo reward tiers; it closes only
     * through the close icon or the continue button, and both just dismiss it.
     */
    public final AlertDialog showCorrectDialog(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = window == null ? null : window.getAttributes();
        if (params != null) {
            // The width reuses the daily-withdraw dimension; only the height is specific to this
            // dialog.
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_daily_withdraw_width);
        }
        if (params != null) {
            params.height = context.getResources().getDimensionPixelOffset(R.dimen.dialog_correct_height);
        }
        Window window2 = dlg.getWindow();
        if (window2 != null) {
            window2.setAttributes(params);
        }
        Window window3 = dlg.getWindow();
        if (window3 != null) {
            window3.setDimAmount(0.6f);
        }
        // Neither outside taps nor the back key close this dialog.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(R.layout.layout_public_dialog_correct);
        Window window4 = dlg.getWindow();
        if (window4 != null) {
            window4.setBackgroundDrawableResource(android.R.color.transparent);
        }
        ImageView close = dlg.findViewById(R.id.iv_close);
        TextView continueAnswer = dlg.findViewById(R.id.tv_correct_continue);
        if (close != null) {
            close.setOnClickListener(new CorrectCloseClickListener(context, dlg));
        }
        ViewUtils.addClickEffect(continueAnswer);
        if (continueAnswer != null) {
            continueAnswer.setOnClickListener(new CorrectContinueClickListener(context, dlg));
        }
        // Each of the four rows shows one streak tier, with highlight marking the question count
        // and the percentage inside the line.
        TextView tv1 = dlg.findViewById(R.id.tv_correct1);
        TextView tv2 = dlg.findViewById(R.id.tv_correct2);
        TextView tv3 = dlg.findViewById(R.id.tv_correct3);
        TextView tv4 = dlg.findViewById(R.id.tv_correct4);
        if (tv1 != null) {
            // The two colour arguments of highlight are left at their defaults. The
            // streak tiers shown here (5/15/30/50 correct for 10/20/30/50%) match the percentages
            // picked in showAnswerSuccessDialog.
            tv1.setText(SpanTextFormatter.INSTANCE.highlight("连对达到   " + "5题" + "  闯关奖金增加 " + "10%", new String[] {"5题", "10%"}));
        }
        if (tv2 != null) {
            tv2.setText(SpanTextFormatter.INSTANCE.highlight("连对达到   " + "15题" + "  闯关奖金增加 " + "20%", new String[] {"15题", "20%"}));
        }
        if (tv3 != null) {
            tv3.setText(SpanTextFormatter.INSTANCE.highlight("连对达到   " + "30题" + "  闯关奖金增加 " + "30%", new String[] {"30题", "30%"}));
        }
        if (tv4 != null) {
            tv4.setText(SpanTextFormatter.INSTANCE.highlight("连对达到   " + "50题" + "  闯关奖金增加 " + "50%", new String[] {"50题", "50%"}));
        }
        return dlg;
    }

    /**
     * Shows a panel that the user cannot cancel, with two withdraw tasks unlocked at 100 and 200
     * correct answers taken from userBean; tapping an unlocked task runs callback and then
     * dismisses the dialog.
     */
    public final AlertDialog showDailyWithdrawDialog(Context context, final UserBean userBean, final Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(userBean, "userBean");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = window == null ? null : window.getAttributes();
        if (params != null) {
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_daily_withdraw_width);
        }
        if (params != null) {
            params.height = context.getResources().getDimensionPixelOffset(R.dimen.dialog_daily_withdraw_height);
        }
        Window window2 = dlg.getWindow();
        if (window2 != null) {
            window2.setAttributes(params);
        }
        Window window3 = dlg.getWindow();
        if (window3 != null) {
            window3.setDimAmount(0.6f);
        }
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(R.layout.layout_public_dialog_daily_withdraw);
        Window window4 = dlg.getWindow();
        if (window4 != null) {
            window4.setBackgroundDrawableResource(android.R.color.transparent);
        }
        final TextView tvDailyWithdrawTitle = dlg.findViewById(R.id.tv_daily_withdraw_title);

        // The two highlighted numbers in the heading are the same 100 and 200 that correctCount is
        // compared with below, so a change to one needs the other changed too.
        if (tvDailyWithdrawTitle != null) {
            tvDailyWithdrawTitle
                    .setText(SpanTextFormatter.INSTANCE.highlight(
                            "*每日猜对" + "100" + '、' + "200" + "道题\n即可获得一次提现机会", new String[] {String.valueOf(100), String.valueOf(200)})
                    );
        }

        TextView task1Progress = dlg.findViewById(R.id.tv_task1_progress);
        TextView task2Progress = dlg.findViewById(R.id.tv_task2_progress);
        TextView dailyWithdrawTask1 = dlg.findViewById(R.id.tv_daily_withdraw_task1);
        TextView dailyWithdrawTask2 = dlg.findViewById(R.id.tv_daily_withdraw_task2);
        TextView task1Complete = dlg.findViewById(R.id.tv_task1_complete);
        TextView task2Complete = dlg.findViewById(R.id.tv_task2_complete);
        int correctCount = userBean.getCorrectCount();
        // Example: a correctCount of 150 makes task1 true and task2 false, so the first row shows
        // 已完成 in the price colour with the completed icon, while the second shows 未完成 with the
        // not-complete icon.
        final boolean task1 = correctCount >= 100;
        final boolean task2 = correctCount >= 200;
        if (task1Complete != null) {
            task1Complete.setTextColor(ResourceUtils.INSTANCE.getColor(task1 ? R.color.public_price_color : R.color.daily_withdraw_dialog_not_complete_text_color));
        }
        if (task2Complete != null) {
            task2Complete.setTextColor(ResourceUtils.INSTANCE.getColor(task2 ? R.color.public_price_color : R.color.daily_withdraw_dialog_not_complete_text_color));
        }
        if (task1Complete != null) {
            task1Complete.setText(task1 ? "已完成" : "未完成");
        }
        if (task2Complete != null) {
            task2Complete.setText(task2 ? "已完成" : "未完成");
        }
        if (dailyWithdrawTask1 != null) {
            dailyWithdrawTask1.setBackgroundResource(task1 ? R.mipmap.icon_widthdraw_completed : R.mipmap.icon_widthdraw_not_complete);
        }
        if (dailyWithdrawTask2 != null) {
            dailyWithdrawTask2.setBackgroundResource(task2 ? R.mipmap.icon_widthdraw_completed : R.mipmap.icon_widthdraw_not_complete);
        }
        if (task1Progress != null) {
            // The count is not capped, so 150 correct shows as 150/100 here and as 150/200 in the
            // second row, with the count part highlighted.
            task1Progress.setText(SpanTextFormatter.INSTANCE.highlight((correctCount + "/" + "100"), new String[] {String.valueOf(correctCount)}));
        }
        if (task2Progress != null) {
            task2Progress.setText(SpanTextFormatter.INSTANCE.highlight((correctCount + "/" + "200"), new String[] {String.valueOf(correctCount)}));
        }

        if (dailyWithdrawTask1 != null) {
            ViewUtils.addClickEffect(dailyWithdrawTask1);
        }
        if (dailyWithdrawTask2 != null) {
            ViewUtils.addClickEffect(dailyWithdrawTask2);
        }
        if (dailyWithdrawTask1 != null) {
            dailyWithdrawTask1.setOnClickListener(new DailyWithdrawTask1ClickListener(dlg, context, callback));
        }
        if (dailyWithdrawTask2 != null) {
            dailyWithdrawTask2.setOnClickListener(new DailyWithdrawTask2ClickListener(dlg, context, callback));
        }
        if (dailyWithdrawTask1 != null) {
            // A disabled row ignores taps, so callback can only fire from a task whose threshold
            // has been reached.
            dailyWithdrawTask1.setEnabled(task1);
        }
        if (dailyWithdrawTask2 != null) {
            dailyWithdrawTask2.setEnabled(task2);
        }
        // The close icon is the only way out apart from an unlocked task, since back and outside
        // taps are disabled.
        ImageView close = dlg.findViewById(R.id.iv_close);
        if (close != null) {
            close.setOnClickListener(new DailyWithdrawCloseClickListener(context, callback, dlg));
        }
        return dlg;
    }


    /**
     * Shows a full-screen result after a wrong answer, offering a video entry or the next
     * question; which layout is used depends on whether ads are enabled.
     */
    public final AlertDialog showAnswerFailureDialog(Context context, Function0<Unit> onNext) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onNext, "onNext");
        // The full-screen style goes to the builder so that it applies when the dialog is created,
        // before show().
        final AlertDialog failureDialog = new AlertDialog.Builder(context, R.style.FullScreenDialogStyle).create();
        AutoSizeCompat.autoConvertDensity(context.getResources(), 375f, true);
        failureDialog.show();
        Window dialogWindow = failureDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow == null ? null : dialogWindow.getAttributes();
        if (layoutParams != null) {
            // The window fills the screen.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        Window dialogWindow2 = failureDialog.getWindow();
        if (dialogWindow2 != null) {
            dialogWindow2.setAttributes(layoutParams);
        }
        Window dialogWindow3 = failureDialog.getWindow();
        if (dialogWindow3 != null) {
            dialogWindow3.setDimAmount(0.6f);
        }
        failureDialog.setCanceledOnTouchOutside(false);
        failureDialog.setCancelable(false);
        // The same view ids are looked up whichever layout is chosen, and the null checks below
        // skip any view that layout lacks.
        failureDialog.setContentView(AdManager.INSTANCE.isOpen() ? R.layout.layout_public_dialog_answer_failure : R.layout.layout_public_dialog_answer_failure_no_ad);
        Window window = failureDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        View llCommonPlayVideo = failureDialog.findViewById(R.id.ll_failure_play_video);
        if (llCommonPlayVideo != null) {
            ViewUtils.addClickEffect(llCommonPlayVideo);
        }
        if (llCommonPlayVideo != null) {
            // The video entry plays a video under type 1 and dismisses the dialog, while the next
            // button runs onNext and then dismisses it.
            llCommonPlayVideo.setOnClickListener(new FailureVideoClickListener(failureDialog, context, onNext));
        }
        TextView tvCommonNext = failureDialog.findViewById(R.id.tv_failure_next);
        if (tvCommonNext != null) {
            ViewUtils.addClickEffect(tvCommonNext);
        }
        if (tvCommonNext != null) {
            tvCommonNext.setOnClickListener(new FailureNextClickListener(context, onNext, failureDialog));
        }
        return failureDialog;
    }

    /**
     * Shows the full-screen reward after a correct answer: balance, reward, combo bonus line, an
     * optional level-up group, and a next button that stays locked for a 3-second countdown when
     * ads are enabled.
     */
    public final AlertDialog showAnswerSuccessDialog(Context context, UserBean userBean, Selection selectionBean, Function0<Unit> onNext) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(userBean, "userBean");
        Intrinsics.checkNotNullParameter(selectionBean, "selectionBean");
        Intrinsics.checkNotNullParameter(onNext, "onNext");
        final AlertDialog dlg = new AlertDialog.Builder(context, R.style.FullScreenDialogStyle).create();
        AutoSizeCompat.autoConvertDensity(context.getResources(), 375f, true);
        dlg.show();
        // A one-thread scheduler drives the countdown, and the task shuts it down itself once the
        // count reaches zero.
        final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
        final Selection finalSelectionBean = selectionBean;
        // Mutable counter shared by reference with SuccessCountdownTask; it starts at 3 seconds
        // and is decremented once per tick on the button's thread.
        final Ref.IntRef count = new Ref.IntRef();
        count.element = 3;
        Window dialogWindow = dlg.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow == null ? null : dialogWindow.getAttributes();
        if (layoutParams != null) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        Window dialogWindow2 = dlg.getWindow();
        if (dialogWindow2 != null) {
            dialogWindow2.setAttributes(layoutParams);
        }
        Window dialogWindow3 = dlg.getWindow();
        if (dialogWindow3 != null) {
            dialogWindow3.setDimAmount(0.6f);
        }
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(AdManager.INSTANCE.isOpen() ? R.layout.layout_public_dialog_answer_success : R.layout.layout_public_dialog_answer_success_no_ad);
        Window window = dlg.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        LinearLayout llCommonPlayVideo = dlg.findViewById(R.id.ll_success_play_video);
        if (llCommonPlayVideo != null) {
            ViewUtils.addClickEffect(llCommonPlayVideo);
        }
        if (llCommonPlayVideo != null) {
            llCommonPlayVideo.setOnClickListener(new SuccessVideoClickListener(dlg, context, onNext));
        }
        TextView tvCommonMoney = dlg.findViewById(R.id.tv_money);
        TextView tvCommonPrice = dlg.findViewById(R.id.tv_money_add);
        TextView tvMultiple = dlg.findViewById(R.id.tv_success_correct);
        if (tvCommonMoney != null) {
            tvCommonMoney.setText(String.valueOf(userBean.getMoney()));
        }
        if (tvCommonPrice != null) {
            tvCommonPrice.setText("+" + finalSelectionBean.getReward() + "元");
        }
        String doubleText = "x" + finalSelectionBean.getComboCount();
        // Combo percentage tiers: 5–14 gives 10, 15–29 gives 20, 30–49 gives 30 and 50–10000 gives
        // 50; any other count, including 0–4, keeps the starting 10. Example: a combo of 17 gives
        // the label x17 and 20%.
        int increase = 10;
        if (5 <= finalSelectionBean.getComboCount() && finalSelectionBean.getComboCount() <= 14) {
            increase = 10;
        }
        else if (15 <= finalSelectionBean.getComboCount() && finalSelectionBean.getComboCount() <= 29) {
            increase = 20;
        }
        else if (30 <= finalSelectionBean.getComboCount() && finalSelectionBean.getComboCount() <= 49) {
            increase = 30;
        }
        else if (50 <= finalSelectionBean.getComboCount() && finalSelectionBean.getComboCount() <= 10000) {
            increase = 50;
        }
        // add reads as the percentage followed by the bonus in brackets with 元, e.g. 20%(B元) where
        // B is getBonus(); doubleText and add are then highlighted inside the line using the two
        // colours passed.
        String add = increase + "%" + "(" + finalSelectionBean.getBonus() + "元)";
        if (tvMultiple != null) {
            tvMultiple.setText(SpanTextFormatter.INSTANCE.highlight(
                    "连对" + doubleText + " 加成" + add,
                    new String[] {doubleText, add}, ResourceUtils.INSTANCE.getColor(R.color.public_correct_text_color), ResourceUtils.INSTANCE.getColor(R.color.public_correct_color)
            ));
        }
        // The line is filled in first and then hidden when the bonus is zero or negative, so the
        // combo line never shows without a bonus.
        if (finalSelectionBean.getBonus() <= 0) {
            if (tvMultiple != null) {
                tvMultiple.setVisibility(View.GONE);
            }
        }
        View groupLevel = dlg.findViewById(R.id.group_level);
        TextView tvLevel = dlg.findViewById(R.id.tv_level);
        TextView tvLevelDes = dlg.findViewById(R.id.tv_level_des);
        // The level group is shown only on a level-up; otherwise it is GONE and takes no space.
        if (finalSelectionBean.isLevelUp()) {
            if (groupLevel != null) {
                groupLevel.setVisibility(View.VISIBLE);
            }
            if (tvLevel != null) {
                String levelText = userBean.getLevel();
                Integer levelValue;
                int currentLevel;
                // getLevel is parsed as an integer, with null or non-numeric text counting as 0;
                // the label shows one above it, so "4" gives LV5 and null gives LV1.
                if (levelText != null && (levelValue = StringsKt.toIntOrNull(levelText)) != null) {
                    currentLevel = levelValue;
                } else {
                    currentLevel = 0;
                }
                tvLevel.setText("LV" + (currentLevel + 1));
            }
            // The same parse is repeated for the description line, so both views show the same LV
            // text.
            String levelText = userBean.getLevel();
            Integer levelValue;
            int currentLevel;
            if (levelText != null && (levelValue = StringsKt.toIntOrNull(levelText)) != null) {
                currentLevel = levelValue;
            } else {
                currentLevel = 0;
            }
            String level = "LV" + (currentLevel + 1);
            if (tvLevelDes != null) {
                tvLevelDes.setText(SpanTextFormatter.INSTANCE.highlight(
                        "恭喜您的用户等级达到" + level,
                        new String[] {level}, Color.WHITE, ResourceUtils.INSTANCE.getColor(R.color.level_color)
                ));
            }
        }
        else {
            if (groupLevel != null) {
                groupLevel.setVisibility(View.GONE);
            }
        }
        TextView tvCommonNext = dlg.findViewById(R.id.tv_success_next);
        if (tvCommonNext != null) {
            // The next button runs onNext and then dismisses the dialog; while the countdown runs,
            // the task keeps it disabled, so taps do nothing.
            tvCommonNext.setOnClickListener(new SuccessNextClickListener(context, onNext, dlg));
        }
        // Only with ads on does the button start at 3秒 and count down; with ads off it keeps the
        // text and state from the layout.
        if (AdManager.INSTANCE.isOpen()) {
            if (tvCommonNext != null) {
                tvCommonNext.setText(count.element + "秒");
            }
            Runnable countdown = new SuccessCountdownTask(count, tvCommonNext, scheduledExecutorService);
            // The first tick runs at once and then one per second: the button reads 3秒, 2秒 and 1秒,
            // and on the fourth tick, three seconds in, it switches to the claim text, becomes
            // enabled, and the scheduler stops.
            scheduledExecutorService.scheduleAtFixedRate(countdown, 0, 1, TimeUnit.SECONDS);
        }

        return dlg;
    }

    /**
     * Shows the full-screen red-packet dialog. amount is in yuan; count is the countdown in
     * seconds. The close icon appears only after the countdown.
     */
    public final AlertDialog showOpenRedDialog(Context context, double amount, String type) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        final AlertDialog dlg = new AlertDialog.Builder(context, R.style.FullScreenDialogStyle).create();
        dlg.show();
        // One-thread scheduler for the close-icon countdown; unlike in the correct-answer dialog,
        // it starts whatever the ad setting is.
        final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
        final Ref.IntRef count = new Ref.IntRef();
        // Starting from 3, the task shows 3秒, 2秒 and 1秒, and on the fourth tick it hides the
        // label, reveals the close icon and stops the scheduler.
        count.element = 3;
        Window dialogWindow = dlg.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow == null ? null : dialogWindow.getAttributes();
        if (layoutParams != null) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        Window dialogWindow2 = dlg.getWindow();
        if (dialogWindow2 != null) {
            dialogWindow2.setAttributes(layoutParams);
        }
        Window dialogWindow3 = dlg.getWindow();
        if (dialogWindow3 != null) {
            dialogWindow3.setDimAmount(0.6f);
        }
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(R.layout.layout_public_dialog_open_red);
        Window window = dlg.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        LinearLayout llCommonPlayVideo = dlg.findViewById(R.id.ll_open_red_play_video);
        if (llCommonPlayVideo != null) {
            ViewUtils.addClickEffect(llCommonPlayVideo);
        }
        if (llCommonPlayVideo != null) {
            // The caller's type is passed on as the video type before the video plays and the
            // dialog is dismissed.
            llCommonPlayVideo.setOnClickListener(new OpenRedVideoClickListener(dlg, type, context));
        }
        TextView tvCommonNext = dlg.findViewById(R.id.tv_open_red_next);
        ImageView ivClose = dlg.findViewById(R.id.iv_open_red_close);
        TextView tvOpenRedMoney = dlg.findViewById(R.id.tv_open_red_money);
        if (tvOpenRedMoney != null) {
            // amount is a double, so the concatenation prints it in Java's double form: 1.5
            // becomes +1.5元 and 2 becomes +2.0元.
            tvOpenRedMoney.setText("+" + amount + "元");
        }
        if (tvCommonNext != null) {
            // The label shows 3秒 straight away, before the first posted tick reaches the view's
            // thread.
            tvCommonNext.setText(count.element + "秒");
        }
        if (ivClose != null) {
            // The close icon is wired now, but each tick before zero hides it, and it becomes
            // visible only when the countdown ends.
            ivClose.setOnClickListener(new OpenRedCloseClickListener(context, dlg));
        }
        Runnable countdown = new OpenRedCountdownTask(count, tvCommonNext, ivClose, scheduledExecutorService);
        scheduledExecutorService.scheduleAtFixedRate(countdown, 0, 1, TimeUnit.SECONDS);
        return dlg;
    }

    /**
     * Shows a full-screen, undimmed dialog hosting the lucky-draw view; when the view reports that
     * it has finished, onNext runs and the dialog closes.
     */
    public final AlertDialog showLuckyDialog(Context context, LuckDrawInfo luckyBean, Function0<Unit> onNext) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(luckyBean, "luckyBean");
        Intrinsics.checkNotNullParameter(onNext, "onNext");
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.FullScreenDialogStyle).create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow == null ? null : dialogWindow.getAttributes();
        if (layoutParams != null) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        Window dialogWindow2 = dialog.getWindow();
        if (dialogWindow2 != null) {
            dialogWindow2.setAttributes(layoutParams);
        }
        Window dialogWindow3 = dialog.getWindow();
        if (dialogWindow3 != null) {
            // A dim amount of 0 leaves the screen behind undarkened, unlike the 0.6 used by the
            // other dialogs.
            dialogWindow3.setDimAmount(0f);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_public_lucky_view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        LuckyView luckyView = dialog.findViewById(R.id.lucky_view);
        if (luckyView != null) {
            // The bean is set before the finish listener is attached, and both steps are skipped
            // if the layout has no lucky_view.
            luckyView.setLuckBean(luckyBean);
        }
        if (luckyView != null) {
            luckyView.setOnLuckFinishInterface(new LuckyFinishListener(dialog, onNext));
        }
        // Every dismissal, including the one made by LuckyFinishListener, resets the view through
        // this listener.
        DialogInterface.OnDismissListener dismissListener = new LuckyDismissListener(luckyView);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /**
     * Shows a consent prompt that the user cannot cancel; tapping yes or no dismisses it and
     * reports true or false through callback.
     */
    public final AlertDialog showSplashDialog(Context context, Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window == null ? null : window.getAttributes();
        if (params != null) {
            // The width reuses the login dialog's dimension, with a height of its own.
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_login_width);
        }
        if (params != null) {
            params.height = context.getResources().getDimensionPixelOffset(R.dimen.dialog_splash_height);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setAttributes(params);
        }
        Window window3 = dialog.getWindow();
        if (window3 != null) {
            window3.setDimAmount(0.6f);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_public_dialog_splash);
        Window window4 = dialog.getWindow();
        if (window4 != null) {
            window4.setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvAgr = dialog.findViewById(R.id.tv_agreement);
        TextView tvYes = dialog.findViewById(R.id.tv_yes);
        TextView tvNo = dialog.findViewById(R.id.tv_no);
        SpannableString content = new SpannableString("3.您可查看完整版《隐私政策》和《用户协议》");
        // Offsets count characters in the sentence with an exclusive end: 9 to 15 covers 《隐私政策》
        // and 16 to 22 covers 《用户协议》, skipping the 和 at index 15. Changing the text means
        // recounting both ranges.
        content.setSpan(new SplashPrivacySpan(context, callback), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new SplashUserAgreementSpan(context, callback), 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tvAgr != null) {
            tvAgr.setText(content);
        }
        if (tvAgr != null) {
            tvAgr.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (tvYes != null) {
            // Yes and no both dismiss the dialog before invoking callback, so the callback runs
            // while the dialog is already closing.
            tvYes.setOnClickListener(new SplashYesClickListener(dialog, context, callback));
        }
        if (tvNo != null) {
            tvNo.setOnClickListener(new SplashNoClickListener(dialog, context, callback));
        }
        return dialog;
    }

}

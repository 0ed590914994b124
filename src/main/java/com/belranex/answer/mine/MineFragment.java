/*
 * Fills a profile screen from an activity-scoped HomeViewModel and runs two countdown panels next
 * to a row of five tabs. The user-info observer sets the ID, money, avatar and level, and starts
 * or hides each panel by its status flag. The question observer updates the progress toward the
 * next withdraw chance. A timer start stores seconds in a field and posts a message to
 * CountdownHandler, which counts down once a second, redraws through refreshWithdrawChange or
 * refreshWithdrawTitle and hides the panel at zero. Views come from findCachedView, whose cache
 * and pending messages are dropped in onDestroyView.
 */
package com.belranex.answer.mine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.svkj.dddt.R;
import com.belranex.answer.view.ProgressView;

import com.belranex.answer.middle.base.BaseFragment;
import app.answer.dialog.AnswerDialogFactory;
import app.answer.dialog.SpanTextFormatter;
import app.answer.main.common.util.ToastUtils;
import app.answer.main.common.util.ViewUtils;
import app.quiz.answer.event.LoginOutEvent;
import answer.bean.LuckDrawInfo;
import answer.bean.Question;
import answer.bean.UserBean;
import answer.home.HomeViewModel;
import app.quiz.anim.AnimatorUtil;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MineFragment extends BaseFragment {

    // Message 1 counts down the withdraw chance, message 2 the withdraw expiry
    public CountdownHandler mHandler;
    /**
     * Created on first getValue and scoped to the host activity, so every caller using that
     * activity's ViewModelProvider gets the same instance; the first access throws if the fragment
     * is not attached.
     */
    public final Lazy<HomeViewModel> viewModel = LazyKt.lazy(() -> {
        FragmentActivity activity = Objects.requireNonNull(MineFragment.this.getActivity());
        return new ViewModelProvider(activity).get(HomeViewModel.class);
    });
    /**
     * Maps view ids to views; created by the first lookup and emptied by clearViewCache.
     */
    public HashMap viewCache;
    /**
     * Holds the five tabs in display order; a tab's position in this list picks its text in
     * updateTabs.
     */
    public final ArrayList<View> tabViews = new ArrayList<>();
    /**
     * The tab currently marked selected, matched against tabViews by equality.
     */
    public View selectedView;
    /**
     * Seconds left on the withdraw-chance panel; CountdownHandler lowers it by one per tick, and
     * refreshWithdrawChange turns it into text and a ratio over 600.
     */
    public long withdrawCountdown;
    /**
     * Seconds left on the expiry panel, handled the same way through message 2 and
     * refreshWithdrawTitle.
     */
    public long expireCountdown;

    // Looks a view up once and keeps it for later calls
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        // A miss, or a null stored by an earlier failed lookup, leads to a fresh findViewById.
        if (view == null) {
            View root = getView();
            // Before the view exists or after it is destroyed, null is returned and nothing is
            // stored, so a later call tries again.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // Entries belong to the current view only; onDestroyView clears them so a recreated
            // layout is not served views from the old one.
            viewCache.put(id, view);
        }

        return view;
    }

    public final HomeViewModel getViewModel() {
        return viewModel.getValue();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // Bound to the looper of the calling thread; it must exist before the observers below call
        // startWithdrawTimer or startExpireTimer.
        mHandler = new CountdownHandler(this);
        // Tied to the view lifecycle, so each recreated view registers anew and the old
        // registration ends with the old view.
        getViewModel().getUserInfo().observe(getViewLifecycleOwner(), new Observer<UserBean>() {
            @Override
            public final void onChanged(UserBean user) {
                TextView userIdView = (TextView) MineFragment.this.findCachedView(R.id.tv_mine_user_id);
                CharSequence shortId = user.getShortId();
                // Shows the short ID when it is non-empty, otherwise the uid; a short ID of "" and
                // a uid of "42" give "ID: 42".
                userIdView.setText(shortId == null || shortId.length() == 0 ? "ID: " + user.getUid()
                        : "ID: " + user.getShortId());
                TextView moneyView = (TextView) MineFragment.this.findCachedView(R.id.tv_mine_money);
                moneyView.setText(user.getMoney() + "元");
                Glide.with(MineFragment.this).load(user.getAvatar()).placeholder(R.mipmap.icon_launcher)
                        .into((ImageFilterView) MineFragment.this.findCachedView(R.id.iv_mine_avatar));
                TextView levelView = (TextView) MineFragment.this.findCachedView(R.id.tv_mine_level);
                Object level = user.getLevel();
                // A null level is shown as "LV 0".
                levelView.setText(new StringBuilder().append("LV ").append(level == null ? Integer.valueOf(0) : level).toString());
                // Status "1" starts the chance countdown, with a null time taken as 0, which hides
                // the panel on the first tick; any other status hides the panel right away.
                if (Objects.equals(user.getWithdrawChanceStatus(), "1")) {
                    Long chanceTime = user.getWithdrawChanceTime();
                    startWithdrawTimer(chanceTime != null ? chanceTime : 0L);
                } else {
                    AnimatorUtil.animateView((ConstraintLayout) MineFragment.this.findCachedView(R.id.cl_withdraw_change)).forAnimation().hide();
                }

                // The expiry panel follows the same rule, with its own status flag and expire
                // time.
                if (Objects.equals(user.getWithdrawStatus(), "1")) {
                    startExpireTimer(user.getWithdrawExpireTime());
                } else {
                    AnimatorUtil.animateView((ConstraintLayout) MineFragment.this.findCachedView(R.id.cl_withdraw_title)).forAnimation().hide();
                }
            }
        });
        getViewModel().getQuestion().observe(getViewLifecycleOwner(), new Observer<Question>() {
            @Override
            public final void onChanged(Question question) {
                // The total comes from whatever user info is held now; with none yet, it is 0.
                UserBean user = getViewModel().getUserInfo().getValue();
                int total;
                if (user != null) {
                    total = user.getWithdrawQuestionCount();
                } else {
                    total = 0;
                }

                String answered = question.getAnswerCount();
                Integer parsed;
                int answeredCount;
                // A null or non-numeric answer count counts as 0.
                if (answered != null && (parsed = StringsKt.toIntOrNull(answered)) != null) {
                    answeredCount = parsed;
                } else {
                    answeredCount = 0;
                }

                // With a total of 10 and 3 answered, remaining is 7 and the ratio is 0.3.
                int remaining = total - answeredCount;
                ((ProgressView) MineFragment.this.findCachedView(R.id.progress_withdraw_count)).setRatio(answeredCount * 1.0F / total);
                TextView countView = (TextView) MineFragment.this.findCachedView(R.id.tv_withdraw_count);
                // The remaining count is also passed separately as the text to highlight within
                // the sentence.
                countView.setText(SpanTextFormatter.INSTANCE.highlight("距离下次提现机会，还差道" + remaining + "题",
                        new String[]{String.valueOf(remaining)}));
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // Both panels start dismissed and reappear only when user info calls a start method.
        AnimatorUtil.animateView((ConstraintLayout) findCachedView(R.id.cl_withdraw_change)).forAnimation().dismiss();
        AnimatorUtil.animateView((ConstraintLayout) findCachedView(R.id.cl_withdraw_title)).forAnimation().dismiss();
        ArrayList<View> views = tabViews;
        // A recreated view brings new tabs, which replace those of the old view.
        views.clear();
        views.add((TextView) findCachedView(R.id.tv_tab_1));
        views.add((TextView) findCachedView(R.id.tv_tab_2));
        views.add((TextView) findCachedView(R.id.tv_tab_3));
        views.add((TextView) findCachedView(R.id.tv_tab_4));
        views.add((TextView) findCachedView(R.id.tv_tab_5));
        // The first tab starts as the selected one.
        selectedView = tabViews.get(0);
        Iterator<View> iterator = tabViews.iterator();

        while (iterator.hasNext()) {
            View view = iterator.next();
            // Every tab shares onClick, which moves the selection and redraws all tabs.
            view.setOnClickListener(this::onClick);
            ViewUtils.addClickEffect(view);
        }

        // Applies the default selection and the first tab's tips before any click.
        updateTabs();
        ViewUtils.addClickEffect((TextView) findCachedView(R.id.tv_withdraw_continue));
        ViewUtils.addImageClickEffect((ImageView) findCachedView(R.id.iv_mine_user_setting));
        ViewUtils.addClickEffect((TextView) findCachedView(R.id.tv_withdraw_record));
        ViewUtils.addClickEffect((TextView) findCachedView(R.id.tv_withdraw));
        ((TextView) findCachedView(R.id.tv_withdraw_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeViewModel model = getViewModel();
                FragmentActivity activity = Objects.requireNonNull(getActivity());
                // Nothing happens unless ensureLogin returns true.
                if (model.ensureLogin(activity)) {
                    // Throws if the question LiveData holds no value yet.
                    Question question = Objects.requireNonNull(getViewModel().getQuestion().getValue());
                    String target = question.getTargetCount();
                    int answeredCount = 0;
                    Integer parsedTarget;
                    int targetCount;
                    // Target and answered counts each become 0 when null or non-numeric; a target
                    // of 20 with 5 answered toasts 15, and equal counts show nothing.
                    if (target != null && (parsedTarget = StringsKt.toIntOrNull(target)) != null) {
                        targetCount = parsedTarget;
                    } else {
                        targetCount = 0;
                    }

                    Question question1 = Objects.requireNonNull(getViewModel().getQuestion().getValue());
                    String answered = question1.getAnswerCount();
                    if (answered != null) {
                        Integer parsedAnswered = StringsKt.toIntOrNull(answered);
                        if (parsedAnswered != null) {
                            answeredCount = parsedAnswered;
                        }
                    }

                    if (targetCount != answeredCount) {
                        ToastUtils.showToast(getActivity(), "继续答对" + (targetCount - answeredCount) + "题，再次提现哦");
                    }
                }
            }
        });
        ((ImageView) findCachedView(R.id.iv_mine_user_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingFragment.Companion companion = SettingFragment.Companion;
                FragmentActivity activity = Objects.requireNonNull(getActivity());
                UserBean user = getViewModel().getUserInfo().getValue();
                // Each of uid, short ID and avatar falls back to "" when user info or that field
                // is missing, so the settings screen always gets non-null strings.
                String avatar = "";
                String uid;
                if (user == null || (uid = user.getUid()) == null) {
                    uid = "";
                }

                UserBean user1 = getViewModel().getUserInfo().getValue();
                String shortId;
                if (user1 == null || (shortId = user1.getShortId()) == null) {
                    shortId = "";
                }

                UserBean user2 = getViewModel().getUserInfo().getValue();
                if (user2 != null) {
                    String userAvatar = user2.getAvatar();
                    if (userAvatar != null) {
                        avatar = userAvatar;
                    }
                }

                companion.start(activity, uid, shortId, avatar);
            }
        });
        ((TextView) findCachedView(R.id.tv_withdraw)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeViewModel model = getViewModel();
                FragmentActivity activity = Objects.requireNonNull(getActivity());
                // Once the login check passes, this toast is shown every time.
                if (model.ensureLogin(activity)) {
                    ToastUtils.showToast(getActivity(), "余额不足，无法提现");
                }
            }
        });
        ((TextView) findCachedView(R.id.tv_withdraw_record)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the withdraw record screen with no arguments.
                ToastUtils.startFragment(MineFragment.this, new WithdrawRecordFragment(), null);
            }
        });
    }

    /**
     * Registered only on the tab views, so selectedView always ends up as one of them.
     */
    public final void onClick(View view) {
        selectedView = view;
        updateTabs();
    }

    public final void updateTabs() {
        for (View view : tabViews) {
            // Exactly the tab equal to selectedView is marked selected; all others are cleared.
            view.setSelected(Objects.equals(view, selectedView));
        }

        // Positions 0 to 2 show the title and tips with their own amount and day count, 3 and 4
        // hide both, and a tab not in the list changes nothing. Login days and today's count are
        // read from the current user info, or 0 without it, and are only redrawn on a tab change,
        // not when user info updates.
        int index = CollectionsKt.indexOf(tabViews, selectedView);
        switch (index) {
        case 0: {
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv_bottom_tips)).forAnimation().show();
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv1)).forAnimation().show();
            TextView titleView = (TextView) findCachedView(R.id.tv1);
            titleView.setText("100元提现说明");
            TextView tipsView = (TextView) findCachedView(R.id.tv_bottom_tips);
            StringBuilder builder = new StringBuilder().append("登记登录5天，每天答对80道题\n【已累计登录天数】：");
            UserBean user = getViewModel().getUserInfo().getValue();
            builder.append(user != null ? user.getLoginDays() : 0).append("天\n【今日答对题目数】：");
            UserBean user1 = getViewModel().getUserInfo().getValue();
            tipsView.setText(builder.append(user1 != null ? user1.getTodayCorrectCount() : 0).append('题').toString());
            break;
        }
        case 1: {
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv_bottom_tips)).forAnimation().show();
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv1)).forAnimation().show();
            TextView titleView = (TextView) findCachedView(R.id.tv1);
            titleView.setText("300元提现说明");
            TextView tipsView = (TextView) findCachedView(R.id.tv_bottom_tips);
            StringBuilder builder = new StringBuilder().append("登记登录10天，每天答对80道题\n【已累计登录天数】：");
            UserBean user = getViewModel().getUserInfo().getValue();
            builder.append(user != null ? user.getLoginDays() : 0).append("天\n【今日答对题目数】：");
            UserBean user1 = getViewModel().getUserInfo().getValue();
            tipsView.setText(builder.append(user1 != null ? user1.getTodayCorrectCount() : 0).append('题').toString());
            break;
        }
        case 2: {
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv_bottom_tips)).forAnimation().show();
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv1)).forAnimation().show();
            TextView titleView = (TextView) findCachedView(R.id.tv1);
            titleView.setText("500元提现说明");
            TextView tipsView = (TextView) findCachedView(R.id.tv_bottom_tips);
            StringBuilder builder = new StringBuilder().append("登记登录15天，每天答对80道题\n【已累计登录天数】：");
            UserBean user = getViewModel().getUserInfo().getValue();
            builder.append(user != null ? user.getLoginDays() : 0).append("天\n【今日答对题目数】：");
            UserBean user1 = getViewModel().getUserInfo().getValue();
            tipsView.setText(builder.append(user1 != null ? user1.getTodayCorrectCount() : 0).append('题').toString());
            break;
        }
        case 3:
        case 4:
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv_bottom_tips)).forAnimation().hide();
            AnimatorUtil.animateView((TextView) findCachedView(R.id.tv1)).forAnimation().hide();
            break;
        default:
            break;
        }
    }

    public final void refreshWithdrawChange() {
        long countdown = withdrawCountdown;
        // Formats as zero-padded minutes and seconds: 125 seconds gives "02:05", and minutes past
        // 99 print in full, so 6000 gives "100:00".
        long minutes = countdown / 60;
        long seconds = countdown % 60;
        String time = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":"
                + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        TextView changeView = (TextView) findCachedView(R.id.tv_withdraw_change);
        changeView.setText(SpanTextFormatter.INSTANCE.highlight("本次提现机会即将失败，剩余" + time,
                new String[]{time}));
        ((ProgressView) findCachedView(R.id.progress_withdraw_change)).setRatio(withdrawCountdown * 1.0F / 600L);
    }

    public final void refreshWithdrawTitle() {
        long countdown = expireCountdown;
        long minutes = countdown / 60;
        long seconds = countdown % 60;
        String time = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":"
                + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        UserBean user = getViewModel().getUserInfo().getValue();
        // The amount is printed as a Double, so 5 reads "5.0"; without user info the text is
        // "null".
        String amount = String.valueOf(user != null ? Double.valueOf(user.getWithdrawAmount()) : null);
        TextView titleView = (TextView) findCachedView(R.id.tv_withdraw_title);
        titleView.setText(SpanTextFormatter.INSTANCE.highlight("可提现" + amount + "元，" + time + "后失效",
                new String[]{amount, time}));
        ((ProgressView) findCachedView(R.id.progress_withdraw_title)).setRatio(expireCountdown * 1.0F / 600L);
    }

    /**
     * Replaces the content layout with the status layout; no code here switches back.
     */
    public final void showStatus() {
        ConstraintLayout statusLayout = (ConstraintLayout) findCachedView(R.id.cl_status);
        statusLayout.setVisibility(View.VISIBLE);
        ConstraintLayout contentLayout = (ConstraintLayout) findCachedView(R.id.cl_content);
        contentLayout.setVisibility(View.GONE);
    }

    public final void onWithdrawClicked() {
        // The first callback gets a LuckDrawInfo and opens the lucky dialog; the dialog's own
        // callback toasts and refreshes user info, which reruns the user observer and can restart
        // both timers. The second callback takes no value and switches to the status layout.
        getViewModel().luckDraw((LuckDrawInfo result) -> {
            AnswerDialogFactory factory = AnswerDialogFactory.INSTANCE;
            FragmentActivity activity = Objects.requireNonNull(MineFragment.this.getActivity());
            factory.showLuckyDialog(activity, result, () -> {
                ToastUtils.showToast(MineFragment.this.getActivity(), "恭喜中奖");
                getViewModel().refreshUserInfo();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }, () -> {
            showStatus();
            return Unit.INSTANCE;
        });
    }

    /**
     * The first message is sent without delay, so the panel text appears at once and then changes
     * every second. A start value of 0 hides the panel on the first tick. A tick still pending
     * from an earlier start is removed first, so one chain runs however often the info reloads.
     */
    public final void startWithdrawTimer(long countdown) {
        AnimatorUtil.animateView((ConstraintLayout) findCachedView(R.id.cl_withdraw_change)).forAnimation().show();
        withdrawCountdown = countdown;
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
        // setOnClickListener replaces any earlier listener, so repeated starts leave only one.
        ViewUtils.addClickEffect((TextView) findCachedView(R.id.tv_withdraw_now));
        ((TextView) findCachedView(R.id.tv_withdraw_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onWithdrawClicked();
            }
        });
    }

    /**
     * Works like startWithdrawTimer but uses message 2 and expireCountdown; removing pending 2s
     * first keeps one chain for this panel, separate from the message 1 chain.
     */
    public final void startExpireTimer(long countdown) {
        AnimatorUtil.animateView((ConstraintLayout) findCachedView(R.id.cl_withdraw_title)).forAnimation().show();
        expireCountdown = countdown;
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessage(2);
        ViewUtils.addClickEffect((TextView) findCachedView(R.id.tv_withdraw_use));
        ((TextView) findCachedView(R.id.tv_withdraw_use)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserBean user = getViewModel().getUserInfo().getValue();
                double money = user != null ? user.getMoney() : 0.0;
                UserBean user1 = getViewModel().getUserInfo().getValue();
                // Toasts only when money is below the withdraw amount, with both taken as 0
                // without user info; otherwise the click does nothing.
                if (money < (user1 != null ? user1.getWithdrawAmount() : 0.0)) {
                    ToastUtils.showToast(getActivity(), "余额不足");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onLoginOutEvent(LoginOutEvent event) {
        Log.d("MineFragment::", "onLoginOutEvent: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing every message stops both countdown chains, so no tick runs against the
        // destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        // Recreated views will be looked up afresh instead of taken from the old cache.
        clearViewCache();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("MineFragment::", "onHiddenChanged: " + hidden);
    }

    /**
     * Holds the fragment through a WeakReference, so queued messages keep no strong reference to
     * it.
     */
    public static final class CountdownHandler extends Handler {
        public final WeakReference<MineFragment> fragmentRef;

        public CountdownHandler(MineFragment fragment) {
            // Needs a looper on the creating thread and throws if there is none.
            super(Objects.requireNonNull(Looper.myLooper()));
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MineFragment fragment = fragmentRef.get();
            // When the fragment is gone, detached or its activity is finishing, the tick is
            // dropped and not reposted, so that chain ends.
            if (fragment != null && fragment.getContext() != null && fragment.getActivity() != null) {
                Activity activity = Objects.requireNonNull(fragment.getActivity());
                if (!activity.isFinishing()) {
                    // What 1 is the chance countdown; every other value is handled as the expiry
                    // countdown.
                    if (msg.what == 1) {
                        // The value is lowered before it is drawn. A start of 3 shows "00:02",
                        // "00:01" and "00:00" a second apart, and the next tick finds 0 and hides
                        // the panel.
                        if (fragment.withdrawCountdown > 0L) {
                            fragment.withdrawCountdown = fragment.withdrawCountdown - 1L;
                            fragment.refreshWithdrawChange();
                            sendEmptyMessageDelayed(1, 1000L);
                        } else {
                            Log.d("MineFragment::", "handleMessage: 结束");
                            AnimatorUtil.animateView((ConstraintLayout) fragment.findCachedView(R.id.cl_withdraw_change)).forAnimation().hide();
                        }
                    } else if (fragment.expireCountdown > 0L) {
                        fragment.expireCountdown = fragment.expireCountdown - 1L;
                        fragment.refreshWithdrawTitle();
                        sendEmptyMessageDelayed(2, 1000L);
                    } else {
                        Log.d("MineFragment::", "handleMessage: 结束");
                        AnimatorUtil.animateView((ConstraintLayout) fragment.findCachedView(R.id.cl_withdraw_title)).forAnimation().hide();
                    }
                }
            }
        }
    }
}

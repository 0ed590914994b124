/*
 * Runs the main screen: a bottom tab bar that swaps the home, task and mine child fragments inside
 * fl_main, plus a top area with the balance, a withdraw hint and an open-red-packet button with
 * its count. initView wires the tab clicks, shows the home tab first and observes the open count,
 * user info and question LiveData. initData shows a ConfirmDialog, starts the notification
 * service, requests home and ten-red data, and observes ten-red data and the task count. All of
 * these read one HomeViewModel, built lazily and scoped to the host activity, so it outlives this
 * fragment's view. Views are reached through getCachedView, an id-to-view map that is emptied in
 * onDestroyView.
 */
package com.belranex.answer.main;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.svkj.dddt.R;
import com.belranex.answer.home.HomeFragment;
import com.belranex.answer.mine.MineFragment;
import com.belranex.answer.mine.SettingFragment;
import com.belranex.answer.service.AnswerNotificationService;
import com.belranex.answer.task.TaskFragment;

import app.quiz.anim.AnimatorUtil;
import answer.bean.Question;
import answer.bean.UserBean;
import answer.home.HomeViewModel;
import app.answer.dialog.SpanTextFormatter;
import app.answer.main.common.util.ViewUtils;
import com.belranex.answer.middle.base.AdManager;
import com.belranex.answer.middle.base.BaseFragment;
import com.belranex.answer.middle.util.AppLogger;
import app.quiz.core.common.ui.ConfirmDialog;
import app.quiz.core.data.manager.DataManager;
import app.quiz.core.dialog.RedPacketDialog;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 */
public final class MainFragment extends BaseFragment {

    /**
     * Built on the first showTenRedData call and reused after that; the ten-red observer pushes
     * new lists into it only once it exists.
     */
    public RedPacketDialog redPacketDialog;

    /**
     * 当前的fragment
     */
    public BaseFragment currentFragment;
    /**
     * Each tab fragment is created on its first show and kept, so later switches hide and show it
     * instead of creating it again.
     */
    public HomeFragment homeFragment;
    /**
     * Typed as BaseFragment because it holds a MineFragment or a SettingFragment, chosen by
     * AdManager.isOpen() when the tab is first opened and fixed after that.
     */
    public BaseFragment mineFragment;
    public TaskFragment taskFragment;
    /**
     * The first getViewModel call runs LazyViewModelInitializer, which fails checkNotNull if the
     * fragment has no activity at that moment.
     */
    public final Lazy<HomeViewModel> viewModelLazy = LazyKt.lazy(new LazyViewModelInitializer());
    /**
     * Stays true until a logged-in user taps the go-withdraw button; updateWithdrawTips uses it to
     * decide whether to show or dismiss the hint.
     */
    public boolean firstLoad = true;

    public MainFragment() {

    }

    /**
     * Called from initView when AdManager is not open, so the task tab and the top area never
     * appear.
     */
    public final void hideTopViews() {
        ConstraintLayout cl_task_parent = (ConstraintLayout) getCachedView(R.id.cl_task_parent);
        cl_task_parent.setVisibility(View.GONE);
        ConstraintLayout cl_main_top = (ConstraintLayout) getCachedView(R.id.cl_main_top);
        cl_main_top.setVisibility(View.GONE);
    }

    public final void fetchData() {
        DataManager.getInstance().refresh();
    }

    /**
     * 底部导航选中状态
     */
    public final void updateTabSelection() {
        // Every group is first reset to its unselected state, so after the branch below exactly
        // one selected group is visible.
        Group home_group = (Group) getCachedView(R.id.home_group);
        home_group.setVisibility(View.VISIBLE);
        Group home_group_selected = (Group) getCachedView(R.id.home_group_selected);
        home_group_selected.setVisibility(View.GONE);
        Group task_group = (Group) getCachedView(R.id.task_group);
        task_group.setVisibility(View.VISIBLE);
        Group task_group_selected = (Group) getCachedView(R.id.task_group_selected);
        task_group_selected.setVisibility(View.GONE);
        Group mine_group = (Group) getCachedView(R.id.mine_group);
        mine_group.setVisibility(View.VISIBLE);
        Group mine_group_selected = (Group) getCachedView(R.id.mine_group_selected);
        mine_group_selected.setVisibility(View.GONE);
        // Any current fragment that is neither home nor task, including mineFragment, falls into
        // the last branch, which animates the top area away.
        if (Intrinsics.areEqual(currentFragment, homeFragment)) {
            home_group_selected.setVisibility(View.VISIBLE);
            // The top area is animated only when AdManager is open, in line with hideTopViews
            // hiding it otherwise.
            if (AdManager.INSTANCE.isOpen()) {
                AnimatorUtil.animateView((ConstraintLayout) getCachedView(R.id.cl_main_top)).forAnimation().show();
            }
        } else if (Intrinsics.areEqual(currentFragment, taskFragment)) {
            task_group_selected.setVisibility(View.VISIBLE);
            if (AdManager.INSTANCE.isOpen()) {
                AnimatorUtil.animateView((ConstraintLayout) getCachedView(R.id.cl_main_top)).forAnimation().show();
            }
        } else {
            mine_group_selected.setVisibility(View.VISIBLE);
            if (AdManager.INSTANCE.isOpen()) {
                AnimatorUtil.animateView((ConstraintLayout) getCachedView(R.id.cl_main_top)).forAnimation().dismiss();
            }
        }
    }

    public final void updateWithdrawTips() {
        Double balance;
        // Balance stays null until user info has arrived; in that case the hint and the red dot
        // are hidden.
        UserBean value = getViewModel().getUserInfo().getValue();
        if (value != null) {
            balance = value.getMoney();
        } else {
            balance = null;
        }
        if (balance == null) {
            AnimatorUtil.animateView((TextView) getCachedView(R.id.tv_withdraw_tips)).forAnimation().hide();
            AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_mine_red)).forAnimation().hide();
        } else {
            if (firstLoad) {
                AnimatorUtil.animateView((TextView) getCachedView(R.id.tv_withdraw_tips)).forAnimation().show();
            } else {
                AnimatorUtil.animateView((TextView) getCachedView(R.id.tv_withdraw_tips)).forAnimation().dismiss();
            }
            // 下一个可提现的档位
            double target = 0.0d;
            // The target is the first tier above the balance: 0.25 gives 0.3, 0.3 gives 300
            // because the check is strict, and 350 gives 500.
            if (balance < 0.3d) {
                target = 0.3d;
            } else if (balance < 300.0d) {
                target = 300.0d;
            } else if (balance < 500.0d) {
                target = 500.0d;
            } else if (balance < 1000.0d) {
                target = 1000.0d;
            } else if (balance < 2000.0d) {
                target = 2000.0d;
            }
            // Rounds the remaining amount to cents. For example, balance 0.2 gives target 0.3,
            // (0.3 - 0.2) * 100 rounds to 10, and 10 / 100 shows "0.1元".
            String remainText = Math.round((target - balance) * 100) / 100.0f + "元";
            // Targets above 1 are printed as integers, so 300.0 shows as "300元" while 0.3 stays
            // "0.3元".
            String text = new StringBuilder()
                    .append(target > 1 ? (Object) Integer.valueOf((int) target) : Double.valueOf(target))
                    .append('元').toString();
            TextView tv_withdraw_tips = (TextView) getCachedView(R.id.tv_withdraw_tips);
            // Both amounts are passed to highlight so they stand out inside the two-line
            // "再赚…\n可提现…" text.
            tv_withdraw_tips.setText(SpanTextFormatter.INSTANCE.highlight(
                    "再赚" + remainText + "\n可提现" + text + " ", new String[]{remainText, text}));
        }
    }

    /**
     * mTenRedData must already hold a list or checkNotNull throws; the dialog opens over
     * cl_content, and the fresh request's result reaches it through update in the observer set up
     * in initData.
     */
    public final void showTenRedData() {
        if (this.redPacketDialog == null) {
            FragmentActivity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            this.redPacketDialog = new RedPacketDialog(activity);
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) getCachedView(R.id.cl_content);
        ArrayList<Long> arrayList = getViewModel().getMTenRedData().getValue();
        Intrinsics.checkNotNull(arrayList);
        redPacketDialog.show(constraintLayout, arrayList);
        getViewModel().requestTenRedData();
    }

    public final void playLottieAnimation() {
        ((LottieAnimationView) getCachedView(R.id.lottie_view)).playAnimation();
    }

    /**
     * Steps run in order: hide the current fragment, show the target or add it, commit, then
     * record it as current. Switching to the fragment already current does nothing, so repeated
     * taps on one tab are ignored. A fragment added for the first time is tagged with its class
     * name and pushed on the back stack. commitAllowingStateLoss lets the switch run after state
     * has been saved, but then the change can be lost when state is restored.
     */
    public final void switchFragment(BaseFragment fragment) {
        if (Intrinsics.areEqual(this.currentFragment, fragment)) {
            return;
        }
        AppLogger.log("switchFragment: " + fragment.getClass().getName(), "MainFragment::");
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        BaseFragment baseFragment = this.currentFragment;
        if (baseFragment != null) {
            Intrinsics.checkNotNull(baseFragment);
            beginTransaction.hide(baseFragment);
        }
        if (fragment.isAdded()) {
            beginTransaction.show(fragment);
        } else {
            beginTransaction.addToBackStack(null);
            beginTransaction.add(R.id.fl_main, fragment, fragment.getClass().getName());
        }
        beginTransaction.commitAllowingStateLoss();
        this.currentFragment = fragment;
    }

    public final void showHomeFragment() {
        if (this.homeFragment == null) {
            this.homeFragment = new HomeFragment();
        }
        // updateTabSelection reads currentFragment, so it has to run after switchFragment has set
        // it.
        switchFragment(this.homeFragment);
        updateTabSelection();
    }

    public final void showMineFragment() {
        if (this.mineFragment == null) {
            if (AdManager.INSTANCE.isOpen()) {
                this.mineFragment = new MineFragment();
            } else {
                this.mineFragment = new SettingFragment();
            }
        }
        switchFragment(this.mineFragment);
        updateTabSelection();
    }

    public final void showTaskFragment() {
        if (this.taskFragment == null) {
            this.taskFragment = new TaskFragment();
        }
        switchFragment(this.taskFragment);
        updateTabSelection();
    }

    @Override
    public void initData() {
        super.initData();
        // RefreshCallback is handed to the dialog, which calls loadData whenever the dialog
        // invokes it.
        new ConfirmDialog().show(new RefreshCallback());

        AnswerNotificationService.Companion.startService(getActivity());

        getViewModel().requestHomeData();
        getViewModel().requestTenRedData();
        //监听拆红包数据
        FragmentActivity tenRedOwner = getActivity();
        Intrinsics.checkNotNull(tenRedOwner);
        // These observers take the activity as lifecycle owner, so they stay tied to the activity,
        // not to this fragment's view.
        getViewModel().getMTenRedData().observe(tenRedOwner, new Observer<ArrayList<Long>>() {
            @Override
            public final void onChanged(ArrayList<Long> list) {
                // A null or empty list leaves the open button and count in their current state,
                // which initView starts as hidden.
                if (!(list == null || list.isEmpty())) {
                    AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_mine_open)).forAnimation().show();
                    AnimatorUtil.animateView((TextView) getCachedView(R.id.tv_open_count)).forAnimation().show();
                    if (redPacketDialog != null) {
                        redPacketDialog.update(list);
                    }
                }
            }
        });

        // 任务数量更新
        FragmentActivity taskCountOwner = getActivity();
        Intrinsics.checkNotNull(taskCountOwner);
        getViewModel().getTaskCount().observe(taskCountOwner, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer num) {
                // A null or zero count hides the badge; any other value is shown as plain digits.
                if (num != null && num.intValue() != 0) {
                    TextView tv_task_count = (TextView) getCachedView(R.id.tv_task_count);
                    tv_task_count.setText(String.valueOf(num.intValue()));
                    tv_task_count.setVisibility(View.VISIBLE);
                } else {
                    TextView tv_task_count = (TextView) getCachedView(R.id.tv_task_count);
                    tv_task_count.setVisibility(View.GONE);
                }
            }
        });

        fetchData();
    }

    @Override
    public void initView() {
        super.initView();
        if (!AdManager.INSTANCE.isOpen()) {
            hideTopViews();
        }
        ((ConstraintLayout) getCachedView(R.id.cl_main_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainFragment.this.showHomeFragment();
            }
        });

        // Both background images of the home tab get a slide-in effect attached to the tab's
        // layout; the mine and task tabs below do the same.
        AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_home_normal_bg)).slideIn().attachTo((ConstraintLayout) getCachedView(R.id.cl_main_home));
        AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_home_select_bg)).slideIn().attachTo((ConstraintLayout) getCachedView(R.id.cl_main_home));


        ((ConstraintLayout) getCachedView(R.id.cl_main_mine)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainFragment.this.showMineFragment();
            }
        });
        AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_mine_normal_bg)).slideIn().attachTo((ConstraintLayout) getCachedView(R.id.cl_main_mine));
        AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_mine_select_bg)).slideIn().attachTo((ConstraintLayout) getCachedView(R.id.cl_main_mine));


        ((ConstraintLayout) getCachedView(R.id.cl_task_parent)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainFragment.this.showTaskFragment();
            }
        });

        AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_task_select_normal_bg)).slideIn().attachTo((ConstraintLayout) getCachedView(R.id.cl_task_parent));
        AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_task_select_select_bg)).slideIn().attachTo((ConstraintLayout) getCachedView(R.id.cl_task_parent));


        // The home tab is shown before the top-area listeners and observers are set, so the first
        // updateTabSelection runs here.
        showHomeFragment();

        ViewUtils.addClickEffect((TextView) getCachedView(R.id.tv_go_withdraw));
        ViewUtils.addClickEffect((ImageView) getCachedView(R.id.iv_mine_open));

        ((TextView) getCachedView(R.id.tv_go_withdraw)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeViewModel viewModel = MainFragment.this.getViewModel();
                FragmentActivity activity = MainFragment.this.getActivity();
                Intrinsics.checkNotNull(activity);
                // Only a logged-in user goes on; the hint is dismissed and firstLoad cleared, so
                // later updateWithdrawTips calls dismiss it as well.
                if (viewModel.ensureLogin(activity)) {
                    MainFragment.this.showMineFragment();
                    firstLoad = false;
                    AnimatorUtil.animateView((TextView) getCachedView(R.id.tv_withdraw_tips)).forAnimation().dismiss();
                }
            }
        });

        ((ImageView) getCachedView(R.id.iv_mine_open)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeViewModel viewModel = MainFragment.this.getViewModel();
                FragmentActivity activity = MainFragment.this.getActivity();
                Intrinsics.checkNotNull(activity);
                if (viewModel.ensureLogin(activity)) {
                    MainFragment.this.showTenRedData();
                }
            }
        });

        FragmentActivity openCountOwner = getActivity();
        Intrinsics.checkNotNull(openCountOwner);
        // Every open-count change rewrites tv_open_count with the number.
        getViewModel().getOpenCount().observe(openCountOwner, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer num) {
                TextView tv_open_count = (TextView) getCachedView(R.id.tv_open_count);
                tv_open_count.setText(String.valueOf(num.intValue()));
            }
        });

        //更新提现描述
        updateWithdrawTips();

        //监听用户信息变化回调
        FragmentActivity userInfoOwner = getActivity();
        Intrinsics.checkNotNull(userInfoOwner);
        // Each user info change writes the raw money value into tv_money and recomputes the
        // withdraw hint from the view model's current value.
        getViewModel().getUserInfo().observe(userInfoOwner, new Observer<UserBean>() {
            @Override
            public final void onChanged(UserBean userBean) {
                Log.d("MainFragment::", "initView: " + userBean);
                TextView tv_money = (TextView) getCachedView(R.id.tv_money);
                tv_money.setText(String.valueOf(userBean.getMoney()));
                updateWithdrawTips();
            }
        });

        //监听题库数据变化回调
        FragmentActivity questionOwner = getActivity();
        Intrinsics.checkNotNull(questionOwner);
        getViewModel().getQuestion().observe(questionOwner, new Observer<Question>() {
            @Override
            public final void onChanged(Question question) {
                // Both answers are parsed as integers, and a missing or non-numeric value becomes
                // 0, which never counts as correct; answer "2" with user answer "2" shows the red
                // dot, while a null user answer dismisses it.
                String answer = question.getAnswer();
                Integer answerNumber;
                int rightAnswer;
                if (answer != null && (answerNumber = StringsKt.toIntOrNull(answer)) != null) {
                    rightAnswer = answerNumber;
                } else {
                    rightAnswer = 0;
                }
                String userAnswer = question.getUserAnswer();
                Integer userAnswerNumber;
                int chosenAnswer;
                if (userAnswer != null && (userAnswerNumber = StringsKt.toIntOrNull(userAnswer)) != null) {
                    chosenAnswer = userAnswerNumber;
                } else {
                    chosenAnswer = 0;
                }
                if (chosenAnswer == rightAnswer && chosenAnswer != 0) {
                    //答对展示小红点
                    AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_mine_red)).forAnimation().show();
                } else {
                    AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_mine_red)).forAnimation().dismiss();
                }
            }
        });

        //动画配置
        LottieAnimationView lottie_view = (LottieAnimationView) getCachedView(R.id.lottie_view);
        // The Lottie view reads its images from this assets folder and its animation from the json
        // file named next, before playback starts.
        lottie_view.setImageAssetsFolder("images_cash_reward");
        ((LottieAnimationView) getCachedView(R.id.lottie_view)).setAnimation("data_cash_reward.json");
        playLottieAnimation();

        // The open button and its count begin hidden; the ten-red observer shows them once a
        // non-empty list arrives.
        AnimatorUtil.animateView((ImageView) getCachedView(R.id.iv_mine_open)).forAnimation().hide();
        AnimatorUtil.animateView((TextView) getCachedView(R.id.tv_open_count)).forAnimation().hide();
    }

    /**
     * 获取对应的ViewModel
     */
    public final HomeViewModel getViewModel() {
        // Calling this before the fragment is attached triggers the lazy initializer with no
        // activity and fails checkNotNull.
        return viewModelLazy.getValue();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StringBuilder sb = new StringBuilder();
        sb.append("onNewIntent: ");
        sb.append(intent != null ? intent.getStringExtra("param_source") : null);
        Log.d("MainFragment::", sb.toString());
        // Only a "notification" source switches to the home tab; any other value or a null intent
        // is just logged.
        if (Intrinsics.areEqual(intent != null ? intent.getStringExtra("param_source") : null, "notification")) {
            showHomeFragment();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }


    /**
     * Keys are boxed view ids; the map is created on the first getCachedView call.
     */
    public HashMap viewCache;

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache when the view is destroyed stops views of the old hierarchy being
        // returned after the view is created again.
        clearViewCache();
    }


    /**
     * On a miss it looks the id up under the root view and caches the result; a null result is
     * stored too, but since get then returns null it is looked up again next time. With no root
     * view it returns null and caches nothing.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * A Kotlin no-argument function passed to ConfirmDialog; each call reloads the fragment's data
     * through loadData.
     */
    final class RefreshCallback extends Lambda<Unit> implements Function0<Unit> {
        RefreshCallback() {
            super(0);
        }

        @Override
        public Unit invoke() {
            MainFragment.this.loadData();
            return Unit.INSTANCE;
        }
    }

    /**
     * Used once by viewModelLazy: it takes the HomeViewModel from a ViewModelProvider on the host
     * activity, so the same instance is shared with anything else asking that activity.
     */
    final class LazyViewModelInitializer extends Lambda<HomeViewModel> implements Function0<HomeViewModel> {
        LazyViewModelInitializer() {
            super(0);
        }

        @Override
        public final HomeViewModel invoke() {
            FragmentActivity activity = MainFragment.this.getActivity();
            Intrinsics.checkNotNull(activity);
            return new ViewModelProvider(activity).get(HomeViewModel.class);
        }
    }

}

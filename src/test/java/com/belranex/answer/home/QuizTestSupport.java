package com.belranex.answer.home;

import android.app.Dialog;
import android.widget.TextView;

import com.belranex.answer.AppTestSupport;
import com.belranex.answer.main.MainActivity;
import com.belranex.answer.middle.base.AdManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.svkj.dddt.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.ViewModelProvider;
import answer.bean.Question;
import answer.bean.SwitchInfo;
import answer.home.HomeViewModel;
import kotlin.Unit;

/** Signs in and starts the main screen; right answers come from the server stand-in's own bank. */
public final class QuizTestSupport {
    private static final JsonObject[] BANK = new Gson().fromJson(new InputStreamReader(
            QuizTestSupport.class.getResourceAsStream("/question_bank.json"), StandardCharsets.UTF_8), JsonObject[].class);

    public static String answer(String questionId) {
        return BANK[Integer.parseInt(questionId) - 1].get("answer").getAsString();
    }

    public static String title(String questionId) {
        return BANK[Integer.parseInt(questionId) - 1].get("title").getAsString();
    }

    /** Signs in a new user, sets the ads switch and starts MainActivity (home tab first). */
    public static MainActivity start(boolean ads) {
        AppTestSupport.signIn(ads, false);
        return started(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    public static <T extends android.app.Activity> T started(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller.get();
    }

    /** In @After: destroys the test's activities (their fragments leave EventBus) and turns ads off. */
    public static void finish() {
        for (ActivityController<?> c : STARTED) c.pause().stop().destroy();
        STARTED.clear();
        AdManager.INSTANCE.setSwitch(new SwitchInfo(false, false));
    }

    public static HomeViewModel viewModel(MainActivity activity) {
        return new ViewModelProvider(activity).get(HomeViewModel.class);
    }

    /** The unanswered question that the home tab shows. */
    public static Question shown(MainActivity activity) {
        TextView title = activity.findViewById(R.id.tv_question);
        AppTestSupport.waitFor(() -> {
            Question q = viewModel(activity).getQuestion().getValue();
            return q != null && q.getUserAnswer() == null && q.getTitle().equals(title.getText().toString());
        });
        return viewModel(activity).getQuestion().getValue();
    }

    /** The latest dialog, once it has this view. */
    public static Dialog dialogWith(int viewId) {
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** n right answers in a row through HomeViewModel.checkAnswer, each followed by the next question. */
    public static void answerRight(MainActivity activity, int n) {
        for (int i = 0; i < n; i++) {
            boolean[] done = {false};
            viewModel(activity).checkAnswer(answer(shown(activity).getId()), s -> {
                done[0] = s.getRight();
                return Unit.INSTANCE;
            });
            AppTestSupport.waitFor(() -> done[0]);
            viewModel(activity).requestHomeData();
        }
        shown(activity);
    }
}

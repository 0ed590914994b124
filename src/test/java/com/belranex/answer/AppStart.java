/*
 * Runs the app under Robolectric at 360x640 dp, xhdpi, with native graphics so views draw into
 * real bitmaps. It opens SplashActivity, prints and saves what its latest dialog shows, and taps
 * that dialog's yes button. It then waits for the splash to finish and builds MainActivity from
 * the intent the splash started. Once the main screen shows a question, that screen is printed and
 * saved too. Files go under target/, so that directory must exist.
 */
package com.belranex.answer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belranex.answer.main.MainActivity;
import com.belranex.answer.main.SplashActivity;
import com.svkj.dddt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): starts SplashActivity under Robolectric against the server
 * stand-in, prints what the screen shows and saves it as target/splash.png; then agrees and does
 * the same for the main screen (target/main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        AppTestSupport.useServer();
        System.out.println("server stand-in: " + AppTestSupport.SERVER.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is expected to show a dialog on start; with none, the next line fails on
        // null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        show("splash", splash, dialog.getWindow().getDecorView());

        dialog.findViewById(R.id.tv_yes).performClick();
        // Tapping yes leads the splash to finish, and waitFor idles the main looper until it has.
        AppTestSupport.waitFor(splash::isFinishing);
        // Reuses the intent the splash started, so MainActivity gets the same action and extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The question text fills in only after the server answers.
        AppTestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.tv_question)).length() > 0);
        show("main", main, main.getWindow().getDecorView());
    }

    private static void show(String name, Activity activity, View root) throws IOException {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        // The bitmap is sized from root, which must already be laid out; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The activity's window is drawn first. For a dialog, its own decor view is then drawn
        // over it from the top left.
        activity.getWindow().getDecorView().draw(canvas);
        if (root != activity.getWindow().getDecorView()) root.draw(canvas);
        // try-with-resources closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) return;
        // Empty text views are left out.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Walks children depth-first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Walks the app's chain of screens in one test. Each pass builds the activity that the current
 * intent names, runs the main looper for 5 s, dumps the screen, and takes the activity it started
 * as the next intent. The walk ends when nothing more has been started or the intent names no
 * component, so a screen that waits for input ends it. The screen counter numbers the image files
 * in order of appearance.
 */
package com.app.longball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would, with Robolectric as the Android host: the launcher
 * activity first, then each activity that the one on screen starts. For each screen it prints the
 * activity and its visible texts and writes target/screens/<n>-<activity>.png. The stand-in
 * database reads its starting tree from the file that -Dlongball.database names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 1; next != null && next.getComponent() != null; screen++) {
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // the views are laid out before they are printed and drawn.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // 5 s of main-looper time lets timed steps, such as the splash delay, run before the
            // screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(root);
            save(root, screen + "-" + activity.getClass().getSimpleName());
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view and for anything under a hidden parent, so whole
        // hidden branches are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // The bitmap takes the decor view's laid-out size. GraphicsMode NATIVE makes draw() paint
        // real pixels rather than an empty image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the working directory, on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

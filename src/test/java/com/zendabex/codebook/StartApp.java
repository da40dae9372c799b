/*
 * Drives a first launch under Robolectric and reports what the main screen ends up showing. A
 * fixed ANDROID_ID is set, and the splash is built and polled until its guide appears. The guide's
 * next button is clicked, and the intent that click records is used to build MainActivity. The
 * main looper is then drained in short steps, printTexts walks the decor view, and the same view
 * is drawn into a PNG, which the NATIVE graphics mode lets render real pixels.
 */
package com.zendabex.codebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendabex.codebook.activity.SplishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of `mvn test`): launches the app as a new user against the running
 * backend replacement (system property codebook.server), goes from the guide to MainActivity, prints the texts
 * on screen and saves target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the splash is built so the app reads this id from its first start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "start-app");
        SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        View guide = splash.findViewById(R.id.rl_guide);
        AppTest.waitUntil(() -> guide.getVisibility() == View.VISIBLE);
        ((ViewPager) splash.findViewById(R.id.viewpager)).setCurrentItem(3);
        splash.findViewById(R.id.tv_next).performClick();
        // Robolectric records started intents instead of launching them; this takes the one the
        // next button started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Fifty rounds of idling with a 20 ms sleep give about a second of real time for
        // background work to post results onto the main looper, and each idle runs what has
        // arrived.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative path, so target/ must already exist under the working directory or the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/start-app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start-app.png");
    }

    /**
     * Prints the text of every non-empty TextView in depth-first order. A view that is not VISIBLE
     * hides its whole subtree, and TextView subclasses such as buttons print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

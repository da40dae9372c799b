/*
 * Two Robolectric tests built on AppTest's helpers. The first checks that the splash guide's last
 * page hands off to MainActivity, and the second checks MainActivity's tab row and Back key. Tab
 * checks go through assertVisible, which settles pending fragment work before comparing each
 * fragment's visibility.
 */
package com.zendabex.codebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.codebook.activity.SplishActivity;
import com.zendabex.codebook.fragment.CollectionFragment;
import com.zendabex.codebook.fragment.HomeFragment;
import com.zendabex.codebook.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first launch's guide leads to MainActivity, whose tabs switch and Back twice exits. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsGuideAndItsLastPageOpensMain() {
        SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        View guide = splash.findViewById(R.id.rl_guide);
        waitUntil(() -> guide.getVisibility() == View.VISIBLE);
        View next = splash.findViewById(R.id.tv_next);
        ((ViewPager) splash.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Index 3 is the fourth guide page, and the next button must be visible there before it is
        // clicked.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The splash must have called finish() after starting MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertVisible(main, HomeFragment.class);
        click(main, R.id.rl_main_collection);
        assertVisible(main, CollectionFragment.class);
        click(main, R.id.rl_main_mine);
        assertVisible(main, MineFragment.class);
        click(main, R.id.rl_main_home);
        assertVisible(main, HomeFragment.class);

        // One ACTION_DOWN event is sent twice in a row: the first press must leave the activity
        // open and the second, right after, must finish it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /**
     * Idles the main looper so tab switches commit, then requires every attached fragment to be
     * visible exactly when its class equals shown. Subclasses do not count, and the fragment's
     * simple name is the failure message. If no fragment of that class is attached, the check
     * still passes as long as none is visible.
     */
    private static void assertVisible(MainActivity main, Class<? extends Fragment> shown) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), f.getClass() == shown, f.isVisible());
        }
    }
}

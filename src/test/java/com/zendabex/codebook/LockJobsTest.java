/*
 * Robolectric tests of the digital lock. They cover setting it from PasswordProtectionActivity's
 * switch, changing it, the offer after the first sign-in, and the prompt at the next launch.
 * UnlockPasswordActivity is driven through its "type" extra: 0 sets a code, 3 changes it, 1 asks
 * for it at launch. A set returns result 101 and a change returns 102, and the code is kept in the
 * "DigitalPassword" preferences as dig_pwd and dig_open. Launches go through SplishActivity, and
 * Robolectric's ShadowBiometricPrompt plays cancel, lockout and success. enter, assertError,
 * popupClick and prefs are package-visible so that other tests can reuse them.
 */
package com.zendabex.codebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.zendabex.codebook.activity.PasswordProtectionActivity;
import com.zendabex.codebook.activity.SplishActivity;
import com.zendabex.codebook.activity.UnlockPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Executor;

/** The digital lock is set, changed, and asked for at the next launch. */
public class LockJobsTest extends AppTest {

    @Test
    public void switchSetsLockAndChangeReplacesIt() {
        signIn("13800000201");
        PasswordProtectionActivity pp = Robolectric.buildActivity(PasswordProtectionActivity.class).setup().get();
        Switch lock = pp.findViewById(R.id.open_switch);
        // The tap does not turn the switch on; it opens a confirmation popup, shown after 700 ms
        // of looper time.
        lock.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(lock.isChecked());
        // Confirming starts the code screen with type 0, meaning a new code is being set.
        popupClick(R.id.tv_determine);
        Intent set = nextStarted();
        assertEquals(0, set.getIntExtra("type", -1));
        UnlockPasswordActivity unlock = Robolectric.buildActivity(UnlockPasswordActivity.class, set).setup().get();
        // A new code is entered twice; a second entry that differs shows the mismatch error and
        // keeps the screen open.
        enter(unlock, "1234");
        enter(unlock, "4321");
        assertError(unlock, R.string.scr_pwd_mismatch);
        enter(unlock, "1234");
        enter(unlock, "1234");
        assertEquals(101, shadowOf(unlock).getResultCode());
        assertTrue(unlock.isFinishing());
        // Robolectric does not pass the result back on its own, so the test delivers the 101
        // result; only after that is the switch checked.
        shadowOf(pp).receiveResult(set, 101, null);
        assertTrue(lock.isChecked());
        assertEquals("1234", prefs().getString("dig_pwd", null));
        assertTrue(prefs().getBoolean("dig_open", false));

        click(pp, R.id.rl_genggai);
        Intent change = nextStarted();
        assertEquals(3, change.getIntExtra("type", -1));
        unlock = Robolectric.buildActivity(UnlockPasswordActivity.class, change).setup().get();
        // In a change, the first entry must be the current code; 9999 is rejected as wrong.
        enter(unlock, "9999");
        assertError(unlock, R.string.scr_pwd_wrong);
        enter(unlock, "1234");
        // The new code may be longer than the old one: six digits, entered twice, replace "1234"
        // with the 102 result.
        enter(unlock, "567890");
        enter(unlock, "567890");
        assertEquals(102, shadowOf(unlock).getResultCode());
        shadowOf(pp).receiveResult(change, 102, null);
        assertEquals("567890", prefs().getString("dig_pwd", null));
    }

    @Test
    public void firstSignInOffersLockAndNextLaunchAsksForIt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn("13800000202");
        popupClick(R.id.tv_determine);
        Intent set = nextStarted();
        assertEquals(0, set.getIntExtra("type", -1));
        // With type_num 100, finishing the set flow also starts MainActivity, as the next checks
        // show.
        assertEquals(100, set.getIntExtra("type_num", -1));
        UnlockPasswordActivity unlock = Robolectric.buildActivity(UnlockPasswordActivity.class, set).setup().get();
        enter(unlock, "2468");
        enter(unlock, "2468");
        assertEquals(101, shadowOf(unlock).getResultCode());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(prefs().getBoolean("dig_open", false));

        // next launch: the user cancels the fingerprint prompt, then types a wrong code
        launchToPrompt();
        // The shadow has no call to press the negative button. The test reads the prompt's
        // negative-button executor and listener by reflection and runs the listener on that
        // executor, as a real tap would.
        Object negative = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        Executor executor = ReflectionHelpers.getField(negative, "executor");
        DialogInterface.OnClickListener cancel = ReflectionHelpers.getField(negative, "listener");
        executor.execute(() -> cancel.onClick(null, DialogInterface.BUTTON_NEGATIVE));
        // A cancelled prompt falls back to the code screen with type 1.
        unlock = unlockAtLaunch();
        enter(unlock, "1357");
        assertError(unlock, R.string.scr_pwd_wrong);

        // another launch: the sensor gives up (too many attempts), the right code opens the book
        launchToPrompt();
        // A lockout error also falls back to the code screen, where the stored code opens
        // MainActivity and finishes the screen.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "操作过于频繁，请稍后再试");
        unlock = unlockAtLaunch();
        enter(unlock, "2468");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(unlock.isFinishing());

        // a recognised fingerprint opens the book directly
        launchToPrompt();
        // After a successful fingerprint, no code screen appears; MainActivity is started once the
        // main looper has run.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void launchToPrompt() {
        // nextStarted() removes one intent from the queue on each call, so this empty loop drains
        // the queue until it returns null.
        while (nextStarted() != null) {
            // earlier screens' requests (permissions) are not part of this launch
        }
        Robolectric.buildActivity(SplishActivity.class).setup();
        // The prompt is shown only after SplishActivity's own work on the looper, so it is polled
        // for.
        waitUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    }

    private static UnlockPasswordActivity unlockAtLaunch() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = nextStarted();
        assertEquals(UnlockPasswordActivity.class.getName(), started.getComponent().getClassName());
        // Type 1 marks the code screen that asks for the code at launch.
        assertEquals(1, started.getIntExtra("type", -1));
        return Robolectric.buildActivity(UnlockPasswordActivity.class, started).setup().get();
    }

    static void enter(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(code);
        // click idles the main looper, so a check or result is in place when enter returns.
        click(screen, R.id.btn_pwd_ok);
    }

    static void assertError(Activity screen, int text) {
        TextView error = screen.findViewById(R.id.tv_pwd_error);
        // An error must be visible with exactly the given string, and the screen must not be
        // finishing.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(text), error.getText().toString());
        assertFalse(screen.isFinishing());
    }

    static void popupClick(int id) {
        // The latest popup the app has shown; it must exist, or the tap fails.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        // Idling lets whatever the tapped view posted, such as starting an activity, run before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        // The same preferences file in which the screens keep dig_pwd and dig_open.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DigitalPassword", Context.MODE_PRIVATE);
    }
}

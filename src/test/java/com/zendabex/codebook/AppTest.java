package com.zendabex.codebook;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zendabex.codebook.activity.LoginPhoneActivity;
import com.zendabex.codebook.server.BackendServer;
import com.zendabex.codebook.utils.Consts;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the backend replacement runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started once and shared by every test in the run, so each test signs in with its own phone
     * number to keep server state apart.
     */
    protected static BackendServer server;

    @Before
    public void startServer() {
        if (server == null) {
            // Port 0 lets the system choose a free port; baseUrl carries the port that was chosen.
            server = BackendServer.start(0);
            System.setProperty("codebook.server", server.baseUrl());
        }
        // Robolectric resets settings between tests, so the device id is set again before every
        // test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
        // screens of earlier tests stay registered on the default EventBus and would act on this test's events
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Consts.files is fixed at first use, while the host gives each test a new files dir: keep its folder,
        // and start each test with no book
        File book = new File(Consts.files);
        // The folder is made first because the host's files dir is new for each test. delete
        // returns false when there is no book, which is fine.
        book.getParentFile().mkdirs();
        book.delete();
    }

    /** Runs the main looper until the condition holds (background requests answer through it). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is real time, since requests are answered on background threads rather than
        // on the paused main looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets a condition already met by posted work return without
            // any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in (or registers) through LoginPhoneActivity with the SMS code the server "sent". */
    protected static LoginPhoneActivity signIn(String phone) {
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        // This may be null. Comparing against it keeps a code left over from an earlier request
        // for the same phone from passing as the new one.
        String before = server.lastCode(phone);
        click(login, R.id.phone_code);
        waitUntil(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before));
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.user)).setChecked(true);
        click(login, R.id.ok);
        // Finishing is the only sign of a successful sign-in that is waited on.
        waitUntil(login::isFinishing);
        return login;
    }

    /** The next request to endpoint gets an error page; the screen handles that reply and stays. */
    protected static void errorPage(Activity activity, int button, String endpoint) {
        server.errorPageNext(endpoint);
        click(activity, button);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The reply arrives from a background thread, so this waits while nothing is queued on the
        // main looper, for up to 10 s. After that the check below runs anyway.
        for (long end = System.currentTimeMillis() + 10000; main.isIdle() && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(20_000_000);
        }
        main.idle();
        assertFalse(activity.isFinishing());
    }

    /** Waits until screen has logged the HTML error page that server.errorPageNext asked for. */
    protected static void waitForErrorPage(Class<? extends Activity> screen) {
        waitUntil(() -> ShadowLog.getLogsForTag(screen.getSimpleName()).stream()
                .anyMatch(log -> log.msg.contains("502 Bad Gateway")));
        // The cleared log keeps the next wait from matching this error page.
        ShadowLog.clear();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Running posted work here lets callers see the click's immediate effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        // This takes the intent off the queue and gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

/*
 * Robolectric tests for the intrusion-record screens, run against the in-process backend that
 * AppTest starts. Each test signs in, turns recording on with the records screen's switch, and
 * makes a record through a failed password sign-in. The first test also sends error pages to
 * getruqin, changepassword and delruqin, checks the count popup shown on a MainActivity launch,
 * the membership offer for non-members, and deletion. The second test grants membership on the
 * server and checks that the detail screen loads the image from the server's URL. The helpers
 * open, failedSignIn and user pump the main looper through AppTest's waitUntil and read the
 * "UserInfor" preferences.
 */
package com.zendabex.codebook;

import static com.zendabex.codebook.LockJobsTest.popupClick;
import static com.zendabex.codebook.ViewPasswordJobsTest.fragment;
import static com.zendabex.codebook.ViewPasswordJobsTest.itemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.activity.IntrusionRecordActivity;
import com.zendabex.codebook.activity.IntrusionRecordInforActivity;
import com.zendabex.codebook.activity.LoginPasswordActivity;
import com.zendabex.codebook.activity.VipMembersActivity;
import com.zendabex.codebook.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Intrusion records are made on a failed sign-in, listed, shown and deleted. */
public class IntrusionJobsTest extends AppTest {

    @Test
    public void recordingMakesRecordsThatPopUpListAndDelete() {
        // The server is static and shared by all tests, so each test uses its own phone number to
        // keep its account's records apart.
        String phone = "13800000401";
        signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_main_mine);
        // Set before the tap, so the records screen's first getruqin request gets the error page.
        // The screen still shows the zero count, and waitForErrorPage then confirms that the page
        // was logged.
        server.errorPageNext("getruqin");
        fragment(main, MineFragment.class).getView().findViewById(R.id.rl_rqjl).performClick();
        IntrusionRecordActivity records = open(nextStarted(), 0);
        waitForErrorPage(IntrusionRecordActivity.class);
        server.errorPageNext("changepassword");
        // With changepassword failing, the switch moves but isruqin stays as it was;
        // waitForErrorPage also clears the log so later waits don't match this error.
        click(records, R.id.open_switch);   // on, but the server does not hear it
        waitForErrorPage(IntrusionRecordActivity.class);
        click(records, R.id.open_switch);   // off, heard this time
        // The wait ends only once the saved isruqin value reaches "0"; the next tap is then
        // checked for "1" the same way.
        waitUntil(() -> "0".equals(user().getString("isruqin", null)));
        click(records, R.id.open_switch);
        waitUntil(() -> "1".equals(user().getString("isruqin", null)));

        // Recording is on at this point, so the failed sign-in should leave one record; the popup
        // and list checks below expect the count "1".
        failedSignIn(phone);
        // a launch left before the count arrives shows no popup on its closed window
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Robolectric.buildActivity(MainActivity.class).setup().get().finish();
        // This wait is in real time because the count request runs off the main thread; waitUntil
        // keeps idling the looper until it ends.
        long left = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > left);
        // 700 ms of looper time goes past the popup's 600 ms delay, so any pending popup would
        // have shown by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the popup waits 600 ms
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The count "1" is formatted into the same resource string the popup uses, so the text
        // must match exactly.
        assertEquals(main.getString(R.string.new_intrusion_records_found, "1"),
                ((TextView) popup.getContentView().findViewById(R.id.tv_name)).getText().toString());
        // The popup's "see" row starts the records screen, which must list the single record.
        popupClick(R.id.rl_see);
        records = open(nextStarted(), 1);

        // not a member: opening a record offers membership instead
        itemView(records.findViewById(R.id.recyclerView), 0).findViewById(R.id.rl_content).performClick();
        // The membership popup's activate button must start VipMembersActivity.
        popupClick(R.id.tv_activate_now);
        assertEquals(VipMembersActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A new records screen is built from an explicit intent and must still list one record.
        records = open(new Intent(RuntimeEnvironment.getApplication(), IntrusionRecordActivity.class), 1);
        // The first delete gets the error page, and the record stays in the list.
        server.errorPageNext("delruqin");
        itemView(records.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_delete).performClick();
        waitForErrorPage(IntrusionRecordActivity.class);
        // The repeated delete goes through; the wait ends when the adapter reaches zero items,
        // after which the total text shows the zero wording.
        itemView(records.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_delete).performClick();
        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(records.getString(R.string.zero_intruders), ((TextView) records.findViewById(R.id.tv_record)).getText().toString());

        // nothing new: the next launch shows no count popup
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Unlike the earlier launch, this one is not finished; after the same 1.5 s and 700 ms
        // waits, the latest popup must still be the one seen before.
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertSame(shown, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void memberSeesTheRecordImage() {
        String phone = "13800000402";
        signIn(phone);
        // Explicit intent, no records yet, so open waits for the zero text.
        IntrusionRecordActivity records = open(new Intent(RuntimeEnvironment.getApplication(), IntrusionRecordActivity.class), 0);
        click(records, R.id.open_switch);
        waitUntil(() -> "1".equals(user().getString("isruqin", null)));
        failedSignIn(phone);

        // membership is granted on the server; the screen's own userinfo refresh (after the switch) picks it up
        server.setMember(phone, true);
        click(records, R.id.open_switch);
        waitUntil(() -> "0".equals(user().getString("isruqin", null)));
        // uvip is read after the switch's "0" has been saved; it must be "1" by then.
        assertEquals("1", user().getString("uvip", null));
        click(records, R.id.open_switch);
        waitUntil(() -> "1".equals(user().getString("isruqin", null)));

        // Reopening makes the records screen load the list again; it must hold the one record.
        records = open(new Intent(RuntimeEnvironment.getApplication(), IntrusionRecordActivity.class), 1);
        // The account is now a member, so tapping the record starts the detail screen instead of
        // the offer.
        itemView(records.findViewById(R.id.recyclerView), 0).findViewById(R.id.rl_content).performClick();
        Intent detail = nextStarted();
        assertEquals(IntrusionRecordInforActivity.class.getName(), detail.getComponent().getClassName());
        // The image extra must point at the in-process server, so the detail screen fetches it
        // from there.
        assertTrue(detail.getStringExtra("img").startsWith(server.baseUrl()));
        IntrusionRecordInforActivity infor = Robolectric.buildActivity(IntrusionRecordInforActivity.class, detail).setup().get();
        ImageView image = infor.findViewById(R.id.iv_mage);
        // The wait ends when the ImageView holds a BitmapDrawable, meaning Glide has set the
        // decoded image.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // layout passes, so Glide knows the size
            return image.getDrawable() instanceof BitmapDrawable;
        });
    }

    /** Opens the records screen and waits for its list (getruqin) to show count records. */
    private static IntrusionRecordActivity open(Intent intent, int count) {
        // Callers pass nextStarted(), so this fails at once if some other screen was started.
        assertEquals(IntrusionRecordActivity.class.getName(), intent.getComponent().getClassName());
        IntrusionRecordActivity records = Robolectric.buildActivity(IntrusionRecordActivity.class, intent).setup().get();
        TextView total = records.findViewById(R.id.tv_record);
        // For example, a count of 1 expects the intruders string formatted with "1"; a count of 0
        // expects the zero_intruders text.
        String expected = count == 0 ? records.getString(R.string.zero_intruders)
                : records.getString(R.string.intruders, String.valueOf(count));
        // The list arrives through a background getruqin request, so the text is polled rather
        // than read once.
        waitUntil(() -> expected.equals(total.getText().toString()));
        return records;
    }

    /** Someone tries the account with a wrong password on the password sign-in screen. */
    private static void failedSignIn(String phone) {
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("not-the-password");
        ((CheckBox) login.findViewById(R.id.user)).setChecked(true);
        // The sign-in reply shows a toast; taking the count first lets the wait end on any toast
        // shown after the click.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.ok);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static SharedPreferences user() {
        // The same preferences file in which the screens keep isruqin and uvip.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfor", Context.MODE_PRIVATE);
    }
}

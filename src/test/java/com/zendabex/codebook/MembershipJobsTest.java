/*
 * Robolectric tests that drive the splash, the two membership purchase screens, the Play purchase
 * callback, intrusion records and launcher-icon switching against the shared test server, then
 * check started intents, toasts, dialogs, popups and stored preferences. Most tests sign in first
 * and reach the Mine tab through mine(), which marks the app as already run, lets the splash start
 * MainActivity and builds MainActivity from that intent. open() and several tests clear the
 * application's recorded starts before a click, so the next nextStarted() returns the intent that
 * click caused. Purchase tests expect orders recorded as unpaid on the server while the stored
 * uvip flag stays "0". Icon tests read which MainActivity alias the package manager has enabled
 * and which mipmap each screen shows.
 */
package com.zendabex.codebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zendabex.codebook.activity.AboutUsActivity;
import com.zendabex.codebook.activity.AgreementActivity;
import com.zendabex.codebook.activity.ChangeIconActivity;
import com.zendabex.codebook.activity.IntrusionRecordActivity;
import com.zendabex.codebook.activity.LoginPasswordActivity;
import com.zendabex.codebook.activity.SplishActivity;
import com.zendabex.codebook.activity.SwitchLanguageActivity;
import com.zendabex.codebook.activity.VipGoogleActivity;
import com.zendabex.codebook.activity.VipMembersActivity;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Ads, membership purchases that stay unpaid, the launcher icon. */
public class MembershipJobsTest extends AppTest {

    @Test
    public void splashAsksAdshowAndMovesOnWithoutAdWhileMemberSkipsIt() {
        laterRun();
        server.setAdshow(true);
        // non-member: waits for adshow, the ad stand-in has no ad, MainActivity follows (no delay needed)
        Robolectric.buildActivity(SplishActivity.class).create();
        // Nothing is started synchronously during create, because the non-member splash first
        // waits for the adshow reply.
        assertNull(nextStarted());
        // Passing false polls without moving the looper clock, so the start comes from the reply
        // itself and not from a timed fallback.
        assertStarted(MainActivity.class, waitForStart(false));

        String phone = "13800061001";
        signIn(phone);
        server.setMember(phone, true);
        Robolectric.buildActivity(VipMembersActivity.class).setup();   // the app's userinfo refresh
        // Waiting on the stored flag makes sure the membership is persisted before the next splash
        // is built, since the member path below is only expected once it reads "1".
        waitUntil(() -> "1".equals(pref("UserInfor", "uvip")));
        laterRun();
        // Drops the starts left by the first splash and the purchase screen, so the check below
        // sees only what the second splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // member: no request, MainActivity at once
        Robolectric.buildActivity(SplishActivity.class).create();
        // No waiting here: the member splash must start MainActivity within create.
        assertStarted(MainActivity.class, nextStarted());
    }

    @Test
    public void failedAdRequestStillMovesOn() {
        laterRun();
        // The test server drops the next adshow request, so the splash gets no usable answer.
        server.dropNext("adshow");
        Robolectric.buildActivity(SplishActivity.class).setup();
        // Passing true advances the main looper 1500 ms on each poll, so a delayed move on the
        // splash gets to run.
        assertStarted(MainActivity.class, waitForStart(true));
        server.errorPageNext("adshow");   // a reply that is not JSON moves on the same way
        // A fresh splash is built because the first one has already moved on.
        Robolectric.buildActivity(SplishActivity.class).setup();
        assertStarted(MainActivity.class, waitForStart(true));
    }

    @Test
    public void vipMembersMakesOrdersThatStayUnpaid() {
        String phone = "13800061201";
        signIn(phone);
        VipMembersActivity vip = open(mine(), R.id.rl_sjhy, VipMembersActivity.class);
        RecyclerView grid = vip.findViewById(R.id.rlv);
        TextView line = vip.findViewById(R.id.vip_user);
        // Three products and the buy_now line mean the list loaded and the user is still a
        // non-member.
        waitUntil(() -> grid.getChildCount() == 3 && line.getText().toString().equals(vip.getString(R.string.buy_now)));
        assertEquals("12个月", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Selects the second product; the orders below must carry its productid "2".
        grid.getChildAt(1).findViewById(R.id.ll_item).performClick();

        pay(vip, R.id.zhifubao);
        pay(vip, R.id.wechat);
        // Orders come back in the order they were made, so the Alipay (zhifubao) order is first
        // and the WeChat one second.
        List<Map<String, Object>> orders = server.orders(phone);
        assertEquals(2, orders.size());
        assertEquals("alipay", orders.get(0).get("channel"));
        assertEquals("wxpay", orders.get(1).get("channel"));
        for (Map<String, Object> o : orders) {
            assertEquals("2", o.get("productid"));
            assertEquals("unpaid", o.get("status"));
        }
        // Both orders stayed unpaid, so the stored flag is still "0" and the line still offers to
        // buy.
        assertEquals("0", pref("UserInfor", "uvip"));
        assertEquals(vip.getString(R.string.buy_now), line.getText().toString());

        // Cleared so that nextStarted() returns the terms screen and not an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(vip, R.id.tv_tiaokuan);
        Intent terms = nextStarted();
        assertStarted(AgreementActivity.class, terms);
        assertEquals(MyApis.policy_url, terms.getStringExtra("xy_url"));
    }

    @Test
    public void closingThePaymentChooserMakesNoOrder() {
        String phone = "13800061202";
        signIn(phone);
        // Built directly rather than through Mine; only the signed-in session is needed.
        VipMembersActivity vip = Robolectric.buildActivity(VipMembersActivity.class).setup().get();
        RecyclerView grid = vip.findViewById(R.id.rlv);
        waitUntil(() -> grid.getChildCount() == 3);
        click(vip, R.id.buy);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.off).performClick();
        // Runs the posted dismissal work before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isShowing());
        // Closing with the off button must not reach the server at all.
        assertTrue(server.orders(phone).isEmpty());
    }

    @Test
    public void vipGoogleStaysUnpaidAndACompletedPurchaseRefreshesMine() throws Exception {
        String phone = "13800061301";
        signIn(phone);
        SwitchLanguageActivity lang = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();
        // The language switch happens before mine() builds MainActivity, so every screen after it
        // uses the new language; the product label below reads 12個月 where the other test reads
        // 12个月.
        click(lang, R.id.rl_fanti);
        MainActivity main = mine();
        TextView mineLine = main.findViewById(R.id.vip_user);
        VipGoogleActivity google = open(main, R.id.rl_sjhy, VipGoogleActivity.class);
        RecyclerView grid = google.findViewById(R.id.rlv_google);
        TextView state = google.findViewById(R.id.tv_google_state);
        String unavailable = google.getString(R.string.scr_vip_google_unavailable);
        // The test waits for the screen to report Google purchasing unavailable, which is the
        // state it reaches on this host.
        waitUntil(() -> grid.getChildCount() == 3 && state.getText().toString().equals(unavailable));
        assertEquals("12個月", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Reset so the toast read below is the one caused by this click.
        ShadowToast.reset();
        grid.getChildAt(1).findViewById(R.id.ll_item).performClick();
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.you_are_not_member), mineLine.getText().toString());

        // Play's answer for a completed purchase (given by the test); the server has granted membership
        server.setMember(phone, true);
        // The purchase JSON gives product "2", token "t1" and purchaseState 1, with the signature
        // "sig".
        Purchase bought = new Purchase("{\"productId\":\"2\",\"purchaseToken\":\"t1\",\"purchaseState\":1}", "sig");
        // Calling the listener directly plays the part of the billing library delivering a
        // finished purchase.
        google.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        String member = main.getString(R.string.youare_member_minimalist_codebook);
        // Both effects are needed: Mine's line refreshes to the member text and the Google screen
        // finishes itself.
        waitUntil(() -> mineLine.getText().toString().equals(member) && google.isFinishing());
    }

    @Test
    public void memberSwitchesLauncherIconSeenBySplashAboutAndShare() {
        String phone = "13800062501";
        signIn(phone);
        // Membership is granted on the server before mine() so the first user-info refresh already
        // sees it.
        server.setMember(phone, true);
        MainActivity main = mine();
        VipMembersActivity vip = open(main, R.id.rl_sjhy, VipMembersActivity.class);
        TextView buy = vip.findViewById(R.id.buy);
        // The buy button switching to immediate_renewal confirms the member state has loaded.
        waitUntil(() -> buy.getText().toString().equals(vip.getString(R.string.immediate_renewal)));

        ChangeIconActivity icons = open(main, R.id.rl_ghtb, ChangeIconActivity.class);
        // Tapping grid position 2 as a member enables alias 3 and disables aliases 1, 2, 4, 5 and
        // 6, as the loop checks.
        tapIcon(icons, 2);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (int i = 1; i <= 6; i++) {
            assertEquals("alias " + i, i == 3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias(i)));
        }

        SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        assertIcon(R.mipmap.screen_icon_3, splash.findViewById(R.id.iv_pic));
        AboutUsActivity about = open(main, R.id.rl_aboutus, AboutUsActivity.class);
        assertIcon(R.mipmap.screen_icon_3, about.findViewById(R.id.iv_icons));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.rl_fxapp).performClick();
        // The share goes out wrapped in a chooser, so the real share intent is the EXTRA_INTENT
        // extra.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("android.resource://com.zendabex.codebook/" + R.mipmap.screen_icon_3),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void nonMembersMeetTheMembershipPopup() {
        String phone = "13800062502";
        signIn(phone);
        MainActivity main = mine();
        ChangeIconActivity icons = open(main, R.id.rl_ghtb, ChangeIconActivity.class);
        tapIcon(icons, 2);
        // For a non-member the stored ChangeBg icon value reads "1" and alias 3 keeps its default
        // state, so nothing was switched.
        assertEquals("1", pref("ChangeBg", "icon"));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(alias(3)));
        activateNow(VipMembersActivity.class);
        // Besides the popup, the icon screen finishes itself.
        assertTrue(icons.isFinishing());

        // intrusion records: recording on, a wrong password makes a record, its photo is members' only
        IntrusionRecordActivity records = open(main, R.id.rl_rqjl, IntrusionRecordActivity.class);
        ((CompoundButton) records.findViewById(R.id.open_switch)).setChecked(true);
        // The switch's effect is checked through the stored isruqin flag.
        waitUntil(() -> "1".equals(pref("UserInfor", "isruqin")));
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong-pass");
        ((CheckBox) login.findViewById(R.id.user)).setChecked(true);
        ShadowToast.reset();
        click(login, R.id.ok);
        // Any toast means the failed login attempt has been handled and the record made.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        IntrusionRecordActivity again = open(main, R.id.rl_rqjl, IntrusionRecordActivity.class);
        RecyclerView list = again.findViewById(R.id.recyclerView);
        // The wrong password produced exactly one intrusion record.
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.rl_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());   // no IntrusionRecordInforActivity
        // Tapping the record shows the membership popup instead.
        activateNow(VipMembersActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** MainActivity has run once (it sets is_first_time), so the splash goes on to it. */
    private static void laterRun() {
        // The EnterApp preference file holds is_first_time.
        SharedPrefUtil enter = new SharedPrefUtil(RuntimeEnvironment.getApplication(), "EnterApp");
        enter.putBoolean("is_first_time", true);
        // Committed so that a splash built right afterwards reads the value.
        enter.commit();
    }

    /** Waits for the splash to start the next screen; delayed lets the main looper's clock run on. */
    private static Intent waitForStart(boolean delayed) {
        // A one-element array lets the lambda hand the found intent out, since locals it captures
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            if (delayed) {
                // Each poll moves the clock another 1500 ms, so the total time advanced grows with
                // the number of polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            }
            return (next[0] = nextStarted()) != null;
        });
        return next[0];
    }

    /** The launcher, later run: MainActivity on its Mine tab. */
    private static MainActivity mine() {
        laterRun();
        // Leftover starts are cleared so waitForStart returns this splash's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplishActivity.class).setup();
        // MainActivity is built from the splash's own intent, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStart(true)).setup().get();
        click(main, R.id.rl_main_mine);
        return main;
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // Clearing first makes nextStarted() return the start caused by this row's click and
        // nothing older.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(from, row);
        Intent intent = nextStarted();
        assertStarted(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Buy → the chosen way; the order is made, nothing is paid and the screen says so. */
    private static void pay(VipMembersActivity vip, int way) {
        // Each call opens a new chooser dialog, so getLatestDialog below is this one.
        click(vip, R.id.buy);
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
        String failed = vip.getString(R.string.payment_failed);
        // The payment_failed toast marks the end of the order round trip, after which the order is
        // on the server.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void tapIcon(ChangeIconActivity icons, int position) {
        RecyclerView grid = icons.findViewById(R.id.recyclerView);
        // The clickable part of each grid cell is its rl_solid_color view.
        grid.getChildAt(position).findViewById(R.id.rl_solid_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The membership popup is showing; "activate now" opens the purchase screen. */
    private static void activateNow(Class<? extends Activity> purchase) {
        // The latest popup window must be the membership popup for the assertions to hold.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Cleared so the next start must come from the activate-now click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        popup.getContentView().findViewById(R.id.tv_activate_now).performClick();
        assertStarted(purchase, nextStarted());
    }

    private static ComponentName alias(int i) {
        // Alias names are the MainActivity class name with the number appended, e.g. MainActivity3
        // for i = 3.
        return new ComponentName(RuntimeEnvironment.getApplication(), "com.zendabex.codebook.MainActivity" + i);
    }

    private static void assertIcon(int mipmap, View image) {
        // Compares the resource id the shadow drawable was created from, not the pixels.
        assertEquals(mipmap, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String pref(String file, String key) {
        // Returns null when the key has not been written.
        return new SharedPrefUtil(RuntimeEnvironment.getApplication(), file).getString(key, null);
    }
}

/*
 * Robolectric tests that drive the account screens end to end against the inherited server object.
 * They type into fields, click views and popups, follow started intents and wait for toasts. They
 * then read back the UserInfor preferences, the cached book file and the Home and Mine views. Each
 * test signs in with its own phone number, so server-side accounts never overlap between tests.
 * The private helpers at the end wrap repeated steps such as sending a code, password sign-in,
 * opening a started activity, typing, clicking in a popup and reading view text.
 */
package com.zendabex.codebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.activity.AboutUsActivity;
import com.zendabex.codebook.activity.AccountManagementActivity;
import com.zendabex.codebook.activity.AgreementActivity;
import com.zendabex.codebook.activity.ChangePasswordActivity;
import com.zendabex.codebook.activity.ForgetPasswordActivity;
import com.zendabex.codebook.activity.HistoricalLoginActivity;
import com.zendabex.codebook.activity.LoginPasswordActivity;
import com.zendabex.codebook.activity.LoginPhoneActivity;
import com.zendabex.codebook.activity.SetPasswordActivity;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Sign-in by SMS code or password, password reset/set/change, account, login history, pages, About. */
public class AccountJobsTest extends AppTest {

    @Test
    public void smsSignInRegistersNewUserAndAllTabsShowIt() {
        String phone = "13900030001";
        // This MainActivity stays alive through the whole sign-in, so the later asserts check that
        // its existing tabs refreshed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The collection tab is visited while signed out, so the final check covers a tab that was
        // created before sign-in.
        click(main, R.id.rl_main_collection);
        click(main, R.id.rl_main_mine);
        // Tapping the profile header while signed out starts the SMS sign-in screen, which open()
        // verifies.
        click(main, R.id.rl_infors);
        LoginPhoneActivity login = open(nextStarted(), LoginPhoneActivity.class);
        type(login, R.id.phone, phone);
        sendCode(login);
        // The send button stays disabled after a code goes out until its countdown ends.
        assertFalse(login.findViewById(R.id.phone_code).isEnabled());
        type(login, R.id.et_code, server.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.user)).setChecked(true);
        // Correct code plus the ticked agreement box signs in, and the screen finishes on success.
        click(login, R.id.ok);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        assertEquals(phone, text(main, R.id.user_name));
        // A freshly registered account is not a member.
        assertEquals(str(R.string.you_are_not_member), text(main, R.id.vip_user));
        click(main, R.id.rl_main_home);
        assertEquals(phone, text(main, R.id.tv_username));
        // Home's login time includes today's date in the yyyy-MM-dd form that today() produces.
        assertTrue(text(main, R.id.tv_login_time).contains(today()));
        // the new user's book holds the six categories, each still empty
        waitUntil(() -> groupNumber(main, "社交") != null);
        // Counts adapter items rather than visible rows, so categories scrolled off screen count
        // too.
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.rlv)).getAdapter().getItemCount());
        // tv_num shows a category's entry count as text, so an empty category reads "0".
        assertEquals("0", groupNumber(main, "金融"));
        click(main, R.id.rl_main_collection);
        // Nothing is collected yet, so the collection tab shows its no-data view.
        assertEquals(View.VISIBLE, visibleNodata(main));
    }

    @Test
    public void smsCodeMustBeTheLatestOneSent() {
        String phone = "13900030002";
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        type(login, R.id.phone, phone);
        ((CheckBox) login.findViewById(R.id.user)).setChecked(true);
        // Pressing OK with the code field still empty is refused with the enter-code toast.
        click(login, R.id.ok);
        assertEquals(str(R.string.enter_verification_code), ShadowToast.getTextOfLatestToast());

        sendCode(login);
        // The first code is kept to prove it stops working once a newer one has been sent.
        String stale = server.lastCode(phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // the resend button comes back
        assertTrue(login.findViewById(R.id.phone_code).isEnabled());
        sendCode(login);

        // Two wrong codes are tried: the stale first one, and one picked so it can never equal the
        // current code (111111 when the current is 000000, otherwise 000000).
        for (String code : new String[]{stale, "000000".equals(server.lastCode(phone)) ? "111111" : "000000"}) {
            // Resetting first means the wait below sees only this attempt's toast and not the
            // previous one.
            ShadowToast.reset();
            type(login, R.id.et_code, code);
            click(login, R.id.ok);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
            // A rejected code leaves the screen open for another try.
            assertFalse(login.isFinishing());
        }
        // Only the latest code signs in.
        type(login, R.id.et_code, server.lastCode(phone));
        click(login, R.id.ok);
        waitUntil(login::isFinishing);
    }

    @Test
    public void setPasswordThenSignInWithItListsTheBook() {
        String phone = "13900030003";
        signIn(phone);
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        // Straight after SMS sign-in no password exists, so the change-password row is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.rl_change_pwd).getVisibility());
        click(account, R.id.rl_set_pwd);
        Intent started = nextStarted();
        SetPasswordActivity set = open(started, SetPasswordActivity.class);
        type(set, R.id.et_newpwd, "secret1");
        // A mismatched confirmation is refused locally with a toast.
        type(set, R.id.et_newpwd_again, "secret2");
        click(set, R.id.complete);
        assertEquals(str(R.string.password_inconsistency), ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_newpwd_again, "secret1");
        click(set, R.id.complete);
        waitUntil(set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        SharedPrefUtil user = new SharedPrefUtil(RuntimeEnvironment.getApplication(), "UserInfor");
        assertEquals("1", user.getString("password", ""));   // only whether one is set is kept
        // The two activities were built separately, so set's result code is handed back to account
        // by hand; account then swaps which password row it shows.
        shadowOf(account).receiveResult(started, shadowOf(set).getResultCode(), null);
        assertEquals(View.VISIBLE, account.findViewById(R.id.rl_change_pwd).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.rl_set_pwd).getVisibility());

        // on a phone with nothing stored, sign in by password: Home lists the book the server holds
        server.addEntry(phone, "101", "alice", "pw-wx", "https://weixin.qq.com");
        // Clearing UserInfor signs out locally, so Home shows the no-data entry that leads to
        // sign-in.
        user.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_nodata);
        LoginPhoneActivity byCode = open(nextStarted(), LoginPhoneActivity.class);
        // Switches from the code screen to the password screen.
        click(byCode, R.id.password_login);
        LoginPasswordActivity byPwd = open(nextStarted(), LoginPasswordActivity.class);
        passwordSignIn(byPwd, phone, "secret1");
        waitUntil(byPwd::isFinishing);
        // Password sign-in restores the password-set marker that clear() removed.
        assertEquals("1", user.getString("password", ""));
        account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.rl_change_pwd).getVisibility());
        assertEquals(phone, text(main, R.id.tv_username));
        // The server's entry shows up as a count of 1 in its category once the book has been
        // fetched. The fetched book is also written to the cached file, which the next line
        // checks.
        waitUntil(() -> "1".equals(groupNumber(main, "社交")));
        assertTrue(PublicUtils.readFile(Consts.files).contains("alice"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        String phone = "13900030004";
        signIn(phone);
        // byPwd is built before the reset and reused after it, so the same screen must accept the
        // new password.
        LoginPasswordActivity byPwd = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        click(byPwd, R.id.forget_password);
        ForgetPasswordActivity forget = open(nextStarted(), ForgetPasswordActivity.class);
        type(forget, R.id.et_mobile, phone);
        sendCode(forget);
        type(forget, R.id.et_code, server.lastCode(phone));
        type(forget, R.id.et_newpwd, "reset123");
        type(forget, R.id.et_newpwd_again, "reset123");
        click(forget, R.id.complete);
        waitUntil(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The reset also marks locally that a password now exists.
        assertEquals("1", new SharedPrefUtil(RuntimeEnvironment.getApplication(), "UserInfor").getString("password", ""));

        passwordSignIn(byPwd, phone, "reset123");
        waitUntil(byPwd::isFinishing);
    }

    @Test
    public void changePasswordRejectsWrongOldAndMismatchAndOldPasswordStopsWorking() {
        String phone = "13900030005";
        signIn(phone);
        // Gives the account a known first password to change.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.et_newpwd, "first11");
        type(set, R.id.et_newpwd_again, "first11");
        click(set, R.id.complete);
        waitUntil(set::isFinishing);

        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        click(account, R.id.rl_change_pwd);
        ChangePasswordActivity change = open(nextStarted(), ChangePasswordActivity.class);
        // Mismatched new passwords are caught locally even while the old password is right, so
        // that check runs before any server call.
        type(change, R.id.et_newpwd, "second2");
        type(change, R.id.et_newpwd_again, "second3");
        type(change, R.id.et_oldpwd, "first11");
        click(change, R.id.complete);
        assertEquals(str(R.string.password_inconsistency), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_newpwd_again, "second2");
        // With the new passwords matching, a wrong old password is rejected by the server, hence
        // the wait for its toast.
        type(change, R.id.et_oldpwd, "nope000");
        click(change, R.id.complete);
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.et_oldpwd, "first11");
        click(change, R.id.complete);
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", new SharedPrefUtil(RuntimeEnvironment.getApplication(), "UserInfor").getString("password", ""));

        LoginPasswordActivity byPwd = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        // After the change the old password fails and the screen stays open; only the new one
        // signs in.
        passwordSignIn(byPwd, phone, "first11");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(byPwd.isFinishing());
        passwordSignIn(byPwd, phone, "second2");
        waitUntil(byPwd::isFinishing);
    }

    @Test
    public void codeScreensLeftBeforeTheCodeIsSentAndErrorPageReplies() {
        String phone = "13900030010";
        // For each code screen the send request starts and the activity is destroyed straight
        // away; the code-sent toast must still appear after the screen is gone.
        for (Class<? extends Activity> screen : new Class[]{LoginPhoneActivity.class, ForgetPasswordActivity.class}) {
            ActivityController<? extends Activity> left = Robolectric.buildActivity(screen).setup();
            type(left.get(), screen == LoginPhoneActivity.class ? R.id.phone : R.id.et_mobile, phone);
            // Reset just before the click so a toast from the previous loop pass cannot satisfy
            // the wait.
            ShadowToast.reset();
            left.get().findViewById(R.id.phone_code).performClick();
            left.pause().stop().destroy();
            waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        }

        // a reply that is not JSON (a gateway's error page) leaves each screen as it was
        signIn(phone);
        LoginPhoneActivity byCode = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        type(byCode, R.id.phone, phone);
        // Each errorPage call names the button to press and the request whose reply is to be an
        // error page.
        errorPage(byCode, R.id.phone_code, "sendcode");
        LoginPasswordActivity byPwd = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        type(byPwd, R.id.et_phone, phone);
        type(byPwd, R.id.et_password, "secret1");
        ((CheckBox) byPwd.findViewById(R.id.user)).setChecked(true);
        errorPage(byPwd, R.id.ok, "pwdlogin");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Both screens get matching new passwords, so they pass the local checks and reach the
        // server request.
        for (int id : new int[]{R.id.et_newpwd, R.id.et_newpwd_again}) {
            type(set, id, "secret1");
            type(change, id, "secret1");
        }
        // An old password is filled in so the change screen also gets as far as its request.
        type(change, R.id.et_oldpwd, "secret0");
        errorPage(set, R.id.complete, "setuppw");
        errorPage(change, R.id.complete, "uppassword");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_mobile, phone);
        errorPage(forget, R.id.phone_code, "sendcode");
    }

    @Test
    public void passwordSignInErrorsFollowTheLanguage() {
        String phone = "13900030006";
        signIn(phone);
        // Stores zh-Hant as the language, so the server errors awaited below arrive in traditional
        // Chinese.
        SharedPrefUtil lang = new SharedPrefUtil(RuntimeEnvironment.getApplication(), "ChineseInfor");
        lang.putString("chinese", "zh-Hant");
        // putString only stages the value; commit() writes it before the screen is built.
        lang.commit();
        LoginPasswordActivity byPwd = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
        // An empty password is refused locally with a resource string, not a server reply.
        passwordSignIn(byPwd, phone, "");
        assertEquals(str(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
        // This account has only ever signed in by SMS, so it has no password yet.
        passwordSignIn(byPwd, phone, "whatever1");
        waitUntil(() -> "該帳號未設定密碼，請用驗證碼登入".equals(ShadowToast.getTextOfLatestToast()));
        // A number no test here ever registers.
        passwordSignIn(byPwd, "13900039999", "whatever1");
        waitUntil(() -> "帳號不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(byPwd.isFinishing());
    }

    @Test
    public void accountNicknameAvatarAndLogOut() throws Exception {
        String phone = "13900030007";
        // Main is built and switched to the Mine tab before sign-in, so its views must refresh
        // afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_main_mine);
        signIn(phone);
        click(main, R.id.rl_infors);
        AccountManagementActivity account = open(nextStarted(), AccountManagementActivity.class);
        assertEquals(phone, text(account, R.id.tv_bind));
        // avatar from the album (no nickname yet): the server stores the picture and serves it back
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        // Writes a real 8x8 PNG so the upload has bytes to compare with what the server serves
        // back.
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(account, R.id.rl_head);
        // Picks the album option from the popup.
        popupClick(R.id.photo);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the file back as the picker's result.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        SharedPrefUtil user = new SharedPrefUtil(RuntimeEnvironment.getApplication(), "UserInfor");
        // Once the upload finishes, the stored avatar URL points at the server.
        waitUntil(() -> user.getString("uhead", "").startsWith(server.baseUrl()));
        String uhead = user.getString("uhead", "");
        try (InputStream in = new URL(uhead).openStream()) {
            // ISO-8859-1 maps every byte to exactly one char, so comparing the two strings
            // compares the bytes one for one.
            assertEquals(new String(readAll(pic), "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
        }
        assertEquals(phone, text(main, R.id.user_name));
        assertEquals(phone, text(main, R.id.tv_username));

        // camera: a denied permission opens no camera, a granted one does
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(account, R.id.rl_head);
        popupClick(R.id.take);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the permission request
        String[] camera = {Manifest.permission.CAMERA};
        // A denial is fed first and must start no activity.
        account.onRequestPermissionsResult(300, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        // The same callback with a grant launches the camera capture intent.
        account.onRequestPermissionsResult(300, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());

        type(account, R.id.et_nickname, "小明");
        // The next nickname update gets an error page; the screen must survive it, and the retry
        // must succeed.
        server.errorPageNext("combination");
        click(account, R.id.tv_right);
        waitForErrorPage(AccountManagementActivity.class);
        click(account, R.id.tv_right);
        waitUntil(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both the Mine and Home views of the same Main pick up the new nickname.
        assertEquals("小明", text(main, R.id.user_name));
        click(main, R.id.rl_main_home);
        assertEquals("小明", text(main, R.id.tv_username));

        click(account, R.id.log_out);
        // Confirming in the popup finishes the account screen immediately.
        popupClick(R.id.tv_determine);
        assertTrue(account.isFinishing());
        // Signed-out views fall back to the default nickname text.
        assertEquals(str(R.string.user_nickname), text(main, R.id.tv_username));
        click(main, R.id.rl_main_mine);
        assertEquals(str(R.string.user_nickname), text(main, R.id.user_name));
        // Logging out empties the stored token.
        assertEquals("", user.getString("token", ""));

        // nickname and avatar live on the server: a new sign-in brings them back
        signIn(phone);
        assertEquals("小明", text(main, R.id.user_name));
        // The avatar URL matches the one from before, so the server kept the uploaded picture.
        assertEquals(uhead, user.getString("uhead", ""));
    }

    @Test
    public void deletedAccountsTokenStopsWorking() {
        String phone = "13900030008";
        signIn(phone);
        SharedPrefUtil user = new SharedPrefUtil(RuntimeEnvironment.getApplication(), "UserInfor");
        String token = user.getString("token", null);
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        // The first deletion attempt gets an error page and must leave the account screen open.
        server.errorPageNext("withdraw");
        click(account, R.id.cancel_account);
        popupClick(R.id.tv_determine);
        waitForErrorPage(AccountManagementActivity.class);
        assertFalse(account.isFinishing());
        click(account, R.id.cancel_account);
        popupClick(R.id.tv_determine);
        // The second attempt deletes the account and finishes the screen.
        waitUntil(account::isFinishing);
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertEquals("", user.getString("token", ""));

        // another phone still holding the old token is turned away
        user.putString("token", token);
        // The old token is written back, as a phone that still held it would have it; any
        // authenticated request, here setting a password, must then be refused.
        user.commit();
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, R.id.et_newpwd, "secret1");
        type(set, R.id.et_newpwd_again, "secret1");
        click(set, R.id.complete);
        waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal keeps the set-password screen open.
        assertFalse(set.isFinishing());
    }

    @Test
    public void loginHistoryListsEachSignInAndClears() {
        String phone = "13900030009";
        signIn(phone);
        // Two sign-ins produce two history rows.
        signIn(phone);
        server.errorPageNext("loginhistory");
        // This first screen meets an error page on the history request; a fresh screen built next
        // loads normally.
        Robolectric.buildActivity(HistoricalLoginActivity.class).setup();
        waitForErrorPage(HistoricalLoginActivity.class);
        HistoricalLoginActivity history = Robolectric.buildActivity(HistoricalLoginActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Waits for both the adapter items and the laid-out children, since the row views are read
        // next.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        // Row 0 shows a device name, today's date and a time in HH:mm:ss form.
        assertEquals("test-device", text(rows.getChildAt(0), R.id.phone_name));
        assertEquals(today(), text(rows.getChildAt(0), R.id.login_date));
        assertTrue(text(rows.getChildAt(0), R.id.login_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        // A failed clear must keep both rows.
        server.errorPageNext("delloginhistory");
        click(history, R.id.tv_right);
        popupClick(R.id.tv_continue_delete);
        waitForErrorPage(HistoricalLoginActivity.class);
        assertEquals(2, rows.getAdapter().getItemCount());
        click(history, R.id.tv_right);
        popupClick(R.id.tv_continue_delete);
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(str(R.string.deletion_succeeded), ShadowToast.getTextOfLatestToast());

        // Signing in after the clear yields exactly one row, so the old rows were removed on the
        // server as well.
        signIn(phone);
        HistoricalLoginActivity again = Robolectric.buildActivity(HistoricalLoginActivity.class).setup().get();
        RecyclerView rows2 = again.findViewById(R.id.recyclerView);
        waitUntil(() -> rows2.getAdapter().getItemCount() == 1);
    }

    @Test
    public void agreementAndPrivacyPagesAndAbout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_main_mine);
        // Pairs each Mine row with the title resource its page must show; urls holds the matching
        // URL at the same index.
        int[][] links = {{R.id.rl_yhxy, R.string.user_agreement_s}, {R.id.rl_ysxy, R.string.privacy_policy_s}};
        String[] urls = {MyApis.policy_url, MyApis.index_url};
        for (int i = 0; i < 2; i++) {
            click(main, links[i][0]);
            AgreementActivity page = open(nextStarted(), AgreementActivity.class);
            assertEquals(str(links[i][1]), text(page, R.id.tv_titile_name));
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(urls[i], url);
            // Fetches the loaded URL to confirm the page is served and carries the title as an h2
            // heading.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h2>" + str(links[i][1]) + "</h2>"));
            }
        }
        click(main, R.id.rl_aboutus);
        AboutUsActivity about = open(nextStarted(), AboutUsActivity.class);
        assertEquals(str(R.string.about_us), text(about, R.id.tv_titile_name));
        // Checks the exact version label, including its two spaces.
        assertEquals("版本  1.0.5", text(about, R.id.version));
        assertEquals(str(R.string.customer_phone), text(about, R.id.tv_phpne));
    }

    // ---------------------------------------------------------------- helpers

    private static void sendCode(Activity activity) {
        // Reset first so the wait sees only the toast from this send.
        ShadowToast.reset();
        click(activity, R.id.phone_code);
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void passwordSignIn(LoginPasswordActivity byPwd, String phone, String password) {
        ShadowToast.reset();
        type(byPwd, R.id.et_phone, phone);
        type(byPwd, R.id.et_password, password);
        ((CheckBox) byPwd.findViewById(R.id.user)).setChecked(true);
        // The agreement box is ticked on every call, so only phone and password vary between
        // callers.
        click(byPwd, R.id.ok);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        // Fails fast if the started intent targets another screen, then builds that class from the
        // intent so its extras reach it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void popupClick(int id) {
        // Clicks inside the most recent popup window, then idles the main looper so work posted by
        // the click runs before the next assertion.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole decor view, so views inside fragments are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String today() {
        // Same yyyy-MM-dd form the screens show, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static int visibleNodata(MainActivity main) {
        View nodata = null;
        // Keeps the no-data view of the last visible fragment, which is the current tab.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) nodata = f.getView().findViewById(R.id.rl_nodata);
        }
        return nodata.getVisibility();
    }

    /** The entry count shown on Home's row for a category, or null while that row is not shown. */
    private static String groupNumber(MainActivity main, String title) {
        RecyclerView rlv = main.findViewById(R.id.rlv);
        // Only laid-out children are searched, so a row that is not on screen reads as null.
        for (int i = 0; i < rlv.getChildCount(); i++) {
            if (title.equals(text(rlv.getChildAt(i), R.id.tv_name))) return text(rlv.getChildAt(i), R.id.tv_num);
        }
        return null;
    }

    private static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            // Turns an IO failure into a test failure without a throws clause.
            throw new AssertionError(e);
        }
    }
}

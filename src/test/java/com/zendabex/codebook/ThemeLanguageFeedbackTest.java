/*
 * Robolectric tests of the theme picker, the language switch, the feedback thread, the quick-start
 * guide and the Mine tab's rows, built on AppTest's sign-in, fake server and click helpers. State
 * passes between screens through SharedPrefUtil files: "ChangeBg" holds the theme code under
 * interface_bg, and "ChineseInfor" holds the language under chinese. Those values are written
 * either by store before an activity is built or by the screens themselves. Most tests reach the
 * Mine tab with mineTab and go through open, which checks the started intent and builds that
 * screen from it. Images are checked by the resource id Robolectric records on each drawable, and
 * text colours by the resolved colour.
 */
package com.zendabex.codebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.codebook.activity.ChangeThemeActivity;
import com.zendabex.codebook.activity.FeedBackActivity;
import com.zendabex.codebook.activity.QuickGetstartActivity;
import com.zendabex.codebook.activity.SwitchLanguageActivity;
import com.zendabex.codebook.fragment.HomeFragment;
import com.zendabex.codebook.fragment.MineFragment;
import com.zendabex.codebook.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Theme, language, feedback, quick-start guide and the Mine tab's extras. */
public class ThemeLanguageFeedbackTest extends AppTest {

    /**
     * Guide images expected in Simplified and in Traditional; assertGuide compares them as sets,
     * so their order is not checked.
     */
    private static final int[] HANS = {R.mipmap.start_one, R.mipmap.start_two, R.mipmap.start_three, R.mipmap.start_four};
    private static final int[] HANT = {R.mipmap.start_one_ft, R.mipmap.start_two_ft, R.mipmap.start_three_ft,
            R.mipmap.start_four_ft};

    @Test
    public void tabsFollowTheStoredTheme() {
        // Stored before MainActivity is built so the tabs read it at creation; the assertions pin
        // code "5" to the huang icons and colour.
        store("ChangeBg", "interface_bg", "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTab(main, R.id.iv_main_home, R.mipmap.home_selected_huang, R.id.main_home, R.color.tab_huang);
        click(main, R.id.rl_main_collection);
        assertTab(main, R.id.iv_main_collection, R.mipmap.collect_selected_huang, R.id.main_collection, R.color.tab_huang);
        // Switching tabs must also put Home back to its default icon and the grey tab colour.
        assertTab(main, R.id.iv_main_home, R.mipmap.home_default, R.id.main_home, R.color.tab_999999);
    }

    @Test
    public void pickedThemeIsSavedAndFollowedAndSavingWithoutPickKeepsIt() {
        signIn("13800007001");
        MainActivity main = mineTab();
        ChangeThemeActivity theme = open(main, R.id.rl_ghzt, ChangeThemeActivity.class);
        RecyclerView themes = theme.findViewById(R.id.recyclerView);
        // getChildAt counts laid-out rows, so the list must already show at least three.
        themes.getChildAt(2).findViewById(R.id.rl_solid_color).performClick();   // 紫 "3"
        shadowOf(Looper.getMainLooper()).idle();
        // The tick on the tapped row marks the pick before anything is saved.
        assertEquals(View.VISIBLE, themes.getChildAt(2).findViewById(R.id.solid_color_pic).getVisibility());
        // tv_right saves the pick and closes the picker.
        click(theme, R.id.tv_right);
        assertTrue(theme.isFinishing());
        assertEquals("3", new SharedPrefUtil(main, "ChangeBg").getString("interface_bg", null));
        assertZi(main);
        // Home, still hidden, followed too
        Fragment home = fragment(main, HomeFragment.class);
        // Home sits hidden behind the Mine tab, yet its background and add icon must already use
        // the purple resources.
        assertEquals(R.mipmap.interface_bg_zi, resId(home.getView().findViewById(R.id.rl_bg).getBackground()));
        assertEquals(R.mipmap.interface_add_zi, resId(((ImageView) home.getView().findViewById(R.id.iv_add)).getDrawable()));

        // Reopened and saved with no pick, the stored code must stay "3" rather than be cleared or
        // reset.
        ChangeThemeActivity again = open(main, R.id.rl_ghzt, ChangeThemeActivity.class);
        click(again, R.id.tv_right);
        assertEquals("3", new SharedPrefUtil(main, "ChangeBg").getString("interface_bg", null));
        assertZi(main);
        click(main, R.id.rl_main_home);
        // Home's selected icon and label colour follow the saved theme too.
        assertTab(main, R.id.iv_main_home, R.mipmap.home_selected_zi, R.id.main_home, R.color.tab_zi);
    }

    @Test
    public void traditionalSwitchesTextsHeaderAndGuideThenSimplifiedSwitchesBack() throws Exception {
        // every string of values/ has its Traditional twin
        assertEquals(names("values"), names("values-zh-rTW"));

        signIn("13800007002");
        // The controller is kept and get() is called at each step, so each step reads the activity
        // the controller currently holds.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rl_main_mine);
        pickLanguage(main.get(), R.id.rl_fanti);
        // The Traditional row stores "zh-Hant", and the Simplified row later switches the labels
        // back.
        assertEquals("zh-Hant", new SharedPrefUtil(main.get(), "ChineseInfor").getString("chinese", null));
        assertEquals("首頁", text(main.get(), R.id.main_home));
        // After the switch the Mine tab is still the one shown, and a later tab change still shows
        // only one fragment.
        assertOnlyVisible(main.get(), MineFragment.class);
        click(main.get(), R.id.rl_main_home);
        assertOnlyVisible(main.get(), HomeFragment.class);
        click(main.get(), R.id.rl_main_mine);

        FeedBackActivity feedback = open(main.get(), R.id.rl_yjfk, FeedBackActivity.class);
        assertEquals("意見回饋", text(feedback, R.id.tv_titile_name));
        send(feedback, "請問");
        // The reply in row 1 comes in Traditional here, while the Simplified test expects the
        // Simplified sentence.
        assertEquals("感謝您的回饋，我們會盡快處理。", rowText(feedback, 1, R.id.left_msg));
        // The quick-start guide swaps to the _ft images.
        assertGuide(open(main.get(), R.id.rl_ksrm, QuickGetstartActivity.class), HANT);

        pickLanguage(main.get(), R.id.rl_jianti);
        assertEquals("首页", text(main.get(), R.id.main_home));
        assertGuide(open(main.get(), R.id.rl_ksrm, QuickGetstartActivity.class), HANS);
    }

    @Test
    public void feedbackThreadLoadsAndAMessageGetsTheServersReply() {
        signIn("13800007003");
        MainActivity main = mineTab();
        server.errorPageNext("dcwms");   // the thread's first load gets an error page
        FeedBackActivity feedback = open(main, R.id.rl_yjfk, FeedBackActivity.class);
        // The failed first load must not block sending: the message below still goes out and gets
        // a reply.
        waitForErrorPage(FeedBackActivity.class);
        send(feedback, "能加指纹解锁吗");
        assertEquals("能加指纹解锁吗", rowText(feedback, 0, R.id.right_msg));
        assertEquals("感谢您的反馈，我们会尽快处理。", rowText(feedback, 1, R.id.left_msg));
        // The input box is cleared after a send.
        assertEquals("", ((EditText) feedback.findViewById(R.id.et_content)).getText().toString());

        // A fresh feedback screen loads the thread again, and the sent message must be at row 0,
        // so it outlived the first screen.
        FeedBackActivity reopened = open(main, R.id.rl_yjfk, FeedBackActivity.class);
        RecyclerView thread = reopened.findViewById(R.id.lv_feed);
        waitUntil(() -> thread.getAdapter().getItemCount() == 2);
        assertEquals("能加指纹解锁吗", rowText(reopened, 0, R.id.right_msg));
    }

    @Test
    public void emptyFeedbackMessageGetsTheToast() {
        signIn("13800007004");
        FeedBackActivity feedback = open(mineTab(), R.id.rl_yjfk, FeedBackActivity.class);
        click(feedback, R.id.commit);
        // Committing an empty box shows this toast instead of sending.
        assertEquals("请填写您的宝贵意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickStartShowsTheFourGuidePages() {
        signIn("13800007005");
        assertGuide(open(mineTab(), R.id.rl_ksrm, QuickGetstartActivity.class), HANS);
    }

    @Test
    public void mineExtrasClearClipboardRateVersionAndShare() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Seeded first so that clearing it can be observed.
        clipboard.setPrimaryClip(ClipData.newPlainText("pwd", "secret"));
        MainActivity main = mineTab();
        click(main, R.id.rl_qkztb);
        assertFalse(clipboard.hasPrimaryClip());
        // Clearing also shows a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        click(main, R.id.rl_pjapp);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rating opens the store page for this package.
        assertEquals("market://details?id=com.zendabex.codebook", market.getDataString());

        click(main, R.id.rl_bbgx);
        // The version check reports that this build is current.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        click(main, R.id.rl_fxapp);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an ACTION_SEND intent in a chooser, and the shared text is checked only at
        // its start and end.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("密码本") && text.endsWith("apkName=com.zendabex.codebook"));
    }

    // ---------------------------------------------------------------- helpers

    private static void store(String file, String key, String value) {
        // Commits right away so an activity built afterwards reads the value.
        SharedPrefUtil pref = new SharedPrefUtil(RuntimeEnvironment.getApplication(), file);
        pref.putString(key, value);
        pref.commit();
    }

    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_main_mine);
        return main;
    }

    /** Taps a row of the Mine tab and builds the screen it starts. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        // Fails if the row started another screen; otherwise builds the screen from the started
        // intent so its extras arrive.
        click(main, row);
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Picks a language; the Mine tab's activity is recreated in it. */
    private static void pickLanguage(MainActivity main, int row) {
        SwitchLanguageActivity language = open(main, R.id.rl_yuyan,
                SwitchLanguageActivity.class);
        click(language, row);
        // Runs the main-looper tasks due within 600 ms, so work the language screen posts with a
        // delay runs before isFinishing is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(language.isFinishing());
    }

    private static void send(FeedBackActivity feedback, String message) {
        ((EditText) feedback.findViewById(R.id.et_content)).setText(message);
        click(feedback, R.id.commit);
        RecyclerView thread = feedback.findViewById(R.id.lv_feed);
        // Both counts are needed. The adapter must hold the sent message and the reply, and the
        // list must have laid out both rows, because rowText reads child views. The count of two
        // assumes the thread was empty before.
        waitUntil(() -> thread.getAdapter().getItemCount() == 2 && thread.getChildCount() == 2);
    }

    private static String rowText(Activity screen, int row, int id) {
        RecyclerView thread = screen.findViewById(R.id.lv_feed);
        // row is a child index among laid-out rows, so it matches the adapter position only while
        // the list is unscrolled.
        return ((TextView) thread.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * ViewPager keeps neighbouring pages as children, so each step can add several ids and the set
     * drops repeats. With HANS, the four pages must yield exactly those four ids, in any order.
     */
    private static void assertGuide(QuickGetstartActivity guide, int[] pages) {
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        Set<Integer> shown = new TreeSet<>();
        for (int i = 0; i < 4; i++) {
            // Jumps without animation, and the idle lets the pager build the pages around the new
            // one.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                shown.add(resId(((ImageView) pager.getChildAt(c)).getDrawable()));
            }
        }
        Set<Integer> expected = new TreeSet<>();
        for (int page : pages) {
            expected.add(page);
        }
        assertEquals(expected, shown);
    }

    private static void assertZi(MainActivity main) {
        // The purple Mine tab is checked through its selected icon, its tab colour and the Mine
        // fragment's background.
        assertTab(main, R.id.iv_main_mine, R.mipmap.mine_selected_zi, R.id.main_mine, R.color.tab_zi);
        assertEquals(R.mipmap.interface_bg_zi, resId(fragment(main, MineFragment.class).getView()
                .findViewById(R.id.rl_bg).getBackground()));
    }

    private static void assertTab(MainActivity main, int icon, int iconRes, int label, int color) {
        assertEquals(iconRes, resId(((ImageView) main.findViewById(icon)).getDrawable()));
        // Compares resolved colour ints, so two colour resources with the same value would both
        // pass.
        assertEquals(main.getResources().getColor(color), ((TextView) main.findViewById(label)).getCurrentTextColor());
    }

    /**
     * Stricter than assertVisible in StartTest: exactly one fragment may be visible, and it must
     * be of class shown.
     */
    private static void assertOnlyVisible(MainActivity main, Class<? extends Fragment> shown) {
        shadowOf(Looper.getMainLooper()).idle();
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertEquals(shown, f.getClass());
                visible++;
            }
        }
        assertEquals(1, visible);
    }

    /**
     * Returns the first attached fragment whose class is exactly type; subclasses do not match.
     */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Robolectric's drawable shadow records the resource id the drawable was created from.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The string names under src/main/res/&lt;dir&gt;/strings*.xml. */
    private static Set<String> names(String dir) throws Exception {
        Set<String> names = new TreeSet<>();
        for (File f : new File("src/main/res", dir).listFiles((d, n) -> n.startsWith("strings"))) {
            // The name attribute must follow the tag after one space; for example, <string-array
            // name="tabs"> yields "tabs".
            Matcher m = Pattern.compile("<string(?:-array)? name=\"([^\"]+)\"").matcher(Files.readString(f.toPath()));
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        return names;
    }
}

/*
 * Robolectric tests of the view password that guards opening a saved entry. They use AppTest's
 * fake server and LockJobsTest's helpers to type codes, check errors, tap prompt buttons and read
 * stored values. The first test sets and then changes the code from PasswordProtectionActivity,
 * and the second follows the gate from Home, favourites and search and resets it by SMS. Each
 * screen is built separately, so every ViewPasswordActivity or SMS result is handed back by hand
 * with receiveResult. The stored state is the pref pair view_password_book_open and
 * view_password_book.
 */
package com.zendabex.codebook;

import static com.zendabex.codebook.LockJobsTest.assertError;
import static com.zendabex.codebook.LockJobsTest.enter;
import static com.zendabex.codebook.LockJobsTest.popupClick;
import static com.zendabex.codebook.LockJobsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.activity.AddContentlActivity;
import com.zendabex.codebook.activity.PasswordProtectionActivity;
import com.zendabex.codebook.activity.SearchActivity;
import com.zendabex.codebook.activity.ViewForgetPwdActivity;
import com.zendabex.codebook.activity.ViewPasswordActivity;
import com.zendabex.codebook.fragment.CollectionFragment;
import com.zendabex.codebook.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The view password is set, changed, asked for before an entry opens, and reset by SMS. */
public class ViewPasswordJobsTest extends AppTest {

    @Test
    public void switchSetsAndChangesItAndSwitchedOffNoGate() {
        String phone = "13800000301";
        signIn(phone);
        // Seeded on the fake server for this phone so Home has an entry to tap.
        server.addEntry(phone, "101", "alice", "pw-1", "https://weixin.qq.com");
        PasswordProtectionActivity pp = Robolectric.buildActivity(PasswordProtectionActivity.class).setup().get();
        Switch gate = pp.findViewById(R.id.open_switch_chakan);
        gate.performClick();
        // Advances the looper 700 ms so a prompt posted with a delay is up before its confirm
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        popupClick(R.id.tv_determine);
        Intent set = nextStarted();
        // The test pins 15 for setting and 16 for changing, while Home's gate uses the type extra
        // instead.
        assertEquals(15, set.getIntExtra("state_type", -1));
        ViewPasswordActivity view = Robolectric.buildActivity(ViewPasswordActivity.class, set).setup().get();
        enter(view, "1111");
        enter(view, "2222");
        assertError(view, R.string.scr_pwd_mismatch);
        // After a mismatch the screen starts over, so the code is entered twice again.
        enter(view, "1111");
        enter(view, "1111");
        assertEquals(105, shadowOf(view).getResultCode());
        // Robolectric does not pass results between separately built activities, and the switch
        // turns on only once pp gets 105.
        shadowOf(pp).receiveResult(set, 105, null);
        assertTrue(gate.isChecked());
        assertTrue(prefs().getBoolean("view_password_book_open", false));

        click(pp, R.id.rl_genggai_chajan);
        Intent change = nextStarted();
        assertEquals(16, change.getIntExtra("state_type", -1));
        view = Robolectric.buildActivity(ViewPasswordActivity.class, change).setup().get();
        // Changing asks for the old code first, and a wrong one is refused before the new code is
        // typed twice.
        enter(view, "2222");
        assertError(view, R.string.scr_pwd_wrong);
        enter(view, "1111");
        enter(view, "3333");
        enter(view, "3333");
        assertEquals(106, shadowOf(view).getResultCode());
        shadowOf(pp).receiveResult(change, 106, null);
        assertEquals("3333", prefs().getString("view_password_book", null));

        // Home's one-time prompt (type 0) can't replace the saved code: it asks for it, then opens the entry
        RecyclerView groups = homeList(Robolectric.buildActivity(MainActivity.class).setup().get());
        tapHomeEntry(groups);
        popupClick(R.id.tv_determine);
        // Type 0 must ask for 3333 and then open alice.
        verify(nextStarted(), 0, "3333", "alice");
        assertEquals("3333", prefs().getString("view_password_book", null));

        // switched off: an entry on Home opens without the gate
        gate.performClick();
        // Switching off takes effect at once, with no code asked.
        assertFalse(prefs().getBoolean("view_password_book_open", true));
        tapHomeEntry(groups);
        assertOpensEntry(nextStarted(), "alice");
    }

    @Test
    public void gateOnHomeFavouritesAndSearchAndForgotResetsIt() {
        String phone = "13800000302";
        signIn(phone);
        server.addEntry(phone, "101", "bob", "pw-2", "https://weixin.qq.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = homeList(main);

        // the first tap offers to set one; once set the entry opens, and is made a favourite there
        tapHomeEntry(groups);
        popupClick(R.id.tv_determine);
        Intent set = nextStarted();
        // Type 0 is the first-time offer to set a code.
        assertEquals(0, set.getIntExtra("type", -1));
        ViewPasswordActivity view = Robolectric.buildActivity(ViewPasswordActivity.class, set).setup().get();
        enter(view, "8080");
        // Entered twice, the new code sets the gate and opens the entry straight away without
        // asking again.
        enter(view, "8080");
        AddContentlActivity entry = Robolectric.buildActivity(AddContentlActivity.class,
                assertOpensEntry(nextStarted(), "bob")).setup().get();
        click(entry, R.id.tv_shoucang);
        // The favourite flag is set and saved, which closes the entry screen.
        click(entry, R.id.tv_right);
        assertTrue(entry.isFinishing());

        tapHomeEntry(groups);
        // Now that a code exists, the gate opens as type 1.
        verify(nextStarted(), 1, "8080", "bob");

        click(main, R.id.rl_main_collection);
        RecyclerView favourites = fragment(main, CollectionFragment.class).getView().findViewById(R.id.rlv);
        // Waits for the favourites tab to load the one saved entry.
        waitUntil(() -> favourites.getAdapter().getItemCount() == 1);
        itemView(favourites, 0).performClick();
        verify(nextStarted(), 1, "8080", "bob");

        click(main, R.id.rl_main_home);
        fragment(main, HomeFragment.class).getView().findViewById(R.id.rl_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("bob");
        RecyclerView hits = search.findViewById(R.id.recyclerView);
        // Setting the text is enough to start the search, and bob must be the single hit.
        waitUntil(() -> hits.getAdapter().getItemCount() == 1);
        itemView(hits, 0).performClick();
        Intent gate = nextStarted();
        assertEquals(1, gate.getIntExtra("type", -1));

        // forgot: an SMS code to the account's phone, then a new view password, then the entry
        view = Robolectric.buildActivity(ViewPasswordActivity.class, gate).setup().get();
        click(view, R.id.tv_pwd_forget);
        Intent forgot = nextStarted();
        ViewForgetPwdActivity sms = Robolectric.buildActivity(ViewForgetPwdActivity.class, forgot).setup().get();
        click(sms, R.id.phone_code);
        // The fake server keeps the last SMS code per phone, and the test types it in.
        waitUntil(() -> server.lastCode(phone) != null);
        ((EditText) sms.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        waitUntil(() -> !sms.findViewById(R.id.phone_code).isEnabled());   // the code was sent
        errorPage(sms, R.id.add_btn, "checkyzm");
        click(sms, R.id.add_btn);
        waitUntil(sms::isFinishing);
        // 112 marks a passed SMS check; handing it back lets view take a new code.
        assertEquals(112, shadowOf(sms).getResultCode());
        shadowOf(view).receiveResult(forgot, 112, null);
        enter(view, "4646");
        enter(view, "4646");
        assertOpensEntry(nextStarted(), "bob");
        // The reset code replaces the stored one.
        assertEquals("4646", prefs().getString("view_password_book", null));
    }

    /** The gate refuses a wrong code, then the right one opens the entry. */
    private static void verify(Intent gate, int type, String code, String username) {
        assertEquals(ViewPasswordActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(type, gate.getIntExtra("type", -1));
        ViewPasswordActivity view = Robolectric.buildActivity(ViewPasswordActivity.class, gate).setup().get();
        enter(view, "0000");
        assertError(view, R.string.scr_pwd_wrong);
        enter(view, code);
        assertOpensEntry(nextStarted(), username);
        assertTrue(view.isFinishing());
    }

    /**
     * Returns the intent so a caller can build the entry screen from it.
     */
    private static Intent assertOpensEntry(Intent started, String username) {
        assertEquals(AddContentlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(username, started.getStringExtra("username"));
        assertEquals("edit", started.getStringExtra("title_type"));
        return started;
    }

    private static RecyclerView homeList(MainActivity main) {
        RecyclerView groups = fragment(main, HomeFragment.class).getView().findViewById(R.id.rlv);
        // Waits until Home has loaded at least one group.
        waitUntil(() -> groups.getAdapter().getItemCount() > 0);
        return groups;
    }

    /** Opens the first group (if closed) and taps its first entry. */
    private static void tapHomeEntry(RecyclerView groups) {
        View group = itemView(groups, 0);
        RecyclerView entries = group.findViewById(R.id.rlv_list);
        if (entries.getVisibility() != View.VISIBLE) {
            group.findViewById(R.id.rl_item).performClick();
        }
        itemView(entries, 0).findViewById(R.id.rl_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at 1080 px wide and up to 1920 px tall so view holders exist.
     * A position outside the laid-out rows has no holder, and the call throws a
     * NullPointerException.
     */
    static View itemView(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Matches subclasses through isInstance and returns the typed fragment, unlike the exact-class
     * lookup in ThemeLanguageFeedbackTest.
     */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}

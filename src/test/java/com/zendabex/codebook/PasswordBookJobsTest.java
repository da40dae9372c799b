/*
 * Drives the password-book screens end to end under Robolectric against the test server from
 * AppTest. Most tests sign in a fresh phone number, seed entries either on the server or straight
 * into the local book file, build MainActivity, and tap through Home, the add and entry screens,
 * the recycle bin, labels, search, favourites and the group menu. Assertions read both the
 * on-screen lists and the JSON book at Consts.files, an array of groups that each hold an id, a
 * title and a userpass array of entries. The helpers at the bottom lay RecyclerViews out to reach
 * rows, start whichever intent was launched last, tap views in the latest popup and flush the main
 * looper.
 */
package com.zendabex.codebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.activity.AddContentlActivity;
import com.zendabex.codebook.activity.AddEditLabelActivity;
import com.zendabex.codebook.activity.RecycleBinActivity;
import com.zendabex.codebook.activity.SearchActivity;
import com.zendabex.codebook.activity.SelectLabelActivity;
import com.zendabex.codebook.activity.ViewPasswordActivity;
import com.zendabex.codebook.fragment.CollectionFragment;
import com.zendabex.codebook.fragment.HomeFragment;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The password book: Home, add, open/edit, recycle bin, labels, search, favourites, group menu. */
public class PasswordBookJobsTest extends AppTest {

    /**
     * Bytes saved as the picked photo. The test only needs them to come back unchanged from the
     * upload URL, which assertArrayEquals checks byte for byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};
    /**
     * Seed for signedIn's phone numbers. It is taken from the clock so separate runs start from
     * different numbers, and it is incremented per call so each test in a run gets its own
     * account. It stays below 1000000, so it fits the eight zero-padded digits.
     */
    private static int next = (int) (System.nanoTime() % 1000000);

    @Test
    public void homeListsTheBookAndTheAddPopupTheCategories() {
        String phone = signedIn();
        server.addEntry(phone, "102", "alice", "pw-1", "https://im.qq.com");
        // error pages for the book, the categories and the intrusion count: Home stays, and loads next time
        for (String endpoint : new String[] {"userpasslist", "getfolder", "getruqinnum"}) {
            // Each of the three endpoints answers its next request with an error page, so the
            // first MainActivity meets a failure on all of them.
            server.errorPageNext(endpoint);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first MainActivity gets a second of wall-clock time to take the error pages. After
        // that, home() builds a second one, and that load is the one expected to succeed.
        long answered = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > answered);
        MainActivity main = home();
        // The server's entry reaching the local file shows that the second load wrote the book.
        assertTrue(PublicUtils.readFile(Consts.files).contains("alice"));
        RecyclerView groups = groups(main);
        // Six categories. The entry added under "102" is counted in the first one, 社交.
        assertEquals(6, count(groups));
        assertEquals("社交", text(row(groups, 0), R.id.tv_name));
        assertEquals("1", text(row(groups, 0), R.id.tv_num));
        ImageView add = main.findViewById(R.id.iv_add);
        // The add icon must be the resource that PublicUtils.homeAddIcon picks for this activity.
        assertEquals(PublicUtils.homeAddIcon(main), shadowOf(add.getDrawable()).getCreatedFromResId());

        // each group opens on its own first tap
        RecyclerView social = expand(main, 0);
        // Opening group 1 right after group 0 checks that this tap is not spent on group 0. Both
        // lists stay visible.
        RecyclerView shopping = expand(main, 1);
        assertEquals(View.VISIBLE, social.getVisibility());
        assertEquals(View.VISIBLE, shopping.getVisibility());
        assertEquals("alice", text(row(social, 0), R.id.tv_username));

        click(main, R.id.iv_add);
        // The add icon's popup lists the same six categories, and the third one is 金融.
        RecyclerView categories = popup().getContentView().findViewById(R.id.recyclerView);
        assertEquals(6, count(categories));
        assertEquals("金融", text(row(categories, 2), R.id.tv_title));
    }

    @Test
    public void addAnEntryWithAPhoto() throws Exception {
        signedIn();
        MainActivity main = home();
        // This goes through category 社交 and its first label, so the new entry belongs in Home's
        // first group.
        AddContentlActivity add = newEntryScreen(main);
        type(add, R.id.et_zhanghao, "bob");
        type(add, R.id.et_mima, "secret");
        click(add, R.id.iv_paizhao);
        // The photo option starts a picker. Its intent is answered below with a file Uri, as a
        // gallery would answer it.
        tapInPopup(R.id.photo);
        Intent pick = nextStarted();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(png.toPath(), PNG);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        GridView photos = add.findViewById(R.id.gridview);
        // The photo reaches the grid asynchronously, so the grid is polled until it holds exactly
        // one item.
        waitUntil(() -> photos.getAdapter().getCount() == 1);
        click(add, R.id.tv_right);
        assertTrue(add.isFinishing());
        // Saving finished the screen and put bob into group 0, whose count goes from 0 to 1.
        assertEquals("1", text(row(groups(main), 0), R.id.tv_num));
        assertEquals("bob", text(row(expand(main, 0), 0), R.id.tv_username));

        AddContentlActivity again = openEntry(main, 0, 0);
        assertEquals("secret", text(again, R.id.et_mima));
        GridView shown = again.findViewById(R.id.gridview);
        assertEquals(1, shown.getAdapter().getCount());
        // Grid items are maps. After a save, "path" must point at the server's upload folder,
        // which shows the photo was uploaded rather than kept as a local file.
        String path = ((Map<?, ?>) shown.getAdapter().getItem(0)).get("path").toString();
        assertTrue(path, path.startsWith(server.baseUrl() + "upload/"));
        // Downloading the stored URL must give back exactly the bytes that were picked.
        try (InputStream in = new URL(path).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }

        // the camera opens only once its permission is granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(again, R.id.iv_paizhao);
        tapInPopup(R.id.take);
        // The permission request is itself a started intent. Consuming it here means the next
        // nextStarted shows only what follows the answer.
        nextStarted();   // the permission request
        String[] camera = {Manifest.permission.CAMERA};
        // A denied camera permission starts nothing. The same request code is then answered with a
        // grant, and that starts the capture intent.
        again.onRequestPermissionsResult(300, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        again.onRequestPermissionsResult(300, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent shot = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture result carries a 4x4 bitmap in the "data" extra, which is how an
        // ACTION_IMAGE_CAPTURE result without an output Uri returns its picture. The grid then
        // holds two photos.
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> shown.getAdapter().getCount() == 2);
    }

    @Test
    public void openAnEntryCopyAFieldVisitItsSiteEditAndFavouriteIt() throws Exception {
        String phone = signedIn();
        server.addEntry(phone, "101", "carol", "old-pw", "https://weixin.qq.com");
        MainActivity main = home();
        RecyclerView entries = expand(main, 0);
        // The first tap on an entry shows the view-password prompt instead of opening it.
        // Declining lets the second tap open the entry.
        row(entries, 0).findViewById(R.id.rl_content).performClick();
        assertNull(nextStarted());   // no view password yet: the one-time prompt comes first
        tapInPopup(R.id.tv_cancel);
        row(entries, 0).findViewById(R.id.rl_content).performClick();
        AddContentlActivity entry = start(AddContentlActivity.class, nextStarted());
        assertEquals("carol", text(entry, R.id.et_zhanghao));

        // The account copy button puts the account text on the system clipboard.
        click(entry, R.id.iv_zh);
        ClipboardManager clip = (ClipboardManager) entry.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("carol", clip.getPrimaryClip().getItemAt(0).getText().toString());
        click(entry, R.id.iv_miao);
        assertEquals(entry.getString(R.string.hint_desc), ShadowToast.getTextOfLatestToast());
        // The site button starts ACTION_VIEW with the entry's stored URL as the data.
        click(entry, R.id.iv_wang);
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://weixin.qq.com", site.getDataString());

        type(entry, R.id.et_mima, "new-pw");
        // Favouriting flips the button's text to cancel_collection before the save.
        click(entry, R.id.tv_shoucang);
        assertEquals(entry.getString(R.string.cancel_collection), text(entry, R.id.tv_shoucang));
        // Saving an edited entry replaces it in the book: group 0 still holds one entry, now with
        // the new password.
        click(entry, R.id.tv_right);
        JSONArray social = book().getJSONObject(0).getJSONArray("userpass");
        assertEquals(1, social.length());
        assertEquals("new-pw", social.getJSONObject(0).getString("password"));
        click(main, R.id.rl_main_collection);
        RecyclerView favourites = favourites(main);
        assertEquals(1, count(favourites));
        // Favourite rows are titled with the label name, a full-width colon and the account.
        assertEquals("微信：carol", text(row(favourites, 0), R.id.tv_title));
    }

    @Test
    public void deleteToTheRecycleBinThenRestoreOrDeleteForGood() throws Exception {
        String phone = signedIn();
        server.addEntry(phone, "101", "dave", "pw", "");
        server.addEntry(phone, "102", "erin", "pw", "");
        MainActivity main = home();
        // Delete from the row's swipe menu. idle() lets the list update that is posted to the main
        // looper run, and Home's count drops from 2 to 1.
        row(expand(main, 0), 0).findViewById(R.id.tv_delete).performClick();   // the row's swipe menu
        idle();
        assertEquals("1", text(row(groups(main), 0), R.id.tv_num));
        // After dave is removed, erin is the only entry, so she is now at position 0.
        AddContentlActivity erin = openEntry(main, 0, 0);
        // Deleting from the entry screen empties both Home's count and group 0's userpass in the
        // file.
        click(erin, R.id.tv_shanchu);                                            // the entry screen
        assertEquals("0", text(row(groups(main), 0), R.id.tv_num));
        assertEquals(0, book().getJSONObject(0).getJSONArray("userpass").length());

        RecycleBinActivity bin = recycleBin(main);
        RecyclerView binned = bin.findViewById(R.id.recyclerView);
        // Both deleted entries are in the bin, and dave, who was deleted first, is at the top.
        assertEquals(2, count(binned));
        assertEquals("dave", text(row(binned, 0), R.id.tv_username));
        // Restoring dave writes him back into group 0 of the book and onto Home. This leaves erin
        // as bin row 0.
        row(binned, 0).findViewById(R.id.tv_recover).performClick();
        idle();
        assertEquals("dave", book().getJSONObject(0).getJSONArray("userpass").getJSONObject(0).getString("username"));
        assertEquals("1", text(row(groups(main), 0), R.id.tv_num));

        // Deleting for good needs the confirm tap. After it the bin is empty, the no-data view
        // shows, and erin is gone from the book file too.
        row(binned, 0).findViewById(R.id.tv_delete).performClick();
        tapInPopup(R.id.tv_determine);
        assertEquals(0, count(binned));
        assertEquals(View.VISIBLE, bin.findViewById(R.id.rl_nodata).getVisibility());
        assertFalse(PublicUtils.readFile(Consts.files).contains("erin"));
        // A freshly opened bin is also empty, so the removal was stored and did not only clear the
        // adapter.
        assertEquals(0, count(recycleBin(main).findViewById(R.id.recyclerView)));
    }

    /** Also the rule: deleting the last label leaves an empty list (the category 自定义 has no system labels). */
    @Test
    public void labelsAddEditAndDeleteUntilNoneIsLeft() {
        signedIn();
        MainActivity main = home();
        server.errorPageNext("getfolder");   // the first label list comes back as an HTML error page
        // Category 5 is 自定义, which starts with no labels, so the counts below start from zero.
        SelectLabelActivity labels = labelsOf(main, 5);
        RecyclerView list = labels.findViewById(R.id.recyclerView);

        click(labels, R.id.add_btn);
        Intent toAdd = nextStarted();
        AddEditLabelActivity add = labelScreen(toAdd);
        // Selects the icon at grid position 2. A null view is enough because only the position and
        // id reach the listener.
        add.<GridView>findViewById(R.id.gridview).performItemClick(null, 2, 0);
        type(add, R.id.et_biaoqian, "论坛");
        server.errorPageNext("folderadd");   // an HTML error page breaks nothing; the next tap saves
        click(add, R.id.tv_right);
        // The second save tap succeeds. The label list reloads after the result is handed back, so
        // it is polled for the new row.
        saveLabel(labels, add, toAdd);
        waitUntil(() -> count(list) == 1);
        assertEquals("论坛", text(row(list, 0), R.id.tv_title));

        click(labels, R.id.tv_right);
        row(list, 0).findViewById(R.id.tv_edit).performClick();
        Intent toEdit = nextStarted();
        AddEditLabelActivity edit = labelScreen(toEdit);
        // The edit screen opens prefilled with the label's name and with its icon, position 2,
        // highlighted.
        assertEquals("论坛", text(edit, R.id.et_biaoqian));
        GridView icons = edit.findViewById(R.id.gridview);
        assertEquals(R.drawable.shape_label_selected, iconBackground(icons, 2));
        icons.performItemClick(null, 4, 0);   // another icon: the selection moves
        assertEquals(R.drawable.shape_label_unselected, iconBackground(icons, 2));
        assertEquals(R.drawable.shape_label_selected, iconBackground(icons, 4));
        type(edit, R.id.et_biaoqian, "社区");
        saveLabel(labels, edit, toEdit);
        // The renamed label replaces the old one in the same row instead of adding a second one.
        waitUntil(() -> "社区".equals(text(row(list, 0), R.id.tv_title)));

        row(list, 0).findViewById(R.id.tv_delete).performClick();
        // Deleting the only label leaves an empty list and shows the deletion_succeeded toast.
        waitUntil(() -> count(list) == 0);
        assertEquals(labels.getString(R.string.deletion_succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsTheUsersEntriesAndOpensOneThroughTheViewPasswordPrompt() throws Exception {
        String phone = signedIn();
        // Two entries under different labels. Only the first one's account contains "frank".
        server.addEntry(phone, "301", "frank@bank", "pw-9", "https://www.alipay.com");
        server.addEntry(phone, "401", "gina", "pw-8", "https://mail.qq.com");
        MainActivity main = home();
        click(main, R.id.rl_search);
        SearchActivity search = start(SearchActivity.class, nextStarted());
        // Typing starts a search by itself. The reply arrives asynchronously, so the row count is
        // polled.
        type(search, R.id.et_search, "frank");
        RecyclerView results = search.findViewById(R.id.recyclerView);
        waitUntil(() -> count(results) == 1);
        assertEquals("frank@bank", text(row(results, 0), R.id.tv_username));
        type(search, R.id.et_search, "frank-nobody");   // no match: the last rows go
        waitUntil(() -> count(results) == 0);
        type(search, R.id.et_search, "frank");
        type(search, R.id.et_search, "");   // cleared before the reply came: it stays empty
        // The reply for "frank" is delivered after the field was cleared, and the list must not
        // show it.
        replied(search);
        assertEquals(0, count(results));
        server.errorPageNext("search");   // an HTML error page breaks nothing
        type(search, R.id.et_search, "frank");
        // The failed reply is processed first. Typing the same text again then starts a fresh
        // search, which finds the row.
        replied(search);
        type(search, R.id.et_search, "frank");
        waitUntil(() -> count(results) == 1);

        row(results, 0).performClick();
        // Accepting the prompt sets up a view password before the entry opens.
        tapInPopup(R.id.tv_determine);   // set a view password now
        Intent gate = nextStarted();
        // The view-password intent carries the entry's pictures, remark and three attribute
        // values, so the entry can be opened once the password is accepted.
        for (String extra : new String[]{"imgs", "remark", "value1", "value2", "value3"}) {
            assertTrue(extra, gate.hasExtra(extra));
        }
        ViewPasswordActivity view = start(ViewPasswordActivity.class, gate);
        // The same four digits are entered and confirmed twice. After that, the entry screen is
        // started.
        for (int i = 0; i < 2; i++) {
            type(view, R.id.et_pwd, "2468");
            click(view, R.id.btn_pwd_ok);
        }
        Intent open = nextStarted();
        assertEquals(AddContentlActivity.class.getName(), open.getComponent().getClassName());
        AddContentlActivity entry = start(AddContentlActivity.class, open);
        assertEquals("frank@bank", text(entry, R.id.et_zhanghao));
        // The entry opened through the password screen shows the account and password that were
        // stored on the server.
        assertEquals("pw-9", text(entry, R.id.et_mima));

        // Overwrites the activity's private token field so that the server answers the next search
        // with an error.
        ReflectionHelpers.setField(search, "token", "expired");   // an error reply: no rows for "gina"
        type(search, R.id.et_search, "gina");
        waitUntil(() -> count(results) == 0);
    }

    @Test
    public void favouritesTabListsFavouritesAndUnfavouritesOne() throws Exception {
        signedIn();
        // Group 1 holds one favourite, ann, and two entries that are not favourites. Group 2 is
        // empty.
        writeBook(group("1", entry("e1", "1", "ann", "1", "111"), entry("e2", "1", "ben", "0", "222"),
                entry("e3", "1", "cid", "0", "333")), group("2"));
        MainActivity main = home();
        click(main, R.id.rl_main_collection);
        RecyclerView favourites = favourites(main);
        assertEquals(1, count(favourites));
        // Unfavouriting from the favourites tab removes the row once the looper has run.
        row(favourites, 0).findViewById(R.id.tv_yichu).performClick();
        idle();
        assertEquals(0, count(favourites));
        JSONArray social = book().getJSONObject(0).getJSONArray("userpass");
        // ann is written back as the last entry of group 1. Only collect changes: her first
        // attribute keeps "111", and Home still counts 3.
        JSONObject ann = social.getJSONObject(social.length() - 1);
        assertEquals("ann", ann.getString("username"));
        assertEquals("0", ann.getString("collect"));
        assertEquals("111", ann.getJSONArray("attrs").getJSONObject(0).getString("value"));
        assertEquals("3", text(row(groups(main), 0), R.id.tv_num));
    }

    @Test
    public void favouritesWithFewerThanThreeAttributesOpenAndUnfavourite() throws Exception {
        signedIn();
        // dan keeps one attribute holding "444", and fay has none. Both are favourites.
        writeBook(group("1", firstAttrs(entry("d", "1", "dan", "1", "444"), 1), firstAttrs(entry("f", "1", "fay", "1", ""), 0)));
        MainActivity main = home();
        click(main, R.id.rl_main_collection);
        RecyclerView favourites = favourites(main);
        row(favourites, 0).performClick();
        tapInPopup(R.id.tv_cancel);   // the one-time view-password prompt
        row(favourites, 0).performClick();
        // The remark field shows the first attribute's value.
        assertEquals("444", text(start(AddContentlActivity.class, nextStarted()), R.id.et_beizhu));
        row(favourites, 1).performClick();
        // fay, who has no attributes, opens with an empty remark and not with dan's value left
        // over from the previous open.
        assertEquals("", text(start(AddContentlActivity.class, nextStarted()), R.id.et_beizhu));   // not dan's
        row(favourites, 0).findViewById(R.id.tv_yichu).performClick();
        idle();
        // The first unfavourite removes dan's row, so fay is now row 0.
        row(favourites, 0).findViewById(R.id.tv_yichu).performClick();
        idle();
        JSONArray entries = book().getJSONObject(0).getJSONArray("userpass");
        assertEquals("444", entries.getJSONObject(0).getJSONArray("attrs").getJSONObject(0).getString("value"));
        // Unfavouriting fay gives her a first attribute object that has no "value" key, while
        // dan's "444" is kept.
        assertFalse(entries.getJSONObject(1).getJSONArray("attrs").getJSONObject(0).has("value"));   // fay's

        // With an empty book file, a new MainActivity's favourites tab shows the no-data view.
        PublicUtils.saveToLocal("");   // an empty book file
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(again, R.id.rl_main_collection);
        assertEquals(View.VISIBLE, fragmentView(again, CollectionFragment.class).findViewById(R.id.rl_nodata).getVisibility());
    }

    @Test
    public void entriesWithFewerThanThreeAttributesOpenFromHome() throws Exception {
        signedIn();
        // The same shapes as the favourites test, but not favourited, opened from Home's group
        // list.
        writeBook(group("1", firstAttrs(entry("d", "1", "dan", "0", "444"), 1), firstAttrs(entry("f", "1", "fay", "0", ""), 0)));
        MainActivity main = home();
        assertEquals("444", text(openEntry(main, 0, 0), R.id.et_beizhu));
        assertEquals("", text(openEntry(main, 0, 1), R.id.et_beizhu));   // not dan's
    }

    @Test
    public void groupMenuPinsAGroupToTheTopAndRenamesIt() throws Exception {
        signedIn();
        MainActivity main = home();
        // Opens group 2's more menu (金融) and pins the group to the top.
        row(groups(main), 2).findViewById(R.id.rl_more).performClick();
        tapInPopup(R.id.tv_zhiding);
        idle();
        assertEquals("金融", text(row(groups(main), 0), R.id.tv_name));
        assertEquals("社交", text(row(groups(main), 1), R.id.tv_name));
        // The file's group order follows the screen: the pinned group, id "3", is first.
        assertEquals("3", book().getJSONObject(0).getString("id"));

        row(groups(main), 0).findViewById(R.id.rl_more).performClick();
        tapInPopup(R.id.tv_chongmingming);
        View rename = popup().getContentView();
        ((EditText) rename.findViewById(R.id.et_title)).setText("银行");
        rename.findViewById(R.id.tv_determine).performClick();
        idle();
        assertEquals("银行", text(row(groups(main), 0), R.id.tv_name));
        assertEquals("银行", book().getJSONObject(0).getString("title"));
        // Renaming changes the title in place and keeps the six groups.
        assertEquals(6, book().length());
    }

    @Test
    public void entriesWhoseIdsRepeatInTheBookFileShowOnce() throws Exception {
        signedIn();
        JSONObject ann = entry("a", "1", "ann", "1", ""), ben = entry("b", "1", "ben", "0", "");
        // Each entry appears twice under the same ids. Home counts 2 and favourites lists ann
        // once, so repeats are shown once.
        writeBook(group("1", ann, ben, ann, ben), group("2"));   // the same entries received twice
        MainActivity main = home();
        assertEquals("2", text(row(groups(main), 0), R.id.tv_num));
        click(main, R.id.rl_main_collection);
        assertEquals(1, count(favourites(main)));
    }

    @Test
    public void restoringIntoAGroupThatIsGoneLeavesTheBookIntact() throws Exception {
        signedIn();
        writeBook(group("1", entry("x", "1", "xena", "0", "")), group("2"));
        MainActivity main = home();
        // xena goes to the bin, and then the book is replaced by one without her group.
        row(expand(main, 0), 0).findViewById(R.id.tv_delete).performClick();
        writeBook(group("2", entry("y", "2", "yuri", "0", "")));   // a book from another phone, without group 1
        RecycleBinActivity bin = recycleBin(main);
        row(bin.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_recover).performClick();
        idle();
        JSONArray after = book();
        // Restoring into the missing group 1 leaves the new book as it is: one group with yuri
        // only.
        assertEquals(1, after.length());
        assertEquals(1, after.getJSONObject(0).getJSONArray("userpass").length());
        assertEquals("1", text(row(groups(main), 0), R.id.tv_num));
        RecyclerView binned = bin.findViewById(R.id.recyclerView);
        assertEquals(1, count(binned));   // nowhere to put it back: it stays in the bin
        // With the book file gone, restoring again keeps the entry in the bin.
        new File(Consts.files).delete();   // nor is it lost when the book can't be read
        row(binned, 0).findViewById(R.id.tv_recover).performClick();
        assertEquals(1, count(binned));
        waitUntil(() -> PublicUtils.fileIsExists(Consts.files));   // Home fetches the book again
    }

    @Test
    public void restoringEntriesWithFewerThanThreeAttributes() throws Exception {
        // No sign-in is needed: the book and the bin are seeded directly and the bin screen is
        // opened alone.
        writeBook(group("1"));
        JSONObject full = entry("f", "1", "fay", "0", "fay's"), none = entry("n", "1", "ned", "0", "");
        JSONObject one = entry("o", "1", "ola", "0", "");
        // ned has an empty attrs array, and ola has one attribute holding "ola's".
        none.put("attrs", new JSONArray());
        one.put("attrs", new JSONArray().put(new JSONObject().put("value", "ola's")));
        // The bin is read from the MimaInfor preferences under mima_delete as a JSON array of
        // entries. commit() stores it before the screen starts.
        SharedPrefUtil prefs = new SharedPrefUtil(RuntimeEnvironment.getApplication(), "MimaInfor");
        prefs.putString("mima_delete", new JSONArray(Arrays.asList(full, none, one)).toString());
        prefs.commit();
        RecyclerView binned = start(RecycleBinActivity.class, null).findViewById(R.id.recyclerView);
        // Each restore removes the top bin row, so tapping row 0 three times restores all three in
        // order.
        for (int i = 0; i < 3; i++) {
            row(binned, 0).findViewById(R.id.tv_recover).performClick();
        }
        JSONArray restored = book().getJSONObject(0).getJSONArray("userpass");
        assertEquals(3, restored.length());
        // ned is restored with a first attribute whose value is "", and ola keeps "ola's".
        assertEquals("", restored.getJSONObject(1).getJSONArray("attrs").getJSONObject(0).getString("value"));
        assertEquals("ola's", restored.getJSONObject(2).getJSONArray("attrs").getJSONObject(0).getString("value"));
    }

    @Test
    public void accountPasswordAndLabelNameAreRequired() {
        signedIn();
        MainActivity main = home();
        AddContentlActivity add = newEntryScreen(main);
        // An empty account is reported first. Once the account is filled, the password is reported
        // next.
        click(add, R.id.tv_right);
        assertEquals(add.getString(R.string.please_ente_account_num), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_zhanghao, "bob");
        click(add, R.id.tv_right);
        assertEquals(add.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Neither failed save closes the screen or adds to group 0.
        assertEquals("0", text(row(groups(main), 0), R.id.tv_num));

        SelectLabelActivity labels = labelsOf(main, 5);
        click(labels, R.id.add_btn);
        AddEditLabelActivity label = labelScreen(nextStarted());
        // An icon is chosen but the name is left empty, and the name is still required.
        label.<GridView>findViewById(R.id.gridview).performItemClick(null, 0, 0);
        click(label, R.id.tv_right);
        assertEquals(label.getString(R.string.please_enter_label), ShadowToast.getTextOfLatestToast());
        assertFalse(label.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static String signedIn() {
        // The phone is "137" followed by the counter padded to eight digits, for example next = 42
        // gives "13700000042". The post-increment gives the next call a new number.
        String phone = String.format("137%08d", next++);
        signIn(phone);
        return phone;
    }

    private static MainActivity home() {
        // Groups appearing on Home mean the first load finished.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> count(groups(main)) > 0);
        // Draining the intents started so far means later nextStarted calls see only the intents
        // that the test causes.
        while (nextStarted() != null) {
            // the permission request MainActivity makes at start
        }
        return main;
    }

    /**
     * Returns the view of the first fragment of the given class. If none is attached, the test
     * fails with an AssertionError that names the class.
     */
    private static View fragmentView(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView groups(MainActivity main) {
        // Home and favourites both use the id rlv, so the fragment decides which list is meant.
        return fragmentView(main, HomeFragment.class).findViewById(R.id.rlv);
    }

    private static RecyclerView favourites(MainActivity main) {
        return fragmentView(main, CollectionFragment.class).findViewById(R.id.rlv);
    }

    /** Lays the list out and returns the item view at pos. */
    private static View row(RecyclerView list, int pos) {
        // idle() runs adapter updates posted to the main looper before the list is laid out.
        idle();
        // An exact width with an unspecified height makes the list as tall as all its rows, so
        // every row is laid out. findViewHolderForAdapterPosition returns null for rows that are
        // not laid out, and itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens group pos on Home (if closed) and returns its entry list. */
    private static RecyclerView expand(MainActivity main, int pos) {
        View group = row(groups(main), pos);
        RecyclerView entries = group.findViewById(R.id.rlv_list);
        // The header is tapped only while the list is hidden, so an open group is left as it is.
        if (entries.getVisibility() != View.VISIBLE) {
            group.findViewById(R.id.rl_item).performClick();
        }
        return entries;
    }

    /** Taps an entry on Home; the first tap ever meets the view-password prompt, which is declined. */
    private static AddContentlActivity openEntry(MainActivity main, int group, int pos) {
        RecyclerView entries = expand(main, group);
        row(entries, pos).findViewById(R.id.rl_content).performClick();
        Intent open = nextStarted();
        // A null intent means the tap showed the view-password prompt instead of opening the
        // entry.
        if (open == null) {
            tapInPopup(R.id.tv_cancel);
            row(entries, pos).findViewById(R.id.rl_content).performClick();
            open = nextStarted();
        }
        return start(AddContentlActivity.class, open);
    }

    /** Home's add icon, then category pos of its popup. */
    private static SelectLabelActivity labelsOf(MainActivity main, int pos) {
        click(main, R.id.iv_add);
        // pos indexes the categories in the add popup: 0 is 社交 and 5 is 自定义 in these tests.
        row(popup().getContentView().findViewById(R.id.recyclerView), pos).performClick();
        return start(SelectLabelActivity.class, nextStarted());
    }

    /** Category 社交, label 微信: the add screen. */
    private static AddContentlActivity newEntryScreen(MainActivity main) {
        SelectLabelActivity labels = labelsOf(main, 0);
        RecyclerView list = labels.findViewById(R.id.recyclerView);
        // 社交's three labels load asynchronously. Row 0 is only tapped once all three are there.
        waitUntil(() -> count(list) == 3);
        row(list, 0).performClick();
        return start(AddContentlActivity.class, nextStarted());
    }

    private static AddEditLabelActivity labelScreen(Intent intent) {
        AddEditLabelActivity screen = start(AddEditLabelActivity.class, intent);
        // The icon grid fills asynchronously. Waiting keeps item clicks from hitting an empty
        // grid.
        waitUntil(() -> screen.<GridView>findViewById(R.id.gridview).getAdapter().getCount() > 0);
        return screen;
    }

    private static void saveLabel(SelectLabelActivity labels, AddEditLabelActivity screen, Intent started) {
        click(screen, R.id.tv_right);
        // The save is asynchronous, so this waits until the label screen finishes.
        waitUntil(screen::isFinishing);
        assertEquals(103, shadowOf(screen).getResultCode());
        // Activities built one by one are not linked, so the label screen's result, code 103, is
        // handed to the list by hand with the intent that started it.
        shadowOf(labels).receiveResult(started, 103, null);
    }

    private static int iconBackground(GridView icons, int pos) {
        // Building the item with a null convertView reads the adapter's current selection instead
        // of a stale on-screen view. The result is the background's resource id.
        View item = icons.getAdapter().getView(pos, null, icons);
        return shadowOf(item.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId();
    }

    private static RecycleBinActivity recycleBin(MainActivity main) {
        // The recycle bin is reached from the Mine tab.
        click(main, R.id.rl_main_mine);
        click(main, R.id.rl_hsz);
        return start(RecycleBinActivity.class, nextStarted());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The intent may be null, as
        // the bin test passes.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PopupWindow popup() {
        // The latest popup window shown in the application. Every popup tap here depends on the
        // prompt being the most recent one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tapInPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    /** Waits for a search reply to reach the screen's handler, then runs it. */
    private static void replied(SearchActivity search) throws InterruptedException {
        // Polls for a message with what 0 on the screen's gethot1 handler, up to 500 × 20 ms,
        // which is 10 seconds. idle() then delivers it. If the message never comes, idle() still
        // runs.
        for (int i = 0; i < 500 && !search.gethot1.hasMessages(0); i++) {
            Thread.sleep(20);
        }
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(RecyclerView list) {
        // The adapter's count, not the laid-out children, so it needs no layout first.
        return list.getAdapter().getItemCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static JSONArray book() throws JSONException {
        // Parses the whole book file. An empty or non-JSON file makes this throw JSONException.
        return new JSONArray(PublicUtils.readFile(Consts.files));
    }

    private static void writeBook(JSONObject... groups) {
        // Replaces the book file with the given groups, in order.
        PublicUtils.saveToLocal(new JSONArray(Arrays.asList(groups)).toString());
    }

    private static JSONObject group(String id, JSONObject... entries) throws JSONException {
        // Groups are titled "组" plus their id.
        return new JSONObject().put("id", id).put("title", "组" + id).put("userpass", new JSONArray(Arrays.asList(entries)));
    }

    /** The entry with only its first n attrs. */
    private static JSONObject firstAttrs(JSONObject entry, int n) throws JSONException {
        // Removes index n until n attributes remain. For example, with three attributes and n = 1,
        // index 1 is removed twice and attribute 0 is kept; n = 0 leaves an empty array.
        JSONArray attrs = entry.getJSONArray("attrs");
        while (attrs.length() > n) {
            attrs.remove(n);
        }
        return entry;
    }

    private static JSONObject entry(String id, String pid, String user, String collect, String value1)
            throws JSONException {
        // Three attributes: value1 first, then two empty ones.
        JSONArray attrs = new JSONArray();
        for (String value : new String[]{value1, "", ""}) {
            attrs.put(new JSONObject().put("value", value));
        }
        // fid is pid with "01" appended, for example "1" gives "101". The label name is always 微信
        // and the password is always "pw".
        return new JSONObject().put("id", id).put("pid", pid).put("fid", pid + "01").put("pname", "微信")
                .put("username", user).put("password", "pw").put("collect", collect).put("attrs", attrs);
    }
}

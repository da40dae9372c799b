/*
 * Robolectric tests of moving a password book between two phones that both run in this process,
 * one over the LAN with a QR code and TcpServer, one over Wi-Fi Direct with the P2pHost shadow
 * supplying discovery and the peer list. Every activity a test builds goes through open(), which
 * records it in opened. take() polls the recorded starts into pending, destroys screens that have
 * finished and hands out the first intent for the wanted class, leaving the others for later
 * follow() calls. Because both phones share the book file, each test rewrites it with saveToLocal
 * at the point where the other phone is about to read it. closeAll tears down all still-open
 * screens and empties the static peer list after each test.
 */
package com.zendabex.codebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.zendabex.codebook.activity.FasongOtherActivity;
import com.zendabex.codebook.activity.HcDataListActivity;
import com.zendabex.codebook.activity.HcMimaDataListActivity;
import com.zendabex.codebook.activity.JieshouActivity;
import com.zendabex.codebook.activity.JujueActivity;
import com.zendabex.codebook.activity.MobileCommunicationActivity;
import com.zendabex.codebook.activity.MobileOtherActivity;
import com.zendabex.codebook.activity.ReadyReceive1Activity;
import com.zendabex.codebook.activity.ReadyReceiveSuccessActivity;
import com.zendabex.codebook.activity.StartSendActivity;
import com.zendabex.codebook.communication.ui.ReceiveFileActivity;
import com.zendabex.codebook.communication.ui.SendFileActivity;
import com.zendabex.codebook.tcpconnect.TcpServer;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Moving passwords to another phone over the LAN (QR + TCP on 1024) and over Wi-Fi Direct. Both
 * phones run in this one process, so they share the book file: the test puts each phone's book in it when that
 * phone reads it. Sockets are real, on loopback.
 */
@Config(shadows = MigrationJobsTest.P2pHost.class)
public class MigrationJobsTest extends AppTest {

    /**
     * Every controller built through open(); take() destroys the finished ones and closeAll the
     * rest.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Started intents already drained from the application but not yet claimed by take(); intents
     * for other screens wait here.
     */
    private final List<Intent> pending = new ArrayList<>();

    @Test
    public void lanMigrationMergesPickedEntriesIntoReceiversBook() {
        Offer offer = offerOverLan("13900003101", "13900003102");
        click(offer.ready, R.id.btn_receive);
        // On the sending side, the receiver's accept leads to JieshouActivity; the brand is the
        // same on both sides because both phones are this device.
        JieshouActivity done = follow(JieshouActivity.class);
        assertEquals("已向" + android.os.Build.BRAND + "发送1条记录", text(done, R.id.tv_jieshou_text));
        ReadyReceiveSuccessActivity got = follow(ReadyReceiveSuccessActivity.class);
        assertEquals("已接收来自" + android.os.Build.BRAND + "的1条记录", text(got, R.id.tv_shuju));
        click(got, R.id.tv_queren);

        // The picked entry is now in the shared file, which at this point is the receiver's book.
        assertTrue(PublicUtils.readFile(Consts.files).contains("alice"));
        assertEquals("1", homeCount(offer.receiverMain));
        // The click helper looks up the first rl_item inside the list, which opens the first
        // group.
        click(offer.receiverMain.findViewById(R.id.rlv), R.id.rl_item);   // open the group
        assertTrue(texts(offer.receiverMain).contains("alice"));
    }

    @Test
    public void refusedLanOfferEndsOnJujueAndLeavesBookAlone() {
        Offer offer = offerOverLan("13900003103", "13900003104");
        click(offer.ready, R.id.btn_refuse);
        // Refusing finishes the receiver's screen and the sender moves to JujueActivity.
        assertTrue(offer.ready.isFinishing());
        follow(JujueActivity.class);
        // The file equals the receiver's saved book exactly, so nothing was merged.
        assertEquals(offer.receiverBook, PublicUtils.readFile(Consts.files));
        assertEquals("0", homeCount(offer.receiverMain));
    }

    @Test
    public void wifiDirectSendsBookAndReceiverReloadsHomeAndFavourites() {
        // The sender's book has its one entry marked as a favourite, so the receiver's favourites
        // tab can be checked later.
        String senderBook = favourite(bookOf("13900003201", true));
        MainActivity main = homeOf("13900003202", false);
        // From here the shared file is the sender's book, which SendFileActivity will send; the
        // receiver's Home has already loaded its own.
        PublicUtils.saveToLocal(senderBook);   // the sending phone's book
        MobileCommunicationActivity comm = openMigration(main, R.id.tv_android, MobileCommunicationActivity.class);
        ReceiveFileActivity receiver = openReceiver(comm);
        click(comm, R.id.send_files);
        SendFileActivity sender = follow(SendFileActivity.class);

        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "receiver-phone";
        peer.deviceAddress = "02:00:00:00:00:02";
        peer.status = WifiP2pDevice.AVAILABLE;
        // The peer must be in the static list before the peers-changed broadcast, because
        // requestPeers hands out a copy of this list.
        P2pHost.peers.add(peer);
        system(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        ListView devices = sender.findViewById(R.id.lv_comm_devices);
        assertEquals(1, devices.getAdapter().getCount());
        assertTrue(devices.getAdapter().getItem(0).toString().startsWith("receiver-phone"));
        // Picking the device starts the connection that connect() below completes.
        shadowOf(devices).performItemClick(0);

        connect(sender, receiver);
        TextView sent = sender.findViewById(R.id.tv_comm_status);
        waitUntil(() -> sent.getText().toString().equals(sender.getString(R.string.comm_send_success)));
        assertEquals(receiver.getString(R.string.comm_receive_success), text(receiver, R.id.tv_comm_status));
        // The receiver wrote exactly the sender's bytes over its old book.
        assertEquals(senderBook, PublicUtils.readFile(Consts.files));
        assertEquals("1", homeCount(main));
        // The favourites tab showing the entry proves the collect flag survived the transfer.
        click(main, R.id.rl_main_collection);
        assertTrue(texts(main).contains("alice"));
    }

    @Test
    public void receivedFileWithWrongMd5IsNotSaved() throws Exception {
        MainActivity main = homeOf("13900003203", false);
        String book = PublicUtils.readFile(Consts.files);
        MobileCommunicationActivity comm = openMigration(main, R.id.tv_android, MobileCommunicationActivity.class);
        ReceiveFileActivity receiver = openReceiver(comm);
        // a transfer whose bytes changed on the way: the header's md5 is of other content
        byte[] body = "[{\"id\":\"1\",\"userpass\":[]}]".getBytes(StandardCharsets.UTF_8);
        // Connects straight to the receiver's listening port, with no sending screen.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), ReceiveFileActivity.PORT)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // The header is the file name, its length and an md5 string, followed by the body
            // bytes.
            out.writeUTF("userpasslist.json");
            out.writeLong(body.length);
            // A 32-hex-digit value that was not computed from the body, so the check must fail.
            out.writeUTF("0123456789abcdef0123456789abcdef");
            out.write(body);
            out.flush();
            // The receiver answers with false to reject the file.
            assertFalse(new DataInputStream(s.getInputStream()).readBoolean());
        }
        TextView status = receiver.findViewById(R.id.tv_comm_status);
        waitUntil(() -> status.getText().toString().equals(receiver.getString(R.string.comm_receive_md5_error)));
        // The book file is left as it was before the transfer.
        assertEquals(book, PublicUtils.readFile(Consts.files));
    }

    /** The sender's group list with no book yet, then with groups whose entries are empty or missing. */
    @Test
    public void senderGroupListWithoutABookOrEntries() {
        HcDataListActivity none = open(HcDataListActivity.class, null);
        // With no groups, select-all still leaves nothing selected, so sending only shows the
        // prompt toast.
        click(none.getWindow().getDecorView(), R.id.tv_right);   // select all
        click(none.getWindow().getDecorView(), R.id.tv_fasong);
        assertEquals("请选择迁移的密码数据", ShadowToast.getTextOfLatestToast());

        // Three groups: one with an entry, one with an empty entry list and one with no userpass
        // key.
        PublicUtils.saveToLocal("[{\"id\":\"1\",\"userpass\":[{\"id\":\"a\",\"pid\":\"1\"}]},"
                + "{\"id\":\"2\",\"userpass\":[]},{\"id\":\"3\"}]");
        HcDataListActivity groups = open(HcDataListActivity.class, null);
        click(groups.getWindow().getDecorView(), R.id.tv_right);
        ListView list = groups.findViewById(R.id.listView);
        // Row 0 is built after select-all, so it comes back in its checked look.
        View checked = list.getAdapter().getView(0, null, list);
        // Passing the checked row as convertView checks that the adapter resets the icon for a
        // group with no entries instead of keeping row 0's state.
        View reused = list.getAdapter().getView(1, checked, list);   // a recycled row for the empty group
        assertEquals(R.mipmap.home_checkbox,
                shadowOf(reused.findViewById(R.id.iv_select).getBackground()).getCreatedFromResId());
        // A click on the group lacking a userpass key starts no screen.
        shadowOf(list).performItemClick(2);   // the group without an entry list opens nothing
        assertNull(nextStarted());
    }

    @After
    public void closeAll() {
        // Screens still alive are shut down so nothing one test opened runs into the next.
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The peer list is static, so it is emptied or the next test would see this test's
        // devices.
        P2pHost.peers.clear();
    }

    // ------------------------------------------------------------------ LAN

    private static class Offer {
        /**
         * The receiving phone's Home, used for its entry count and for opening both migration
         * flows.
         */
        MainActivity receiverMain;
        /**
         * The receiver's book as it stood before the offer, used to restore the shared file and to
         * compare after a refusal.
         */
        String receiverBook;
        /**
         * The receiver's accept-or-refuse screen, already showing the offer.
         */
        ReadyReceive1Activity ready;
    }

    /** Both phones up to the receiver's "accept or refuse" for one picked entry. */
    private Offer offerOverLan(String senderPhone, String receiverPhone) {
        Offer offer = new Offer();
        // The sender's book is built first and its Home destroyed; the receiver's Home is then
        // built and kept.
        String senderBook = bookOf(senderPhone, true);
        offer.receiverMain = homeOf(receiverPhone, false);
        offer.receiverBook = PublicUtils.readFile(Consts.files);
        // The receiver starts with an empty first group.
        assertEquals("0", homeCount(offer.receiverMain));
        PublicUtils.saveToLocal(senderBook);   // the sending phone's book, read by HcDataListActivity

        // sender: Mine → migration → other platform → send: a QR of "brand,ip" while TcpServer waits on 1024
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        // Both phones run in this process, so the receiver's MainActivity also serves as the
        // sender's way into migration.
        MobileOtherActivity senderOther = openMigration(offer.receiverMain, R.id.tv_other_pingtai,
                MobileOtherActivity.class);
        click(senderOther, R.id.send_files);
        FasongOtherActivity fasong = follow(FasongOtherActivity.class);
        String qr = decodeQr(fasong.findViewById(R.id.iv_icons));
        assertEquals(android.os.Build.BRAND + ",127.0.0.1", qr);
        // The receiver must not scan until TcpServer's static server socket is bound, or its
        // connection would have nothing to reach.
        waitUntil(() -> {
            ServerSocket ss = ReflectionHelpers.getStaticField(TcpServer.class, "serverSocket");
            return ss != null && ss.isBound();
        });

        // receiver: Mine → migration → other platform → receive → the scanner reads the sender's QR
        MobileOtherActivity receiverOther = openMigration(offer.receiverMain, R.id.tv_other_pingtai,
                MobileOtherActivity.class);
        click(receiverOther, R.id.receive_files);
        Intent scan = take(CaptureActivity.class);
        // The scan result is supplied through the library's EXTRA_STUB_SCAN_RESULT extra instead
        // of a camera.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra(CaptureActivity.EXTRA_STUB_SCAN_RESULT, qr)).setup().get();
        // Hands the scanner's result back to the receiver screen as the system would.
        shadowOf(receiverOther).receiveResult(scan, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        offer.ready = follow(ReadyReceive1Activity.class);

        // sender: the receiver connected; pick the entry in its category and send it
        HcDataListActivity groups = follow(HcDataListActivity.class);
        shadowOf((ListView) groups.findViewById(R.id.listView)).performItemClick(0);
        HcMimaDataListActivity entries = follow(HcMimaDataListActivity.class);
        shadowOf((ListView) entries.findViewById(R.id.listView)).performItemClick(0);
        click(entries, R.id.tv_fasong);
        // Delivers the entry picker's result to the group list, which then knows one entry is
        // picked.
        shadowOf(groups).receiveResult(entries.getIntent(), shadowOf(entries).getResultCode(),
                shadowOf(entries).getResultIntent());
        click(groups, R.id.tv_fasong);
        StartSendActivity start = follow(StartSendActivity.class);

        // Swapped before the send starts, because the receiver reads and writes the shared file
        // from this point on.
        PublicUtils.saveToLocal(offer.receiverBook);   // from here on the file is the receiving phone's
        click(start, R.id.iv_head);
        View asked = offer.ready.findViewById(R.id.rl_success);
        // The offer section becomes visible once the sender's request arrives over TCP.
        waitUntil(() -> asked.getVisibility() == View.VISIBLE);
        // The first field of the QR text is the sender's brand, which the offer names.
        assertEquals(qr.split(",")[0] + "想向您发送1条记录", text(offer.ready, R.id.tv_name));
        return offer;
    }

    private static String decodeQr(ImageView view) {
        // The QR view must hold a BitmapDrawable, or the cast fails.
        Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] px = new int[w * h];
        // Copies every pixel as ARGB into one array, row by row, with the stride equal to the
        // width.
        bm.getPixels(px, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, px)))).getText();
        } catch (Exception e) {
            // Any decoding failure is reported as a test failure with its cause.
            throw new AssertionError("QR not readable", e);
        }
    }

    // ------------------------------------------------------------------ Wi-Fi Direct

    private ReceiveFileActivity openReceiver(MobileCommunicationActivity comm) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.NEARBY_WIFI_DEVICES);
        click(comm, R.id.receive_files);
        ReceiveFileActivity receiver = follow(ReceiveFileActivity.class);
        TextView status = receiver.findViewById(R.id.tv_comm_status);
        // Waiting for both the group-created text and the server socket means a sender can connect
        // as soon as this returns.
        waitUntil(() -> status.getText().toString().equals(receiver.getString(R.string.comm_group_created))
                && ReflectionHelpers.getField(receiver, "mServerSocket") != null);
        return receiver;
    }

    /** The system forms the group (receiver owns it on loopback) and tells both sides. */
    private void connect(SendFileActivity sender, ReceiveFileActivity receiver) {
        ShadowWifiP2pManager p2p = shadowOf((WifiP2pManager) sender.getSystemService(Context.WIFI_P2P_SERVICE));
        // Connection info is set per channel: the sender is a client, the receiver is group owner,
        // both with the loopback owner address.
        p2p.setConnectionInfo(ReflectionHelpers.getField(sender, "mChannel"), p2pInfo(false));
        p2p.setConnectionInfo(ReflectionHelpers.getField(receiver, "mChannel"), p2pInfo(true));
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // One CONNECTED broadcast goes to both screens, which then read their own connection info.
        system(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, up));
    }

    private static WifiP2pInfo p2pInfo(boolean owner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        return info;
    }

    private static void system(Intent broadcast) {
        // The broadcast is sent through the application and the looper is idled, so registered
        // receivers have run before this returns.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parts of the platform's P2P service the host lacks: discovery, the peer list and cancelling. */
    @Implements(WifiP2pManager.class)
    public static class P2pHost extends ShadowWifiP2pManager {
        /**
         * Shared by every shadow instance, which is why closeAll clears it.
         */
        static final List<WifiP2pDevice> peers = new ArrayList<>();

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
            // Discovery reports success on the main looper instead of calling the listener inline.
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
            // The list is built by reflection from a copy of peers, so later changes to the static
            // list do not alter a list already handed out.
            WifiP2pDeviceList list = ReflectionHelpers.callConstructor(WifiP2pDeviceList.class,
                    ReflectionHelpers.ClassParameter.from(ArrayList.class, new ArrayList<>(peers)));
            new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
        }

        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
            // A null listener is accepted and simply not called.
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(listener::onSuccess);
            }
        }
    }

    // ------------------------------------------------------------------ shared

    /** A signed-in user's book as Home saves it from userpasslist; with an entry "alice" in 社交/微信. */
    private String bookOf(String phone, boolean withEntry) {
        MainActivity main = homeOf(phone, withEntry);
        // homeOf built its Home through open(), so it is the last controller recorded.
        ActivityController<?> c = opened.get(opened.size() - 1);
        c.pause().stop().destroy();   // that phone's Home is gone; only the receiver's stays
        assertTrue(main.isDestroyed());
        // Returns the book that Home wrote for that phone before it was destroyed.
        return PublicUtils.readFile(Consts.files);
    }

    private MainActivity homeOf(String phone, boolean withEntry) {
        signIn(phone);
        if (withEntry) {
            // Adds the entry on the server so Home's download includes it.
            server.addEntry(phone, "101", "alice", "pw-31", "https://weixin.qq.com");
        }
        // The file is deleted first so the wait below sees the book written for this phone, not a
        // leftover.
        new File(Consts.files).delete();
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class));
        waitUntil(() -> PublicUtils.fileIsExists(Consts.files));
        return main;
    }

    /** Marks every entry a favourite, as the app writes it. */
    private static String favourite(String book) {
        try {
            JSONArray groups = new JSONArray(book);
            for (int i = 0; i < groups.length(); i++) {
                // Each group must have a userpass array; any JSON error becomes an AssertionError.
                JSONArray entries = groups.getJSONObject(i).getJSONArray("userpass");
                for (int j = 0; j < entries.length(); j++) {
                    // Every entry gets collect set to "1".
                    entries.getJSONObject(j).put("collect", "1");
                }
            }
            return groups.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T openMigration(MainActivity main, int choice, Class<T> cls) {
        click(main, R.id.rl_main_mine);
        // rl_mmqy opens a popup; choice is the row picked in it.
        click(main, R.id.rl_mmqy);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(choice).performClick();
        return follow(cls);
    }

    /** The first group's entry count on Home. */
    private static String homeCount(MainActivity main) {
        click(main, R.id.rl_main_home);
        // A layout pass is needed before the list has child rows to read.
        layout(main);
        ViewGroup list = main.findViewById(R.id.rlv);
        // Reads the count shown on the first group's row.
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_num)).getText().toString();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so take() and closeAll can destroy it later.
        opened.add(c);
        return c.get();
    }

    /** Opens the activity the app started (as the system would), once it has been started. */
    private <T extends Activity> T follow(Class<T> cls) {
        // Waits for the intent the app started and builds the screen from it.
        return open(cls, take(cls));
    }

    private Intent take(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (ActivityController<?> c : opened) {   // the system destroys finished screens
                // Screens that called finish are destroyed on each poll, as the system would do.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            // Drains every recorded start, keeping them so none is lost when a different class is
            // wanted.
            for (Intent i; (i = nextStarted()) != null; ) {
                pending.add(i);
            }
            for (Iterator<Intent> it = pending.iterator(); it.hasNext(); ) {
                Intent i = it.next();
                // Intents without a component never match and stay in pending.
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    it.remove();
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Lays the window out at an exact 1080 by 1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text on screen, after a layout pass. */
    private static String texts(Activity a) {
        layout(a);
        layout(a);
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Subtrees that are not visible are skipped, so hidden text never counts.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Subclasses of TextView such as buttons are included, one text per line.
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

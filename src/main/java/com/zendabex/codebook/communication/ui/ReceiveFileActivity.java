/*
 * Receiving side of the file transfer. On create it starts a background server on PORT, and once
 * permissions allow it removes any old group and creates a new one, so this device becomes group
 * owner. The server thread accepts connections one at a time and passes each to receive. receive
 * reads a header of name, length and md5, streams the body into a cache file, checks the md5,
 * copies the file over Consts.files, writes a boolean reply and closes the socket. mDestroyed and
 * mServerSocket are shared between the UI thread and the server thread, which is why both are
 * volatile. onDestroy sets the flag and closes the socket to break out of accept.
 */
package com.zendabex.codebook.communication.ui;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.PicZipEvent;
import com.zendabex.codebook.communication.util.Md5Util;
import com.zendabex.codebook.utils.Consts;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;

/**
 * 接收端：创建群组（做群主），在 PORT 等待发送端，收到文件且 md5 一致后写入 Consts.files
 */
public class ReceiveFileActivity extends P2pFileActivity {

    private static final String TAG = ReceiveFileActivity.class.getSimpleName();
    /**
     * Public so that SendFileActivity connects to the same port; both sides must use this value.
     */
    public static final int PORT = 1995;

    private volatile ServerSocket mServerSocket;
    private volatile boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_file);
        if (!initP2p()) {
            return;
        }
        // The server starts before the group is created, so it is already listening by the time a
        // sender can connect.
        startServer();
        if (checkP2pPermission()) {
            createGroup();
        }
    }

    @Override
    protected void onP2pPermitted() {
        createGroup();
    }

    /** 先移除旧群组再创建，本机做群主 */
    private void createGroup() {
        // A failed removal is not fatal: creation is attempted whichever listener method runs.
        mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                doCreateGroup();
            }

            @Override
            public void onFailure(int reason) {
                doCreateGroup();
            }
        });
    }

    private void doCreateGroup() {
        mWifiP2pManager.createGroup(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                tv_status.setText(R.string.comm_group_created);
            }

            @Override
            public void onFailure(int reason) {
                // reason is the manager's integer failure code, shown unformatted in the status
                // text.
                tv_status.setText(getString(R.string.comm_group_failed, reason));
            }
        });
    }

    private void startServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created unbound so that SO_REUSEADDR can be set before bind, which lets a
                    // reopened page bind the port while an old socket lingers.
                    ServerSocket ss = new ServerSocket();
                    ss.setReuseAddress(true);
                    ss.bind(new InetSocketAddress(PORT));
                    // Published before the check below, so an onDestroy that runs after this point
                    // can close it.
                    mServerSocket = ss;
                    // Covers onDestroy having run before mServerSocket was set. Closing the socket
                    // makes accept throw, which ends the thread.
                    if (mDestroyed) {
                        ss.close(); //页面已关闭
                    }
                    // Connections are handled in sequence: a second sender waits in the backlog
                    // until receive returns. Closing the socket makes accept throw an IOException,
                    // which ends the loop.
                    while (!mDestroyed) {
                        Socket socket = ss.accept();
                        receive(socket);
                    }
                } catch (IOException e) {
                    // This is also the normal exit path when onDestroy closes the socket.
                    Log.e(TAG, "服务端已关闭------" + e);
                }
            }
        }).start();
    }

    /** 读头（文件名、长度、md5）和内容，校验通过才写入密码本，并把结果回给发送端 */
    private void receive(Socket socket) {
        // One fixed temp name is used. receive calls never overlap, because the server thread
        // handles connections one after another.
        File tmp = new File(getCacheDir(), "receive_book.tmp");
        // Starts as failure. Only the md5 branches below change it, so an IOException leaves the
        // failure message in place.
        int result = R.string.comm_receive_failed;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            // This header must match the writes in SendFileActivity.sendFile: writeUTF for the
            // name, writeLong for the length, then writeUTF for the md5.
            String name = in.readUTF();
            long length = in.readLong();
            String md5 = in.readUTF();
            Log.e(TAG, "开始接收------" + name + " " + length + " " + md5);
            setStatus(getString(R.string.comm_receiving, name));

            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            long left = length;
            while (left > 0) {
                // Reads at most the bytes still owed, so nothing past the body is consumed. For
                // example, a length of 10000 reads 8192 bytes and then 1808.
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                // The sender closed early. The partial file is closed and the failure path runs.
                if (n == -1) {
                    out.close();
                    throw new EOFException();
                }
                out.write(buf, 0, n);
                left -= n;
            }
            out.close();

            // Compares the received md5 text with Md5Util.getMd5 of the temp file. Any difference
            // leaves Consts.files untouched.
            if (!md5.equals(Md5Util.getMd5(tmp))) {
                result = R.string.comm_receive_md5_error;
            } else {
                // The existing book is overwritten only after the checksum matched.
                copy(tmp, new File(Consts.files));
                result = R.string.comm_receive_success;
            }
            // This is the reply the sender waits for, true only on success. It is not written if
            // an IOException happened earlier, so the sender sees the socket close instead.
            new DataOutputStream(socket.getOutputStream()).writeBoolean(result == R.string.comm_receive_success);
        } catch (IOException e) {
            Log.e(TAG, "接收失败------" + e);
        } finally {
            // The temp file is removed on every path, including failures.
            tmp.delete();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (result == R.string.comm_receive_success) {
            //通知首页、收藏页重新读取
            EventBus.getDefault().post(new PicZipEvent());
        }
        // Copied into a final local for the inner class. The UI work is posted because receive
        // runs on the server thread.
        final int msg = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both streams are closed in finally, even when a read or write throws.
     */
    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Lets the server thread update the status view through the UI thread.
     */
    private void setStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(text);
            }
        });
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList) {
        // The receiver does not list peers; it only logs how many there are.
        Log.e(TAG, "附近设备------" + wifiP2pDeviceList.size());
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        Log.e(TAG, "连接信息------" + wifiP2pInfo);
        // Shows the connected status only when a group has formed with this device as owner, the
        // role createGroup sets up.
        if (wifiP2pInfo.groupFormed && wifiP2pInfo.isGroupOwner) {
            tv_status.setText(R.string.comm_peer_connected);
        }
    }

    @Override
    public void onDisconnection() {
        Log.e(TAG, "连接已断开");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set first so the server loop stops; closing the socket then unblocks accept.
        mDestroyed = true;
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Sending side of the file transfer. After permission it runs peer discovery and fills a list from
 * onPeersAvailable. A tap on a row connects to that device with groupOwnerIntent 0. When
 * connection info reports a formed group with the peer as owner, sendFile opens a socket to the
 * owner's address on ReceiveFileActivity.PORT, writes the header and the contents of Consts.files,
 * and waits for the boolean reply. mSending prevents a second send while one is running and keeps
 * the disconnected text from showing. After each attempt the group is removed, so another send
 * needs a new tap.
 */
package com.zendabex.codebook.communication.ui;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zendabex.codebook.R;
import com.zendabex.codebook.activity.MobileCommunicationActivity;
import com.zendabex.codebook.communication.util.Md5Util;
import com.zendabex.codebook.utils.Consts;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 发送端：搜索附近设备，点击连接，连上接收端（群主）后把密码本文件发过去
 */
public class SendFileActivity extends P2pFileActivity {

    private static final String TAG = SendFileActivity.class.getSimpleName();

    /**
     * Kept index-aligned with mDeviceNames, which backs the adapter, so a tapped row position
     * selects the matching device.
     */
    private final List<WifiP2pDevice> mDevices = new ArrayList<>();
    private final List<String> mDeviceNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Touched only on the UI thread: set in sendFile and cleared in the runOnUiThread block after
     * the attempt.
     */
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_file);
        initView();
        // initP2p runs first so the manager exists. If permission is still pending, discovery
        // starts later from onP2pPermitted.
        if (initP2p() && checkP2pPermission()) {
            discoverPeers();
        }
    }

    private void initView() {
        findViewById(R.id.btn_comm_discover).setOnClickListener(this);

        ListView lv_devices = findViewById(R.id.lv_comm_devices);
        mAdapter = new ArrayAdapter<>(this, R.layout.item_comm_device, mDeviceNames);
        lv_devices.setAdapter(mAdapter);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(mDevices.get(position));
            }
        });
    }

    @Override
    protected void onP2pPermitted() {
        discoverPeers();
    }

    private void discoverPeers() {
        tv_status.setText(R.string.comm_discovering);
        // Only the start of discovery is reported here; found peers arrive later through
        // onPeersAvailable.
        mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "开始搜索设备");
            }

            @Override
            public void onFailure(int reason) {
                tv_status.setText(getString(R.string.comm_discover_failed, reason));
            }
        });
    }

    private void connect(final WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.groupOwnerIntent = 0; //接收端做群主
        tv_status.setText(getString(R.string.comm_connecting, device.deviceName));
        // onSuccess only means the request was sent. The actual link shows up later in
        // onConnectionInfoAvailable.
        mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "连接请求已发出------" + device.deviceName);
            }

            @Override
            public void onFailure(int reason) {
                tv_status.setText(getString(R.string.comm_connect_failed, reason));
            }
        });
    }

    private void sendFile(final String host) {
        // Checked on the UI thread before any thread starts, so a missing book only updates the
        // status.
        final File file = new File(Consts.files);
        if (!file.exists()) {
            tv_status.setText(R.string.comm_no_book);
            return;
        }
        // Set before the thread starts, so repeated connection info callbacks do not start a
        // second send.
        mSending = true;
        tv_status.setText(R.string.comm_sending);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                Socket socket = new Socket();
                try {
                    // Uses a 10000 ms connect timeout; host is the group owner's address.
                    socket.connect(new InetSocketAddress(host, ReceiveFileActivity.PORT), 10000);
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    //头：文件名、长度、md5，后面是文件内容
                    out.writeUTF(file.getName());
                    // The length is sent as a long so the receiver knows exactly how many body
                    // bytes to read.
                    out.writeLong(file.length());
                    // String.valueOf ensures writeUTF never receives null, which it cannot encode.
                    out.writeUTF(String.valueOf(Md5Util.getMd5(file)));
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    // The flush pushes the buffered tail out before blocking on the reply; without
                    // it the receiver could wait for bytes still held in the buffer.
                    out.flush();
                    //接收端校验后回复结果
                    ok = new DataInputStream(socket.getInputStream()).readBoolean();
                } catch (Exception e) {
                    // Any exception, including the socket closing before the reply arrives, leaves
                    // ok false.
                    Log.e(TAG, "发送失败------" + e);
                } finally {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                final boolean success = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread, the same thread where
                        // onConnectionInfoAvailable reads it.
                        mSending = false;
                        //发完断开，再发一次需重新点击设备
                        mWifiP2pManager.removeGroup(mChannel, null);
                        int msg = success ? R.string.comm_send_success : R.string.comm_send_failed;
                        tv_status.setText(msg);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList) {
        // Both lists are cleared and refilled together, so they stay index-aligned and reflect the
        // latest peer set.
        mDevices.clear();
        mDeviceNames.clear();
        for (WifiP2pDevice device : wifiP2pDeviceList) {
            mDevices.add(device);
            // Row text is the device name followed by its status in full-width brackets.
            mDeviceNames.add(device.deviceName + "（" + MobileCommunicationActivity.getDeviceStatus(device.status) + "）");
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        Log.e(TAG, "连接信息------" + wifiP2pInfo);
        // Ignores info without a formed group or owner address, and any update that arrives while
        // a send is running.
        if (!wifiP2pInfo.groupFormed || wifiP2pInfo.groupOwnerAddress == null || mSending) {
            return;
        }
        if (wifiP2pInfo.isGroupOwner) {
            //本机成了群主，说明对方没有打开接收
            tv_status.setText(R.string.comm_peer_not_receiver);
            return;
        }
        // getHostAddress gives the owner's IP as text for the socket connection.
        sendFile(wifiP2pInfo.groupOwnerAddress.getHostAddress());
    }

    @Override
    public void onDisconnection() {
        // Suppressed while a send is running, so a drop during the transfer leaves the sending
        // text until the result arrives.
        if (!mSending) {
            tv_status.setText(R.string.comm_disconnected);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_comm_discover) {
            // A rescan repeats the permission check, which may show the dialog again.
            if (checkP2pPermission()) {
                discoverPeers();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending connect before the base class unregisters and removes the group.
        // mChannel is null when initP2p stopped early.
        if (mChannel != null) {
            mWifiP2pManager.cancelConnect(mChannel, null);
        }
        super.onDestroy();
    }
}

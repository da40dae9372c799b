package com.zendabex.codebook.communication.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendabex.codebook.R;
import com.zendabex.codebook.activity.MobileCommunicationActivity;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.communication.broadcast.DirectBroadcastReceiver;
import com.zendabex.codebook.communication.callback.DirectActionListener;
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
public class SendFileActivity extends BaseActivity implements View.OnClickListener, DirectActionListener {

    private static final String TAG = SendFileActivity.class.getSimpleName();
    private static final int CODE_REQ_P2P = 667;

    private Context mContext;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private BroadcastReceiver mBroadcastReceiver;
    private TextView tv_status, tv_self;
    private final List<WifiP2pDevice> mDevices = new ArrayList<>();
    private final List<String> mDeviceNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_file);
        mContext = this;
        initView();

        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (mWifiP2pManager == null) {
            Toast.makeText(mContext, R.string.comm_p2p_unsupported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
        mBroadcastReceiver = new DirectBroadcastReceiver(mWifiP2pManager, mChannel, this);
        registerReceiver(mBroadcastReceiver, DirectBroadcastReceiver.getIntentFilter());
        if (checkP2pPermission()) {
            discoverPeers();
        }
    }

    private void initView() {
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        findViewById(R.id.btn_comm_discover).setOnClickListener(this);
        tv_status = findViewById(R.id.tv_comm_status);
        tv_self = findViewById(R.id.tv_comm_self);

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

    /** Android 13 起需要附近设备权限，之前需要定位权限 */
    private boolean checkP2pPermission() {
        List<String> need = new ArrayList<>();
        need.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= 33) {
            need.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        List<String> missing = new ArrayList<>();
        for (String p : need) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), CODE_REQ_P2P);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CODE_REQ_P2P) {
            return;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                tv_status.setText(R.string.comm_permission_denied);
                return;
            }
        }
        discoverPeers();
    }

    private void discoverPeers() {
        tv_status.setText(R.string.comm_discovering);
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
        final File file = new File(Consts.files);
        if (!file.exists()) {
            tv_status.setText(R.string.comm_no_book);
            return;
        }
        mSending = true;
        tv_status.setText(R.string.comm_sending);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(host, ReceiveFileActivity.PORT), 10000);
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    //头：文件名、长度、md5，后面是文件内容
                    out.writeUTF(file.getName());
                    out.writeLong(file.length());
                    out.writeUTF(String.valueOf(Md5Util.getMd5(file)));
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    //接收端校验后回复结果
                    ok = new DataInputStream(socket.getInputStream()).readBoolean();
                } catch (Exception e) {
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
    public void wifiP2pEnabled(boolean enabled) {
        if (!enabled) {
            tv_status.setText(R.string.comm_p2p_disabled);
        }
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList) {
        mDevices.clear();
        mDeviceNames.clear();
        for (WifiP2pDevice device : wifiP2pDeviceList) {
            mDevices.add(device);
            mDeviceNames.add(device.deviceName + "（" + MobileCommunicationActivity.getDeviceStatus(device.status) + "）");
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        Log.e(TAG, "连接信息------" + wifiP2pInfo);
        if (!wifiP2pInfo.groupFormed || wifiP2pInfo.groupOwnerAddress == null || mSending) {
            return;
        }
        if (wifiP2pInfo.isGroupOwner) {
            //本机成了群主，说明对方没有打开接收
            tv_status.setText(R.string.comm_peer_not_receiver);
            return;
        }
        sendFile(wifiP2pInfo.groupOwnerAddress.getHostAddress());
    }

    @Override
    public void onDisconnection() {
        if (!mSending) {
            tv_status.setText(R.string.comm_disconnected);
        }
    }

    @Override
    public void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice) {
        if (wifiP2pDevice != null) {
            tv_self.setText(getString(R.string.comm_self_device, wifiP2pDevice.deviceName,
                    MobileCommunicationActivity.getDeviceStatus(wifiP2pDevice.status)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_comm_discover:
                if (checkP2pPermission()) {
                    discoverPeers();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mWifiP2pManager.cancelConnect(mChannel, null);
            mWifiP2pManager.removeGroup(mChannel, null);
        }
    }
}

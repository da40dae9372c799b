package com.zendabex.codebook.communication.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendabex.codebook.R;
import com.zendabex.codebook.activity.MobileCommunicationActivity;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.PicZipEvent;
import com.zendabex.codebook.communication.broadcast.DirectBroadcastReceiver;
import com.zendabex.codebook.communication.callback.DirectActionListener;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 接收端：创建群组（做群主），在 PORT 等待发送端，收到文件且 md5 一致后写入 Consts.files
 */
public class ReceiveFileActivity extends BaseActivity implements View.OnClickListener, DirectActionListener {

    private static final String TAG = ReceiveFileActivity.class.getSimpleName();
    public static final int PORT = 1995;
    private static final int CODE_REQ_P2P = 668;

    private Context mContext;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private BroadcastReceiver mBroadcastReceiver;
    private TextView tv_status, tv_self;
    private volatile ServerSocket mServerSocket;
    private volatile boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_file);
        mContext = this;
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_status = findViewById(R.id.tv_comm_status);
        tv_self = findViewById(R.id.tv_comm_self);

        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (mWifiP2pManager == null) {
            Toast.makeText(mContext, R.string.comm_p2p_unsupported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
        mBroadcastReceiver = new DirectBroadcastReceiver(mWifiP2pManager, mChannel, this);
        registerReceiver(mBroadcastReceiver, DirectBroadcastReceiver.getIntentFilter());
        startServer();
        if (checkP2pPermission()) {
            createGroup();
        }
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
        createGroup();
    }

    /** 先移除旧群组再创建，本机做群主 */
    private void createGroup() {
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
                tv_status.setText(getString(R.string.comm_group_failed, reason));
            }
        });
    }

    private void startServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerSocket ss = new ServerSocket();
                    ss.setReuseAddress(true);
                    ss.bind(new InetSocketAddress(PORT));
                    mServerSocket = ss;
                    if (mDestroyed) {
                        ss.close(); //页面已关闭
                    }
                    while (!mDestroyed) {
                        Socket socket = ss.accept();
                        receive(socket);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "服务端已关闭------" + e);
                }
            }
        }).start();
    }

    /** 读头（文件名、长度、md5）和内容，校验通过才写入密码本，并把结果回给发送端 */
    private void receive(Socket socket) {
        File tmp = new File(getCacheDir(), "receive_book.tmp");
        int result = R.string.comm_receive_failed;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String name = in.readUTF();
            long length = in.readLong();
            String md5 = in.readUTF();
            Log.e(TAG, "开始接收------" + name + " " + length + " " + md5);
            setStatus(getString(R.string.comm_receiving, name));

            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            long left = length;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n == -1) {
                    out.close();
                    throw new EOFException();
                }
                out.write(buf, 0, n);
                left -= n;
            }
            out.close();

            if (!md5.equals(Md5Util.getMd5(tmp))) {
                result = R.string.comm_receive_md5_error;
            } else {
                copy(tmp, new File(Consts.files));
                result = R.string.comm_receive_success;
            }
            new DataOutputStream(socket.getOutputStream()).writeBoolean(result == R.string.comm_receive_success);
        } catch (IOException e) {
            Log.e(TAG, "接收失败------" + e);
        } finally {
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
        final int msg = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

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

    private void setStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(text);
            }
        });
    }

    @Override
    public void wifiP2pEnabled(boolean enabled) {
        if (!enabled) {
            tv_status.setText(R.string.comm_p2p_disabled);
        }
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList) {
        Log.e(TAG, "附近设备------" + wifiP2pDeviceList.size());
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        Log.e(TAG, "连接信息------" + wifiP2pInfo);
        if (wifiP2pInfo.groupFormed && wifiP2pInfo.isGroupOwner) {
            tv_status.setText(R.string.comm_peer_connected);
        }
    }

    @Override
    public void onDisconnection() {
        Log.e(TAG, "连接已断开");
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
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException ignored) {
            }
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mWifiP2pManager.removeGroup(mChannel, null);
        }
    }
}

/*
 * Shared base for the send and receive screens. A subclass sets its layout, calls initP2p and then
 * checkP2pPermission, and does its own P2P work in onP2pPermitted once all rights exist. initP2p
 * binds the back row and two status views, obtains the manager and channel, and registers a
 * DirectBroadcastReceiver that reports back through the DirectActionListener methods. Permission
 * results reach onP2pPermitted through onRequestPermissionsResult only when no requested right was
 * denied. onDestroy unregisters the receiver and removes any group, but only if initP2p got that
 * far.
 */
package com.zendabex.codebook.communication.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 发送端和接收端共用：WifiP2pManager 与广播、权限请求、状态和本机设备的显示、返回键
 */
public abstract class P2pFileActivity extends BaseActivity implements View.OnClickListener, DirectActionListener {

    /**
     * Request code that tags this request, so onRequestPermissionsResult ignores results from
     * other requests.
     */
    private static final int CODE_REQ_P2P = 667;

    protected Context mContext;
    protected WifiP2pManager mWifiP2pManager;
    protected WifiP2pManager.Channel mChannel;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Assigned in initP2p before the receiver is registered, so receiver callbacks can write to
     * them.
     */
    protected TextView tv_status, tv_self;

    /** 权限已允许：开始搜索设备或创建群组 */
    protected abstract void onP2pPermitted();

    /** 找到返回键和状态控件，取得 WifiP2pManager 并注册广播；不支持时提示并关闭页面，返回 false */
    protected boolean initP2p() {
        // Must run after the subclass calls setContentView; otherwise findViewById returns null
        // and setOnClickListener throws.
        mContext = this;
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_status = findViewById(R.id.tv_comm_status);
        tv_self = findViewById(R.id.tv_comm_self);

        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // A device without Wi-Fi P2P yields null here. The page then closes, and callers must stop
        // when they get false.
        if (mWifiP2pManager == null) {
            Toast.makeText(mContext, R.string.comm_p2p_unsupported, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        // The channel is bound to the main looper, so manager listeners run on the UI thread and
        // may touch views directly.
        mChannel = mWifiP2pManager.initialize(this, getMainLooper(), null);
        // The receiver is registered only after the channel exists. A non-null mBroadcastReceiver
        // later means this setup completed.
        mBroadcastReceiver = new DirectBroadcastReceiver(mWifiP2pManager, mChannel, this);
        registerReceiver(mBroadcastReceiver, DirectBroadcastReceiver.getIntentFilter());
        return true;
    }

    /** Android 13 起需要附近设备权限，之前需要定位权限 */
    protected boolean checkP2pPermission() {
        List<String> need = new ArrayList<>();
        // Location is always checked. On API 33 and up the nearby Wi-Fi devices right is added, so
        // a newer device may ask for two rights.
        need.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            need.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        // Only rights not yet granted are requested. For example, with location granted and nearby
        // devices not, only the nearby right is requested.
        List<String> missing = new ArrayList<>();
        for (String p : need) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Returns false while the dialog is showing. The flow resumes in
        // onRequestPermissionsResult, which calls onP2pPermitted.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), CODE_REQ_P2P);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CODE_REQ_P2P) {
            return;
        }
        // A single denied right stops the flow and shows the denied status. onP2pPermitted runs
        // only after the loop finds no denial.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                tv_status.setText(R.string.comm_permission_denied);
                return;
            }
        }
        onP2pPermitted();
    }

    @Override
    public void wifiP2pEnabled(boolean enabled) {
        // Only the disabled case updates the status; enabling leaves the current text as it is.
        if (!enabled) {
            tv_status.setText(R.string.comm_p2p_disabled);
        }
    }

    @Override
    public void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice) {
        if (wifiP2pDevice != null) {
            // Shows the local device name with its status text, as mapped by
            // MobileCommunicationActivity.getDeviceStatus.
            tv_self.setText(getString(R.string.comm_self_device, wifiP2pDevice.deviceName,
                    MobileCommunicationActivity.getDeviceStatus(wifiP2pDevice.status)));
        }
    }

    @Override
    public void onClick(View view) {
        // Subclasses with more buttons override this method and pass other ids up here.
        if (view.getId() == R.id.rl_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when initP2p stopped early, in which case nothing was registered and the
        // manager may be absent.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            // Leaves any group this page formed. The listener is null, so the outcome is not
            // checked.
            mWifiP2pManager.removeGroup(mChannel, null);
        }
    }
}

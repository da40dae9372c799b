/*
 * Entry screen for the password-migration feature. As soon as the view is built it asks for
 * network, Wi-Fi, storage and fine-location permissions, and its two buttons open SendFileActivity
 * or ReceiveFileActivity. The permission result only shows a warning for the first refused
 * permission and does not disable either button. getDeviceStatus is a static helper that turns
 * WifiP2pDevice status constants into Chinese labels.
 */
package com.zendabex.codebook.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.communication.ui.ReceiveFileActivity;
import com.zendabex.codebook.communication.ui.SendFileActivity;

public class MobileCommunicationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MobileCommunicationActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Ties the request made in initView to its answer in onRequestPermissionsResult; results
     * carrying any other code are passed over.
     */
    private static final int CODE_REQ_PERMISSIONS = 665;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_communication);
        mContext = this;

        initView();
    }

    private void initView() {
        RelativeLayout rlBack = findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        TextView tvTitileName = findViewById(R.id.tv_titile_name);
        tvTitileName.setText("密码迁移");
        TextView sendFiles = findViewById(R.id.send_files);
        sendFiles.setOnClickListener(this);
        TextView receiveFiles = findViewById(R.id.receive_files);
        receiveFiles.setOnClickListener(this);

        // All seven permissions are requested together in one call, which is made every time the
        // view is initialised.
        String[] permissions = new String[]{Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest. permission. ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permissions, CODE_REQ_PERMISSIONS);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back: //返回
                finish();
                break;
            case R.id.send_files: //发送文件
                startActivity(new Intent(MobileCommunicationActivity.this, SendFileActivity.class));
                break;
            case R.id.receive_files: //接收文件
                startActivity(new Intent(MobileCommunicationActivity.this, ReceiveFileActivity.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_REQ_PERMISSIONS) {
            // Stops at the first denied entry, showing a general toast and then the name of that
            // permission. For example, if the storage write permission is denied, the entries
            // after it are not checked.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.grant_permission_first, Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, permissions[i], Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * 将设备状态转为文字
     */
    public static String getDeviceStatus(int status) {
        // Any status that matches none of the five listed constants returns 未知.
        switch (status) {
            case WifiP2pDevice.AVAILABLE:
                return "可用的";
            case WifiP2pDevice.INVITED:
                return "邀请中";
            case WifiP2pDevice.CONNECTED:
                return "已连接";
            case WifiP2pDevice.FAILED:
                return "失败的";
            case WifiP2pDevice.UNAVAILABLE:
                return "不可用的";
            default:
                return "未知";
        }
    }
}

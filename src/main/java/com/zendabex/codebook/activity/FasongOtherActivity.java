/*
 * Shows a QR code that another device can scan to connect to this one, then waits for that device
 * to report in. onCreate registers with EventBus, builds the view and starts TcpServer; the QR
 * content is the device brand and the local IP joined by a comma. MessageServer events arrive on
 * the main thread carrying JSON from the peer. Its device field is forwarded to HcDataListActivity
 * as fs_brand, and then this screen closes. Registration is undone in onDestroy.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.tcpconnect.MessageServer;
import com.zendabex.codebook.tcpconnect.MessageServerSuccess;
import com.zendabex.codebook.tcpconnect.TcpServer;
import com.zendabex.codebook.utils.PublicUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发送到其他终端---打开本地直连（即socket服务器，发送端）
 */

public class FasongOtherActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FasongOtherActivity.class.getSimpleName();

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasong_other);
        mContext =FasongOtherActivity.this;
        EventBus.getDefault().register(this);
        initView();
        // Started after register, because the bus delivers non-sticky events only to subscribers
        // registered at posting time.
        TcpServer.startServer();//打开本地发送端---服务接收
    }
    private void initView() {
        //--------打开手机背景图----------
        RelativeLayout rl_bg=findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back=findViewById(R.id.rl_back);
        TextView tv_titile_name=findViewById(R.id.tv_titile_name);

        ImageView iv_icons= findViewById(R.id.iv_icons);

        rl_back.setOnClickListener(this);

        tv_titile_name.setText("密码迁移");

        //获取本机IP地址----------
        String ip= PublicUtils.getIpAddress(mContext);

        //获取本机  型号（MODEL）  设备名 （DEVICE）  产品名称（PRODUCT） 设备唯一识别码（FINGERPRINT）  品牌名称（BRAND）  硬件制造商（MANUFACTURER）
        String MODEL = android.os.Build.MODEL;
        String DEVICE = android.os.Build.DEVICE;
        String PRODUCT = android.os.Build.PRODUCT;
        String FINGERPRINT = Build.FINGERPRINT;
        String BRAND = android.os.Build.BRAND;
        String MANUFACTURER = android.os.Build.MANUFACTURER;
        Log.e(TAG, "型号（MODEL）:即用户可见的名称----------" + MODEL);
        Log.e(TAG, "设备名 （DEVICE）----------" + DEVICE);
        Log.e(TAG, "产品名称（PRODUCT）：即手机厂商----------" + PRODUCT);
        Log.e(TAG, "设备唯一识别码（FINGERPRINT）----------" + FINGERPRINT);
        Log.e(TAG, "品牌名称（BRAND）----------" + BRAND);
        Log.e(TAG, "硬件制造商（MANUFACTURER）----------" + MANUFACTURER);
        Log.e(TAG, "本机IP地址----------" + ip);

        //生成二维码

        String content = BRAND+","+ip;//品牌名称（BRAND）+","+   IP地址

        Log.e(TAG, "制作二维码----------" + content);

        // Encoded as a 300 by 300 pixel bitmap, with null passed as the last argument.
        iv_icons.setImageBitmap(CodeUtils.createImage(content, 300, 300, null));
    }

    /**
     * 发送端连接成功
     *
     * @param messageServerSuccess
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageServer(MessageServerSuccess messageServerSuccess) {
        // Only logs; navigation waits for the data event handled below.
        Log.e(TAG, "----发送端连接成功------");

    }

    /**
     * 发送端接收数据（接收端连接成功后发送的数据）
     *
     * @param messageServer
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageServer(MessageServer messageServer) {
        String dataString = messageServer.getDatas();
        Log.e(TAG, "发送端接收数据（接收端连接成功后发送的数据）------" + dataString);
        try {
            // A body that is not JSON or lacks a device key throws JSONException, which is only
            // printed, so the screen stays open.
            JSONObject devicesJson = new JSONObject(dataString);
            String device = devicesJson.getString("device");
            Log.e(TAG, "device------" + device);

            // The peer's device value becomes fs_brand for the next screen, and finish removes
            // this one from the back stack.
            Intent intent = new Intent(mContext, HcDataListActivity.class);
            intent.putExtra("fs_brand", device);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Runs the password-migration screen. Tapping send opens FasongOtherActivity. Tapping receive
 * opens the zxing scanner, splits the scanned text into the sender's brand and IP, and starts a
 * TcpClient to that IP on TcpServer.PORT. When a MessageClientSuccess event arrives through
 * EventBus, it replies with this device's brand as JSON and moves to ReadyReceive1Activity. The
 * brand field carries the scanned value from onActivityResult to that event handler. The EventBus
 * registration made in onCreate is released in onDestroy.
 */
package com.zendabex.codebook.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.tcpconnect.MessageClientSuccess;
import com.zendabex.codebook.tcpconnect.TcpClient;
import com.zendabex.codebook.tcpconnect.TcpServer;
import com.zendabex.codebook.utils.PublicUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileOtherActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * The same code serves both the runtime permission request in onCreate and the scanner
     * launched from onClick, so both callbacks see 123.
     */
    private static final int REQUEST_CODE = 123;
    private static final String TAG = MobileOtherActivity.class.getSimpleName();
    /**
     * Sender's brand taken from the scanned text. It stays null until a scan containing a comma
     * has been parsed, and the connection handler forwards whatever value it holds.
     */
    private String brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_other);
        mContext = this;
        // Without this registration MessageClientSu is never called. The matching unregister in
        // onDestroy keeps the finished activity from receiving later events.
        EventBus.getDefault().register(this);

        // Runtime permission requests exist only from API 23 (M). Older releases grant manifest
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS}, REQUEST_CODE);
        }


        initView();
    }


    private void initView() {
        LinearLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText("密码迁移");

        TextView send_files = findViewById(R.id.send_files);
        send_files.setOnClickListener(this);

        TextView receive_files = findViewById(R.id.receive_files);
        receive_files.setOnClickListener(this);

    }

    //接收到消息的函数，
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageClientSu(MessageClientSuccess messageClientSuccess) {
        Log.e(TAG, "----接收端连接成功------");
        // This device's own brand, sent to the peer as {"device": "<brand>"}; it is distinct from
        // the scanned brand field.
        String device = android.os.Build.BRAND;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device", device);
            // Sending sits inside the try because put can throw JSONException. If it throws,
            // nothing is sent, but the code below still opens the receive screen.
            TcpClient.sendTcpMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Intent receive_files_intent = new Intent(mContext, ReadyReceive1Activity.class);
        // Passes the sender's brand parsed from the QR text, not this device's brand.
        receive_files_intent.putExtra("js_brand", brand);
        startActivity(receive_files_intent);
        // Finishing here means Back from the receive screen does not return to this chooser.
        finish();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_back:
                finish();
                break;

            case R.id.send_files:
                Intent send_intent = new Intent(this, FasongOtherActivity.class);
                startActivity(send_intent);
                finish();

                break;

            case R.id.receive_files:

                Intent intent = new Intent(mContext, CaptureActivity.class);
                // The scanner's result comes back to onActivityResult with REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE:
                Log.e(TAG, "获取权限成功---------");

                break;
            default:
                break;
        }

    }


    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        Log.e(TAG, "requestCode---------------- " + request);
        Log.e(TAG, "resultCode---------------- " + result);

        // A null Intent shows a toast, while an Intent without extras returns silently.
        if (request == REQUEST_CODE) {
            //处理扫描结果
            if (data != null) {
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }

                if (b.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    String ip_str = b.getString(CodeUtils.RESULT_STRING);
                    Log.e(TAG, "二维码解析成功---------" + ip_str);
                    //获取到扫描解析之后的字符串
                    if (!PublicUtils.isEmpty(ip_str) && ip_str.contains(",")) {

                        brand = ip_str.substring(0, ip_str.indexOf(","));
                        Log.e(TAG, "截取,之前的字符串---发送端的品牌名称------" + brand);

                        // Everything after the first comma is used as the host and passed to
                        // TcpClient.startClient together with TcpServer.PORT.
                        String client_lp = ip_str.substring(ip_str.indexOf(",") + 1);
                        Log.e(TAG, "截取,之后的字符串--发送端的ip-------" + client_lp);
                        //建立tcp连接
                        TcpClient.startClient(client_lp, TcpServer.PORT);

                    }
                } else if (b.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    // Only RESULT_FAILED shows this toast; any other result type does nothing.
                    Toast.makeText(mContext, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e(TAG, "----数据为空----------- ");
                Toast.makeText(mContext, "数据为空", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

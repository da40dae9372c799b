/*
 * Prepares and sends a chosen code batch over a TCP link. On creation it reads the brand, the
 * chosen code string and a list of code segments from the launching Intent, serializes the list to
 * JSON and prebuilds a "ready" message. Tapping the head image shows the connected layout and
 * sends that message through TcpServer. Replies arrive as MessageServer events on the main thread.
 * "refuse" opens JujueActivity; "accept" sends a "send" message with the same payload, then opens
 * JieshouActivity.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.tcpconnect.MessageServer;
import com.zendabex.codebook.tcpconnect.TcpServer;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class StartSendActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = StartSendActivity.class.getSimpleName();
    private RelativeLayout rl_lianjie;
    private RelativeLayout rl_start_send;
    private Context mContext;
    private String strlist;
    /**
     * Gson form of the select_data list, reused unchanged in both the ready and the send message.
     */
    private String strJson;
    private String fs_brand;
    /**
     * Prebuilt ready message, sent on each tap of the head image; it stays null if building it
     * throws JSONException.
     */
    private String str_json;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_send);
        mContext=this;
        // Registered before any tap can send the ready message, so the peer's answer is not
        // missed; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {

        //品牌类型
        fs_brand = getIntent().getStringExtra("fs_brand");
        //选择的编码
        strlist = getIntent().getStringExtra("strlist");
        //编码段
        List select_data = (List) getIntent().getSerializableExtra("select_data");
        // Gson turns a missing extra (null list) into the text "null".
        strJson = new Gson().toJson(select_data);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("status","ready");
            jsonObject.put("strlist",strlist);
            // The list goes in as a JSON string, not a nested array, so the receiver must parse
            // dataArray a second time.
            jsonObject.put("dataArray",strJson);
            str_json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        //准备发送
        tv_titile_name.setText("准备发送");


        //连接设备成功布局
        rl_lianjie = findViewById(R.id.rl_lianjie);
        //准备发送布局
        rl_start_send = findViewById(R.id.rl_start_send);
        ImageView iv_head = findViewById(R.id.iv_head);
        iv_head.setOnClickListener(this);

        TextView tv_band = findViewById(R.id.tv_band);
        // The brand label is overwritten only for a non-empty brand; otherwise the layout's own
        // text stays.
        if (!PublicUtils.isEmpty(fs_brand)){
            tv_band.setText(fs_brand);
        }

    }

    /**
     * MAIN thread mode lets this start activities and finish even when the event is posted from
     * the socket thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageServer(MessageServer messageServer){
        String datas = messageServer.getDatas();
        Log.e(TAG,"发送端接收的数据------"+datas);

        /** 有回应
        refuse:拒绝
        accept:接受
         */
        try {
            JSONObject jsonObject=new JSONObject(datas);
            // getString throws when "answer" is absent; the catch below then drops the message.
            // Answers other than refuse or accept do nothing.
            String answer = jsonObject.getString("answer");
            Log.e(TAG,"answer------"+answer);
            if ("refuse".equals(answer)){
                Intent intent=new Intent(mContext,JujueActivity.class);
                startActivity(intent);
                finish();
            }else if ("accept".equals(answer)){
                JSONObject jsonObject1=new JSONObject();
                try {
                    // Only the status differs from the ready message.
                    jsonObject1.put("status","send");
                    jsonObject1.put("strlist",strlist);
                    jsonObject1.put("dataArray",strJson);
                    String strjson = jsonObject1.toString();
                    Log.i(TAG, "strjson------" + strjson);
                    // The send message goes out before navigation. JieshouActivity gets strlist
                    // and fs_brand but not the data array.
                    TcpServer.sendTcpMessage(strjson);
                    Intent intent = new Intent(mContext, JieshouActivity.class);
                    intent.putExtra("strlist",strlist);
                    intent.putExtra("fs_brand",fs_brand);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.iv_head://点击图片
                rl_lianjie.setVisibility(View.VISIBLE);
                rl_start_send.setVisibility(View.GONE);
                // Each tap sends the ready message again.
                TcpServer.sendTcpMessage(str_json);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

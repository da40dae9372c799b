/*
 * Runs the receiving side of a record transfer. It collects text arriving as MessageClient events,
 * appends each piece to one buffer, and tries to parse the buffer as JSON once it ends with "}". A
 * "ready" status shows the sender's brand and record count and empties the buffer. A "send" status
 * passes the whole payload to ReadyReceiveSuccessActivity and closes this screen. The accept and
 * refuse buttons answer the sender through TcpClient, and events arrive only between the EventBus
 * register call in onCreate and the unregister in onDestroy.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.tcpconnect.MessageClient;
import com.zendabex.codebook.tcpconnect.TcpClient;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 要接受的密码页面
 */
public class ReadyReceive1Activity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = ReadyReceive1Activity.class.getSimpleName();
    private Context mContext;
    private RelativeLayout rl_lianjie, rl_success;
    private String js_brand;
    /**
     * Holds message fragments across events, because one JSON payload may arrive in several
     * pieces; only a parsed "ready" message resets it.
     */
    private StringBuffer sBuffer;
    /**
     * Pids of one group at a time; it is emptied at the start of each group so its size is that
     * group's count.
     */
    private List<String> str_list;
    /**
     * Record count shown to the user, either taken as-is from the sender's "strlist" field or
     * computed from "dataArray".
     */
    private String strlist;
    /**
     * Running total of pid entries across all groups, reset before each count.
     */
    private int strlist_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_receive1);

        mContext = ReadyReceive1Activity.this;
        //接受接收消息的通知
        EventBus.getDefault().register(this);
        str_list = new ArrayList<>();
        sBuffer = new StringBuffer();

        initView();
    }

    private void initView() {

        // If the extra is missing this is null, and string concatenation then prints "null" in the
        // prompt text.
        js_brand = getIntent().getStringExtra("js_brand");//获取到发送方的品牌

        //背景
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        //返回
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_titile_name);
        tv_title.setText("准备接收");

        //拒绝、接受按钮
        Button btn_refuse = (Button) findViewById(R.id.btn_refuse);
        Button btn_receive = (Button) findViewById(R.id.btn_receive);
        btn_refuse.setOnClickListener(this);
        btn_receive.setOnClickListener(this);

        //连接中、连接成功
        rl_lianjie = (RelativeLayout) findViewById(R.id.rl_lianjie);
        rl_success = (RelativeLayout) findViewById(R.id.rl_success);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageClient(MessageClient messageClient) {
        String msgs = messageClient.getMsgs();

        String finalData = sBuffer.append(msgs).toString();

        Log.i(TAG,"finalData-length------"+finalData.length());
        if (PublicUtils.isEmpty(finalData)) {
            return;
        }
        // An ending "}" is only a hint that the payload may be complete; the parse below is the
        // real test.
        if (finalData.endsWith("}]\"}") || finalData.endsWith("}")) {
            JSONObject jsObject = null;

            try {

                // If the text ends with "}" but is not yet a whole object, JSONException is caught
                // below and the buffer is kept, so the next fragment is appended and parsing is
                // retried; a missing "status" also ends up there.
                jsObject = new JSONObject(finalData);
                String status = jsObject.getString("status");

                Log.i(TAG,"status------"+status);
                // Example without "strlist": groups holding 3 and 2 "userpass" entries give
                // strlist_num 3, then 5, so strlist becomes "5".
                if (jsObject.has("strlist")) {
                    strlist = jsObject.getString("strlist");
                    Log.i(TAG, "strlist-密码数据条数-----" + strlist);
                } else {
                    strlist_num = 0;
                    JSONArray array = jsObject.getJSONArray("dataArray");
                    for (int i = 0; i < array.length(); i++) {

                        // Without this clear, each group's size would include the pids of earlier
                        // groups and the total would be overcounted.
                        if (str_list.size() > 0) {
                            str_list.clear();
                        }

                        JSONArray arrayArray = array.getJSONObject(i).getJSONArray("userpass");

                        for (int j = 0; j < arrayArray.length(); j++) {

                            String pid = arrayArray.getJSONObject(j).getString("pid");
                            str_list.add(pid);
                        }
                        Log.i(TAG, "-str_list-----------" + str_list.size());
                        strlist_num = strlist_num + str_list.size();
                        Log.i(TAG, "-strlist_num-条数据----------" + strlist_num);
                    }

                    strlist = String.valueOf(strlist_num);
                }

                // Switches from the connecting panel to the prompt panel; clearing the buffer lets
                // the later "send" payload start from empty text.
                if ("ready".equals(status)) { //连接成功
                    rl_lianjie.setVisibility(View.GONE);
                    rl_success.setVisibility(View.VISIBLE);
                    TextView tv_name = (TextView) findViewById(R.id.tv_name);
                    tv_name.setText(js_brand + "想向您发送" + strlist + "条记录");

                    sBuffer.setLength(0);
                } else if ("send".equals(status)) {
                    // The full buffered text is handed on unchanged; any status other than "ready"
                    // or "send" leaves the view and the buffer as they are.
                    Intent intent = new Intent(mContext, ReadyReceiveSuccessActivity.class);
                    intent.putExtra("finalData", finalData);
                    intent.putExtra("js_brand", js_brand);
                    intent.putExtra("strlist", strlist);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;

            // Sends {"answer":"accept"} and keeps this screen open, waiting for the "send" message
            // handled above.
            case R.id.btn_receive: //接受
                JSONObject jsReceive = new JSONObject();
                try {
                    jsReceive.put("answer", "accept");
                    String strReceive = jsReceive.toString();
                    TcpClient.sendTcpMessage(strReceive);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case R.id.btn_refuse: //拒绝
                // Hides the connecting panel, sends {"answer":"refuse"}, then closes the screen.
                rl_lianjie.setVisibility(View.GONE);

                JSONObject jsRefuse = new JSONObject();
                try {
                    jsRefuse.put("answer", "refuse");
                    String strRefuse = jsRefuse.toString();
                    TcpClient.sendTcpMessage(strRefuse);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate, so no further messages reach this finished
        // activity.
        super.onDestroy();
        //注销
        EventBus.getDefault().unregister(this);

    }
}

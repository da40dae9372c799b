/*
 * Shows a confirmation that records were received, built from the "strlist", "js_brand" and
 * "finalData" extras that ReadyReceive1Activity passes in. Its confirm button posts the raw
 * received JSON, wrapped in a PhoneHCSuccessBean, on the default EventBus and then closes the
 * screen. Back closes the screen without posting anything.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.PhoneHCSuccessBean;
import com.zendabex.codebook.utils.PublicUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 已接收的页面
 */
public class ReadyReceiveSuccessActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = ReadyReceiveSuccessActivity.class.getSimpleName();
    private Context mContext;
    /**
     * All three are read from the intent in initView; any of them is null when its extra is
     * absent.
     */
    private String js_brand, strlist, finalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_receive_success);

        mContext = ReadyReceiveSuccessActivity.this;

        initView();
    }

    private void initView() {

        strlist = getIntent().getStringExtra("strlist");
        js_brand = getIntent().getStringExtra("js_brand");
        finalData = getIntent().getStringExtra("finalData");

        Log.e(TAG, "strlist------- " + strlist);
        Log.e(TAG, "js_brand------- " + js_brand);
        // Only the payload length is logged, with a null guard, since the payload itself can be
        // long.
        Log.e(TAG, "finalData-length------- " + (finalData == null ? 0 : finalData.length()));

        //背景
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        //返回
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_titile_name);
        tv_title.setText("准备接收");

        //数据
        TextView tv_shuju = (TextView) findViewById(R.id.tv_shuju);
        // A null brand or count shows up as the text "null" here.
        tv_shuju.setText("已接收来自" + js_brand + "的" + strlist + "条记录");

        //确认
        TextView btn_determine = (TextView) findViewById(R.id.tv_queren);
        btn_determine.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rl_back:
                // Leaving through back skips the post, so the received payload is dropped.
                finish();
                break;
            case R.id.tv_queren:
                // EventBus delivers this plain post only to subscribers registered at this moment,
                // so it is sent before finish(); a subscriber that registers later will not
                // receive it.
                EventBus.getDefault().post(new PhoneHCSuccessBean(finalData));
                finish();

                break;
        }

    }


}

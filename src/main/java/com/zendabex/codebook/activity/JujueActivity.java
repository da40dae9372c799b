/*
 * Tells the sender that the receiver refused. It only sets the background, the send title and two
 * close actions, and reads no extras.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.utils.PublicUtils;

/**
 * 发送端: 对方拒绝接收 (StartSendActivity 收到 answer "refuse" 后打开)
 */
public class JujueActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jujue);
        mContext = JujueActivity.this;
        initView();
    }

    private void initView() {
        //背景
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        // The background resource is chosen by PublicUtils.getInterfaceBg, the same way as on the
        // other screens here.
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        //返回
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_titile_name);
        tv_title.setText(R.string.scr_send_title);

        //确认
        TextView tv_jujue_ok = (TextView) findViewById(R.id.tv_jujue_ok);
        tv_jujue_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both ids fall through to finish(), and no result is returned to the caller.
        switch (view.getId()) {
            case R.id.rl_back:
            case R.id.tv_jujue_ok:
                finish();
                break;
        }
    }
}

/*
 * Shows the sender a confirmation after the other side accepted. The receiver's brand and the
 * number of sent records arrive as string extras and are filled into one formatted message. The
 * back area and the OK button both only close the screen.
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
import com.zendabex.codebook.utils.PublicUtils;

/**
 * 发送端: 对方已接受, 记录已发送 (extras strlist 条数, fs_brand 接收方品牌)
 */
public class JieshouActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = JieshouActivity.class.getSimpleName();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieshou);
        mContext = JieshouActivity.this;
        initView();
    }

    private void initView() {
        // Either extra may be absent, in which case getStringExtra returns null; the fallbacks
        // below handle that.
        String strlist = getIntent().getStringExtra("strlist");
        String fs_brand = getIntent().getStringExtra("fs_brand");
        Log.e(TAG, "strlist------- " + strlist + "  fs_brand------- " + fs_brand);

        //背景
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        //返回
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_titile_name);
        tv_title.setText(R.string.scr_send_title);

        //数据
        TextView tv_jieshou_text = (TextView) findViewById(R.id.tv_jieshou_text);
        // A missing or empty brand falls back to a generic "other side" string, and a missing
        // count shows "0". For example, fs_brand null and strlist "5" give the fallback name with
        // 5 records.
        tv_jieshou_text.setText(getString(R.string.scr_jieshou_text,
                PublicUtils.isEmpty(fs_brand) ? getString(R.string.scr_jieshou_other) : fs_brand,
                PublicUtils.isEmpty(strlist) ? "0" : strlist));

        //完成
        TextView tv_jieshou_ok = (TextView) findViewById(R.id.tv_jieshou_ok);
        tv_jieshou_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back and OK share one branch, so either one ends the screen without setting a result.
        switch (view.getId()) {
            case R.id.rl_back:
            case R.id.tv_jieshou_ok:
                finish();
                break;
        }
    }
}

/*
 * Shows the image of one intrusion record. Glide loads it from the "img" string extra that the
 * record list passes when a member taps an item. Back closes the screen.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.utils.PublicUtils;

public class IntrusionRecordInforActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = IntrusionRecordInforActivity.class.getSimpleName();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intrusion_record_infor);
        mContext = this;

        initView();

    }

    // 初始控件事件
    private void initView() {

        Intent intent = getIntent();
        // Null when the extra is absent, in which case the image view stays empty.
        String img = intent.getStringExtra("img");

        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        int theme_bg = PublicUtils.getInterfaceBg(mContext);
        rl_bg.setBackgroundResource(theme_bg);

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.intrusion_record_details);

        ImageView iv_mage = findViewById(R.id.iv_mage);
        // Glide fetches and decodes the image off the main thread and sets it into the view when
        // ready, bound to this screen's lifecycle through mContext.
        if (!PublicUtils.isEmpty(img)){
            Glide.with(mContext).load(img).into(iv_mage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:  // 返回
                finish();
                break;
            default:
                break;
        }
    }

}

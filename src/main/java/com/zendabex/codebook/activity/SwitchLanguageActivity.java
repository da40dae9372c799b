/*
 * Lets the user pick Simplified or Traditional Chinese. The choice is stored in the "ChineseInfor"
 * preferences under two keys: CHINESE holds a script tag and LANGUAGE holds a locale code. On
 * open, the saved LANGUAGE sets which checkbox is marked. A tap stores the choice, relabels this
 * screen at once, and posts a String refresh event. After 500 ms it posts YuyanSuccessBean and
 * closes.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.base.BasicConstant;
import com.zendabex.codebook.bean.YuyanSuccessBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import org.greenrobot.eventbus.EventBus;

public class SwitchLanguageActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = SwitchLanguageActivity.class.getSimpleName();
    private Context mContext;
    private TextView tv_jianti;
    private TextView tv_fanti;
    private ImageView iv_jianti;
    private ImageView iv_fanti;
    private TextView tv_titile_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_language);
        mContext = this;
        initView();
    }

    private void initView() {
        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_titile_name = findViewById(R.id.tv_titile_name);
        //切换语言
        tv_titile_name.setText(R.string.switch_language);

        //简体中文
        tv_jianti = findViewById(R.id.tv_jianti);
        //繁体中文
        tv_fanti = findViewById(R.id.tv_fanti);

        iv_jianti = findViewById(R.id.iv_jianti);
        iv_fanti = findViewById(R.id.iv_fanti);

        RelativeLayout rl_jianti = findViewById(R.id.rl_jianti);
        RelativeLayout rl_fanti = findViewById(R.id.rl_fanti);

        rl_jianti.setOnClickListener(this);
        rl_fanti.setOnClickListener(this);

        // Same preferences file the click handlers write, so the marks reflect the last saved
        // choice.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext,"ChineseInfor");
        //获得存在xml的语言
        String language=sharedPrefUtil.getString(BasicConstant.LANGUAGE, "");
        Log.e(TAG,"language------------ "+language);
        // Empty or missing value marks Simplified by default; "zh_CN" marks Simplified, "zh_TW"
        // marks Traditional; any other non-empty value leaves both unmarked.
        if(!PublicUtils.isEmpty(language)){
            if("zh_CN".equals(language)){
                iv_jianti.setImageResource(R.mipmap.home_checkbox_selected);
                iv_fanti.setImageResource(R.mipmap.home_checkbox);
            }else if("zh_TW".equals(language)){
                iv_jianti.setImageResource(R.mipmap.home_checkbox);
                iv_fanti.setImageResource(R.mipmap.home_checkbox_selected);
            }else{
                iv_jianti.setImageResource(R.mipmap.home_checkbox);
                iv_fanti.setImageResource(R.mipmap.home_checkbox);
            }

        }else{//默认选择简体中文
            iv_jianti.setImageResource(R.mipmap.home_checkbox_selected);
            iv_fanti.setImageResource(R.mipmap.home_checkbox);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_jianti:
                // Both keys are written and committed before any event is posted, so storage comes
                // first in the order.
                SharedPrefUtil sharedPrefUtils = new SharedPrefUtil(mContext,"ChineseInfor");
                sharedPrefUtils.putString(BasicConstant.CHINESE,"zh-Hans");
                sharedPrefUtils.putString(BasicConstant.LANGUAGE,"zh_CN");
                sharedPrefUtils.commit();
                // Literal texts in the chosen script let this screen show the new language at once
                // without reloading resources.
                tv_titile_name.setText("切换语言");
                tv_jianti.setText("简体中文");
                tv_fanti.setText("繁体中文");
                iv_jianti.setImageResource(R.mipmap.home_checkbox_selected);
                iv_fanti.setImageResource(R.mipmap.home_checkbox);
                // A plain String event, so only subscribers that take a String with this exact
                // text react.
                EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

                // The Handler is built here on the main thread, so the runnable runs there after
                // 500 ms. Tapping both rows within that window queues two runnables: two success
                // events and a second finish.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new YuyanSuccessBean());
                        SwitchLanguageActivity.this.finish();
                    }
                }, 500);

                break;
            case R.id.rl_fanti:
                SharedPrefUtil sharedPrefUtila = new SharedPrefUtil(mContext,"ChineseInfor");
                // Mirror of the Simplified branch, with "zh-Hant" and "zh_TW".
                sharedPrefUtila.putString(BasicConstant.CHINESE,"zh-Hant");
                sharedPrefUtila.putString(BasicConstant.LANGUAGE,"zh_TW");
                sharedPrefUtila.commit();
                // Set in Traditional characters to match the new choice.
                tv_titile_name.setText("切換語言");
                tv_jianti.setText("簡體中文");
                tv_fanti.setText("繁體中文");
                iv_jianti.setImageResource(R.mipmap.home_checkbox);
                iv_fanti.setImageResource(R.mipmap.home_checkbox_selected);
                EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new YuyanSuccessBean());
                        SwitchLanguageActivity.this.finish();
                    }
                }, 500);
                break;
        }
    }
}

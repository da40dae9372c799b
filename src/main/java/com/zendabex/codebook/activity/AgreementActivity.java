/*
 * Shows either the user agreement or the privacy policy in a WebView. The "titlename" extra
 * chooses the localized title by matching two Chinese literal names, and the "xy_url" extra is
 * loaded as given. The back button only finishes the screen.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.utils.PublicUtils;

/**
 * 用户协议和隐私政策
 */

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        mContext = this;

        initView();

    }

    private void initView() {
        String titlename = getIntent().getStringExtra("titlename");
        String xy_url = getIntent().getStringExtra("xy_url");

        RelativeLayout relat = (RelativeLayout) findViewById(R.id.rl_bg);
        relat.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        // A titlename that matches neither literal leaves the layout's default title text in
        // place.
        if (!PublicUtils.isEmpty(titlename)) {
            if ("用户协议".equals(titlename)) {
                tv_titile_name.setText(R.string.user_agreement_s);
            }
            if ("隐私政策".equals(titlename)) {
                tv_titile_name.setText(R.string.privacy_policy_s);
            }
        }

        WebView webview = (WebView) findViewById(R.id.webview);
        // Scrollbars are hidden in both directions, but the page still scrolls by touch.
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        // The URL from the intent is loaded as is, using the WebView's default settings.
        webview.loadUrl(xy_url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

        }
    }
}

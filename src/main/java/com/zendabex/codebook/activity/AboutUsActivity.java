/*
 * Shows the about screen with the shared interface background, a title, the app version from the
 * package manager, and the customer phone and email strings. It also picks a logo from the icon
 * choice saved in the "ChangeBg" preferences. initView fills every view once from onCreate, and
 * the back row's click finishes the activity.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

/**
 * <关于>界面
 *
 */

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG=AboutUsActivity.class.getSimpleName();
    /**
     * Drawable resource id for the logo, chosen in initView from the saved icon choice and then
     * set on the image view.
     */
    private int mipmap_logo;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        mContext=this;
        initView();
    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back=(RelativeLayout)findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name=(TextView)findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.about_us);

        ImageView iv_icons=(ImageView)findViewById(R.id.iv_icons);
        TextView version=(TextView)findViewById(R.id.version);
        version.setText(getVersion());
        //电话
        TextView tv_phpne=(TextView)findViewById(R.id.tv_phpne);
        TextView tv_email=(TextView)findViewById(R.id.tv_email);
        tv_phpne.setText(R.string.customer_phone);
        tv_email.setText(R.string.customer_email);

        SharedPrefUtil sharedPrefUtil=new SharedPrefUtil(mContext,"ChangeBg");
        // Reads the icon choice saved under "icon", stored as a string from "1" to "6" and mapped
        // below to the screen_icon drawables; for example "3" shows screen_icon_3.
        String icon=sharedPrefUtil.getString("icon",null);
        Log.i(TAG,"icon--logo----------"+icon);
        if(!PublicUtils.isEmpty(icon)){
            if (icon.equals("1")) {
                mipmap_logo = R.mipmap.screen_icon_1;
            }else if(icon.equals("2")){
                mipmap_logo = R.mipmap.screen_icon_2;
            }else if(icon.equals("3")){
                mipmap_logo = R.mipmap.screen_icon_3;
            }else if(icon.equals("4")){
                mipmap_logo = R.mipmap.screen_icon_4;
            }else if(icon.equals("5")){
                mipmap_logo = R.mipmap.screen_icon_5;
            }else if(icon.equals("6")){
                mipmap_logo = R.mipmap.screen_icon_6;
            }
        }else {
            // With no saved choice (null or empty), the first icon is shown.
            mipmap_logo = R.mipmap.screen_icon_1;
        }
        iv_icons.setImageResource(mipmap_logo);
    }

    //获取版本号
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // Builds the label as a prefix plus versionName from this package's own PackageInfo;
            // if the lookup throws, a fixed not-found text is returned instead, so the version
            // view always gets a string.
            return  "版本  "+info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "找不到版本号";
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back row is registered with this listener, so any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();//返回
                break;
        }
    }
}

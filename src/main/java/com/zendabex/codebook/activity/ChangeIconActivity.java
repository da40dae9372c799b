/*
 * Lets the user switch the app's launcher icon among six choices. Each choice is a numtype "1" to
 * "6" tied to one launcher component, MainActivity1 to MainActivity6. The current choice lives
 * under "icon" in the "ChangeBg" preferences and defaults to "1". VIP status comes from "uvip" in
 * "UserInfor": a missing value or "0" counts as non-VIP, and such users get an upgrade popup for
 * any icon except "1". For VIP users a tap saves the choice, disables all six components through
 * PackageManager and then enables only the chosen one.
 */
package com.zendabex.codebook.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.ChangeIconAdapter;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.ChangeIconBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换图标
 */

public class ChangeIconActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChangeIconActivity.class.getSimpleName();
    private Context mContext;
    /**
     * A null, empty or "0" value is treated as non-VIP; any other value is treated as VIP.
     */
    private String uvip;

    /**
     * Six entries, where entry i has numtype i+1 and the picture screen_icon_(i+1).
     */
    private List<ChangeIconBean> themelist;//图标
    private ChangeIconAdapter adapter;

    private PackageManager mPackageManager;
    private ComponentName componentName1;
    private ComponentName componentName2;
    private ComponentName componentName3;
    private ComponentName componentName4;
    private ComponentName componentName5;
    private ComponentName componentName6;

    /**
     * Kept as a field so the popup's own buttons can dismiss it; each call to windows replaces it.
     */
    private PopupWindow popupW;

    /**
     * The saved numtype, passed to the adapter so the current icon is marked when the screen
     * opens.
     */
    private String icon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_icon);
        mContext = this;
        SharedPrefUtil sharedPrefUtils1 = new SharedPrefUtil(mContext, "UserInfor");
        uvip = sharedPrefUtils1.getString("uvip", null);
        Log.i(TAG, "uvip------------" + uvip);

        mPackageManager = this.getPackageManager();
        // Each name uses the package from the base context and the fully qualified class name
        // given here.
        componentName1 = new ComponentName(this.getBaseContext(),
                "com.zendabex.codebook.MainActivity1");
        componentName2 = new ComponentName(this.getBaseContext(),
                "com.zendabex.codebook.MainActivity2");
        componentName3 = new ComponentName(this.getBaseContext(),
                "com.zendabex.codebook.MainActivity3");
        componentName4 = new ComponentName(this.getBaseContext(),
                "com.zendabex.codebook.MainActivity4");
        componentName5 = new ComponentName(this.getBaseContext(),
                "com.zendabex.codebook.MainActivity5");
        componentName6 = new ComponentName(this.getBaseContext(),
                "com.zendabex.codebook.MainActivity6");

        //主题图标
        SharedPrefUtil sharedPrefUtils = new SharedPrefUtil(mContext, "ChangeBg");
        icon = sharedPrefUtils.getString("icon", null);
        Log.e(TAG, "icon------------" + icon);

        // A missing or empty value falls back to "1" and is saved at once, so later reads see the
        // same default.
        if (PublicUtils.isEmpty(icon)) {//为空时
            icon = "1";
            sharedPrefUtils.putString("icon", icon);
            sharedPrefUtils.commit();
            Log.e(TAG, "icon-----111111-------" + icon);
        }

        initView();
    }

    private void initView() {
        RelativeLayout relat = (RelativeLayout) findViewById(R.id.rl_bg);
        relat.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.change_icon);

        themelist = new ArrayList<>();
        // Index 5 falls to the last else branch, which gives numtype "6".
        for (int i = 0; i < 6; i++) {
            ChangeIconBean changeIconBean = new ChangeIconBean();
            if (i == 0) {
                changeIconBean.setIcon_picture(R.mipmap.screen_icon_1);
                changeIconBean.setNumtype("1");
            } else {
                if (i == 1) {
                    changeIconBean.setIcon_picture(R.mipmap.screen_icon_2);
                    changeIconBean.setNumtype("2");
                } else if (i == 2) {
                    changeIconBean.setIcon_picture(R.mipmap.screen_icon_3);
                    changeIconBean.setNumtype("3");
                } else if (i == 3) {
                    changeIconBean.setIcon_picture(R.mipmap.screen_icon_4);
                    changeIconBean.setNumtype("4");
                } else if (i == 4) {
                    changeIconBean.setIcon_picture(R.mipmap.screen_icon_5);
                    changeIconBean.setNumtype("5");
                } else {
                    changeIconBean.setIcon_picture(R.mipmap.screen_icon_6);
                    changeIconBean.setNumtype("6");
                }
            }


            themelist.add(changeIconBean);
        }

        Log.i(TAG, "----更换图标------------- " + themelist);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns lay the six icons out as two rows of three.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new ChangeIconAdapter(mContext, themelist, icon, uvip);
        recyclerView.setAdapter(adapter);

        adapter.setOnitem(new ChangeIconAdapter.Onitem() {
            @Override
            public void itemclick(final int position) {
                final String numtype = themelist.get(position).getNumtype();
                Log.i(TAG, "----numtype------------- " + numtype);


                // Example: uvip is null and icon 3 is tapped, so the else branch shows the popup;
                // tapping icon 1 in that state does nothing at all, not even a highlight.
                if (!PublicUtils.isEmpty(uvip)) {

                    if (uvip.equals("0")) {//非VIP用户
                        if (!numtype.equals("1")) {
                            windows(mContext, recyclerView);
                        }
                    } else {//VIP用户

                        // The highlight and the saved value are updated before the components are
                        // switched.
                        adapter.setCheckStyles(numtype);
                        adapter.notifyDataSetChanged();

                        //设置图标
                        SharedPrefUtil sharedPrefUtils = new SharedPrefUtil(mContext, "ChangeBg");
                        sharedPrefUtils.putString("icon", numtype);
                        sharedPrefUtils.commit();

                        // Disabling all six before enabling one means that exactly one of these
                        // components ends up enabled for numtype "1" to "6". Example: numtype "4"
                        // disables all six, then enables componentName4.
                        disableComponent(componentName1);
                        disableComponent(componentName2);
                        disableComponent(componentName3);
                        disableComponent(componentName4);
                        disableComponent(componentName5);
                        disableComponent(componentName6);

                        if (numtype.equals("1")) {
                            enableComponent(componentName1);
                        } else if (numtype.equals("2")) {
                            enableComponent(componentName2);
                        } else if (numtype.equals("3")) {
                            enableComponent(componentName3);
                        } else if (numtype.equals("4")) {
                            enableComponent(componentName4);
                        } else if (numtype.equals("5")) {
                            enableComponent(componentName5);
                        } else if (numtype.equals("6")) {
                            enableComponent(componentName6);
                        }

                    }

                } else {

                    if (!numtype.equals("1")) {
                        windows(mContext, recyclerView);
                    }

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

        }
    }

    /**
     * DONT_KILL_APP changes the component state without stopping the running process.
     */
    private void enableComponent(ComponentName componentName) {
        mPackageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void disableComponent(ComponentName componentName) {
        mPackageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Builds and shows the upgrade popup centered over view, which serves only as the window
     * anchor. The activity window is dimmed to 0.4 alpha before the popup shows, and the dismiss
     * listener restores 1, so every way of closing the popup undims the screen.
     */
    public void windows(Context context, View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_change_icon, null);
        TextView tv_think_again = (TextView) contentView.findViewById(R.id.tv_think_again);
        TextView tv_activate_now = (TextView) contentView.findViewById(R.id.tv_activate_now);

        tv_think_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });

        tv_activate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "zh-Hans" opens VipMembersActivity and "zh-Hant" opens VipGoogleActivity. Any
                // other value opens nothing, but the popup still closes and the screen still
                // finishes.
                String chinese = PublicUtils.getChinese(mContext);
                Log.e(TAG, "-chinese-----------" + chinese);
                if (!PublicUtils.isEmpty(chinese)) {
                    if ("zh-Hans".equals(chinese)) {
                        skipActivity(VipMembersActivity.class);
                    } else if ("zh-Hant".equals(chinese)) {
                        skipActivity(VipGoogleActivity.class);
                    }

                }

                // Dismissing triggers the dismiss listener, which restores the window alpha before
                // the activity finishes.
                popupW.dismiss();
                finish();

            }
        });

        // The last argument makes the popup focusable, and with outside touch enabled, a tap
        // outside it dismisses it.
        popupW = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(ChangeIconActivity.this, 1f);//去掉背影
            }
        });
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        PublicUtils.getAttributes(ChangeIconActivity.this, 0.4f);//背影为淡灰色
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    /**
     * Starts the target with a plain intent that carries no extras, and leaves this activity open.
     */
    private void skipActivity(Class aimActivity) {
        Intent intent = new Intent(mContext, aimActivity);
        startActivity(intent);
    }

}

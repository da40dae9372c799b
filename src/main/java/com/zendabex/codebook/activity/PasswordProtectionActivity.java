/*
 * Manages two passwords kept in the "DigitalPassword" preferences file: a digital screen-lock
 * password (dig_pwd, dig_open) and a view password (view_password_book, view_password_book_open).
 * onCreate copies the stored values into fields and sets each switch from its open flag. Toggling
 * a switch writes its open flag. If no password exists yet, turning a switch on shows a popup
 * offering to set one and flips the switch back after 600 ms. Setting and changing passwords
 * happen in UnlockPasswordActivity or ViewPasswordActivity under request codes 1, 2, 5 and 6.
 * onActivityResult accepts only the matching result codes 101, 102, 105 and 106, and then reloads
 * the fields from preferences.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

public class PasswordProtectionActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext;

    private Switch mOpenSwitch;//设置屏幕密码开关
    private Switch open_switch_chakan;//查看秘密开关

    private String dig_pwd;//设置的屏幕密码
    private boolean dig_open;//设置的屏幕密码是否开启

    private String book_pwd;//设置的查看密码
    private boolean book_open;//设置的查看密码是否开启

    private PopupWindow popupW;
    private static final String TAG = PasswordProtectionActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_protection);
        mContext = this;

        //数字锁屏密码
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "DigitalPassword");
        // Null when no screen password has been saved. The click and switch handlers test this
        // field rather than re-reading preferences.
        dig_pwd = sharedPrefUtil.getString("dig_pwd", null);
        dig_open = sharedPrefUtil.getBoolean("dig_open", false);
        Log.e(TAG, "--数字锁屏密码----------");
        Log.e(TAG, "--数字锁屏密码是否开启----------" + dig_open);


        //获取设置的查看密码和开关
        book_pwd = sharedPrefUtil.getString("view_password_book", null);
        // The view password and its flag live in the same "DigitalPassword" file as the screen
        // password.
        book_open = sharedPrefUtil.getBoolean("view_password_book_open", false);
        Log.e(TAG, "-设置的查看密码-----------");
        Log.e(TAG, "-设置的查看密码是否开启-----------" + book_open);


        initView();

    }


    private void initView() {

        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.password_protection);


        //更改登入密码
        RelativeLayout rl_genggai = findViewById(R.id.rl_genggai);
        rl_genggai.setOnClickListener(this);

        //熄屏上锁
        RelativeLayout rl_shangsuo = findViewById(R.id.rl_shangsuo);
        rl_shangsuo.setOnClickListener(this);

        //开启锁屏开关(数字)
        mOpenSwitch = findViewById(R.id.open_switch);
        // The listener is attached before setChecked(true) below, so restoring a saved on-state
        // also runs onCheckedChanged. When dig_pwd is set, that simply writes dig_open true again.
        mOpenSwitch.setOnCheckedChangeListener(this);
        //数字锁屏密码是否开启
        if (dig_open) {
            mOpenSwitch.setChecked(true);
        }


        //查看密码开关
        open_switch_chakan = findViewById(R.id.open_switch_chakan);
        open_switch_chakan.setOnCheckedChangeListener(this);
        if (book_open) {
            open_switch_chakan.setChecked(true);
        }

        //更改查看密码
        RelativeLayout rl_genggai_chajan = findViewById(R.id.rl_genggai_chajan);
        rl_genggai_chajan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_back:
                finish();
                break;

            case R.id.rl_genggai:// 更改登入密码

                Log.i(TAG, "更改登入密码------------");
                // Offered only when a screen password exists. A 102 result for request 2 refreshes
                // dig_pwd in onActivityResult; without one the user gets the open_set_password
                // toast.
                if (!PublicUtils.isEmpty(dig_pwd)) {
                    Intent intent = new Intent(mContext, UnlockPasswordActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("state_type", 10);
                    startActivityForResult(intent, 2);
                } else {
                    PublicUtils.initToast(getString(R.string.open_set_password));
                }
                break;

            case R.id.rl_genggai_chajan://更改查看密码
                Log.e(TAG, "更改查看密码------------");
                // Mirrors the screen-password branch. Request 6 with result 106 refreshes
                // book_pwd.
                if (!PublicUtils.isEmpty(book_pwd)) {
                    Intent intent = new Intent(mContext, ViewPasswordActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("state_type", 16);
                    startActivityForResult(intent, 6);
                } else {
                    PublicUtils.initToast(getString(R.string.open_set_chakan_password));
                }
                break;


            case R.id.rl_shangsuo://熄屏上锁


                // Re-reads the flag from preferences instead of trusting the field. When the flag
                // is on, this branch does nothing further.
                dig_open = new SharedPrefUtil(mContext, "DigitalPassword").getBoolean("dig_open", false);

                if (!dig_open) {
                    PublicUtils.initToast(getString(R.string.open_set_password));
                }

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {

            case R.id.open_switch://数字屏幕密码是否开启
                if (b) {
                    Log.i(TAG, "选中------------" + b);
                    //判断是否设置过登入密码
                    if (PublicUtils.isEmpty(dig_pwd)) {
                        // With no screen password, the popup (kind 10) offers to create one. The
                        // delayed uncheck runs onCheckedChanged again with false, which writes
                        // dig_open false. A later 101 result for request 1 turns the switch back
                        // on.
                        windows(mContext, mOpenSwitch, 10);
                        //设置大约600毫秒延时
                        new Handler().postDelayed(new Runnable() {
                            public void run() {   //延时执行
                                mOpenSwitch.setChecked(false);
                            }
                        }, 600);


                    } else {
                        // A screen password already exists, so switching on only persists the
                        // flag.
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "DigitalPassword");
                        sharedPrefUtil.putBoolean("dig_open", true);
                        sharedPrefUtil.commit();
                    }


                } else {
                    Log.i(TAG, "取消选中------------" + b);
                    // Also reached from the 600 ms revert above, so a declined prompt leaves
                    // dig_open false.
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "DigitalPassword");
                    sharedPrefUtil.putBoolean("dig_open", false);
                    sharedPrefUtil.commit();
                }
                break;


            case R.id.open_switch_chakan: //查看密码
                if (b) {
                    Log.e(TAG, "选中---设置的查看密码---------" + b);
                    //判断是否设置过查看密码
                    if (PublicUtils.isEmpty(book_pwd)) {
                        // Same flow for the view password, using popup kind 11. Confirming the
                        // popup leads to request 5, and a 105 result re-checks the switch.
                        windows(mContext, open_switch_chakan, 11);
                        //设置大约600毫秒延时
                        new Handler().postDelayed(new Runnable() {
                            public void run() {   //延时执行
                                open_switch_chakan.setChecked(false);
                            }
                        }, 600);
                    } else {
                        SharedPrefUtil sharedPrefUtil2 = new SharedPrefUtil(mContext, "DigitalPassword");
                        sharedPrefUtil2.putBoolean("view_password_book_open", true);
                        sharedPrefUtil2.commit();

                    }

                } else {
                    Log.e(TAG, "取消选中---设置的查看密码---------" + b);
                    // Switching off, or the delayed revert, stores view_password_book_open as
                    // false.
                    SharedPrefUtil sharedPrefUtil2 = new SharedPrefUtil(mContext, "DigitalPassword");
                    sharedPrefUtil2.putBoolean("view_password_book_open", false);
                    sharedPrefUtil2.commit();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode------------" + requestCode);
        Log.i(TAG, "resultCode------------" + resultCode);


        // Request 1 comes from the popup's confirm button. The flag is saved and the fields are
        // reloaded before setChecked(true), so the listener that call fires sees the new dig_pwd.
        if (requestCode == 1 && (resultCode == 101)) {
            //设置解锁密码

            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "DigitalPassword");
            sharedPrefUtil.putBoolean("dig_open", true);
            sharedPrefUtil.commit();

            dig_pwd = sharedPrefUtil.getString("dig_pwd", null);
            dig_open = sharedPrefUtil.getBoolean("dig_open", false);


            Log.e(TAG, "--数字锁屏密码---密码设置成功后保存开启状态-------");
            Log.e(TAG, "--数字锁屏密码是否开启---密码设置成功后保存开启状态-------" + dig_open);

            mOpenSwitch.setChecked(true);

        } else if (requestCode == 2 && (resultCode == 102)) {
            // A changed screen password only needs dig_pwd refreshed; the open flag is untouched.
            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "DigitalPassword");
            dig_pwd = sharedPrefUtil.getString("dig_pwd", null);
            Log.e(TAG, "--数字锁屏密码---更改登入密码成功后回调-------");
        } else if (requestCode == 5 && (resultCode == 105)) {
            // Request 5 comes from the view-password popup. It saves the flag, reloads both
            // fields, then re-checks the switch.
            SharedPrefUtil sharedPrefUtil2 = new SharedPrefUtil(mContext, "DigitalPassword");
            sharedPrefUtil2.putBoolean("view_password_book_open", true);
            sharedPrefUtil2.commit();

            book_pwd = sharedPrefUtil2.getString("view_password_book", null);
            book_open = sharedPrefUtil2.getBoolean("view_password_book_open", false);


            Log.e(TAG, "-- ---查看密码设置成功后保存开启状态-------");
            Log.e(TAG, "-- ---查看密码设置成功后保存开启状态-------" + book_open);

            open_switch_chakan.setChecked(true);
        } else if (requestCode == 6 && (resultCode == 106)) {
            // After a view-password change, only book_pwd is re-read.
            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "DigitalPassword");
            book_pwd = sharedPrefUtil.getString("view_password_book", null);
            Log.e(TAG, "-- ---更改查看密码成功后回调-------");
        }


    }

    //弹出是否设置密码的提示窗口
    public void windows(Context context, View view, int num) {
        // For num 10 the popup shows the screen-password prompt, and confirming starts
        // UnlockPasswordActivity with request 1. Any other num shows the view-password prompt and
        // starts ViewPasswordActivity with state_type 15 and request 5. Each call replaces popupW,
        // which both button listeners dismiss.
        View popView;
        popView = LayoutInflater.from(context).inflate(R.layout.popup_password_protection, null);
        TextView tv_abnormal = popView.findViewById(R.id.tv_abnormal);
        if (num == 10) {
            tv_abnormal.setText(R.string.whether_set_login_unlock_password);
        } else {
            tv_abnormal.setText(R.string.whether_set_chakan_password);
        }


        TextView tv_cancel = popView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupW.dismiss();
            }
        });

        TextView tv_determine = popView.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (num == 10) {
                    Intent intent = new Intent(mContext, UnlockPasswordActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(mContext, ViewPasswordActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("state_type", 15);
                    startActivityForResult(intent, 5);
                }
                popupW.dismiss();
            }
        });


        // The last argument makes the popup focusable, and together with setOutsideTouchable a
        // touch outside it dismisses it.
        popupW = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置popupwindow可以点击
        popupW.setTouchable(true);
        // 设置popupwindow点击消失后恢复不透明
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Passes 1.0f to undo the 0.4f applied just before showing. It runs on every
                // dismissal path, including both buttons and outside touches.
                PublicUtils.getAttributes(PasswordProtectionActivity.this, 1.0f);
            }
        });

        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        // Must come before showAtLocation; the value is reversed in the dismiss listener.
        PublicUtils.getAttributes(PasswordProtectionActivity.this, 0.4f);
        //中间弹出
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);

    }
}

package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.codebook.MainActivity;
import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.base.BasicConstant;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 数字锁屏密码 (4-6 位数字): extra "type" 0 = 设置 (输入两次), 1 = 启动时解锁 (正确后进入 MainActivity),
 * 3 = 修改 (原密码, 再输入新密码两次). Saved as DigitalPassword/dig_pwd; setting it also turns
 * dig_open on. Results: 101 after setting (type 0), 102 after a change (type 3). "忘记密码" checks
 * the account phone by SMS (ViewForgetPwdActivity, result 112) and then sets a new code.
 */
public class UnlockPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UnlockPasswordActivity.class.getSimpleName();
    private static final int STEP_VERIFY = 1;   //输入当前密码(解锁或修改前验证)
    private static final int STEP_NEW = 2;      //输入新密码
    private static final int STEP_AGAIN = 3;    //再次输入新密码
    private static final int REQUEST_FORGET = 12;

    private Context mContext;
    private int type, type_num, step;
    private String dig_pwd;
    private String first_pwd;//第一次输入的新密码
    private TextView tv_pwd_tip, tv_pwd_error, tv_pwd_forget;
    private EditText et_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_password);
        mContext = this;

        type = getIntent().getIntExtra("type", 0);
        type_num = getIntent().getIntExtra("type_num", 0);
        Log.e(TAG, "type------------" + type + "  state_type----" + getIntent().getIntExtra("state_type", 0) + "  type_num----" + type_num);

        dig_pwd = new SharedPrefUtil(mContext, BasicConstant.DIGITALPASSWORD).getString(BasicConstant.DIG_PWD, null);

        initView();
        // 没有已保存的密码时只能设置新密码
        if (type == 0 || PublicUtils.isEmpty(dig_pwd)) {
            showStep(STEP_NEW);
        } else {
            showStep(STEP_VERIFY);
        }
    }

    private void initView() {
        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        if (type == 1) {
            tv_titile_name.setText(R.string.scr_unlock_title_unlock);
        } else if (type == 3) {
            tv_titile_name.setText(R.string.scr_unlock_title_change);
        } else {
            tv_titile_name.setText(R.string.scr_unlock_title_set);
        }

        tv_pwd_tip = findViewById(R.id.tv_pwd_tip);
        et_pwd = findViewById(R.id.et_pwd);
        tv_pwd_error = findViewById(R.id.tv_pwd_error);

        Button btn_pwd_ok = findViewById(R.id.btn_pwd_ok);
        btn_pwd_ok.setOnClickListener(this);

        tv_pwd_forget = findViewById(R.id.tv_pwd_forget);
        tv_pwd_forget.setOnClickListener(this);
    }

    //切换输入步骤, 清空输入框和错误提示
    private void showStep(int s) {
        step = s;
        et_pwd.setText("");
        tv_pwd_error.setVisibility(View.GONE);
        if (step == STEP_VERIFY) {
            tv_pwd_tip.setText(type == 1 ? R.string.scr_pwd_tip_unlock : R.string.scr_pwd_tip_old);
        } else if (step == STEP_NEW) {
            tv_pwd_tip.setText(R.string.scr_pwd_tip_new);
        } else {
            tv_pwd_tip.setText(R.string.scr_pwd_tip_again);
        }
        // 只有验证当前密码时才能找回
        tv_pwd_forget.setVisibility(step == STEP_VERIFY ? View.VISIBLE : View.GONE);
    }

    private void showError(int resId) {
        tv_pwd_error.setText(resId);
        tv_pwd_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_pwd_ok:
                submit();
                break;
            case R.id.tv_pwd_forget:
                String phone = new SharedPrefUtil(mContext, BasicConstant.USERINFOR).getString(BasicConstant.USER_PHONE, null);
                if (PublicUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, R.string.scr_pwd_no_phone, Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(new Intent(mContext, ViewForgetPwdActivity.class), REQUEST_FORGET);
                }
                break;
        }
    }

    private void submit() {
        String pwd = et_pwd.getText().toString().trim();
        if (pwd.length() < 4 || pwd.length() > 6 || !TextUtils.isDigitsOnly(pwd)) {
            showError(R.string.scr_pwd_rule);
            return;
        }
        switch (step) {
            case STEP_VERIFY:
                if (pwd.equals(dig_pwd)) {
                    if (type == 1) {
                        startActivity(new Intent(mContext, MainActivity.class));
                        finish();
                    } else {
                        showStep(STEP_NEW);
                    }
                } else {
                    Log.e(TAG, "数字密码错误------------");
                    et_pwd.setText("");
                    showError(R.string.scr_pwd_wrong);
                }
                break;
            case STEP_NEW:
                first_pwd = pwd;
                showStep(STEP_AGAIN);
                break;
            case STEP_AGAIN:
                if (pwd.equals(first_pwd)) {
                    savePwd(pwd);
                } else {
                    first_pwd = null;
                    showStep(STEP_NEW);
                    showError(R.string.scr_pwd_mismatch);
                }
                break;
        }
    }

    private void savePwd(String pwd) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, BasicConstant.DIGITALPASSWORD);
        sharedPrefUtil.putString(BasicConstant.DIG_PWD, pwd);
        if (type == 0) {
            // 首次设置即开启 (HomeFragment / SplishActivity 打开本页时不读取返回结果)
            sharedPrefUtil.putBoolean(BasicConstant.DIG_OPEN, true);
        }
        sharedPrefUtil.commit();
        dig_pwd = pwd;
        Toast.makeText(mContext, R.string.scr_pwd_set_ok, Toast.LENGTH_SHORT).show();

        if (type == 1) {
            // 启动时通过"忘记密码"重设后直接进入
            startActivity(new Intent(mContext, MainActivity.class));
        } else if (type == 3) {
            setResult(102);
        } else {
            setResult(101);
            if (type_num == 100) {
                // 从启动页或首页打开: 回到(或打开)主界面, 已存在的 MainActivity 不会重建
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode------------" + requestCode + "  resultCode------------" + resultCode);
        // 112: 短信验证通过, 重新设置密码
        if (requestCode == REQUEST_FORGET && resultCode == 112) {
            showStep(STEP_NEW);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

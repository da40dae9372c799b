/*
 * Runs a small step machine for a 4 to 6 digit code that subclasses share. onCreate reads the
 * intent type and the stored code and picks the first step. submit() then moves between verifying
 * the current code, entering a new one and repeating it. Subclasses supply the storage keys and
 * texts through the constructor, and decide what follows verification or saving in onVerified and
 * onSaved. The steps share step, saved_pwd and first_pwd. Every step change goes through showStep,
 * which resets the input and the error line.
 */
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

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.base.BasicConstant;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 数字密码页 (4-6 位数字) shared by UnlockPasswordActivity and ViewPasswordActivity. Extra "type"
 * 0 = 设置 (输入两次; 已有密码时同 1), 1 = 验证 (then onVerified()), 3 = 修改 (原密码, 再输入新密码两次). The code is
 * saved in DigitalPassword under pwdKey; setting it with type 0 also turns openKey on, then
 * onSaved() decides the result. "忘记密码" checks the account phone by SMS (ViewForgetPwdActivity,
 * result 112) and then sets a new code.
 */
public abstract class NumberPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final int STEP_VERIFY = 1;   //输入当前密码(验证或修改前)
    private static final int STEP_NEW = 2;      //输入新密码
    private static final int STEP_AGAIN = 3;    //再次输入新密码
    /**
     * Request code for the SMS recovery screen. Its result 112 sends the user to STEP_NEW.
     */
    private static final int REQUEST_FORGET = 12;

    private final String TAG = getClass().getSimpleName();
    private final String pwdKey, openKey;
    private final int hint, titleSet, titleVerify, titleChange, tipVerify;

    protected Context mContext;
    protected int type;
    private int step;
    /**
     * Code read from DigitalPassword under pwdKey. Null or empty means no code is set yet. It is
     * refreshed after each save.
     */
    private String saved_pwd;
    private String first_pwd;//第一次输入的新密码
    private TextView tv_pwd_tip, tv_pwd_error, tv_pwd_forget;
    private EditText et_pwd;

    //pwdKey/openKey: DigitalPassword 中的密码和开关; 其余为输入框提示、三种标题、验证时的提示
    protected NumberPasswordActivity(String pwdKey, String openKey, int hint, int titleSet, int titleVerify, int titleChange, int tipVerify) {
        this.pwdKey = pwdKey;
        this.openKey = openKey;
        this.hint = hint;
        this.titleSet = titleSet;
        this.titleVerify = titleVerify;
        this.titleChange = titleChange;
        this.tipVerify = tipVerify;
    }

    //type 1 验证通过
    protected abstract void onVerified();

    //新密码已保存: 设置返回结果并关闭(或打开下一页)
    protected abstract void onSaved();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_password);
        mContext = this;

        // A missing extra defaults to 0, which means set.
        type = getIntent().getIntExtra("type", 0);
        Log.e(TAG, "type------------" + type + "  state_type----" + getIntent().getIntExtra("state_type", 0));

        saved_pwd = new SharedPrefUtil(mContext, BasicConstant.DIGITALPASSWORD).getString(pwdKey, null);
        // 已有密码时设置(type 0)不能直接覆盖: 先验证该密码, 与 type 1 相同
        if (type == 0 && !PublicUtils.isEmpty(saved_pwd)) {
            // After this, type 0 remains only when no code exists. savePwd relies on that to turn
            // openKey on only for a first setup.
            type = 1;
        }

        initView();
        // 没有已保存的密码时只能设置新密码
        if (PublicUtils.isEmpty(saved_pwd)) {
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
        // The title follows the type after the adjustment in onCreate: 1 is verify, 3 is change,
        // and any other value is set.
        tv_titile_name.setText(type == 1 ? titleVerify : type == 3 ? titleChange : titleSet);

        tv_pwd_tip = findViewById(R.id.tv_pwd_tip);
        et_pwd = findViewById(R.id.et_pwd);
        et_pwd.setHint(hint);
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
            // The same step shows the subclass's verify tip for type 1, and the "old code" tip
            // when changing.
            tv_pwd_tip.setText(type == 1 ? tipVerify : R.string.scr_pwd_tip_old);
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
                // Recovery needs a stored account phone. Without one, only a toast appears.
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
        // The trimmed input must have 4 to 6 characters, all digits. "123" and "1234567" fail on
        // length and "12a4" fails isDigitsOnly; nothing else runs after a failure.
        if (pwd.length() < 4 || pwd.length() > 6 || !TextUtils.isDigitsOnly(pwd)) {
            showError(R.string.scr_pwd_rule);
            return;
        }
        switch (step) {
            case STEP_VERIFY:
                if (pwd.equals(saved_pwd)) {
                    if (type == 1) {
                        // Type 1 hands control to the subclass. Any other type, such as 3, goes on
                        // to choosing a new code.
                        onVerified();
                    } else {
                        showStep(STEP_NEW);
                    }
                } else {
                    Log.e(TAG, "密码错误------------");
                    et_pwd.setText("");
                    showError(R.string.scr_pwd_wrong);
                }
                break;
            case STEP_NEW:
                // The first entry is kept only in memory until it is repeated.
                first_pwd = pwd;
                showStep(STEP_AGAIN);
                break;
            case STEP_AGAIN:
                if (pwd.equals(first_pwd)) {
                    savePwd(pwd);
                } else {
                    // A mismatch restarts from the first entry. showError comes after showStep
                    // because showStep hides the error view.
                    first_pwd = null;
                    showStep(STEP_NEW);
                    showError(R.string.scr_pwd_mismatch);
                }
                break;
        }
    }

    private void savePwd(String pwd) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, BasicConstant.DIGITALPASSWORD);
        sharedPrefUtil.putString(pwdKey, pwd);
        // type is still 1 after a "forgot" reset and 3 after a change, so the switch is left
        // untouched in those cases. Only a first setup turns it on.
        if (type == 0) {
            // 首次设置即开启 (有的调用方不读取返回结果)
            sharedPrefUtil.putBoolean(openKey, true);
        }
        sharedPrefUtil.commit();
        // Keeps the in-memory copy in step with storage, so a later verify compares against the
        // new code.
        saved_pwd = pwd;
        Toast.makeText(mContext, R.string.scr_pwd_set_ok, Toast.LENGTH_SHORT).show();
        onSaved();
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

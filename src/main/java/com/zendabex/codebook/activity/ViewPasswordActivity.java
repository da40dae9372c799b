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
 * 查看密码 (4-6 位数字), guarding the opening of an entry. Extra "type" 0 = 设置 (两次), 1 = 验证后打开
 * AddContentlActivity with the entry extras it was given, 3 = 修改 (原密码, 新密码两次). Saved as
 * DigitalPassword/view_password_book; setting it turns view_password_book_open on. With state_type
 * 15 (set) / 16 (change) it returns 105 / 106; type 0 opened from an entry opens that entry
 * afterwards. "忘记密码" → ViewForgetPwdActivity (result 112), then a new password is set.
 */
public class ViewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ViewPasswordActivity.class.getSimpleName();
    private static final int STEP_VERIFY = 1;   //输入当前查看密码
    private static final int STEP_NEW = 2;      //输入新密码
    private static final int STEP_AGAIN = 3;    //再次输入新密码
    private static final int REQUEST_FORGET = 12;

    private Context mContext;
    private int type, state_type, step;
    private String view_password;
    private String first_pwd;//第一次输入的新密码
    private TextView tv_pwd_tip, tv_pwd_error, tv_pwd_forget;
    private EditText et_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_password);
        mContext = this;

        type = getIntent().getIntExtra("type", 0);
        state_type = getIntent().getIntExtra("state_type", 0);
        Log.e(TAG, "type------------" + type + "  state_type----" + state_type + "  id----" + getIntent().getStringExtra("id"));

        view_password = new SharedPrefUtil(mContext, BasicConstant.DIGITALPASSWORD).getString(BasicConstant.VIEW_PASSWARD_BOOK, null);

        initView();
        // 没有已保存的查看密码时只能设置新密码
        if (type == 0 || PublicUtils.isEmpty(view_password)) {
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
            tv_titile_name.setText(R.string.scr_view_title_verify);
        } else if (type == 3) {
            tv_titile_name.setText(R.string.scr_view_title_change);
        } else {
            tv_titile_name.setText(R.string.scr_view_title_set);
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
            tv_pwd_tip.setText(type == 1 ? R.string.scr_view_tip_verify : R.string.scr_pwd_tip_old);
        } else if (step == STEP_NEW) {
            tv_pwd_tip.setText(R.string.scr_pwd_tip_new);
        } else {
            tv_pwd_tip.setText(R.string.scr_pwd_tip_again);
        }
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
                if (pwd.equals(view_password)) {
                    if (type == 1) {
                        openEntry();
                    } else {
                        showStep(STEP_NEW);
                    }
                } else {
                    Log.e(TAG, "查看密码错误------------");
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
        sharedPrefUtil.putString(BasicConstant.VIEW_PASSWARD_BOOK, pwd);
        if (type == 0) {
            // 首次设置即开启 (从条目打开本页时调用方不读取返回结果)
            sharedPrefUtil.putBoolean(BasicConstant.VIEW_PASSWARD_BOOK_OPEN, true);
        }
        sharedPrefUtil.commit();
        view_password = pwd;
        Toast.makeText(mContext, R.string.scr_pwd_set_ok, Toast.LENGTH_SHORT).show();

        if (state_type == 15) {
            setResult(105);
            finish();
        } else if (state_type == 16) {
            setResult(106);
            finish();
        } else {
            // 从条目打开 (type 0 首次设置, 或 type 1 忘记密码后重设): 接着打开该条目
            openEntry();
        }
    }

    //带着同样的条目数据打开编辑页
    private void openEntry() {
        Intent intent = new Intent(mContext, AddContentlActivity.class);
        intent.putExtras(getIntent());
        intent.removeExtra("type");
        intent.removeExtra("state_type");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode------------" + requestCode + "  resultCode------------" + resultCode);
        // 112: 短信验证通过, 重新设置查看密码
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

package com.zendabex.codebook.activity;

import android.content.Intent;

import com.zendabex.codebook.MainActivity;
import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BasicConstant;

/**
 * 数字锁屏密码: type 1 = 启动时解锁 (正确后进入 MainActivity). Saved as DigitalPassword/dig_pwd;
 * setting it also turns dig_open on. Results: 101 after setting (type 0), 102 after a change (type 3).
 */
public class UnlockPasswordActivity extends NumberPasswordActivity {

    public UnlockPasswordActivity() {
        super(BasicConstant.DIG_PWD, BasicConstant.DIG_OPEN, R.string.scr_unlock_hint, R.string.scr_unlock_title_set,
                R.string.scr_unlock_title_unlock, R.string.scr_unlock_title_change, R.string.scr_pwd_tip_unlock);
    }

    @Override
    protected void onVerified() {
        // Finishing removes the lock screen, so Back from MainActivity does not return to it.
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    @Override
    protected void onSaved() {
        // Type 1 reaches onSaved only after the "forget password" reset.
        if (type == 1) {
            // 启动时通过"忘记密码"重设后直接进入
            startActivity(new Intent(mContext, MainActivity.class));
        } else if (type == 3) {
            // 102 tells the caller a change finished, 101 that a first setting finished.
            setResult(102);
        } else {
            setResult(101);
            if (getIntent().getIntExtra("type_num", 0) == 100) {
                // 从启动页或首页打开: 回到(或打开)主界面, 已存在的 MainActivity 不会重建
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        finish();
    }
}

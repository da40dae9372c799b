package com.zendabex.codebook.activity;

import android.content.Intent;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BasicConstant;

/**
 * 查看密码, guarding the opening of an entry: type 1 = 验证后打开 AddContentlActivity with the entry
 * extras it was given. Saved as DigitalPassword/view_password_book; setting it turns
 * view_password_book_open on. With state_type 15 (set) / 16 (change) it returns 105 / 106; type 0
 * opened from an entry opens that entry afterwards.
 */
public class ViewPasswordActivity extends NumberPasswordActivity {

    public ViewPasswordActivity() {
        super(BasicConstant.VIEW_PASSWARD_BOOK, BasicConstant.VIEW_PASSWARD_BOOK_OPEN, R.string.scr_view_hint, R.string.scr_view_title_set,
                R.string.scr_view_title_verify, R.string.scr_view_title_change, R.string.scr_view_tip_verify);
    }

    @Override
    protected void onVerified() {
        openEntry();
    }

    @Override
    protected void onSaved() {
        // 15 and 16 are the set/change requests whose callers expect results 105 and 106.
        int state_type = getIntent().getIntExtra("state_type", 0);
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
        // Carries every extra this screen received. Removing type and state_type leaves the edit
        // page only the entry data.
        intent.putExtras(getIntent());
        intent.removeExtra("type");
        intent.removeExtra("state_type");
        startActivity(intent);
        finish();
    }
}

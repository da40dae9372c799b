/*
 * Lets a signed-in user change the account password. onCreate reads the stored token from the
 * UserInfor preferences. onClick checks the three text fields, and only when they pass does
 * uppassword post the old and new password on a background thread. The raw response text goes to
 * the gethot2 handler on the main thread, which parses it and shows the server message. On code 0
 * it records a password flag in UserInfor and closes the screen. The token field is shared between
 * onCreate and the worker thread, so it is filled before any request can start.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.codebook.R;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.SuccessfulBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：修改密码
 */

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private EditText et_oldpwd,et_newpwd,et_newpwd_again;

    /**
     * token is read once in onCreate and sent as a header on each request; newpwd holds the new
     * password taken on the latest complete click.
     */
    private String token,newpwd;
    private static final String TAG = ChangePasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mContext=this;
        SharedPrefUtil pref = new SharedPrefUtil(mContext, "UserInfor");
        // Defaults to null when no token has been stored under this key.
        token = pref.getString("token", null);
        initView();
    }

    private void initView() {
        RelativeLayout rl_back=findViewById(R.id.rl_back);
        TextView tv_titile_name=findViewById(R.id.tv_titile_name);

        et_oldpwd=findViewById(R.id.et_oldpwd);
        et_newpwd=findViewById(R.id.et_newpwd);
        et_newpwd_again=findViewById(R.id.et_newpwd_again);

        Button  complete=findViewById(R.id.complete);

        tv_titile_name.setText(R.string.change_password);

        rl_back.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                ChangePasswordActivity.this.finish();
                break;
            case R.id.complete:
                    // Checks run in the order old, new, repeat, match, and the first failure shows
                    // its toast and returns, so one click produces at most one message.
                    String oldpwd=et_oldpwd.getText().toString();
                    newpwd=et_newpwd.getText().toString();
                    String newpwd_again=et_newpwd_again.getText().toString();
                if (PublicUtils.isEmpty(oldpwd)) {
                    Toast.makeText(mContext, R.string.enter_old_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PublicUtils.isEmpty(newpwd)) {
                    Toast.makeText(mContext, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
                    return;
                } else if (newpwd.length() < 6 | newpwd.length() > 20) {
                    Toast.makeText(mContext, R.string.new_password_characters, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PublicUtils.isEmpty(newpwd_again)) {
                    Toast.makeText(mContext, R.string.enter_new_password_again, Toast.LENGTH_SHORT).show();
                    return;
                } else if (newpwd_again.length() < 6 | newpwd_again.length() > 20) {
                    Toast.makeText(mContext, R.string.new_password_characters, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Equality is tested last, so both entries already meet the length range; only an
                // exact, case-sensitive match sends the request.
                if (newpwd.equals(newpwd_again)) {
                    uppassword(oldpwd,newpwd);
                } else {
                    Toast.makeText(mContext, R.string.password_inconsistency, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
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

    private void uppassword(final String oldpassword, final String  newpassword) {
        // Computed on the calling thread before the worker starts and captured as final for use in
        // the header.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    FormBody body = new FormBody.Builder()
                            .add("oldpassword", oldpassword)
                            .add("newpassword", newpassword)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.uppassword_url)
                            .post(body)
                            .addHeader("token",token)
                            .addHeader("languages",chinese)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    // execute blocks until the reply arrives, which is why this runs on its own
                    // thread instead of the main thread.
                    Response response = call.execute();

                    String datas = response.body().string();
                    Log.e(TAG, "-更改密码-----------"+datas);
                    // Exceptions thrown in this block are caught below and only printed, so no
                    // message reaches gethot2 and the form stays open.
                    Message msg=new Message();
                    msg.obj=datas;
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * show toasts and call finish.
     */
    public Handler gethot2=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean bean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                // A null parse result ends handling without any toast.
                if (bean == null) {
                    return;
                }
                Toast.makeText(mContext,bean.getMsg(),Toast.LENGTH_SHORT).show();
                // Code 0 is treated as success; any other code has already shown the server
                // message and leaves the form open for another try.
                if (bean.getCode() == 0) {
                    SharedPrefUtil pref = new SharedPrefUtil(mContext,"UserInfor");
                    pref.putString("password","1");   // only whether a password is set is kept
                    pref.commit();
                    finish();
                }
            }
        }
    };

}

/*
 * Lets the user set a new password: both fields are checked on tap, and a matching value is posted
 * as a form to the server on a background thread. The reply is handed to a Handler on the main
 * thread. The token read from the "UserInfor" preferences in onCreate is sent as a request header,
 * so onCreate must run before any request. When the reply code is zero, the handler records that a
 * password exists, sets result 110 and closes the screen; any other code only shows the server's
 * message.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 设置、修改密码界面
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SetPasswordActivity.class.getSimpleName();
    private EditText et_newpwd;
    private EditText et_newpwd_again;
    private Context mContext;
    private String token;
    private String newpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        mContext = this;
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        // The default is null, so the token stays null when none has been saved.
        token = sharedPrefUtil.getString("token", null);
        initView();
    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        Intent intent = getIntent();
        // The extra defaults to 0 when absent, so only a caller that passes 10 sees the skip
        // label. Back and the right label both just call finish without setting a result.
        int pwd_tpye = intent.getIntExtra("pwd_tpye", 0);
        Log.e(TAG, "pwd_tpye---------- " + pwd_tpye);

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.set_password);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        if (pwd_tpye == 10) {
            tv_right.setText(R.string.skip);
        }
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_newpwd_again = (EditText) findViewById(R.id.et_newpwd_again);
        Button complete = (Button) findViewById(R.id.complete);

        rl_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
            case R.id.tv_right:
                finish();
                break;
            case R.id.complete:
                // The checks run in order and stop at the first failure, each showing one toast.
                // The length bounds are inclusive: 5 characters are rejected, 6 or 20 are
                // accepted, and 21 are rejected.
                newpwd = et_newpwd.getText().toString();
                String newpwd_again = et_newpwd_again.getText().toString();

                if (PublicUtils.isEmpty(newpwd)) {
                    Toast.makeText(mContext, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
                } else if (newpwd.length() < 6 | newpwd.length() > 20) {
                    Toast.makeText(mContext, R.string.new_password_characters, Toast.LENGTH_SHORT).show();
                } else if (PublicUtils.isEmpty(newpwd_again)) {
                    Toast.makeText(mContext, R.string.enter_new_password_again, Toast.LENGTH_SHORT).show();
                } else if (newpwd_again.length() < 6 | newpwd_again.length() > 20) {
                    Toast.makeText(mContext, R.string.new_password_characters, Toast.LENGTH_SHORT).show();
                } else if (newpwd.equals(newpwd_again)) {
                    setuppw(newpwd);
                } else {
                    Toast.makeText(mContext, R.string.password_inconsistency, Toast.LENGTH_SHORT).show();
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

    /**
     * 设置密码
     */
    private void setuppw(final String newpwd) {
        // The language value is read here on the calling thread and captured as a final for the
        // worker, together with the newpwd parameter.
        final String languages = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("newpassword", newpwd)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.setuppw_url)
                            .post(requestBody)
                            .addHeader("token", token)
                            .addHeader("languages", languages)
                            .build();

                    // execute() blocks until the server answers, which is why this runs on a new
                    // thread rather than the main thread; Android does not allow network calls on
                    // the main thread.
                    Response response = okHttpClient.newCall(request).execute();
                    String responseData = response.body().string();
                    Log.e(TAG, "-设置密码-----------" + responseData);
                    // The message carries the raw JSON text to gethot2, which handles it on the
                    // main thread, where the toasts and finish are allowed.
                    Message message = new Message();
                    message.obj = responseData;
                    gethot2.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it. This
     * field is initialised with the activity on the main thread.
     */
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                // A null bean ends the handling with no toast and leaves the screen open.
                if (successfulBean == null) {
                    return;
                }
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                if (successfulBean.getCode() == 0) {
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
                    sharedPrefUtil.putString("password", "1");   // only whether a password is set is kept
                    sharedPrefUtil.commit();
                    // Result code 110 tells a caller that started this screen for a result that
                    // the password was set; finishing by back or skip returns no such code.
                    setResult(110);
                    finish();
                }
            }
        }
    };
}

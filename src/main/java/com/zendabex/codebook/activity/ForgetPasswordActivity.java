/*
 * Resets a forgotten account password in two server round trips: first it asks the server to send
 * an SMS code, then it submits the phone number, code and new password. Each click validates the
 * form on the main thread. Then sendcode or disspw posts a form with OkHttp on a new thread and
 * hands the raw response text to a Handler, gethot1 or gethot2, which parses it into
 * SuccessfulBean. A successful code request starts the 60-second timer that locks the code button.
 * A successful reset writes a flag to the UserInfor preferences and closes the screen.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity listens for clicks itself, so the back, get-code and complete views are all
 * dispatched by view id in onClick.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG = ForgetPasswordActivity.class.getSimpleName();
    private Context mContext;
    private TextView phone_code;
    private EditText et_mobile,et_code,et_newpwd,et_newpwd_again;
    /**
     * Holds the first new-password entry from the latest complete click; each click overwrites it
     * before any check runs.
     */
    private String newpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mContext = this;
        initView();
    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.forget_password);

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        phone_code = (TextView) findViewById(R.id.phone_code);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_newpwd_again = (EditText) findViewById(R.id.et_newpwd_again);
        Button complete = (Button) findViewById(R.id.complete);
        rl_back.setOnClickListener(this);
        phone_code.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.rl_back:
                finish();
                break;
            case R.id.phone_code:
                String phone = et_mobile.getText().toString();
                // Stops with a prompt when PublicUtils.isEmpty reports the number as empty, before
                // its first character is read below.
                if (PublicUtils.isEmpty(phone)){
                    Toast.makeText(ForgetPasswordActivity.this,R.string.enter_phone_number,Toast.LENGTH_SHORT).show();
                    return;
                }
                String strlistphone = phone.substring(0, 1);
                Log.e(TAG, "-手机号首位数字-----------"+strlistphone);
                // Only numbers whose first character is 1 go through isMobileNO; a number starting
                // with any other character skips the format check and goes straight to sendcode.
                if ("1".equals(strlistphone)){
                    if (!PublicUtils.isMobileNO(phone)){
                        Toast.makeText(ForgetPasswordActivity.this,R.string.enter_correct_phonenum,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The button stays enabled here and is disabled only when the server answers with
                // code 0 and gethot1 starts the timer, so each tap before that reply sends another
                // request.
                sendcode(phone);
                break;
            case R.id.complete:  /* 完成 */
                String et_phone = et_mobile.getText().toString();
                String et_code1 = et_code.getText().toString();
                newpwd = et_newpwd.getText().toString();
                String et_newpwd1 = et_newpwd_again.getText().toString();
                if (PublicUtils.isEmpty(et_phone)){
                    Toast.makeText(mContext,R.string.enter_phone_number,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Repeats the get-code phone checks on the current text, because the field can
                // still be edited after a code was requested.
                String strlistphone1 = et_phone.substring(0, 1);
                Log.e(TAG, "-手机号首位数字-----------"+strlistphone1);
                if ("1".equals(strlistphone1)){
                    if (!PublicUtils.isMobileNO(et_phone)){
                        Toast.makeText(ForgetPasswordActivity.this,R.string.enter_correct_phonenum,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (PublicUtils.isEmpty(et_code1)){
                    Toast.makeText(mContext,R.string.enter_verification_code,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PublicUtils.isEmpty(newpwd)){
                    Toast.makeText(mContext,R.string.enter_new_password,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The allowed length is 6 to 20 characters inclusive: 5 is rejected, 6 and 20
                // pass, 21 is rejected.
                if (newpwd.length()<6 || newpwd.length()>20){
                    Toast.makeText(mContext,R.string.new_password_characters,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (PublicUtils.isEmpty(et_newpwd1)){
                    Toast.makeText(mContext,R.string.enter_new_password_again,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same 6 to 20 bound is applied to the confirmation entry before the two are
                // compared, so a short confirmation shows the length message rather than the
                // mismatch message.
                if (et_newpwd1.length()<6 | et_newpwd1.length()>20){
                    Toast.makeText(mContext,R.string.new_password_characters,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an exact, case-sensitive match sends the reset; the verification code is
                // sent as typed, with no format check beyond being non-empty.
                if (newpwd.equals(et_newpwd1)){
                    disspw(et_phone,et_code1,newpwd);
                }else {
                    Toast.makeText(mContext,R.string.password_inconsistency,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below so the analytics library can time each
        // visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//统计时长
    }

    /* 按钮定时器60秒 */
    CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45500 ms left is shown as 45.
            long l = millisUntilFinished / 1000;
            Log.e(TAG, "---倒计时---- " +l);
            phone_code.setText(String.format(getResources().getString(R.string.resend_after_s), String.valueOf(l)));
            // Disabling on every tick keeps the button off for the whole minute; onFinish restores
            // the get-code label and enables it again.
            phone_code.setEnabled(false);
        }

        @Override
        public void onFinish() {
            Log.v(TAG,"---倒计时完成---- ");
            phone_code.setText(R.string.get_captcha);
            phone_code.setEnabled(true);
        }
    };

    /* 返回数据 */
    public Handler gethot1 = new Handler() {
        // The Handler is built while the activity is constructed on the main thread, so this runs
        // there and may touch views and the timer. A reply that fails to parse, or that has a code
        // other than 0, shows nothing.
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())){
                SuccessfulBean bean = PublicUtils.fromJson(msg.obj.toString(),SuccessfulBean.class);
                if(bean == null){
                    return;
                }
                if (bean.getCode() == 0){
                    // timer is null only after onDestroy, so a reply that arrives after the screen
                    // is gone does not start the countdown.
                    if (timer != null) timer.start();     //按钮不可点击启动定时器
                    Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

        }

    };

    /* 短信验证码 */
    private void sendcode(final String phone) {
        Log.e(TAG, "-短信---phone--------"+phone);
        // Read on the calling thread before the worker starts; it becomes the languages header of
        // the request.
        final String chinese = PublicUtils.getChinese(mContext);
        // call.execute() blocks, so the request runs on a fresh thread instead of the main thread;
        // every tap creates its own thread and OkHttpClient.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //创建OkHttpClient对象
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    //创建一个Request
                    RequestBody formBody = new FormBody.Builder()
                            .add("phone",phone)
                            .build();
                    final Request request = new Request.Builder()
                            .url(MyApis.sendcode_url)
                            .post(formBody)
                            .addHeader("languages", chinese)
                            .build();
                    Call call = mOkHttpClient.newCall(request);
                    //同步请求
                    Response response = call.execute();
                    // Any exception, such as a network failure, is caught below and only printed,
                    // so no message is sent and the screen stays as it was.
                    String result = response.body().string();
                    Log.e(TAG, "-短信-----------"+result);
                    Message msg = new Message();
                    msg.obj = result;
                    // sendMessage moves the response text to the main thread, where gethot1 parses
                    // it.
                    gethot1.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views after destroy, and setting the field to null
        // makes gethot1 skip starting the timer again.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /* 重置密码 */
    private void disspw(final String phone,final String code,final String newpassword) {
        Log.e(TAG, "---phone---------" + phone);
        Log.e(TAG, "---code---------" + code);
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //创建OkHttpClient对象
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    //创建一个Request
                    RequestBody formBody = new FormBody.Builder()
                            .add("phone", phone)
                            .add("code", code)
                            .add("newpassword", newpassword)
                            .build();
                    final Request request = new Request.Builder()
                            .url(MyApis.disspw_url)
                            .post(formBody)
                            .addHeader("languages", chinese)
                            .build();
                    Call call = mOkHttpClient.newCall(request);
                    //同步请求
                    Response response = call.execute();
                    String result = response.body().string();
                    Log.e(TAG, "-忘记密码-----------" + result);
                    Message msg = new Message();
                    msg.obj = result;
                    // The reply goes to gethot2, so a reset response never starts the code timer.
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /* 返回数据 */
    public Handler gethot2 = new Handler() {
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())){
                SuccessfulBean bean = PublicUtils.fromJson(msg.obj.toString(),SuccessfulBean.class);
                if(bean == null){
                    return;
                }
                // The server message is shown for any parsed reply, success or not; only code 0
                // records the flag and closes the screen.
                Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                if (bean.getCode() == 0){
                    SharedPrefUtil util = new SharedPrefUtil(mContext, "UserInfor");
                    util.putString("password","1");   // only whether a password is set is kept
                    util.commit();
                    finish();
                }
            }

        }

    };

}

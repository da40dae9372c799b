/*
 * Signs a user in with phone number and an SMS verification code. The get-code button checks the
 * number and calls sendcode, whose background request sends its reply to gethot1. When that
 * reply's code is 0, gethot1 starts the 60-second timer, which disables and relabels the button
 * until the countdown finishes. The login button runs initLogin and then login, whose reply goes
 * to gethot2. On success gethot2 stores the user fields in the "UserInfor" preferences, posts
 * LoginSuccessBean and closes the screen. EventBus registration lasts from onCreate to onDestroy
 * for language refreshes, and onDestroy also cancels the timer.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.codebook.R;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.LoginBean;
import com.zendabex.codebook.bean.LoginSuccessBean;
import com.zendabex.codebook.bean.SuccessfulBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*手机号登录*/
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginPhoneActivity.class.getSimpleName();
    /**
     * Settings.Secure.ANDROID_ID, read once in onCreate and sent as the idfa field of the login
     * request.
     */
    private String szImei;
    private EditText mPhone;
    private EditText mEtCode;
    private CheckBox mUser;
    /**
     * This activity, set in onCreate and used by both handlers for toasts and preferences.
     */
    private Context mContext;
    /**
     * The get-code button; during the countdown the timer rewrites its text and turns it off.
     */
    private TextView mPhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        szImei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mContext = this;
        // Must happen before a language event can arrive and is undone in onDestroy, together with
        // cancelling the timer.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        RelativeLayout rlbg = findViewById(R.id.rl_bg);
        int interface_bg = PublicUtils.getInterfaceBg(mContext);
        rlbg.setBackgroundResource(interface_bg);

        RelativeLayout rlBack = findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        TextView tvTitileName = findViewById(R.id.tv_titile_name);
        TextView tvYuyan = findViewById(R.id.tv_yuyan);
        tvYuyan.setOnClickListener(this);
        mPhone = findViewById(R.id.phone);
        mEtCode = findViewById(R.id.et_code);
        mPhoneCode = findViewById(R.id.phone_code);
        mPhoneCode.setOnClickListener(this);

        TextView passwordLogin = findViewById(R.id.password_login);
        passwordLogin.setOnClickListener(this);   //密码登录

        Button ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
        mUser = (CheckBox) findViewById(R.id.user);
        TextView useragreement = findViewById(R.id.useragreement);
        useragreement.setOnClickListener(this);   //用户协议

        TextView privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(this);         //隐私政策
    }

    @Override
    public void onClick(View view) {
        // Every clickable view shares this listener; ids with no case do nothing.
        switch (view.getId()) {
            case R.id.rl_back: //返回
                finish();
                break;
            // The code request applies the same phone checks as initLogin but does not require the
            // agreement checkbox.
            case R.id.phone_code://获取验证码
                String phone = mPhone.getText().toString();
                if (PublicUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The empty check above guarantees at least one character here. Only numbers
                // starting with 1 go through isMobileNO; any other first digit is accepted as
                // typed.
                String phoneuser = phone.substring(0, 1);// 判断用户输入的是否为中国大陆手机号
                Log.e(TAG, "-手机号首位数字-----------" + phoneuser);
                if ("1".equals(phoneuser)) {
                    if (!PublicUtils.isMobileNO(phone)) {
                        Toast.makeText(this, R.string.enter_correct_phonenum, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The button stays enabled until the server answers with code 0 and the timer
                // starts, so it can be tapped again while a request is in flight.
                sendcode(phone);
                break;
            case R.id.ok:      //登录
                initLogin();
                break;
            case R.id.tv_yuyan://切换语言
                Intent in1 = new Intent(mContext, SwitchLanguageActivity.class);
                startActivity(in1);
                break;
            case R.id.password_login://密码登录
                Intent in2 = new Intent(mContext, LoginPasswordActivity.class);
                startActivity(in2);
                // Finishing here makes password login replace this screen rather than stack on top
                // of it.
                finish();
                break;
            case R.id.useragreement://用户协议
                Intent in3 = new Intent(mContext, AgreementActivity.class);
                in3.putExtra("titlename", "用户协议");
                in3.putExtra("xy_url", MyApis.policy_url);
                // The user agreement gets policy_url as its page, and the privacy entry below gets
                // index_url.
                startActivity(in3);
                break;
            case R.id.privacy://隐私政策
                Intent in4 = new Intent(mContext, AgreementActivity.class);
                in4.putExtra("titlename", "隐私政策");
                in4.putExtra("xy_url", MyApis.index_url);
                startActivity(in4);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent resume and pause calls are kept in pairs for each visible period of the
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Any String on the default EventBus arrives here on the main thread; only
     * EVENT_REFRESH_LANGUAGE recreates the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)// ThreadMode.MAIN决定响应方法始终运行在UI线程。需要注意的是，理想情况下，事件响应方法不应该做耗时操作，否则会阻塞UI线程。
    public void onEvent(String message) {
        Log.i(TAG, "------切换语言------ " + message);
        switch (message) {
            case "EVENT_REFRESH_LANGUAGE":
                this.recreate();// 重新加载布局 以便处理多语言
                break;
        }
    }

    /**
     * Stops at the first failure with a toast, in this order: empty phone, a malformed number
     * starting with 1, empty code, then an unchecked agreement. Only then is login called with the
     * device id.
     */
    private void initLogin() {
        String phone = mPhone.getText().toString();
        String code = mEtCode.getText().toString();  //验证码
        if (PublicUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneuser = phone.substring(0, 1);// 判断用户输入的是否为中国大陆手机号
        Log.e(TAG, "-手机号首位数字-----------" + phoneuser);
        if ("1".equals(phoneuser)) {
            if (!PublicUtils.isMobileNO(phone)) {
                Toast.makeText(this, R.string.enter_correct_phonenum, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (PublicUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.enter_verification_code, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mUser.isChecked()) {
            Toast.makeText(mContext, R.string.please_check_user_agreement, Toast.LENGTH_SHORT).show();
            return;
        }
        login(phone, code, szImei);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops onTick from touching mPhoneCode after the activity is gone, and setting
        // the field to null makes gethot1 skip a start that arrives late.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /*
     * 发送短信验证码
     * */
    private void sendcode(final String phone) {
        Log.e(TAG, "-短信---phone--------" + phone);
        // Read on the main thread and captured for the languages header, since the worker thread
        // below sends the request.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking execute() call is kept off the main thread by running it on a
                    // new thread.
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("phone", phone)//手机号
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.sendcode_url)//链接地址
                            .post(requestBody)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = client.newCall(request).execute();
                    // Any failure while sending or reading the body lands in the catch below and
                    // is only printed, so the button and timer stay as they were.
                    String responseData = response.body().string();
                    Log.e(TAG, "-短信-----------" + responseData);
                    Message msg = new Message();
                    msg.obj = responseData;
                    gethot1.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles the reply to the send-code request on the main thread. Only code 0 starts the
     * countdown and shows the server's msg; any other code is dropped with no feedback.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (PublicUtils.isEmpty(msg.obj.toString())) {
                return;
            }
            SuccessfulBean infoBean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
            if (infoBean == null) {
                return;
            }
            int code = infoBean.getCode();
            if (code == 0) {
                // timer is set when the activity is built and becomes null only in onDestroy, so
                // this check skips a start after the screen is destroyed.
                if (timer != null) timer.start();  //60s后重新获取
                Toast.makeText(mContext, infoBean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*
     * 验证码登录
     * */
    private void login(final String phone, final String code, final String idfa) {
        Log.e(TAG, "-phone-----------" + phone);
        Log.e(TAG, "-idfa-----------" + idfa);
        // Captured before the thread starts so that the worker never reads from mContext.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("phone", phone)//手机号
                            .add("code", code)  //验证码
                            .add("idfa", idfa)  //设备ID
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.login_url)//链接地址
                            .post(requestBody)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = client.newCall(request).execute();
                    // A null body ends the attempt with no message to gethot2, which leaves the
                    // screen unchanged.
                    if (response.body() == null) return;

                    String responseData = response.body().string();
                    Log.e(TAG, "-手机号登录-----------" + responseData.length());
                    Message msg = new Message();
                    msg.obj = responseData;
                    // Passes the raw JSON to gethot2 on the main thread; the login reply has the
                    // same shape as the one from password login.
                    gethot2.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parses the login reply into a LoginBean. Code 0 shows msg, stores the session and closes the
     * screen; any other code shows msg and keeps the form open for another try.
     */
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (PublicUtils.isEmpty(msg.obj.toString())) {
                return;
            }
            LoginBean loginBean = PublicUtils.fromJson(msg.obj.toString(), LoginBean.class);
            if (loginBean == null) {
                return;
            }
            int code = loginBean.getCode();
            if (code == 0) {
                Toast.makeText(mContext, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
                LoginBean.ResultBean result = loginBean.getResult();
                // A success reply without a result leaves the screen open and saves nothing.
                if(result == null) return;

                String id = result.getId();            //用户ID
                String phone = result.getPhone();      //手机号
                String nickname = result.getNickname();//用户NIKE
                String uhead = result.getUhead();      //用户头像
                String password = result.getPassword();//密码
                String ip = result.getIp();
                String appid = result.getAppid();
                String openid = result.getOpenid();
                String email = result.getEmail();
                String uvip = result.getUvip();        //VIP 状态
                String token = result.getToken();
                String httppath = result.getHttppath();
                String updatetime = result.getUpdatetime();
                // All fields go into the "UserInfor" preferences file and are saved at once by the
                // commit below.
                SharedPrefUtil util = new SharedPrefUtil(mContext, "UserInfor");
                util.putString("user_id", id);
                util.putString("phone", phone);
                util.putString("nickname", nickname);
                util.putString("uhead", uhead);
                util.putString("password", PublicUtils.isEmpty(password) ? "" : "1");   // only whether a password is set is kept
                util.putString("ip", ip);
                util.putString("appid", appid);
                util.putString("openid", openid);
                util.putString("email", email);
                util.putString("uvip", uvip);
                util.putString("token", token);
                util.putString("httppath", httppath);
                util.putString("updatetime", updatetime);
                // The save happens before LoginSuccessBean is posted, so listeners that read
                // UserInfor when the event arrives see the new values.
                util.commit();
                EventBus.getDefault().post(new LoginSuccessBean());
                finish();
            } else {
                Toast.makeText(mContext, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs 60000 ms in 1000 ms ticks. It is a field so that gethot1 can start it and onDestroy can
     * cancel it.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction of a second; for example, 59400 ms left gives s
            // = 59.
            long s = millisUntilFinished / 1000;
            Log.e(TAG, "---倒计时---- " + s);
            // resend_after_s is a format string whose placeholder receives the seconds as text;
            // with s = 59, the number 59 fills it.
            String time = String.format(getResources().getString(R.string.resend_after_s), String.valueOf(s));
            mPhoneCode.setText(time);
            // Disabling on every tick keeps the button off for the whole countdown.
            mPhoneCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            Log.v(TAG, "---倒计时完成---- ");
            // Once the countdown ends, the original label and a clickable button are restored, so
            // a new code can be requested.
            mPhoneCode.setText(R.string.get_captcha);//重新获取
            mPhoneCode.setEnabled(true);   //可以点击
        }
    };
}

/*
 * Forgotten-password check by SMS code for the phone stored in the "UserInfor" preferences. A tap
 * on the code label asks the server to text a code. The button submits the typed code. Each
 * request runs a blocking OkHttp call on a new thread and hands the body text to a main-thread
 * Handler. The Handler parses it into a SuccessfulBean and toasts its msg. A code of 0 counts as
 * success: for the SMS request it starts a 60-second countdown, and for the check it sets result
 * 112 and closes.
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ViewForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ViewForgetPwdActivity.class.getSimpleName();
    private Context mContext;
    private EditText mEtCode;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_forgetpwd);
        mContext=this;

        SharedPrefUtil sharedPrefUtil= new SharedPrefUtil(mContext,"UserInfor");
        // The phone defaults to null when none is stored and is passed to both requests as read.
        phone = sharedPrefUtil.getString("phone", null);
        Log.e(TAG,"phone------------"+phone);

        initView();
    }

    private void initView() {
        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        //忘记密码
        tv_titile_name.setText(R.string.forget_password);

        mEtCode = findViewById(R.id.et_code);
        mPhoneCode = findViewById(R.id.phone_code);
        mPhoneCode.setOnClickListener(this);

        Button mBtnEditPwd = findViewById(R.id.add_btn);
        mBtnEditPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.phone_code:
                sendcode(phone);
                break;
            case R.id.add_btn:
                String codevalue = mEtCode.getText().toString();
                // An empty code shows a toast and sends no request.
                if (PublicUtils.isEmpty(codevalue)) {
                    //请输入验证码
                    Toast.makeText(ViewForgetPwdActivity.this,R.string.enter_verification_code,Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    checkyzm(phone,codevalue);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks on destroyed views. Nulling the timer also makes gethot1
        // skip starting it if a reply arrives late.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Assigned in initView and read by the timer callbacks to show the countdown.
     */
    private TextView mPhoneCode;

    private void sendcode(final String phone){
        Log.e(TAG,"-短信---phone--------"+ phone);


        // Read on the UI thread and captured as final for the worker; it is sent as the
        // "languages" header.
        final String language=PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("phone",phone)
                            .build();
                    Request request = new Request.Builder().url(MyApis.sendcode_url)
                            .post(formBody)
                            .addHeader("languages", language)
                            .build();

                    // execute() blocks, hence the separate thread. Any exception is only printed,
                    // so no Message is sent and the screen shows nothing.
                    Response response = okHttpClient.newCall(request).execute();
                    String data =response.body().string();
                    Log.e(TAG,"-短信-----------"+data);
                    Message msg=new Message();
                    msg.obj=data;
                    // gethot1 was built with the no-argument constructor during field setup on the
                    // main thread, so handleMessage runs there and may touch views.
                    gethot1.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public Handler gethot1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // An empty body is ignored, and text that fromJson cannot turn into a bean returns
            // early.
            if(!PublicUtils.isEmpty(msg.obj.toString())){
                SuccessfulBean oKforget = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                if (oKforget==null){
                    return;
                }
                Toast.makeText(ViewForgetPwdActivity.this, oKforget.getMsg(), Toast.LENGTH_SHORT).show();

                // Only code 0 starts the countdown, which keeps the label disabled while a code is
                // pending.
                if (oKforget.getCode()==0 && timer != null){
                    timer.start();
                }
            }
        }
    };

    /**
     * Runs 60000 ms with a tick every 1000 ms. For example, millisUntilFinished 59000 gives 59,
     * which is formatted into resend_after_s. The label stays disabled until onFinish.
     */
    CountDownTimer timer =new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            long retime = millisUntilFinished/1000;
            Log.e(TAG, "---倒计时---- "+retime);
            String text = String.format(getResources().getString(R.string.resend_after_s), String.valueOf(retime));
            mPhoneCode.setText(text);
            mPhoneCode.setEnabled(false);
        }
        @Override
        public void onFinish() {
            Log.v(TAG, "---倒计时完成---- ");
            // Restores the label text and re-enables it so a new code can be requested.
            mPhoneCode.setText(R.string.get_captcha);
            mPhoneCode.setEnabled(true);
        }
    };

    private void checkyzm(final String phone,final String codevalue){
        Log.e(TAG,"-短信---phone--------"+ phone);
        // Only the phone is logged; the code itself is left out.
        Log.e(TAG,"-短信---code--------");

        final String language=PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("phone",phone)
                            .add("code",codevalue)
                            .build();
                    Request request = new Request.Builder().url(MyApis.checkyzm_url)
                            .post(formBody)
                            .addHeader("languages", language)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();
                    String data =response.body().string();
                    Log.e(TAG,"-验证密码本忘记密码-----------"+data);
                    Message msg=new Message();
                    msg.obj=data;
                    gethot2.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public Handler gethot2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!PublicUtils.isEmpty(msg.obj.toString())){
                SuccessfulBean oKforget = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                if (oKforget==null){
                    return;
                }
                Toast.makeText(ViewForgetPwdActivity.this, oKforget.getMsg(), Toast.LENGTH_SHORT).show();
                // On success, result code 112 is returned to the caller before closing. Any other
                // code leaves the screen open for another try.
                if (oKforget.getCode()==0){
                    setResult(112);
                    finish();
                }

            }
        }
    };

}

/*
 * Runs the launch screen: it reads saved preferences, shows a logo, and for users whose "uvip"
 * value is "0" or missing it asks a server whether to load a splash ad. The server reply comes
 * back from a background thread through the gethot1 handler, which either loads the ad or waits
 * briefly. Each end of the ad flow (error, timeout, skip, countdown end) meets in skipActivity.
 * That method shows a four-page guide pager or moves on to MainActivity, first opening a biometric
 * prompt when a digital password is saved and enabled. The preference fields must be loaded in
 * onCreate before initView, because initView can call skipActivity at once.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zendabex.codebook.MainActivity;
import com.zendabex.codebook.R;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.AdshowBean;
import com.zendabex.codebook.utils.AppSigning;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.zendabex.codebook.utils.TTAdManagerHolder;
import com.zendabex.codebook.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves as the page-change listener of the guide pager and as the click listener of the "next"
 * button shown on its last page.
 */
public class SplishActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = SplishActivity.class.getSimpleName();
    /**
     * Timeout in milliseconds passed to the SDK's loadSplashAd, so 3000 gives the ad three seconds
     * before onTimeout routes onward through skipActivity.
     */
    private static final int AD_TIME_OUT = 3000;
    private FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    private String mCodeId = "YOUR_SPLASH_CODE_ID";
    /**
     * Chooses the template branch in loadSplashAd; it is never reassigned in this class, so that
     * branch is the one built.
     */
    private boolean mIsExpress = true;
    /**
     * Set in onStop and checked in onResume, so coming back to this screen after leaving it (for
     * example after opening the ad) goes straight on through skipActivity.
     */
    private boolean mForceGoMain;
    /**
     * Filled by prepareData with one ImageView per guide image; the adapter indexes into it by
     * page position.
     */
    private List<ImageView> imageViewList;
    private RelativeLayout rl_guide;
    private TextView tv_next;

    /**
     * Loaded from preferences in onCreate and read later by initView, skipActivity and the
     * biometric callbacks; null when the key was never saved.
     */
    private String dig_pwd, uvip, token;
    private boolean dig_open, is_first_time;
    private ImageView ivPic;
    /**
     * Resource id of the launch logo; if the saved icon is non-empty but not "1" to "6", the field
     * keeps its default of 0.
     */
    private int mipmap_logo;
    private Context mContext;

    //获取是否隐藏引导页面
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the response body string set in adshow() ("" on failure); a code of 0 in the
            // parsed reply is the only case that requests the splash ad, anything else moves on
            // after a 1.5 second delay.
            Log.e(TAG, "广告控制链接----obj------ " + msg.obj.toString());
            // An empty string reaches here from the catch path in adshow, and it skips parsing
            // entirely.
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                // The parse result is null-checked because a reply that cannot be mapped to
                // AdshowBean must also fall to the delayed skip.
                AdshowBean jbean = PublicUtils.fromJson(msg.obj.toString(), AdshowBean.class);
                if (jbean != null && jbean.getCode() == 0) {
                    loadSplashAd();//请求广告
                } else {
                    // A Handler created here binds to the main looper, so skipActivity runs on the
                    // main thread after the logo has stayed up for 1.5 seconds.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            skipActivity();
                        }
                    }, 1500);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        skipActivity();
                    }
                }, 1500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_splish);
        mContext = this;
        mSplashContainer = findViewById(R.id.splash_container);
        rl_guide = findViewById(R.id.rl_guide);
        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        // Created before initView so it exists by the time gethot1 calls loadSplashAd.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        // The IP address and the signing digests below are only logged; nothing else in this class
        // reads them.
        String ipAddress = PublicUtils.getIpAddress(mContext);
        Log.e(TAG, "获取IP地址------------" + ipAddress);
        //获取包名
        String packageName1 = mContext.getPackageName();//包名
        String packageName2 = getPackageName();
        //获取SHA1
        String sha1 = AppSigning.getSha1(mContext);
        Log.e(TAG, "packageName1------------" + packageName1);
        Log.e(TAG, "packageName2------------" + packageName2);
        Log.e(TAG, "sha1------------" + sha1);
        Log.e(TAG, "-获取签名sha1值-----------" + AppSigning.getSha1(mContext));
        Log.e(TAG, "-获取签名MD5-----------" + AppSigning.getMD5(mContext));
        Log.e(TAG, "-获取签名SHA256-----------" + AppSigning.getSHA256(mContext));

        // dig_pwd is null when no digital password was saved, and dig_open defaults to false; both
        // together decide whether skipActivity opens the biometric prompt.
        SharedPrefUtil digitalPassword = new SharedPrefUtil(mContext, "DigitalPassword");
        dig_pwd = digitalPassword.getString("dig_pwd", null);
        dig_open = digitalPassword.getBoolean("dig_open", false);
        Log.e(TAG, "dig_pwd--数字锁屏密码----------" + !PublicUtils.isEmpty(dig_pwd));
        Log.e(TAG, "dig_open--数字锁屏密码是否开启----------" + dig_open);

        // token decides whether a returning user can be sent to the biometric prompt; uvip decides
        // in initView whether the ad check runs at all.
        SharedPrefUtil userData = new SharedPrefUtil(mContext, "UserInfor");
        token = userData.getString("token", null);
        uvip = userData.getString("uvip", null);
        Log.e(TAG, "uvip--是否为会员----------" + uvip);
        Log.e(TAG, "token------------" + !PublicUtils.isEmpty(token));

        //设置是否首次进入app
        SharedPrefUtil enter = new SharedPrefUtil(mContext, "EnterApp");
        // The default of false means a fresh install, with no saved key, sees the guide pager from
        // skipActivity.
        is_first_time = enter.getBoolean("is_first_time", false);
        Log.i(TAG, "是否首次进入app--is_first_time----------" + is_first_time);

        // Must follow the preference reads above, since initView branches on uvip and may call
        // skipActivity, which reads is_first_time, token, dig_pwd and dig_open.
        initView();
        // The capability result is only logged; it does not stop showBiometricPrompt from running
        // later.
        BiometricManager biometricManager = BiometricManager.from(this);
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.e(TAG, "应用可以进行生物识别技术进行身份验证。");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e(TAG, "该设备上没有搭载可用的生物特征功能。");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e(TAG, "生物识别功能当前不可用。");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e(TAG, "用户没有录入生物识别数据。");
                break;
        }
    }

    private void initView() {
        Log.i(TAG, "-开机页-----------");
        // Maps the saved "ChangeBg" icon string to a logo, e.g. "3" selects screen_icon_3, while a
        // null or empty value falls back to screen_icon_1.
        SharedPrefUtil logo = new SharedPrefUtil(mContext, "ChangeBg");
        String icon = logo.getString("icon", null);
        Log.i(TAG, "icon--logo----------" + icon);
        if (!PublicUtils.isEmpty(icon)) {
            if (icon.equals("1")) {
                mipmap_logo = R.mipmap.screen_icon_1;
            } else if (icon.equals("2")) {
                mipmap_logo = R.mipmap.screen_icon_2;
            } else if (icon.equals("3")) {
                mipmap_logo = R.mipmap.screen_icon_3;
            } else if (icon.equals("4")) {
                mipmap_logo = R.mipmap.screen_icon_4;
            } else if (icon.equals("5")) {
                mipmap_logo = R.mipmap.screen_icon_5;
            } else if (icon.equals("6")) {
                mipmap_logo = R.mipmap.screen_icon_6;
            }
        } else {
            mipmap_logo = R.mipmap.screen_icon_1;
        }

        ivPic = findViewById(R.id.iv_pic);
        ivPic.setImageResource(mipmap_logo);

        // A uvip of "0" or no saved uvip starts the server check; any other non-empty value, such
        // as "1", skips the ad flow and routes onward at once.
        if (!PublicUtils.isEmpty(uvip)) {
            if (uvip.equals("0")) {
                //获取是否隐藏引导页面
                adshow("mima_android", PublicUtils.getVersion(mContext), "android", "");
            } else {
                skipActivity();
            }
        } else {
            //获取是否隐藏引导页面
            adshow("mima_android", PublicUtils.getVersion(mContext), "android", "");
        }

        // The pager is built on every launch, whichever branch above was taken, so the guide is
        // ready if skipActivity reveals rl_guide.
        ViewPager mViewPager = findViewById(R.id.viewpager);
        prepareData();
        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        //判断是否为第一次进入
        if (mForceGoMain) {
            // Runs before super.onResume so a return after onStop moves on without redrawing the
            // splash first.
            skipActivity();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the screen was left, so the next onResume routes onward rather than waiting
        // on an ad that is no longer showing.
        mForceGoMain = true;
    }

    //获取是否隐藏引导页面
    private void adshow(String type, String version, String client, String bundle) {
        // Callers always pass "mima_android", the app version, "android" and an empty bundle.
        Log.i(TAG, "type------" + type);
        Log.i(TAG, "version------" + version);
        Log.i(TAG, "client------" + client);
        // Runs the request on a plain background thread because execute() blocks; the reply is
        // handed back through gethot1 so the decision to load the ad or skip runs on the main
        // thread. On a network failure an empty reply is sent, so the handler moves on.
        Log.i(TAG, "bundle------" + bundle);
        // Each call starts a new thread; the activity does not keep a reference to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client1 = new OkHttpClient();
                    FormBody body = new FormBody.Builder().add("type", type).add("version", version).add("client", client)
                            .add("bundle", bundle).build();
                    // Posts the four values as a form body to MyApis.adshow_url.
                    Request request = new Request.Builder().url(MyApis.adshow_url).post(body).build();
                    // 同步方式访问网络
                    Response response = client1.newCall(request).execute();
                    if (response.body() != null) {
                        String jString = response.body().string();
                        Log.e(TAG, "-广告控制链接-----------" + jString);
                        Message message = new Message();
                        message.obj = jString;
                        // gethot1 was created when the activity was constructed on the main
                        // thread, so sending the message from this worker thread hands the reply
                        // to the main looper.
                        gethot1.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed connection or a body read error, becomes
                    // an empty reply so the handler still routes onward.
                    Message message = new Message();
                    message.obj = "";
                    gethot1.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 加载广告
     */
    private void loadSplashAd() {
        AdSlot adSlot;
        // The template ad needs the expected view size; the self-rendered branch sets only the
        // accepted image size.
        if (mIsExpress) {
            //模板广告需要设置期望个性化模板广告的大小,单位dp
            float expressViewWidth = UIUtils.getScreenWidthDp(this);
            float expressViewHeight = UIUtils.getHeight(this);
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .build();
        } else {
            //设置SDK自渲染广告
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // Any load error, whatever the code, is logged and routed onward so the user is not
            // held on the logo.
            @Override
            @MainThread
            public void onError(int code, String message) {
                Log.d(TAG, String.valueOf(message));
                skipActivity();
            }

            @Override
            @MainThread
            public void onTimeout() {
                Log.i(TAG, "---开屏广告加载超时---");
                // Fires when no ad arrives within AD_TIME_OUT.
                skipActivity();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                // The logo is hidden as soon as the load callback fires, before the ad itself is
                // checked.
                ivPic.setVisibility(View.GONE);
                Log.i(TAG, "---开屏广告请求成功---");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is added only when the view and container exist and the activity is
                // not finishing; otherwise the flow routes onward instead of showing nothing.
                if (view != null && mSplashContainer != null && !SplishActivity.this.isFinishing()) {
                    // Clears any earlier child so only the new splash view is in the container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    skipActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i(TAG, "---开屏广告点击---");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i(TAG, "---开屏广告展示---");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.i(TAG, "---开屏广告跳过---");
                        // Skipping and the countdown end both route onward through skipActivity,
                        // the same as errors and timeouts.
                        skipActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i(TAG, "---开屏广告倒计时结束---");
                        skipActivity();
                    }
                });
                // 4: 下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Starts false and is set to true on the first active download callback;
                        // after that the check keeps it unchanged.
                        boolean hasShow = false;
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }

            }

        }, AD_TIME_OUT);
    }

    /**
     * Routes after the splash or ad, and can run more than once, from gethot1, the ad callbacks or
     * onResume. Example: is_first_time true, a saved token, a saved dig_pwd and dig_open true
     * opens the biometric prompt; the same user with dig_open false goes to MainActivity. When
     * is_first_time is false the guide is shown and the activity stays until tv_next is clicked.
     */
    private void skipActivity() {
        Log.i(TAG, "是否首次进入app---1111111-------" + is_first_time);
        Log.i(TAG, "token---1111111-------" + !PublicUtils.isEmpty(token));
        if (is_first_time) {
            rl_guide.setVisibility(View.GONE);
            if (!PublicUtils.isEmpty(token)) {
                Log.i(TAG, "dig_pwd---1111111-------" + !PublicUtils.isEmpty(dig_pwd));
                Log.i(TAG, "dig_open---1111111-------" + dig_open);
                if (!PublicUtils.isEmpty(dig_pwd) && dig_open) {
                    showBiometricPrompt();
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));
                    // The ad view is removed from the container before the activity finishes, and
                    // every exit path below does the same.
                    mSplashContainer.removeAllViews();
                    finish();
                }
            } else {
                startActivity(new Intent(mContext, MainActivity.class));
                mSplashContainer.removeAllViews();
                finish();
            }
        } else {
            // Leaves this activity open; the guide is left only through onClick on tv_next.
            rl_guide.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View view) {
        // tv_next is the only view registered with this listener, so it is the only case handled.
        switch (view.getId()) {
            case R.id.tv_next:
                // The guide exit goes straight to MainActivity without checking token or the
                // digital password.
                startActivity(new Intent(mContext, MainActivity.class));
                mSplashContainer.removeAllViews();
                finish();
                break;
        }
    }

    /**
     * 准备数据
     */
    private void prepareData() {
        // Builds a new list on each call, with one center-cropped ImageView per id from
        // getImageResIDs, in the same order.
        imageViewList = new ArrayList<>();
        int[] imageResIDs = getImageResIDs();
        for (int i = 0; i < imageResIDs.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);    // 设置ImageView的属性
            imageView.setImageResource(imageResIDs[i]);                 // 给ImageView设置资源
            imageViewList.add(imageView);                               // 将该ImageView加入到集合中
        }
    }

    /**
     * 获取ImageView的ID集合
     */
    private int[] getImageResIDs() {
        // The order here is the page order; its length of 4 drives getCount and matches the
        // last-page index 3 used in onPageSelected.
        return new int[]{
                R.mipmap.start_one,
                R.mipmap.start_two,
                R.mipmap.start_three,
                R.mipmap.start_four
        };
    }

    /**
     * 自定义适配器
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Uses the same array length as prepareData, so the count always equals the size of
            // imageViewList.
            return getImageResIDs().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the view itself, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Since getCount equals the list size, position is always below it and the modulo
            // returns position unchanged, e.g. 2 % 4 = 2.
            container.removeView(imageViewList.get(position % imageViewList.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the pre-built view for this page and returns it as the page key checked in
            // isViewFromObject.
            container.addView(imageViewList.get(position % imageViewList.size()));
            return imageViewList.get(position % imageViewList.size());
        }
    }


    /**
     * 滑动时触发
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 显示某一页时触发
     */
    @Override
    public void onPageSelected(int position) {
        Log.e(TAG, "position----滑动------" + position);
        // Index 3 is the fourth and last page; selecting any earlier page hides the button again,
        // but it keeps its space in the layout.
        if (3 == position) {// 如果滑到最后一个就显示那个按钮
            tv_next.setVisibility(View.VISIBLE);
        } else {            // 如果不是最后一个就不显示那个按钮
            tv_next.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 滑动状态改变时调用
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Posts each biometric callback to a Handler built on the main thread, so the callbacks below
     * can start activities and touch views.
     */
    private Executor executor = new Executor() {
        private Handler handler = new Handler();

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private void showBiometricPrompt() {
        // The error callback below compares errString with this same negative-button text to
        // detect a press on cancel.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("生物认证登录").setSubtitle("使用您的生物识别凭据登录").setNegativeButtonText("取消").build();
        // The prompt is tied to this activity, and its callbacks run through the executor above.
        final BiometricPrompt myBiometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            //1.触发错误或不可恢复的错误的回调。
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // Branching depends first on the digital-password state and then on the error
                // text, not on errorCode.
                super.onAuthenticationError(errorCode, errString);
                Log.e(TAG, "errString--------------------- " + errString);
                Log.e(TAG, "dig_pwd--------------------- " + !PublicUtils.isEmpty(dig_pwd));
                Log.e(TAG, "dig_open--------------------- " + dig_open);
                if (!PublicUtils.isEmpty(dig_pwd) && dig_open) {
                    String error = "操作过于频繁，请稍后再试";
                    // Only an error text matching the lockout message gets a toast; every error in
                    // this branch still opens the password screen.
                    if (error.equals(errString)) {
                        //返回的错误字符串
                        Log.e(TAG, "errString-------11111111-------------- " + errString);
                        Toast.makeText(mContext, "指纹" + errString, Toast.LENGTH_SHORT).show();
                    }
                    // A delay of 0 queues the switch after this callback returns; type 1 is passed
                    // to UnlockPasswordActivity.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent startLogin = new Intent(SplishActivity.this, UnlockPasswordActivity.class);
                            startLogin.putExtra("type", 1);
                            startActivity(startLogin);
                            mSplashContainer.removeAllViews();
                            finish();
                        }
                    }, 0);
                } else {
                    // Matched by text, so only this exact message takes the delayed path to
                    // MainActivity.
                    String notInput = "未注册任何指纹。";
                    if (notInput.equals(errString)) {
                        //返回的错误字符串
                        Log.i(TAG, "errString-------CCCCCCCCCCCCC-------------- " + errString);
                        // Waits one second before opening MainActivity.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intentload = new Intent(mContext, MainActivity.class);
                                startActivity(intentload);
                                mSplashContainer.removeAllViews();
                                finish();
                            }
                        }, 1000);
                    } else {
                        // With dig_open false, a saved password opens the unlock screen with type
                        // 1, while no saved password uses type 0 and type_num 100; the activity
                        // finishes in either case.
                        if ("操作过于频繁，请稍后再试".equals(errString)) {
                            if (!PublicUtils.isEmpty(dig_pwd) && !dig_open) {
                                Log.i(TAG, "errString-------操作过于频繁----设置密码已关闭---------- " + errString);
                                Intent startLogin = new Intent(SplishActivity.this, UnlockPasswordActivity.class);
                                startLogin.putExtra("type", 1);
                                startActivity(startLogin);
                                mSplashContainer.removeAllViews();
                            }
                            if (PublicUtils.isEmpty(dig_pwd) && !dig_open) {
                                Log.i(TAG, "errString-------操作过于频繁----未设置密码---------- " + errString);
                                Intent startLogin = new Intent(SplishActivity.this, UnlockPasswordActivity.class);
                                startLogin.putExtra("type", 0);
                                startLogin.putExtra("type_num", 100);
                                startActivity(startLogin);
                                mSplashContainer.removeAllViews();
                            }
                            finish();
                        } else if ("取消".equals(errString)) {
                            //取消按钮被按下
                            if (!PublicUtils.isEmpty(dig_pwd) && !dig_open) {
                                Log.i(TAG, "errString--取消-----------设置密码已关闭-------- " + errString);
                                Intent startLogin = new Intent(SplishActivity.this, UnlockPasswordActivity.class);
                                startLogin.putExtra("type", 1);
                                startActivity(startLogin);
                                mSplashContainer.removeAllViews();
                            }
                            if (PublicUtils.isEmpty(dig_pwd) && !dig_open) {
                                Log.i(TAG, "errString--取消-----------未设置密码-------- " + errString);
                                Intent startLogin = new Intent(SplishActivity.this, UnlockPasswordActivity.class);
                                startLogin.putExtra("type", 0);
                                startLogin.putExtra("type_num", 100);
                                startActivity(startLogin);
                                mSplashContainer.removeAllViews();
                            }
                            // Cancel follows the same two cases as the lockout text and also
                            // always finishes, even when neither case matched.
                            finish();
                        }
                    }
                }
            }

            //2.当前生物识别传感器无法识别用户的回调
            @Override
            public void onAuthenticationFailed() {
                // A single unrecognised attempt is not final; the prompt stays open, so this is
                // only logged.
                super.onAuthenticationFailed();
                Log.i(TAG, "-------------------认证失败--------------------- ");
            }

            //3.触发相关回调，表示经过身份验证的用户已被授权。
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The crypto object is only logged; authenticate is called without one.
                BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
                Log.e(TAG, "result--认证成功的回调---------- " + result);
                Log.e(TAG, "cryptoObject--认证成功的回调---------- " + cryptoObject);
                // A successful check goes straight to MainActivity and closes the launch screen.
                Intent intentload = new Intent(mContext, MainActivity.class);
                startActivity(intentload);
                mSplashContainer.removeAllViews();
                finish();
            }
        });
        // Shows the prompt; the next route is decided only inside the callbacks above.
        myBiometricPrompt.authenticate(promptInfo);
    }
}

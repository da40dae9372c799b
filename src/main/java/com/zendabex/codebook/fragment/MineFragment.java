/*
 * Shows the "mine" tab: a profile header (avatar, display name, membership line) built from the
 * "UserInfor" preferences, plus a list of rows that open other screens, most of which send a user
 * without a stored user_id to the phone login screen. The cached fields user_id, phone, nickname,
 * uhead and uvip are read in onCreateView and read again by the EventBus subscribers when login,
 * logout, profile-edit, payment or theme events are posted, so the header follows those events
 * without rebuilding the view. A posted GoogleBuySuccessBean starts userinfo, which posts to the
 * user-info endpoint on a worker thread and hands the body to the gethot1 handler, which updates
 * the membership line and writes uvip back to preferences. Two popups, a platform picker and a
 * clipboard confirmation, dim the host window while shown and restore it on dismiss.
 */
package com.zendabex.codebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zendabex.codebook.R;
import com.zendabex.codebook.activity.AboutUsActivity;
import com.zendabex.codebook.activity.AccountManagementActivity;
import com.zendabex.codebook.activity.AgreementActivity;
import com.zendabex.codebook.activity.ChangeIconActivity;
import com.zendabex.codebook.activity.ChangeThemeActivity;
import com.zendabex.codebook.activity.FeedBackActivity;
import com.zendabex.codebook.activity.HistoricalLoginActivity;
import com.zendabex.codebook.activity.IntrusionRecordActivity;
import com.zendabex.codebook.activity.LoginPhoneActivity;
import com.zendabex.codebook.activity.MobileCommunicationActivity;
import com.zendabex.codebook.activity.MobileOtherActivity;
import com.zendabex.codebook.activity.PasswordProtectionActivity;
import com.zendabex.codebook.activity.QuickGetstartActivity;
import com.zendabex.codebook.activity.RecycleBinActivity;
import com.zendabex.codebook.activity.SwitchLanguageActivity;
import com.zendabex.codebook.activity.VipGoogleActivity;
import com.zendabex.codebook.activity.VipMembersActivity;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.bean.ChangeThemeSuccessBean;
import com.zendabex.codebook.bean.GoogleBuySuccessBean;
import com.zendabex.codebook.bean.InforSuccessBean;
import com.zendabex.codebook.bean.LoginSuccessBean;
import com.zendabex.codebook.bean.PaymentSuccessfulBean;
import com.zendabex.codebook.bean.SignoutSuccessBean;
import com.zendabex.codebook.bean.UserinfoBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for every menu row; onClick dispatches on the clicked view's
 * id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Host activity captured in onCreateView; preference reads, popup inflation and toasts go
     * through it, so it is null until the view is first created.
     */
    private Context mContext;
    //账号管理
    private RelativeLayout rl_account;
    //头像
    private ImageView iv_head;
    //昵称
    private TextView user_name;
    //vip
    private TextView vip_user;
    /**
     * Cached copies of the UserInfor preference values; a null or empty user_id is treated as
     * signed out by onClick and by the platform popup's buttons.
     */
    private String user_id;
    private String phone;
    private String nickname;
    private String uhead;
    /**
     * Membership flag as stored: "0" means not a member, and any other non-empty value shows the
     * member text.
     */
    private String uvip;
    /**
     * Platform picker built by initPop; a new instance replaces this field each time the row is
     * tapped.
     */
    private PopupWindow popupWindow;
    /**
     * Read from preferences only when a Google purchase event arrives, then sent as the token
     * header by userinfo.
     */
    private String token;
    /**
     * Share thumbnail resource chosen by fenxiang; a stored icon value outside "1" to "6" leaves
     * it at whatever it held before.
     */
    private int mipmap_logo;
    /**
     * Clipboard confirmation popup; its OK button dismisses it through this field.
     */
    private PopupWindow popupW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mContext = getActivity();
        // Registration happens once, on the first view creation, and onDestroy undoes it.
        // Subscribers below may fire whenever the matching event is posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The fields are filled before initView, which renders the header from them.
        SharedPrefUtil share = new SharedPrefUtil(mContext, "UserInfor");
        user_id = share.getString("user_id", null);
        phone = share.getString("phone", null);
        nickname = share.getString("nickname", null);
        uhead = share.getString("uhead", null);
        uvip = share.getString("uvip", null);
        Log.e(TAG, "-user_id-----------" + user_id);
        Log.e(TAG, "-phone-----------" + phone);
        Log.e(TAG, "-nickname-----------" + nickname);
        Log.e(TAG, "-uhead-----------" + uhead);
        Log.e(TAG, "-uvip-----------" + uvip);
        initView(view);
        return view;
    }

    /**
     * Binds the header and every menu row; it must run after the profile fields are loaded, and
     * the header views it keeps in fields are the ones the event handlers update later.
     */
    public void initView(View view) {
        //账号管理
        rl_account = view.findViewById(R.id.rl_bg);
        // The header background follows the theme stored in preferences; ChangeThemeSuccess
        // reapplies the same call.
        rl_account.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        //头像
        iv_head = view.findViewById(R.id.iv_head);
        //昵称
        user_name = view.findViewById(R.id.user_name);
        //vip
        vip_user = view.findViewById(R.id.vip_user);
        // A null or empty head URL falls back to the bundled avatar instead of handing Glide
        // nothing to load.
        if (!PublicUtils.isEmpty(uhead)) {
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.mine_head)//异常时候显示的图片
                    .placeholder(R.mipmap.mine_head)//加载成功前显示的图片
                    .circleCrop()//圆形
                    .skipMemoryCache(true);//跳过内存缓存
            // Glide crops the image to a circle and does not serve it from its memory cache; the
            // same mipmap shows while loading and on error.
            Glide.with(Objects.requireNonNull(getActivity())).load(uhead).apply(options).into(iv_head);
        } else {
            iv_head.setImageResource(R.mipmap.mine_head);
        }
        // Null, empty or "0" shows the non-member string; for example "1" shows the member string.
        if (!PublicUtils.isEmpty(uvip)) {
            if (uvip.equals("0")) {
                vip_user.setText(R.string.you_are_not_member);
            } else {
                vip_user.setText(R.string.youare_member_minimalist_codebook);
            }
        } else {
            vip_user.setText(R.string.you_are_not_member);
        }
        // The display name prefers nickname, then phone, then a generic placeholder string.
        if (!PublicUtils.isEmpty(nickname)) {
            user_name.setText(nickname);
        } else {
            if (!PublicUtils.isEmpty(phone)) {
                user_name.setText(phone);
            } else {
                user_name.setText(R.string.user_nickname);
            }
        }
        //我的信息
        RelativeLayout rl_infors = view.findViewById(R.id.rl_infors);
        //升级会员
        RelativeLayout rl_sjhy = view.findViewById(R.id.rl_sjhy);
        //密码保护
        RelativeLayout rl_bhmm = view.findViewById(R.id.rl_mmbh);
        //入侵记录
        RelativeLayout rl_rqjl = view.findViewById(R.id.rl_rqjl);
        //快速入门
        RelativeLayout rl_ksrm = view.findViewById(R.id.rl_ksrm);
        //选择平台弹窗
        RelativeLayout rl_mmqy = view.findViewById(R.id.rl_mmqy);
        //回收站
        RelativeLayout rl_hsz = view.findViewById(R.id.rl_hsz);
        //更换图标
        RelativeLayout rl_ghtb = view.findViewById(R.id.rl_ghtb);
        //历史登陆信息
        RelativeLayout rl_lsdlxx = view.findViewById(R.id.rl_lsdlxx);
        //清空剪贴板
        RelativeLayout rl_qkjtb = view.findViewById(R.id.rl_qkztb);
        //更换主题
        RelativeLayout rl_ghzt = view.findViewById(R.id.rl_ghzt);
        //语言切换
        RelativeLayout rl_yuyan = view.findViewById(R.id.rl_yuyan);
        //意见反馈
        RelativeLayout rl_yjfk = view.findViewById(R.id.rl_yjfk);
        //分享APP
        RelativeLayout rl_fenxiangapp = view.findViewById(R.id.rl_fxapp);
        //评价APP
        RelativeLayout rl_pjapp = view.findViewById(R.id.rl_pjapp);
        //用户协议
        RelativeLayout rl_yhxy = view.findViewById(R.id.rl_yhxy);
        //隐私政策
        RelativeLayout rl_ysxy = view.findViewById(R.id.rl_ysxy);
        //版本更新
        RelativeLayout rl_bbgx = view.findViewById(R.id.rl_bbgx);
        //关于我们
        RelativeLayout rl_aboutus = view.findViewById(R.id.rl_aboutus);
        // Every row shares this fragment as its listener, so a row left unwired here never reaches
        // onClick.
        rl_infors.setOnClickListener(this);
        rl_sjhy.setOnClickListener(this);
        rl_bhmm.setOnClickListener(this);
        rl_rqjl.setOnClickListener(this);
        rl_ksrm.setOnClickListener(this);
        rl_mmqy.setOnClickListener(this);
        rl_hsz.setOnClickListener(this);
        rl_ghtb.setOnClickListener(this);
        rl_lsdlxx.setOnClickListener(this);
        rl_qkjtb.setOnClickListener(this);
        rl_ghzt.setOnClickListener(this);
        rl_yuyan.setOnClickListener(this);
        rl_yjfk.setOnClickListener(this);
        rl_fenxiangapp.setOnClickListener(this);
        rl_pjapp.setOnClickListener(this);
        rl_yhxy.setOnClickListener(this);
        rl_ysxy.setOnClickListener(this);
        rl_bbgx.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
    }
    //支付成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaymentSuccessful(PaymentSuccessfulBean paymentSuccessfulBean) {
        Log.e(TAG, "微信、支付宝支付成功------ ");
        SharedPrefUtil share = new SharedPrefUtil(mContext, "UserInfor");
        uvip = share.getString("uvip", null);
        if (uvip.equals("0")) {
            vip_user.setText(R.string.you_are_not_member);
        } else {
            vip_user.setText(R.string.youare_member_minimalist_codebook);
        }
    }
    //登录成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(LoginSuccessBean logins) {
        SharedPrefUtil share = new SharedPrefUtil(mContext, "UserInfor");
        user_id = share.getString("user_id", null);
        phone = share.getString("phone", null);
        nickname = share.getString("nickname", null);
        uhead = share.getString("uhead", null);
        uvip = share.getString("uvip", null);
        if (!PublicUtils.isEmpty(uhead)) {
            Glide.with(this).load(uhead).into(iv_head);
        } else {
            iv_head.setImageResource(R.mipmap.mine_head);
        }
        if (uvip.equals("0")) {
            vip_user.setText(R.string.you_are_not_member);
        } else {
            vip_user.setText(R.string.youare_member_minimalist_codebook);
        }
        if (!PublicUtils.isEmpty(nickname)) {
            user_name.setText(nickname);
        } else {
            user_name.setText(phone);
        }
    }

    //退出成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SignoutSuccess(SignoutSuccessBean signout) {
        SharedPrefUtil share = new SharedPrefUtil(mContext, "UserInfor");
        user_id = share.getString("user_id", null);
        iv_head.setImageResource(R.mipmap.mine_head);
        user_name.setText(R.string.user_nickname);
        vip_user.setText(R.string.you_are_not_member);
    }

    //切换主题背景
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ChangeThemeSuccess(ChangeThemeSuccessBean changeThemeSuccessBean) {
        rl_account.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
    }

    //修改信息成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InforSuccess(InforSuccessBean inforSuccessBean) {
        SharedPrefUtil share = new SharedPrefUtil(mContext, "UserInfor");
        nickname = share.getString("nickname", null);
        phone = share.getString("phone", null);
        uhead = share.getString("uhead", null);
        user_name.setText(PublicUtils.isEmpty(nickname) ? phone : nickname);
        RequestOptions options = new RequestOptions()
                .error(R.mipmap.mine_head)//异常时候显示的图片
                .placeholder(R.mipmap.mine_head)//加载成功前显示的图片
                .circleCrop()//圆形
                .skipMemoryCache(true);//跳过内存缓存
        Glide.with(Objects.requireNonNull(getActivity())).load(uhead).apply(options).into(iv_head);
    }

    /**
     * 切换语言
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String refreshLanguge) {
        Log.i(TAG, "------切换语言------ " + refreshLanguge);
        switch (refreshLanguge) {
            case "EVENT_REFRESH_LANGUAGE":
                getActivity().recreate();//更新语言
                break;
        }
    }
    /**
     * 谷歌购买成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GoogleBuySuccess(GoogleBuySuccessBean GoogleBuySuccessBean) {
        SharedPrefUtil share = new SharedPrefUtil(mContext, "UserInfor");
        token = share.getString("token", null);
        userinfo();
    }
    @Override
    public void onClick(View v) {
        // Rows guarded by user_id open their screen when signed in and the phone login screen
        // otherwise; language, clipboard, share, rating, both agreements, version and about are
        // open to everyone.
        switch (v.getId()) {
            case R.id.rl_infors://个人信息
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(AccountManagementActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_sjhy://升级会员
                if (!PublicUtils.isEmpty(user_id)) {
                    // The purchase screen depends on the script code from getChinese: "zh-Hans"
                    // opens VipMembersActivity and "zh-Hant" opens VipGoogleActivity.
                    String languageCode = PublicUtils.getChinese(mContext);
                    Log.e(TAG, "-chinese-----------" + languageCode);
                    if (!PublicUtils.isEmpty(languageCode)) {
                        if ("zh-Hans".equals(languageCode)) {
                            skipActivity(VipMembersActivity.class);
                        } else if ("zh-Hant".equals(languageCode)) {
                            skipActivity(VipGoogleActivity.class);
                        }
                    }
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_mmbh://密码保护
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(PasswordProtectionActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_rqjl://入侵记录
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(IntrusionRecordActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_ksrm://快速入门
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(QuickGetstartActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_mmqy://选择平台弹窗
                // The login check moves to the popup's buttons, so the picker opens even when
                // signed out.
                initPop();
                break;
            case R.id.rl_hsz://回收站
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(RecycleBinActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_ghtb://更换图标
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(ChangeIconActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_lsdlxx://历史登陆信息
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(HistoricalLoginActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_qkztb://清空剪贴板
                // The clipboard is cleared first; the confirmation popup then uses the tapped row
                // only to find the window to show in.
                PublicUtils.clearClipboard(mContext);
                windows(mContext,v);
                break;
            case R.id.rl_ghzt://更换主题
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(ChangeThemeActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_yuyan://语言
                skipActivity(SwitchLanguageActivity.class);
                break;
            case R.id.rl_yjfk://意见反馈
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(FeedBackActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_fxapp://分享APP
                fenxiang();
                break;
            case R.id.rl_pjapp://评价APP
                PublicUtils.toMarket(mContext);
                break;
            case R.id.rl_yhxy://用户协议
                // AgreementActivity receives its title text and page address through the titlename
                // and xy_url extras; the two agreement rows differ only in those two values.
                Intent intent2 = new Intent(mContext, AgreementActivity.class);
                intent2.putExtra("titlename", "用户协议");
                intent2.putExtra("xy_url", MyApis.policy_url);
                startActivity(intent2);
                break;
            case R.id.rl_ysxy://隐私协议
                Intent intent3 = new Intent(mContext, AgreementActivity.class);
                intent3.putExtra("titlename", "隐私政策");
                intent3.putExtra("xy_url", MyApis.index_url);
                startActivity(intent3);
                break;
            case R.id.rl_bbgx://版本更新
                // No version check is made; the toast always reports the latest version.
                PublicUtils.initToast(getString(R.string.thisis_latest_version));
                break;
            case R.id.rl_aboutus://关于我们
                skipActivity(AboutUsActivity.class);
                break;
        }
    }
    /**
     * 分享
     */
    public void fenxiang() {
        Log.i(TAG, "-分享APP-----------");
        SharedPrefUtil shares = new SharedPrefUtil(mContext, "ChangeBg");
        String icon = shares.getString("icon", null);
        Log.i(TAG, "icon------------" + icon);
        // A stored "1" to "6" selects screen_icon_1 to screen_icon_6, for example "3" gives
        // screen_icon_3; no stored value defaults to screen_icon_1.
        if (!PublicUtils.isEmpty(icon)) {
            if(icon.equals("1")){
                mipmap_logo=R.mipmap.screen_icon_1;
            }else if(icon.equals("2")){
                mipmap_logo=R.mipmap.screen_icon_2;
            }else if(icon.equals("3")){
                mipmap_logo=R.mipmap.screen_icon_3;
            }else if(icon.equals("4")){
                mipmap_logo=R.mipmap.screen_icon_4;
            }else if(icon.equals("5")){
                mipmap_logo=R.mipmap.screen_icon_5;
            }else if(icon.equals("6")){
                mipmap_logo=R.mipmap.screen_icon_6;
            }
        } else {
            mipmap_logo = R.mipmap.screen_icon_1;
        }
        UMImage image = new UMImage(getActivity(), mipmap_logo);//本地图片
        // The link ends with this app's package name, so it names whichever build is running.
        UMWeb web = new UMWeb("https://sj.qq.com/myapp/detail.htm?apkName=" + mContext.getPackageName());
        web.setTitle(getString(R.string.app_name));//标题
        web.setThumb(image);  //缩略图
        web.setDescription("极简密码本-密码备忘录安全管家");//描述
        // Title text, card title and thumbnail are set before share(), which hands the finished
        // card to the platform.
        new ShareAction(getActivity())
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(getString(R.string.app_name))
                .withMedia(web)
                .share();
    }
    @Override
    public void onDestroy() {
        // Pairs with registration in onCreateView; because this runs in onDestroy and not
        // onDestroyView, the subscription lasts across view re-creation, which is why registration
        // is guarded.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Shows a centered confirmation after the clipboard is cleared. The window is dimmed to 0.4
     * alpha through PublicUtils.getAttributes before showing, and the dismiss listener sets 1.0
     * back however the popup closes: OK button, outside tap or back.
     */
    public void windows(Context context, View popview) {
        final View view_popup = LayoutInflater.from(context)
                .inflate(R.layout.popup_clearclipboard, null);
        TextView tv_determine = view_popup.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupW already refers to this popup here, since it is assigned before the popup
                // is shown and can be clicked.
                popupW.dismiss();
            }
        });
        // The focusable constructor argument lets the popup receive key events such as back.
        popupW = new PopupWindow(view_popup,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(Objects.requireNonNull(getActivity()), 1.0f);
            }
        });
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        PublicUtils.getAttributes(Objects.requireNonNull(getActivity()), 0.4f);
        // 居中显示
        popupW.showAtLocation(popview, Gravity.CENTER, 0, 0);
    }
    /**
     * Starts the given screen with a plain intent and no extras.
     */
    private void skipActivity(Class cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }
    /**
     * Bottom sheet offering MobileCommunicationActivity and MobileOtherActivity, each gated on
     * user_id like the guarded rows; it dims the host window to 0.6 alpha and restores 1 on
     * dismiss.
     */
    private void initPop() {
        View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pop_mmqy, null);//弹出的view
        TextView tv_android = bottomView.findViewById(R.id.tv_android);
        TextView tv_other_pingtai = bottomView.findViewById(R.id.tv_other_pingtai);
        TextView cancle = bottomView.findViewById(R.id.cancle);
        //参数为1.pop的view 2.宽度 3.高度
        popupWindow = new PopupWindow(bottomView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //设置pop获取焦点，如果为false点击返回按钮会退出当前Activity，如果pop中有Editor的话，focusable必须要为true
        popupWindow.setFocusable(true);
        //设置点击pop外侧消失
        popupWindow.setOutsideTouchable(true);
        //水平偏移
        int xOffSet = 0;
        //竖直偏移
        int yOffSet = 0;
        //显示在底部
        popupWindow.showAtLocation(bottomView,
                Gravity.BOTTOM, xOffSet, yOffSet);
        //设置pop弹出时背景的透明度
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Alpha applies to the whole host window, so everything behind the sheet darkens, not only
        // this fragment.
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
        //pop消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        tv_android.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(MobileCommunicationActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                // Dismissing after starting the screen restores the window alpha before the user
                // returns.
                popupWindow.dismiss();
            }
        });
        tv_other_pingtai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(MobileOtherActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                popupWindow.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
    /***
     * 初始化数据
     */
    private void userinfo() {
        // The language code is read on the calling thread; the request runs on a new thread
        // because execute blocks until the response arrives.
        Log.e(TAG, "-token---初始化数据--------");
        String languageCode=PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // Empty form body: the user is identified only by the token and languages
                    // headers.
                    RequestBody requestBody = new FormBody.Builder()
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.userinfo_url)
                            .post(requestBody)
                            .addHeader("token",token)
                            .addHeader("languages",languageCode)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    Log.e(TAG, "-初始化数据-----------" + responseData);
                    // The body string reaches gethot1 in Message.obj; handleMessage then runs on
                    // that handler's looper thread rather than on this worker thread.
                    Message hot = new Message();
                    hot.obj = responseData;
                    gethot1.sendMessage(hot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment, so handleMessage can update views when that is the main thread.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An empty body stops here, and a body that Gson maps to null, or to a bean without a
            // result, is ignored as well.
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                Gson gson = new Gson();
                UserinfoBean userinfobean = gson.fromJson(msg.obj.toString(), UserinfoBean.class);
                if (userinfobean == null) {
                    return;
                }
                if (userinfobean.getResult() == null) {
                    return;
                }
                // This local uvip shadows the field, so the cached field keeps its old value; only
                // the view and preferences get the new one.
                String uvip = userinfobean.getResult().getUvip();
                Log.e(TAG, "-uvip-----------" + uvip);
                if (!PublicUtils.isEmpty(uvip)) {
                    if (uvip.equals("0")) {
                        vip_user.setText(R.string.you_are_not_member);
                    } else {
                        vip_user.setText(R.string.youare_member_minimalist_codebook);
                    }
                    // Writing uvip back lets later reads in onCreateView or PaymentSuccessful see
                    // the refreshed status; commit follows putString so the value is stored.
                    SharedPrefUtil share = new SharedPrefUtil(mContext, "UserInfor");
                    share.putString("uvip", uvip);
                    share.commit();
                } else {
                    // A missing or empty uvip in the response shows the non-member text and leaves
                    // the stored value untouched.
                    vip_user.setText(R.string.you_are_not_member);
                }

            }
        }
    };
}

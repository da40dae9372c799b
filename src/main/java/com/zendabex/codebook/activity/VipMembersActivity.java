/*
 * Shows the membership purchase screen: it loads a product grid and the user's membership state
 * from the server, and starts a WeChat or Alipay payment for the chosen product. onCreate reads
 * the stored token and avatar URL, then fires goodlist and userinfo. Each network call runs on its
 * own thread with a blocking OkHttp request and hands the raw response body to a main-thread
 * Handler, which parses it with Gson and updates views. The id field is shared state: it is set to
 * the first product when the list arrives, replaced by grid taps, and posted as productid by both
 * payment paths. A successful Alipay result posts PaymentSuccessfulBean over EventBus, which this
 * activity also receives and answers by reloading userinfo.
 */
package com.zendabex.codebook.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.AuthTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.VipMembersAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.AlipayBean;
import com.zendabex.codebook.bean.GoodlistBean;
import com.zendabex.codebook.bean.ModifyBean;
import com.zendabex.codebook.bean.PayResult;
import com.zendabex.codebook.bean.PaymentSuccessfulBean;
import com.zendabex.codebook.bean.UserinfoBean;
import com.zendabex.codebook.bean.WxpayBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//-----------vip会员-----------

public class VipMembersActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VipMembersActivity.class.getSimpleName();
    private ImageView iv_head;
    /**
     * Created only when the WeChat option in the payment dialog is tapped, just before wxpay runs;
     * gethot3 later reads it to launch WeChat with the prepared request.
     */
    public IWXAPI msgApi;
    private TextView mBuy;
    /**
     * Read once in onCreate and sent as the "token" header by userinfo, wxpay and alipay; goodlist
     * sends no token.
     */
    private String token;
    private String uhead;
    private Context mContext;
    /**
     * Product id that both payment paths send as productid. It is null until the product list
     * arrives, then holds the first product's id, and each grid tap overwrites it.
     */
    private String id;
    /**
     * Same list instance the adapter holds, so appending to it in gethot2 and notifying the
     * adapter is enough to refresh the grid.
     */
    private List<GoodlistBean.ResultBean> list;
    private VipMembersAdapter adapter;
    private TextView mVipUser;
    private ImageView iv_viptu;
    /**
     * Alipay order string taken from the server response in gethot4, then read by the auth thread
     * that gethot4 starts right after setting it.
     */
    private String orderInfo;
    /**
     * Last payment chooser built by initDialog; onResume dismisses it, so the chooser is gone
     * whenever the screen returns to the foreground, for example after coming back from the
     * payment app.
     */
    private AlertDialog dialog;
    /**
     * WeChat pay request rebuilt from each prepay response in gethot3.
     */
    private PayReq req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_members);
        mContext = VipMembersActivity.this;
        // Same preferences file that gethot1 later writes the membership flag into.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        token = sharedPrefUtil.getString("token", null);
        uhead = sharedPrefUtil.getString("uhead", null);
        // Registered before any request starts so a PaymentSuccessfulBean can reach
        // PaymentSuccessful; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Must exist before initView, because the adapter is constructed with this list and keeps
        // using it.
        list = new ArrayList<>();
        initView();
        goodlist();
        userinfo();
    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.member);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        // With no stored avatar URL the default image is set directly; otherwise Glide loads the
        // URL, cropped to a circle, and falls back to the same default on error.
        if (!PublicUtils.isEmpty(uhead)) {
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.mine_head)//失败后显示的图片
                    .placeholder(R.mipmap.mine_head)//加载过程显示的图片
                    .circleCrop()//开启圆形裁剪
                    .skipMemoryCache(true); //关闭内存缓存
            Glide.with(mContext).load(uhead).apply(options).into(iv_head);
        } else {
            iv_head.setImageResource(R.mipmap.mine_head);
        }

        TextView tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        tv_xieyi.setOnClickListener(this);
        TextView tv_tiaokuan = (TextView) findViewById(R.id.tv_tiaokuan);
        tv_tiaokuan.setOnClickListener(this);

        mBuy = (TextView) findViewById(R.id.buy);
        mBuy.setOnClickListener(this);

        RecyclerView rlv = (RecyclerView) findViewById(R.id.rlv);
        mVipUser = (TextView) findViewById(R.id.vip_user);
        iv_viptu = (ImageView) findViewById(R.id.iv_viptu);
        adapter = new VipMembersAdapter(mContext, list);
        rlv.setAdapter(adapter);

        // Lays the products out three per row.
        GridLayoutManager gLayoutManager = new GridLayoutManager(mContext, 3);
        rlv.setLayoutManager(gLayoutManager);
        adapter.setOnitem(new VipMembersAdapter.Onitem() {
            @Override
            public void itemclick(int position) {
                // A tap replaces the default first-product selection, so the buy button then pays
                // for the tapped product.
                id = list.get(position).getId();
                Log.e(TAG, "-position----getId-------" + id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
        // Null until the buy button has been pressed at least once.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on the main thread for every PaymentSuccessfulBean; mHandler posts one after an Alipay
     * success, and reloading userinfo then updates the membership label and the stored flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaymentSuccessful(PaymentSuccessfulBean event) {
        Log.e(TAG, "微信、支付宝支付成功------ ");
        userinfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.buy:
                Log.i(TAG, "-立即购买id-----------" + id);
                // Opens the payment chooser; whichever id is current when a payment option is
                // tapped is the one charged.
                initDialog();
                break;
            case R.id.tv_xieyi:
                // Both agreement links open AgreementActivity and differ only in the title and URL
                // extras passed.
                Intent intent_xieyi = new Intent(mContext, AgreementActivity.class);
                intent_xieyi.putExtra("titlename", "隐私政策");
                intent_xieyi.putExtra("xy_url", MyApis.index_url);
                startActivity(intent_xieyi);
                break;
            case R.id.tv_tiaokuan:
                Intent intent_tiaokuan = new Intent(mContext, AgreementActivity.class);
                intent_tiaokuan.putExtra("titlename", "用户协议");
                intent_tiaokuan.putExtra("xy_url", MyApis.policy_url);
                startActivity(intent_tiaokuan);
                break;

        }
    }

    /**
     * Builds a new dialog on every call and replaces the dialog field, so onResume and the close
     * button act on the most recent one.
     */
    private void initDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.layout_dialog, null);
        ImageView off = (ImageView) dialogView.findViewById(R.id.off);
        RelativeLayout wechat = (RelativeLayout) dialogView.findViewById(R.id.wechat);
        RelativeLayout zhifubao = dialogView.findViewById(R.id.zhifubao);

        b.setView(dialogView);
        dialog = b.create();

        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat API object is created and registered here, before wxpay starts,
                // because gethot3 calls sendReq on msgApi when the prepay response arrives.
                msgApi = WXAPIFactory.createWXAPI(VipMembersActivity.this, "WECHAT_APP_ID",false);
                msgApi.registerApp("WECHAT_APP_ID");
                wxpay(id);
            }
        });

        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay(id);
            }
        });
        // Transparent window background so only the custom layout's own shape is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    //-----------获取商品列表-----------
    private void goodlist() {
        // Language value is read on the calling thread and captured as final for use in the worker
        // thread's header.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client per call; the request below blocks this worker thread rather
                    // than the UI.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // 1 准备FormBody对象，它相当于表单，将post请求的参数一次装入
                    FormBody formBody = new FormBody.Builder()
                            .build();
                    // 2 准备Request请求对象
                    Request request = new Request.Builder().url(MyApis.goodlist_url).post(formBody).addHeader("android", "1").addHeader("languages", chinese).build();
                    // 3 准备Call对象，调用OkHttpClient的newCall()方法，传入request
                    Call call = okHttpClient.newCall(request);
                    // 4 同步执行请求
                    Response execute = call.execute();
                    // Any exception here, whether a network failure or a body read error, is
                    // caught below and only logged; no message is sent, so the grid stays empty
                    // and id stays null.
                    String goodlist = execute.body().string();
                    Log.e(TAG, "-商品列表-----------" + goodlist);
                    Message message = new Message();
                    message.obj = goodlist;
                    // The handler was created on the main thread, so handleMessage runs there and
                    // may touch views.
                    gethot2.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parses the product list JSON. A null bean or an empty result changes nothing; otherwise the
     * products are appended, the grid is refreshed, and the first product becomes the default
     * selection, e.g. a result of four products gives four cells and id set to the first one's id.
     */
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!PublicUtils.isEmpty(message.obj.toString())) {
                Gson gson = new Gson();
                GoodlistBean goodlistBean = gson.fromJson(message.obj.toString(), GoodlistBean.class);
                if (goodlistBean == null) {
                    return;
                }
                List<GoodlistBean.ResultBean> result = goodlistBean.getResult();
                if (result != null && result.size() > 0) {
                    list.addAll(result);
                    // Hands the adapter the same list it already holds before notifying it.
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    id = list.get(0).getId();
                }
            }
        }
    };

    //-----------初始化数据-----------
    private void userinfo() {
        // Same thread-plus-handler pattern as goodlist, but authenticated with the token header
        // and answered by gethot1.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // 1 准备FormBody对象，它相当于表单，将post请求的参数一次装入
                    FormBody formBody = new FormBody.Builder()
                            .build();
                    // 2 准备Request请求对象
                    Request request = new Request.Builder().url(MyApis.userinfo_url).post(formBody).addHeader("token", token).addHeader("languages", chinese).build();
                    // 3 准备Call对象，调用OkHttpClient的newCall()方法，传入request
                    Call call = okHttpClient.newCall(request);
                    // 4 同步执行请求
                    Response execute = call.execute();
                    String userinfo = execute.body().string();
                    Log.e(TAG, "-初始化数据-----------" + userinfo);
                    Message message = new Message();
                    message.obj = userinfo;
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parses the user-info JSON and shows the membership state. A uvip of "1" shows the expiry
     * text and turns the buy button into renewal; any other non-empty value shows the buy-now
     * text; an empty uvip leaves the screen and preferences untouched.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!PublicUtils.isEmpty(message.obj.toString())) {
                Gson gson = new Gson();
                UserinfoBean userinfoBean = gson.fromJson(message.obj.toString(), UserinfoBean.class);
                if (userinfoBean == null) {
                    return;
                }
                UserinfoBean.ResultBean result = userinfoBean.getResult();
                if (result == null) {
                    return;
                }
                String uvip = result.getUvip();
                String totime = result.getTotime();
                Log.e(TAG, "-uvip-----------" + uvip);

                if (!PublicUtils.isEmpty(uvip)) {
                    if (uvip.equals("1")) {
                        // totime is inserted into the resource's format placeholder, so the label
                        // shows the expiry value exactly as the server sent it.
                        String format = String.format(getResources().getString(R.string.members_willtime_expireon), totime);
                        mVipUser.setText(format);
                        mBuy.setText(R.string.immediate_renewal);
                    } else {
                        mVipUser.setText(R.string.buy_now);
                    }
                    // Stores the latest uvip under "uvip" in the same file onCreate reads from;
                    // commit writes it before returning.
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
                    sharedPrefUtil.putString("uvip", uvip);
                    sharedPrefUtil.commit();
                }
            }
        }
    };

    //-----------微信支付-----------
    private void wxpay(String id) {
        Log.e(TAG, "-商品的id---微信支付--------" + id);
        // Final copy of the id so the worker thread sends the value current at tap time, even if a
        // later grid tap changes the field.
        final String productid = id;
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // 1 准备FormBody对象，它相当于表单，将post请求的参数一次装入
                    FormBody formBody = new FormBody.Builder()
                            .add("productid", productid)
                            .add("source", "android")
                            .build();
                    // 2 准备Request请求对象
                    Request request = new Request.Builder().url(MyApis.wxpay_url).post(formBody).addHeader("token", token).addHeader("languages", chinese).build();
                    // 3 准备Call对象，调用OkHttpClient的newCall()方法，传入request
                    Call call = okHttpClient.newCall(request);
                    // 4 同步执行请求
                    Response execute = call.execute();
                    // On any failure the exception is only logged and gethot3 never runs, so no
                    // WeChat screen appears.
                    String wxpay = execute.body().string();
                    Log.e(TAG, "-微信支付-----------" + wxpay);
                    Message message = new Message();
                    message.obj = wxpay;
                    gethot3.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns the server's prepay response into a PayReq and hands it to WeChat. packageValue is the
     * fixed "Sign=WXPay" value WeChat app payments use, and the timestamp is converted to the
     * string field PayReq expects. This handler only launches WeChat; the payment outcome does not
     * come back through it.
     */
    public Handler gethot3 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Log.e(TAG, "-微信支付-----obj------" + message.obj.toString());
            if (!PublicUtils.isEmpty(message.obj.toString())) {
                Gson gson = new Gson();
                WxpayBean wxpayBean = gson.fromJson(message.obj.toString(), WxpayBean.class);
                if (wxpayBean == null) {
                    return;
                }
                req = new PayReq();
                req.appId = wxpayBean.getAppid();
                req.nonceStr = wxpayBean.getNoncestr();
                req.packageValue = "Sign=WXPay";
                req.partnerId = wxpayBean.getPartnerid();
                req.prepayId = wxpayBean.getPrepayid();
                req.timeStamp = wxpayBean.getTimestamp() + "";
                req.sign = wxpayBean.getSign();
                // false: WeChat could not be opened (e.g. not installed), nothing is paid
                if (!msgApi.sendReq(req)) {
                    Toast.makeText(VipMembersActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    //-----------支付宝支付-----------
    private void alipay(String id) {
        Log.e(TAG, "-商品的id---支付宝支付--------" + id);
        // Final copy of the id, as in wxpay, so the request uses the selection current at tap
        // time.
        final String productid = id;
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // 1 准备FormBody对象，它相当于表单，将post请求的参数一次装入
                    FormBody formBody = new FormBody.Builder()
                            .add("productid", productid)
                            .add("source", "android")
                            .build();
                    // 2 准备Request请求对象
                    Request request = new Request.Builder().url(MyApis.alipay_url).post(formBody).addHeader("token", token).addHeader("languages", chinese).build();
                    // 3 准备Call对象，调用OkHttpClient的newCall()方法，传入request
                    Call call = okHttpClient.newCall(request);
                    // 4 同步执行请求
                    Response execute = call.execute();
                    // On any failure the exception is only logged and gethot4 never runs, so the
                    // Alipay step never starts.
                    String alipay = execute.body().string();
                    Log.e(TAG, "-支付宝支付-----------" + alipay);
                    Message message = new Message();
                    message.obj = alipay;
                    gethot4.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Takes the order string from the response and calls the Alipay SDK's authV2 on a separate
     * thread because that call blocks until the user returns from the Alipay step. The resulting
     * map goes to mHandler, which shows the outcome.
     */
    public Handler gethot4 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Log.e(TAG, "-支付宝支付----obj-------" + message.obj.toString());
            if (!PublicUtils.isEmpty(message.obj.toString())) {
                Gson gson = new Gson();
                AlipayBean alipayBean = gson.fromJson(message.obj.toString(), AlipayBean.class);
                if (alipayBean == null) {
                    return;
                }
                orderInfo = alipayBean.getResult();
                Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造AuthTask 对象
                        AuthTask authTask = new AuthTask(VipMembersActivity.this);
                        // 调用授权接口，获取授权结果
                        Map<String, String> result = authTask.authV2(orderInfo, true);
                        // what = 1 is the only case mHandler acts on; any other value is ignored.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread authThread = new Thread(authRunnable);
                authThread.start();
            }
        }
    };

    /**
     * Reads the Alipay result map through PayResult and branches on resultStatus. "9000" shows
     * success and posts both events; "8000" gets its own confirmation message and posts nothing;
     * every other status, including an empty one, shows the failure message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult authResult = new PayResult((Map<String, String>) msg.obj);
                    authResult.getResult();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(authResult.getResultStatus(), "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(VipMembersActivity.this, R.string.payment_successful, Toast.LENGTH_SHORT).show();
                        // ModifyBean goes to any other EventBus subscribers; PaymentSuccessfulBean
                        // comes back to PaymentSuccessful above and reloads userinfo.
                        EventBus.getDefault().post(new ModifyBean());
                        EventBus.getDefault().post(new PaymentSuccessfulBean());
                    } else if (TextUtils.equals(authResult.getResultStatus(), "8000")) {
                        Toast.makeText(VipMembersActivity.this, R.string.payment_result_confirmation, Toast.LENGTH_SHORT).show();
                    } else {
                        // 支付失败
                        Toast.makeText(VipMembersActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so EventBus stops delivering to this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Sells membership through Google Play one-time products whose ids come from the server's
 * goodlist. onCreate starts two independent jobs: the list request on a worker thread and the
 * billing connection. queryProducts runs after each job finishes but only proceeds once both are
 * ready, and it fills detailsMap. A tap on a grid item looks up that item's ProductDetails and
 * launches the purchase flow. onPurchasesUpdated reacts to the outcome, and purchased posts the
 * success event, consumes the purchase and closes the screen. list and detailsMap are updated on
 * the main thread, through the Handler and runOnUiThread.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.Gson;
import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.VipMembersAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.GoodlistBean;
import com.zendabex.codebook.bean.GoogleBuySuccessBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

//-----------vip会员(繁体中文, Google Play 结算)-----------

/**
 * Products come from the server's goodlist (each id is also the Google Play product id, one-time
 * product); tapping one starts the Google Play purchase. A completed purchase is consumed, posts
 * GoogleBuySuccessBean (MineFragment refreshes the member state) and closes the screen.
 */
public class VipGoogleActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String TAG = VipGoogleActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Shared with the adapter, so it is filled in place rather than replaced.
     */
    private List<GoodlistBean.ResultBean> list;
    private VipMembersAdapter adapter;
    private TextView tv_google_state;
    private BillingClient billingClient;
    /**
     * True only between a successful setup and a disconnect. Both buy and queryProducts check it.
     */
    private boolean billingReady;
    // 商品id -> Google Play 商品详情
    private final Map<String, ProductDetails> detailsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_google);
        mContext = VipGoogleActivity.this;
        list = new ArrayList<>();
        initView();
        // The order does not matter: whichever of the list response and the billing setup finishes
        // last triggers the product query.
        goodlist();
        initBilling();
    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.scr_vip_google_title);

        tv_google_state = (TextView) findViewById(R.id.tv_google_state);

        RecyclerView rlv = (RecyclerView) findViewById(R.id.rlv_google);
        adapter = new VipMembersAdapter(mContext, list);
        rlv.setAdapter(adapter);
        // Three columns. The click callback gives a position into list, and that item's id is used
        // as the Google Play product id.
        rlv.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter.setOnitem(new VipMembersAdapter.Onitem() {
            @Override
            public void itemclick(int position) {
                buy(list.get(position).getId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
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

    //-----------连接 Google Play 结算-----------
    private void initBilling() {
        // The activity is the purchases listener, so results of launchBillingFlow arrive in
        // onPurchasesUpdated. enablePendingPurchases allows pending purchases to be reported.
        billingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int code = billingResult.getResponseCode();
                Log.e(TAG, "-Google结算连接-----------" + code + " " + billingResult.getDebugMessage());
                // The setup result is handled on the main thread because it touches views and may
                // start the query.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == BillingClient.BillingResponseCode.OK) {
                            billingReady = true;
                            queryProducts();
                        } else {
                            // 例如 BILLING_UNAVAILABLE: 无法购买, 用户仍是非会员
                            billingReady = false;
                            tv_google_state.setText(R.string.scr_vip_google_unavailable);
                            Toast.makeText(mContext, R.string.scr_vip_google_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "-Google结算断开-----------");
                // No reconnect is attempted here, so later taps show the unavailable toast.
                billingReady = false;
            }
        });
    }

    //商品列表和结算连接都就绪后, 查询 Google Play 商品详情
    private void queryProducts() {
        // Called from both start-up paths and returns early until both a connection and a
        // non-empty list exist. For example, a list that arrives before setup waits for the setup
        // callback.
        if (!billingReady || list.isEmpty()) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (GoodlistBean.ResultBean bean : list) {
            // Every server id is requested as an INAPP product. Ids that Google Play does not know
            // come back without details.
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(bean.getId())
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            Log.e(TAG, "-Google商品详情-----------" + billingResult.getResponseCode());
            // The response code is only logged, and any non-null list is stored.
            if (detailsList == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ProductDetails details : detailsList) {
                        detailsMap.put(details.getProductId(), details);
                    }
                }
            });
        });
    }

    //-----------购买-----------
    private void buy(String productId) {
        Log.e(TAG, "-商品的id---Google支付--------" + productId);
        // Checked before the map lookup, so a lost connection shows the unavailable message rather
        // than the missing-product one.
        if (!billingReady) {
            Toast.makeText(mContext, R.string.scr_vip_google_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        ProductDetails details = detailsMap.get(productId);
        if (details == null) {
            Toast.makeText(mContext, R.string.scr_vip_google_no_product, Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams))
                .build();
        // Only the launch result is logged here. The purchase outcome comes later through
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(VipGoogleActivity.this, flowParams);
        Log.e(TAG, "-launchBillingFlow-----------" + result.getResponseCode());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int code = billingResult.getResponseCode();
        Log.e(TAG, "-Google购买结果-----------" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loop stops at the first completed purchase, so at most one purchase is
                // handled per callback. Pending purchases only show a toast.
                if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            purchased(purchase);
                            return;
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            Toast.makeText(mContext, R.string.scr_vip_google_pending, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(mContext, R.string.scr_vip_google_cancel, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.scr_vip_google_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //购买完成: 通知"我的"页面刷新会员信息, 消耗该笔购买(同时确认, 到期后可再次购买)后关闭
    private void purchased(Purchase purchase) {
        Toast.makeText(mContext, R.string.scr_vip_google_success, Toast.LENGTH_SHORT).show();
        // The success event is posted before the consume call, so listeners refresh whatever the
        // consume result is.
        EventBus.getDefault().post(new GoogleBuySuccessBean());
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Consuming lets the same one-time product be bought again. The screen closes after the
        // callback, whatever its response code.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            Log.e(TAG, "-消耗购买-----------" + billingResult.getResponseCode());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        });
    }

    //-----------获取商品列表-----------
    private void goodlist() {
        // The language value is read on the calling thread and sent as the languages header.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .build();
                    // Posts an empty form body with the android and languages headers.
                    Request request = new Request.Builder().url(MyApis.goodlist_url).post(formBody).addHeader("android", "1").addHeader("languages", chinese).build();
                    Call call = okHttpClient.newCall(request);
                    Response execute = call.execute();
                    String goodlist = execute.body().string();
                    Log.e(TAG, "-商品列表-----------" + goodlist);
                    Message message = new Message();
                    message.obj = goodlist;
                    // The body is handed to gethot1, which parses it and updates the grid on the
                    // main thread.
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    // Network or read failures are only printed. The grid then stays empty and
                    // queryProducts never gets past its check.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during activity construction without a Looper argument, so its messages run on the
     * main thread.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // An empty body skips parsing altogether.
            if (!PublicUtils.isEmpty(message.obj.toString())) {
                GoodlistBean goodlistBean = new Gson().fromJson(message.obj.toString(), GoodlistBean.class);
                if (goodlistBean == null) {
                    return;
                }
                List<GoodlistBean.ResultBean> result = goodlistBean.getResult();
                // A missing or empty result keeps the current list and skips the product query.
                if (result != null && result.size() > 0) {
                    list.clear();
                    list.addAll(result);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    // The second trigger for the query, which covers the case where billing setup
                    // finished first.
                    queryProducts();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            // Releases the billing connection opened in initBilling.
            billingClient.endConnection();
        }
    }
}

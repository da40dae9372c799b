/*
 * Lists the signed-in user's login history and lets the user clear it on the server after
 * confirming in a popup. onCreate reads the token from the "UserInfor" preferences and builds the
 * list around an empty backing list shared with the adapter. It then starts loginhistory, a POST
 * on a background thread. The raw response text goes to handler gethot1 on the main thread, which
 * parses it and appends the entries. The clear button in the title bar opens a dimmed confirmation
 * popup; confirming runs delloginhistory, whose reply goes to gethot2, which empties the shared
 * list when the code is 0.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.HistoricalLoginAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.DelHistoricalLoginBean;
import com.zendabex.codebook.bean.HistoricalLoginBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HistoricalLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HistoricalLoginActivity.class.getSimpleName();
    private Context mContext;
    private String token;
    /**
     * Holds the popup built by the latest windows call; its button listeners dismiss through this
     * field, and each tap on the clear button replaces it with a new window.
     */
    private PopupWindow popupW;
    /**
     * Backing list created in initView and handed to the adapter. gethot2 only clears it and
     * notifies, so it relies on the adapter holding this same list instance.
     */
    private List<HistoricalLoginBean.ResultBean> hislist;
    private HistoricalLoginAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_login);
        mContext = this;
        // If no token is stored, the default null is kept. This value is sent as the "token"
        // header of both requests.
        SharedPrefUtil sh_pref = new SharedPrefUtil(mContext, "UserInfor");
        token = sh_pref.getString("token", null);

        // initView has to run first so that hislist and adapter exist by the time gethot1 handles
        // the response.
        initView();
        loginhistory();
    }

    // 初始控件事件
    private void initView() {
        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        int theme_bg = PublicUtils.getInterfaceBg(mContext);
        rl_bg.setBackgroundResource(theme_bg);

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.historical_login);

        TextView tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.eliminate);
        tv_right.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);

        hislist = new ArrayList<>();
        adapter = new HistoricalLoginAdapter(mContext, hislist);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:  // 返回
                finish();
                break;
            case R.id.tv_right:  // 删除
                // Clearing is not done here; the popup asks first and only its confirm button
                // calls delloginhistory.
                windows(mContext, v);
                break;
            default:
                break;
        }
    }


    // 显示弹窗
    public void windows(Context context, View v) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.popup_historical_login, null);

        TextView tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });

        TextView tv_continue_delete = rootView.findViewById(R.id.tv_continue_delete);
        tv_continue_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs on its own thread, so the popup closes at once without waiting
                // for the server; the list is emptied later in gethot2, and only if the reply has
                // code 0.
                delloginhistory();
                popupW.dismiss();
            }
        });

        // The last argument makes the window focusable, so the back key and outside touches reach
        // it and can dismiss it.
        popupW = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置可触摸
        popupW.setTouchable(true);
        // Every way of closing the popup (cancel, confirm, outside touch, back) ends here and
        // passes 1f to PublicUtils.getAttributes, undoing the 0.4f applied just before it is
        // shown.
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(HistoricalLoginActivity.this, 1f);
            }
        });
        // 设置可以获取焦点
        popupW.setFocusable(true);
        // 设置外部可点击
        popupW.setOutsideTouchable(true);

        PublicUtils.getAttributes(this, 0.4f);  // 弹出背景半透明

        // Centred in the window of the tapped view, with no x or y offset.
        popupW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    //-----------------------------获取登录历史记录-----------------------------
    public Handler gethot1 = new Handler() {
        // Created with the no-argument Handler constructor while the activity's fields are set up,
        // so it runs on the main thread and may touch views. If the text is empty, fails to parse
        // (null bean), has a non-zero code or holds an empty result, the list is left unchanged.
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                HistoricalLoginBean historicalLoginBean = PublicUtils.fromJson(msg.obj.toString(), HistoricalLoginBean.class);
                if (historicalLoginBean == null) {
                    return;
                }
                // 0 成功
                int status = historicalLoginBean.getCode();
                if (status == 0) {
                    List<HistoricalLoginBean.ResultBean> result = historicalLoginBean.getResult();
                    if (result != null && result.size()>0){
                        // Appends instead of replacing, so each call to loginhistory adds to what
                        // is shown; in this class it is called only once, from onCreate.
                        hislist.addAll(result);

                        adapter.setList(hislist);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    //-----------------------------获取url-----------------------------
    private void loginhistory() {
        Log.e(TAG, "-token-----------");

        // The language value is read on the main thread before the worker starts, and captured as
        // final so the Runnable can send it as the "languages" header.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // The form has no fields, so the POST names no user itself; the user is
                    // identified only by the token header.
                    RequestBody requestBody = new FormBody.Builder().build();

                    Request request = new Request.Builder()
                            .url(MyApis.loginhistory_url)  // 获取url
                            .post(requestBody)
                            .addHeader("token", token)              // 添加请求头
                            .addHeader("languages", chinese)        // 添加语言头
                            .build();

                    Call call = okHttpClient.newCall(request);
                    // execute blocks until the server replies, which is why it runs off the main
                    // thread. Any exception here or while reading the body is caught and printed,
                    // and no message is sent, so the list simply stays empty.
                    Response response = call.execute();
                    String data = response.body().string();
                    Log.e(TAG, "-登录历史记录-----------" + data);

                    // The text is passed to gethot1 instead of being used here because views may
                    // only be changed on the main thread.
                    Message msg = new Message();
                    msg.obj = data;
                    gethot1.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    //-----------------------------删除登录历史记录-----------------------------
    public Handler gethot2 = new Handler() {
        // On code 0 it shows a success toast and empties the list. A non-zero code, empty text or
        // unparsable reply gives the user no feedback.
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                DelHistoricalLoginBean delHistoricalLoginBean = PublicUtils.fromJson(msg.obj.toString(), DelHistoricalLoginBean.class);
                if (delHistoricalLoginBean == null) {
                    return;
                }
                // 0 成功
                int status = delHistoricalLoginBean.getCode();
                if (status == 0) {
                    Toast.makeText(mContext, R.string.deletion_succeeded, Toast.LENGTH_SHORT).show();

                    // The size check skips the notify when nothing is shown, for example if the
                    // history never loaded.
                    if (hislist != null && hislist.size()>0){
                        hislist.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    //-----------------------------delloginhistory-----------------------------
    private void delloginhistory() {
        Log.e(TAG, "-token-----------");

        // Same request pattern as loginhistory, but to the delete URL, with its reply routed to
        // gethot2.
        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // An empty form means no entry ids are sent; the server receives only the
                    // token and language headers.
                    RequestBody requestBody = new FormBody.Builder().build();

                    Request request = new Request.Builder()
                            .url(MyApis.delloginhistory_url)  // 获取url
                            .post(requestBody)
                            .addHeader("token", token)              // 添加请求头
                            .addHeader("languages", chinese)        // 添加语言头
                            .build();

                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    String data = response.body().string();
                    Log.e(TAG, "-删除登录历史记录-----------" + data);

                    Message msg = new Message();
                    msg.obj = data;
                    // gethot2 decides on the main thread whether the list is cleared.
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}

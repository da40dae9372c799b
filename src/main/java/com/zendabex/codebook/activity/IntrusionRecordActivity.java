/*
 * Shows the signed-in user's intrusion records. A switch turns recording on or off on the server,
 * each item can be deleted, and tapping an item opens its image only for members. onCreate reads
 * token, uvip and isruqin from the "UserInfor" preferences, builds the views and fetches the
 * records. Each request runs on its own thread and hands its raw reply text to a matching
 * main-thread handler. getruqin feeds gethot1, which refills the list and count. delruqin feeds
 * gethot2, which fetches again on success. changepassword feeds gethot3, which calls userinfo on
 * success. userinfo feeds gethot4, which stores the fresh flags back into preferences.
 */
package com.zendabex.codebook.activity;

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
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.IntrusionRecordAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.IntrusionRecordBean;
import com.zendabex.codebook.bean.SuccessfulBean;
import com.zendabex.codebook.bean.UserinfoBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.zendabex.codebook.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IntrusionRecordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = IntrusionRecordActivity.class.getSimpleName();
    private Context mContext;
    private String token;
    /**
     * Read once in onCreate and given to the adapter and the item-tap check. gethot4 stores a
     * newer value in preferences but does not change this field, so this screen keeps the value it
     * was created with.
     */
    private String uvip;
    /**
     * Used only in initView to set the switch's starting state; later switch changes go to the
     * server and do not update this field.
     */
    private String isruqin;
    private Switch mOpenSwitch;
    /**
     * The popup from the latest windows call; its buttons dismiss through this field.
     */
    private PopupWindow popupW;
    private IntrusionRecordAdapter adapter;
    private SlideRecyclerView recyclerView;
    private TextView tv_record;
    /**
     * Shared with the adapter. Item taps index into it by adapter position, and gethot1 replaces
     * its contents in place.
     */
    private List<IntrusionRecordBean.ResultBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intrusion_record);
        mContext = this;

        SharedPrefUtil sh_pref = new SharedPrefUtil(mContext, "UserInfor");
        token = sh_pref.getString("token", null);
        // 会员标识  1:会员
        uvip = sh_pref.getString("uvip", null);
        // 入侵记录开关  1:已打开
        isruqin = sh_pref.getString("isruqin", null);
        Log.i(TAG, "token------------");
        Log.i(TAG, "uvip------------" + uvip);
        Log.i(TAG, "isruqin------------" + isruqin);

        // initView must come first so that list, adapter and tv_record exist when gethot1 handles
        // the reply.
        initView();
        getruqin();
    }

    // 初始控件事件
    private void initView() {
        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        int theme_bg = PublicUtils.getInterfaceBg(mContext);
        rl_bg.setBackgroundResource(theme_bg);

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.intrusion_records_s);
        // 入侵记录switch控件
        mOpenSwitch = findViewById(R.id.open_switch);
        // The listener is attached before the saved state is applied below. So whenever
        // setChecked(true) there actually changes the switch, onCheckedChanged runs and sends
        // changepassword("1") to the server while the screen opens.
        mOpenSwitch.setOnCheckedChangeListener(this);

        // 入侵次数
        tv_record = findViewById(R.id.tv_record);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);

        list = new ArrayList<>();
        adapter = new IntrusionRecordAdapter(mContext, list, uvip);
        recyclerView.setAdapter(adapter);

        // A uvip of "1" opens the detail screen with the record's image string. Any other
        // non-empty uvip shows the upgrade popup anchored on the switch. A null or empty uvip
        // makes the tap do nothing.
        adapter.setOnItemClick(new IntrusionRecordAdapter.OnItemClick() {
            @Override
            public void onClick(int position) {
                Log.e(TAG, "position------------" + position);
                // The position comes from the adapter and indexes list directly, so the list must
                // hold exactly what the adapter shows.
                String img = list.get(position).getImg();
                Log.e(TAG, "img------------" + img);

                if (!PublicUtils.isEmpty(uvip)){
                    if (uvip.equals("1")){
                        Intent intent = new Intent(mContext, IntrusionRecordInforActivity.class);
                        intent.putExtra("img",img);
                        startActivity(intent);
                    }else {
                        windows(mContext,mOpenSwitch);
                    }
                }
            }
        });

        // The record is not removed locally; its id is sent with delruqin, and gethot2 fetches the
        // whole list again if the server reports success.
        adapter.setOnClick(new IntrusionRecordAdapter.OnClick() {
            @Override
            public void onClick(int position) {
                Log.i(TAG, "position -删除--------- " + position);
                String id = list.get(position).getId();
                Log.i(TAG, "id -删除--------- " + id);
                delruqin(id);
            }
        });

        // With no stored value, the switch and list keep their layout defaults. Any value other
        // than "1" hides the list with GONE, while unchecking later uses INVISIBLE, which keeps
        // its space.
        if (!PublicUtils.isEmpty(isruqin)) {
            if (isruqin.equals("1")) {
                mOpenSwitch.setChecked(true);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:  // 返回
                finish();
                break;
            default:
                break;
        }
    }


    // 显示弹窗
    public void windows(Context context, View v) {
        // A new popup and new listeners are built on every call and stored in popupW, replacing
        // the previous reference.
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.popup_intrusion_record, null);

        TextView tv_think_again = rootView.findViewById(R.id.tv_think_again);
        tv_think_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });

        TextView tv_activate_now = rootView.findViewById(R.id.tv_activate_now);
        tv_activate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language value picks the membership screen: "zh-Hans" opens
                // VipMembersActivity and "zh-Hant" opens VipGoogleActivity. Any other or empty
                // value starts nothing, yet the popup still closes and this screen still finishes.
                String chinese = PublicUtils.getChinese(mContext);
                Log.e(TAG, "-chinese-----------" + chinese);

                if (!PublicUtils.isEmpty(chinese)) {
                    if ("zh-Hans".equals(chinese)) {  // 简体
                        skipActivity(VipMembersActivity.class);
                    } else if ("zh-Hant".equals(chinese)) {  // 繁体
                        skipActivity(VipGoogleActivity.class);
                    }
                }

                popupW.dismiss();
                finish();
            }
        });

        popupW = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置可触摸
        popupW.setTouchable(true);
        // Any dismissal passes 1f to PublicUtils.getAttributes, undoing the 0.4f applied below
        // just before showing.
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(IntrusionRecordActivity.this, 1f);
            }
        });
        // 设置可以获取焦点
        popupW.setFocusable(true);
        // 设置外部可点击
        popupW.setOutsideTouchable(true);

        PublicUtils.getAttributes(this, 0.4f);  // 弹出背景半透明

        popupW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The list's visibility changes at once, without waiting for the server. A failed or
        // rejected request does not move the switch back.
        if (isChecked) {  // 选中
            Log.e(TAG, "选中------------" + isChecked);
            recyclerView.setVisibility(View.VISIBLE);

            changepassword("1");
        } else {  // 取消选中
            Log.i(TAG, "取消选中------------" + isChecked);
            // INVISIBLE keeps the list's space, unlike the GONE used in initView when the stored
            // flag is not "1".
            recyclerView.setVisibility(View.INVISIBLE);

            changepassword("0");
        }
    }

    //-----------------------------获取入侵记录-----------------------------
    public Handler gethot1 = new Handler() {
        // Unlike the other handlers, this one does not look at the reply code; any parsed
        // non-empty result list is shown. Empty text or an unparsable reply leaves the screen as
        // it was.
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                IntrusionRecordBean intrusionRecordBean = PublicUtils.fromJson(msg.obj.toString(), IntrusionRecordBean.class);
                if (intrusionRecordBean == null) {
                    return;
                }

                List<IntrusionRecordBean.ResultBean> result = intrusionRecordBean.getResult();
                if (result != null && result.size() > 0){
                    Log.i(TAG, " -result----111111----- " + result);
                    // Clearing before addAll makes a fetch after a delete replace the rows instead
                    // of duplicating them.
                    if (list !=null && list.size()>0){
                        list.clear();
                    }

                    int size = result.size();
                    // The record count is formatted as a string argument into R.string.intruders;
                    // for example, 3 results put "3" into that text.
                    String str = String.format(getResources().getString(R.string.intruders), String.valueOf(size));

                    tv_record.setText(str);
                    list.addAll(result);

                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                }else {
                    Log.i(TAG, " -result----222222----- " + result);
                    tv_record.setText(R.string.zero_intruders);
                    list.clear();

                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    //-----------------------------获取url入侵记录-----------------------------
    private void getruqin() {
        Log.e(TAG, "-token-----------");

        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // No form fields are sent; the records are chosen only by the token header.
                    RequestBody requestBody = new FormBody.Builder().build();

                    Request request = new Request.Builder()
                            .url(MyApis.getruqin_url)  // 获取url
                            .post(requestBody)
                            .addHeader("token", token)              // 添加请求头
                            .addHeader("languages", chinese)        // 添加语言头
                            .build();

                    Call call = okHttpClient.newCall(request);
                    // execute blocks, hence the worker thread. Any exception is printed and no
                    // message is sent, so the list and count keep their previous state.
                    Response response = call.execute();
                    String data = response.body().string();
                    Log.e(TAG, "-获取入侵记录-----------" + data);

                    Message msg = new Message();
                    msg.obj = data;
                    gethot1.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }




    //-----------------------------删除入侵记录-----------------------------
    public Handler gethot2 = new Handler() {
        // The server's message is shown as a toast whatever the code. Only code 0 fetches the list
        // again, which also refreshes the count.
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) {
                    return;
                }
                // 0 成功
                Toast.makeText(mContext,successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                int status = successfulBean.getCode();
                if (status == 0) {
                    getruqin();
                }
            }
        }
    };

    //-----------------------------delruqin-----------------------------
    private void delruqin(String id) {
        Log.e(TAG, "----id--------" + id);
        Log.e(TAG, "----token--------");

        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // The id comes from the tapped record in list and is the only form field sent.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("id", id)
                            .build();

                    Request request = new Request.Builder()
                            .url(MyApis.delruqin_url)  // 获取url
                            .post(requestBody)
                            .addHeader("token", token)              // 添加请求头
                            .addHeader("languages", chinese)        // 添加语言头
                            .build();

                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    String data = response.body().string();
                    Log.e(TAG, "-删除入侵记录-----------" + data);

                    Message msg = new Message();
                    msg.obj = data;
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    //-----------------------------修改开屏密码等-----------------------------
    public Handler gethot3 = new Handler() {
        // On code 0 it fetches the user info so that the stored flags match the server. Otherwise
        // nothing happens, and the switch stays where the user left it.
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) {
                    return;
                }
                // 0 成功
                int status = successfulBean.getCode();
                if (status == 0) {
                    userinfo();
                }
            }
        }
    };

    //-----------------------------changepassword-----------------------------
    private void changepassword (String isruqin) {
        // The parameter shadows the isruqin field; onCheckedChanged passes "1" when checked and
        // "0" when unchecked, and it is sent as the "isruqin" form field.
        Log.e(TAG, "----isruqin--------" + isruqin);
        Log.e(TAG, "----token--------");

        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("isruqin",isruqin)
                            .build();

                    Request request = new Request.Builder()
                            .url(MyApis.changepassword_url)  // 获取url
                            .post(requestBody)
                            .addHeader("token", token)              // 添加请求头
                            .addHeader("languages", chinese)        // 添加语言头
                            .build();

                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    String data = response.body().string();
                    Log.e(TAG, "-修改开屏密码等-----------" + data);

                    Message msg = new Message();
                    msg.obj = data;
                    gethot3.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //-----------------------------userinfo-----------------------------
    private void userinfo () {
        // Called only from gethot3 after a successful switch change. It posts an empty form and
        // routes the reply to gethot4.
        Log.e(TAG, "-token---初始化数据--------");

        final String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder().build();

                    Request request = new Request.Builder()
                            .url(MyApis.userinfo_url)  // 获取url
                            .post(requestBody)
                            .addHeader("token", token)              // 添加请求头
                            .addHeader("languages", chinese)        // 添加语言头
                            .build();

                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    String data = response.body().string();
                    Log.i(TAG, "-初始化数据-----------" + data);

                    Message msg = new Message();
                    msg.obj = data;
                    gethot4.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //-----------------------------获取用户信息-----------------------------
    public Handler gethot4 = new Handler() {
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                // Parses with Gson directly, while the other handlers use PublicUtils.fromJson.
                UserinfoBean userinfoBean = new Gson().fromJson(msg.obj.toString(), UserinfoBean.class);
                if (userinfoBean == null) {
                    return;
                }
                UserinfoBean.ResultBean result = userinfoBean.getResult();
                // Without a result object, nothing is written to preferences.
                if (result==null)return;
                // 入侵记录开关  1:已打开
                String isruqin = result.getIsruqin();
                // 会员标识  1:会员
                String uvip = result.getUvip();

                Log.e(TAG, "-isruqin-----------" + isruqin);
                Log.e(TAG, "-uvip-----------" + uvip);

                // Both values are written and committed together only when isruqin is non-empty;
                // uvip is stored as received even if empty. Only preferences change; the fields of
                // this screen do not.
                if (!PublicUtils.isEmpty(isruqin)){
                    SharedPrefUtil sh_pref = new SharedPrefUtil(mContext, "UserInfor");
                    sh_pref.putString("uvip",uvip);
                    sh_pref.putString("isruqin",isruqin);
                    sh_pref.commit();
                }
            }
        }
    };

    /**
     * Starts the target screen without finishing this one; the popup's confirm button finishes it
     * separately.
     */
    private void skipActivity(Class targetActivity) {
        startActivity(new Intent(mContext, targetActivity));
    }

}

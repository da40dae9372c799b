/*
 * Searches the user's saved entries each time the keyword box changes, and opens a tapped result
 * in ViewPasswordActivity. Each text change calls search, which posts the keyword with the stored
 * token on a worker thread. The worker hands the reply body and its keyword to the gethot1
 * handler, which refills the list shared with SearchAdapter. A tap copies the result's fields into
 * this activity's fields. It then either starts ViewPasswordActivity at once or calls windows,
 * whose confirm button later sends those same fields, so they must be set before windows runs.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.SearchAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.SearchBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private Context mContext;
    private EditText et_search;
    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    private List<SearchBean.ResultBean> list;
    private String token;
    private PopupWindow popupW;
    /**
     * Filled from the tapped result on each item click; the popup's confirm listener reads them
     * only when clicked, so they hold the last tapped row.
     */
    private String id, fid, pid, url, title, imgsrc, username, password, collect, imgs, remark,view_password,value1,value2,value3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        // Read once here and sent as the "token" header on every search request; a missing value
        // comes back as the null default.
        token = sharedPrefUtil.getString("token", null);

        initView();
    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        et_search = (EditText) this.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the box itself rather than the s argument, which holds the same text at
                // this point.
                String etSearch = et_search.getText().toString();
                Log.e(TAG, "-etsearch-----------" + etSearch);
                // Every change, including each typed character, starts its own request thread;
                // responses can arrive out of order, so the handler keeps only the reply to the
                // text now in the box.
                if (!PublicUtils.isEmpty(etSearch)) {
                    search(etSearch);
                } else {
                    // Clearing the box empties the list locally without a request; replies still
                    // in flight are dropped by the handler.
                    if (list != null && list.size() > 0) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

//        加载数据
        recyclerView.setLayoutManager(linearLayoutManager);
        // This one list instance is given to the adapter and refilled in place, so clearing or
        // adding to it and then calling notifyDataSetChanged is what updates the rows.
        list = new ArrayList<>();
        adapter = new SearchAdapter(mContext, list);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClick(new SearchAdapter.ItemClick() {
            @Override
            public void onItemClick(int position) {
                Log.e(TAG, "-etsearch-----------" + position);
                // position indexes list, which the handler may have refilled since the rows were
                // drawn; every field below comes from that one entry.
                id = list.get(position).getId();
                fid = list.get(position).getFid();
                pid = list.get(position).getPid();
                url = list.get(position).getName();
                title = list.get(position).getPname();
                imgsrc = list.get(position).getImgsrc();
                username = list.get(position).getUsername();
                password = list.get(position).getPassword();
                collect = list.get(position).getCollect();
                imgs = list.get(position).getImgs();
                remark = list.get(position).getRemark();
                List<SearchBean.ResultBean.AttrsBean> attrs = list.get(position).getAttrs();
                // Reset per result; a result may have fewer than three attributes, or none.
                value1 = "";
                value2 = "";
                value3 = "";
                if (attrs != null && attrs.size() > 0) {
                    for (int i = 0; i < attrs.size(); i++) {
                        // Only the first three attributes are kept, in order; with two attributes,
                        // value1 and value2 take their values and value3 stays "".
                        value1 = attrs.get(0).getValue();
                        value2 = attrs.size() > 1 ? attrs.get(1).getValue() : "";
                        value3 = attrs.size() > 2 ? attrs.get(2).getValue() : "";
                    }
                }
                SharedPrefUtil sharedPrefUtil_interface = new SharedPrefUtil(mContext, "DigitalPassword");
                // A non-empty "view_password_book" setting skips the prompt and opens the entry
                // with type 1; an empty or missing one shows the popup, whose confirm button opens
                // it with type 0.
                view_password = sharedPrefUtil_interface.getString("view_password_book", null);
                if (!PublicUtils.isEmpty(view_password)) {
                    Intent intent = new Intent(mContext, ViewPasswordActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("fid", fid);
                    intent.putExtra("pid", pid);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("imgsrc", imgsrc);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("collect", collect);
                    intent.putExtra("title_type", "edit");
                    intent.putExtra("type", 1);
                    intent.putExtra("imgs", imgs);
                    intent.putExtra("remark", remark);
                    intent.putExtra("value1", value1);
                    intent.putExtra("value2", value2);
                    intent.putExtra("value3", value3);
                    startActivity(intent);

                } else {
                    windows(mContext, recyclerView);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is registered with this listener, so finishing is the only action.
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * Created with no looper argument while the activity is built, so it runs on the main thread;
     * msg.obj is the raw response body and the data bundle carries the keyword that was sent.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply to an older keyword, or to a box cleared since, is dropped.
            if (!et_search.getText().toString().equals(msg.getData().getString("keyword"))) {
                return;
            }
            // An empty body leaves the list as it was.
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SearchBean searchBean = PublicUtils.fromJson(msg.obj.toString(), SearchBean.class);
                // A null bean from fromJson also leaves the list unchanged.
                if (searchBean == null) {
                    return;
                }
                // Code 0 replaces the list with the result, which may be empty; an error code
                // leaves no rows, as none are known to match the keyword.
                list.clear();
                if (searchBean.getCode() == 0) {
                    List<SearchBean.ResultBean> result = searchBean.getResult();
                    if (result != null && result.size() > 0) {
                        list.addAll(result);
                    }
                }
                // setList is given the same instance the adapter was built with.
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Posts keyword as the form field "keyword" to MyApis.search_url with the token and language
     * headers, blocking only its own worker thread; each call builds a new OkHttpClient.
     */
    private void search(final String keyword) {

//        中文或英文
        String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            //一对键值对对应一个add
                            .add("keyword", keyword)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.search_url)
                            .post(formBody)
                            .addHeader("token", token)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = client.newCall(request).execute();
                    // The body is read whole as a string; any network or I/O exception is caught
                    // below and only printed, so a failed search sends no message and the list
                    // keeps its rows.
                    String string = response.body().string();
                    Message message = new Message();
                    message.obj = string;
                    // The keyword travels with the reply so the handler can compare it with the
                    // box at delivery time; typing "a" then "b" quickly sends "a" and "ab", and a
                    // late reply for "a" is discarded because the box holds "ab".
                    message.getData().putString("keyword", keyword);
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //    查看密码提示弹窗
    public void windows(final Context context, View parent) {
        // Inflated with no parent because the PopupWindow, not a layout, holds this view.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_view_password, null);
//        取消
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupW.dismiss();
            }
        });
        //确定
        TextView tv_determine = (TextView) view.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewPasswordActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("fid", fid);
                intent.putExtra("pid", pid);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("imgsrc", imgsrc);
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                intent.putExtra("collect", collect);
                intent.putExtra("title_type", "edit");
                intent.putExtra("type", 0);
                intent.putExtra("imgs", imgs);
                intent.putExtra("remark", remark);
                intent.putExtra("value1", value1);
                intent.putExtra("value2", value2);
                intent.putExtra("value3", value3);
                context.startActivity(intent);
                // Dismissed after the activity starts, which also runs the dismiss listener and
                // restores the value 1.
                popupW.dismiss();
            }
        });
        // Focusable, touchable and outside-touchable, so a tap outside the popup dismisses it and
        // runs the dismiss listener.
        popupW = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Passes 1 back to PublicUtils.getAttributes on any dismissal (cancel, confirm or
                // outside tap), undoing the 0.4 set just before the popup shows.
                PublicUtils.getAttributes(SearchActivity.this, 1f);
            }
        });
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);

        PublicUtils.getAttributes(this, 0.4f);
        // Centered in the window that holds recyclerView, the view passed in as parent.
        popupW.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}

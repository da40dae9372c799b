/*
 * Lets the user create or edit a label by typing a title and picking an icon from a
 * server-supplied grid, then saving both to the server. The mode, parent id, label id, current
 * title and current icon id all come from the launching intent. Each network call runs on its own
 * plain thread with a blocking OkHttp request and hands the raw response string to a Handler,
 * which parses it on the looper of the thread that built the activity. The imgid field links the
 * steps: it starts from the intent, a grid tap replaces it, and submit sends it; a save with code
 * 0 ends the screen with result 103.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.AddEditLabelAdpter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.AddEditLabelBean;
import com.zendabex.codebook.bean.SuccessfulBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 添加编辑标签
 */

public class AddEditLabelActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddEditLabelActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Read from the "UserInfor" preferences and sent as the "token" header on both requests; it is
     * null when nothing is stored.
     */
    private String token;
    private EditText et_biaoqian;

    /**
     * label_type "add" selects create mode and any other value selects edit mode; label_id is sent
     * only in edit mode, while pid is sent with both requests.
     */
    private String label_type, pid, label_id, title, imgid;
    /**
     * Backs the grid adapter. gethot1 appends to it, and the grid's click listener reads from it
     * by position.
     */
    private List<AddEditLabelBean.ResultBean> list;

    private AddEditLabelAdpter adpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addedit_label);
        mContext = this;
        SharedPrefUtil sharedPrefUtils = new SharedPrefUtil(mContext, "UserInfor");
        token = sharedPrefUtils.getString("token", null);

        // label_type must be present, because initView and onClick call equals on it directly.
        label_type = getIntent().getStringExtra("label_type");
        pid = getIntent().getStringExtra("pid");
        label_id = getIntent().getStringExtra("label_id");
        title = getIntent().getStringExtra("title");
        imgid = getIntent().getStringExtra("imgid");

        Log.e(TAG, "-pid-----------" + pid);
        Log.e(TAG, "-label_id-----------" + label_id);

        // initView creates list and adpter, which gethot1 writes into, so it runs before the icon
        // fetch starts.
        initView();

        getfimg(pid);//获取图标列表

    }

    private void initView() {
        RelativeLayout relat = (RelativeLayout) findViewById(R.id.rl_bg);
        relat.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.complete);
        tv_right.setOnClickListener(this);

        if (label_type.equals("add")) {
            tv_titile_name.setText(R.string.add_tags);
        } else {
            tv_titile_name.setText(R.string.edit_label);
        }

        et_biaoqian = findViewById(R.id.et_biaoqian);
        // The field is only prefilled when the intent carries a non-empty title.
        if (!PublicUtils.isEmpty(title)) {
            et_biaoqian.setText(title);
        }

        list = new ArrayList<>();
        GridView gridView = findViewById(R.id.gridview);
        // The adapter receives the same list instance that gethot1 later fills, so only a notify
        // is needed to show new icons.
        adpter = new AddEditLabelAdpter(list, this);
        gridView.setAdapter(adpter);

        // grid控件点击切换
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "-position-----------" + position);
                // A tap replaces any icon id that came from the intent. The adapter gets both the
                // position and the id, so it can mark the chosen cell.
                imgid = list.get(position).getId();
                Log.e(TAG, "-id-----------" + imgid);
                Log.e(TAG, "-name-----------" + list.get(position).getName());

                adpter.setPosition(position);
                adpter.setlabelId(imgid);
                adpter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_right:
                // The title is re-read from the field at submit time, overwriting the value from
                // the intent.
                title = et_biaoqian.getText().toString();

                // Checks run in order, title first and then icon, so only one toast shows. imgid
                // passes if it came from the intent even when no cell was tapped.
                if (PublicUtils.isEmpty(title)) {
                    Toast.makeText(this, R.string.please_enter_label, Toast.LENGTH_SHORT).show();
                } else if (PublicUtils.isEmpty(imgid)) {
                    Toast.makeText(this, R.string.please_select_anicon, Toast.LENGTH_SHORT).show();
                } else {
                    if (label_type.equals("add")) {

                        // Create mode sends an empty id; edit mode sends label_id so the server
                        // updates that label.
                        folderadd("", title, pid, imgid);
                    } else {

                        folderadd(label_id, title, pid, imgid);
                    }

                }

                break;
        }
    }

    // 获取标签图标
    public Handler gethot1 = new Handler() {

        // Parses the icon list. A parse failure, a nonzero code or an empty result leaves the grid
        // unchanged with no message. Passing imgid lets the adapter highlight the icon preset by
        // the intent.
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                AddEditLabelBean addEditLabelBean = PublicUtils.fromJson(msg.obj.toString(), AddEditLabelBean.class);
                if (addEditLabelBean == null) {
                    return;
                }
                if (addEditLabelBean.getCode() == 0) {
                    List<AddEditLabelBean.ResultBean> result = addEditLabelBean.getResult();
                    if (result != null && result.size() > 0) {
                        // Appends rather than replaces; setList gets the same list the adapter
                        // already holds.
                        list.addAll(result);
                        adpter.setList(list);
                        adpter.setlabelId(imgid);
                        adpter.notifyDataSetChanged();

                    }
                }

            }
        }

    };

    /**
     * Posts fid as a form field to the icon-list URL with the token and language headers. If any
     * step throws, the exception is only printed and no message is sent, so the grid stays empty.
     */
    private void getfimg(final String fid) {
        Log.e(TAG, "-fid--顶级id---------" + fid);
        // The language value is computed on the calling thread before the worker thread starts.
        final String chinese = PublicUtils.getChinese(mContext);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody body = new FormBody.Builder()
                            .add("fid", fid)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.getfimg_url)
                            .post(body)
                            .addHeader("token", token)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    String s = response.body().string();

                    Log.e(TAG, "-分类图标列表-----------" + s);

                    Message msg = new Message();
                    msg.obj = s;
                    // Passes the raw body to the Handler, so parsing and adapter updates happen
                    // off this worker thread.
                    gethot1.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    // 创建标签
    public Handler gethot2 = new Handler() {

        // Shows the server's msg as a toast whatever the code is. Only code 0 sets result 103 and
        // closes the screen; other codes leave the user on the form to retry.
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) {
                    return;
                }
                String tip_msg = successfulBean.getMsg();
                Toast.makeText(mContext, tip_msg, Toast.LENGTH_SHORT).show();

                if (successfulBean.getCode() == 0) {
                    setResult(103);
                    finish();
                }

            }
        }

    };

    /**
     * Sends id, title, pid and imgid as form fields, with id empty for a new label. Failures are
     * printed only, so the screen stays open with no feedback.
     */
    private void folderadd(final String id, final String title, final String pid, final String imgid) {

        Log.e(TAG, "-id--标签id---------" + id);
        Log.e(TAG, "-pid--顶级id---------" + pid);
        Log.e(TAG, "-title-----------" + title);
        Log.e(TAG, "-imgid-----------" + imgid);
        final String chinese = PublicUtils.getChinese(mContext);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody body = new FormBody.Builder()
                            .add("id", id)
                            .add("title", title)
                            .add("pid", pid)
                            .add("imgid", imgid)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.folderadd_url)
                            .post(body)
                            .addHeader("token", token)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    String s = response.body().string();

                    Log.e(TAG, "-创建标签-----------" + s);

                    Message msg = new Message();
                    msg.obj = s;
                    gethot2.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}

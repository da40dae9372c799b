/*
 * Shows the user's feedback thread and lets them submit new feedback. onCreate reads the token,
 * builds the list and calls dcwms with an empty string, which posts a form with no content field;
 * its response fills the list like any other. Submitting calls dcwms with the typed text. Each
 * response is read on a worker thread and passed as raw text to the gethot2 handler, which
 * replaces the list with the returned result and decides whether to show the server message.
 * etContent links the two paths, because only a submit sets it.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.FeedBackAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.FeedBackBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：意见反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private EditText mEtContent;
    /**
     * etContent holds the last submitted text and stays null until the first submit; gethot2 uses
     * it to tell a submit reply from the initial load.
     */
    private String token, etContent;
    private RecyclerView lvFeed;
    private FeedBackAdapter adapter;
    /**
     * Backing list handed to the adapter; only handler code on the main thread changes it.
     */
    private List<FeedBackBean.ResultBean> list = new ArrayList<>();
    private static final String TAG = FeedBackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feed_back);
        mContext = this;
        SharedPrefUtil spUtil = new SharedPrefUtil(mContext, "UserInfor");
        token = spUtil.getString("token", null);
        initView();
        // An empty string sends a form without a content field; the reply still fills the list
        // through gethot2.
        dcwms("");
    }

    private void initView() {
        //--------打开手机背景图----------
        RelativeLayout rl_bg=findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back= findViewById(R.id.rl_back);
        TextView tv_titile_name= findViewById(R.id.tv_titile_name);

        mEtContent = findViewById(R.id.et_content);
        lvFeed = findViewById(R.id.lv_feed);
        TextView tvCommit = findViewById(R.id.commit);

        rl_back.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

        tv_titile_name.setText(R.string.feedback);

        adapter = new FeedBackAdapter(mContext, list);
        lvFeed.setAdapter(adapter);
        //设置layoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //从底部开始排列
        layoutManager.setStackFromEnd(true);
        lvFeed.setLayoutManager(layoutManager);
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.commit:
                etContent = mEtContent.getText().toString();
                // Input that PublicUtils.isEmpty accepts is rejected here with a toast, so dcwms
                // gets only non-empty text from this path.
                if (PublicUtils.isEmpty(etContent)) {
                    Toast.makeText(mContext, R.string.fillin_valuable_comments, Toast.LENGTH_SHORT).show();
                    return;
                }
                dcwms(etContent);
                break;
        }
    }

    //-----意见反馈------
    private void dcwms(final String content) {
        Log.e(TAG, "----content--------" + content);
        final String chinese = PublicUtils.getChinese(mContext);
        Log.e(TAG, "----chinese--------" + chinese);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // Both branches build a FormBody, so body is set before it reaches post.
                    FormBody body = null;
                    if (!PublicUtils.isEmpty(content)) {
                        body = new FormBody.Builder()
                                .add("content", content)
                                .build();
                    } else {
                        body = new FormBody.Builder()
                                .build();
                    }
                    Request request = new Request.Builder()
                            .url(MyApis.dcwms_url)
                            .post(body)
                            .addHeader("token", token)
                            .addHeader("languages", chinese)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    // execute blocks until the reply arrives, which is why the request runs on its
                    // own thread.
                    Response response = call.execute();

                    String datas = response.body().string();
                    Log.e(TAG, "-意见反馈-----------" + datas);
                    Message msg = new Message();
                    msg.obj = datas;
                    // The handler receives only the body string; exceptions in this block are
                    // printed and send nothing.
                    gethot2.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * update views and the adapter.
     */
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                FeedBackBean bean = PublicUtils.fromJson(msg.obj.toString(), FeedBackBean.class);
                if (bean == null) {
                    return;
                }
                List<FeedBackBean.ResultBean> result = bean.getResult();
                // A null or empty result leaves the current rows in place instead of clearing
                // them.
                if (result != null && result.size() > 0) {
                    if (list != null && list.size() > 0) {
                        list.clear();
                    }
                    // Clearing first and then calling addAll replaces the rows rather than
                    // appending: a result of 3 entries followed by one of 5 leaves 5 rows.
                    list.addAll(result);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
                if (bean.getCode() == 0) {
                    // After a submit etContent is non-empty, so the box is cleared and the message
                    // shown; on the initial load it is null and a successful reply shows nothing.
                    if (!PublicUtils.isEmpty(etContent)) {
                        mEtContent.setText("");
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    // Any non-zero code shows the server message, whether the reply came from the
                    // load or from a submit.
                    Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press finishes the screen and returns true to consume the event; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

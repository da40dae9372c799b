/*
 * Lists the labels under the parent id received in the intent and lets the user pick, add, edit or
 * delete them. getfolder posts that id with the stored token on a worker thread, and gethot1
 * refills the list shared with SelectLabelAdapter. folderdel sends a delete the same way, and
 * gethot2 reloads through getfolder when the reply code is zero. Add and edit open
 * AddEditLabelActivity with request code 3, and a result code of 103 triggers the same reload.
 * Every reload path also returns the adapter to normal mode, keeping edit_state and the right-hand
 * text in step.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.SelectLabelAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.HomeBean;
import com.zendabex.codebook.bean.SuccessfulBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.zendabex.codebook.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 选择标签
 */
public class SelectLabelActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectLabelActivity.class.getSimpleName();
    private Context mContext;
    private SelectLabelAdapter adapter;
    private String token;
    private List<HomeBean.ResultBean> list;
    /**
     * 0 while rows are in normal mode and 1 in edit mode; the right-hand text names the action
     * that switches to the other mode.
     */
    private int edit_state = 0;
    /**
     * Parent id from the intent; it is the key of the listing request and is passed as "pid" to
     * AddEditLabelActivity. A missing extra leaves it null.
     */
    private String id;
    private TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        mContext = this;
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        // Read once and sent as the "token" header on both the listing and delete requests.
        token = sharedPrefUtil.getString("token", null);
        id = getIntent().getStringExtra("id");
        Log.e(TAG, "-id-----------" + id);

        initView();
        // Called after initView, so list and adapter exist before any reply reaches gethot1.
        getfolder(id);

    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = (TextView) this.findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.select_label);

        tv_right = (TextView) this.findViewById(R.id.tv_right);
        tv_right.setText(R.string.edit);
        tv_right.setOnClickListener(this);

        Button add_btn = (Button) this.findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);
        SlideRecyclerView recyclerView = (SlideRecyclerView) this.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

//        加载数据
        recyclerView.setLayoutManager(linearLayoutManager);
        list = new ArrayList<>();
        adapter = new SelectLabelAdapter(mContext, list);
        recyclerView.setAdapter(adapter);
        adapter.setItemClick(new SelectLabelAdapter.ItemClick() {
            @Override
            public void itemOnClick(int position) {
                // Picking a label starts AddContentlActivity in add mode with that label's id as
                // "fid", then finishes so that going back skips this list.
                Intent intent = new Intent(mContext, AddContentlActivity.class);
                intent.putExtra("fid", list.get(position).getId());
                intent.putExtra("pid", list.get(position).getPid());
                intent.putExtra("url", list.get(position).getUrl());
                intent.putExtra("title", list.get(position).getTitle());
                intent.putExtra("titlef", list.get(position).getTitlef());
                intent.putExtra("imgsrc", list.get(position).getImgsrc());
                intent.putExtra("title_type", "add");
                startActivity(intent);
                finish();
            }
        });
        adapter.setEditClick(new SelectLabelAdapter.EditClick() {
            @Override
            public void editOnClick(int position) {
                Log.e(TAG, "-position----编辑-------" + position);
                Intent intent = new Intent(mContext, AddEditLabelActivity.class);
                intent.putExtra("label_type", "edit");
                // Edit mode sends the parent id plus the row's title, image id and own id as
                // "label_id"; add mode below sends only the parent id.
                intent.putExtra("pid", id);
                intent.putExtra("title", list.get(position).getTitle());
                intent.putExtra("imgid", list.get(position).getImgid());
                intent.putExtra("label_id", list.get(position).getId());
                // Request code 3 is matched in onActivityResult, together with result code 103, to
                // reload the list.
                startActivityForResult(intent, 3);

            }
        });
        adapter.setDeleteOnItemClick(new SelectLabelAdapter.DeleteClick() {
            @Override
            public void onDeleteClick(int position) {
                String labelid = list.get(position).getId();
                // The row is not removed locally; it disappears only when gethot2 reloads after a
                // zero code.
                folderdel(labelid);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.add_btn:
                Intent intent = new Intent(mContext, AddEditLabelActivity.class);
                intent.putExtra("label_type", "add");
                intent.putExtra("pid", id);
                startActivityForResult(intent, 3);
                break;
            //编辑
            case R.id.tv_right:

                // Toggles between the two adapter modes; notifyDataSetChanged redraws every row in
                // the new mode.
                if (edit_state == 0) {
//                  编辑
                    edit_state = 1;
                    tv_right.setText(R.string.complete);
                    adapter.setLabel(SelectLabelAdapter.LABEL_EDIT);
                    adapter.notifyDataSetChanged();
                } else {
//                  完成
                    edit_state = 0;
                    tv_right.setText(R.string.edit);
                    adapter.setLabel(SelectLabelAdapter.LABEL_NORMAL);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other pair of request and result codes leaves the list and mode as they were.
        if (requestCode == 3 && resultCode == 103) {
            getfolder(id);
            edit_state = 0;
            tv_right.setText(R.string.edit);
            // No notifyDataSetChanged here; the rows redraw in normal mode when gethot1 applies
            // the reloaded list.
            adapter.setLabel(SelectLabelAdapter.LABEL_NORMAL);
        }
    }

    /**
     * Runs on the main thread with the raw body of the listing in msg.obj; an empty body or a null
     * bean leaves the list unchanged.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                HomeBean homeBean = PublicUtils.fromJson(msg.obj.toString(), HomeBean.class);
                if (homeBean == null) {
                    return;
                }
                // A non-zero code keeps the old rows, so a failed reload never blanks the screen.
                if (homeBean.getCode() == 0) {
                    List<HomeBean.ResultBean> result = homeBean.getResult();
                    list.clear();
                    if (result != null && result.size() > 0) {
                        list.addAll(result);
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Posts id as the form field "pid" to MyApis.getfolder_url with the token and language headers
     * on a new thread; a network or I/O exception is only printed, so the list keeps its rows.
     */
    private void getfolder(final String id) {
        Log.e(TAG, "-id--顶级id---------" + id);

//        中文或英文
        String chinese = PublicUtils.getChinese(mContext);
        Log.e(TAG, "-选择标签-chinese----------" + chinese);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            //一对键值对对应一个add
                            .add("pid", id)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.getfolder_url)
                            .post(formBody)
                            .addHeader("token", token)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = client.newCall(request).execute();
                    String string = response.body().string();
                    Log.e(TAG, "-选择标签-----------" + string);
                    Message message = new Message();
                    message.obj = string;
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles the delete reply: its message is toasted whatever the code, and only code 0 reloads
     * and leaves edit mode.
     */
    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                SuccessfulBean successfulBean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                if (successfulBean == null) {
                    return;
                }
                // Shown for non-zero codes as well, so the server's message is the only feedback
                // when a delete is refused.
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                if (successfulBean.getCode() == 0) {
                    getfolder(id);
                    edit_state = 0;
                    tv_right.setText(R.string.edit);
                    adapter.setLabel(SelectLabelAdapter.LABEL_NORMAL);
                }
            }
        }
    };

    /**
     * Sends the label id as the form field "id" to MyApis.folderdel_url; the reply goes to gethot2
     * rather than gethot1, so it is read as a SuccessfulBean.
     */
    private void folderdel(final String labelid) {
        Log.e(TAG, "-labelid--标签id---------" + labelid);

//        中文或英文
        String chinese = PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            //一对键值对对应一个add
                            .add("id", labelid)
                            .build();
                    Request request = new Request.Builder()
                            .url(MyApis.folderdel_url)
                            .post(formBody)
                            .addHeader("token", token)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = client.newCall(request).execute();
                    String string = response.body().string();
                    Log.e(TAG, "-删除标签-----------" + string);
                    Message message = new Message();
                    message.obj = string;
                    gethot2.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}

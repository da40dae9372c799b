/*
 * Manages a recycle bin of deleted entries, stored as a Gson JSON list under "mima_delete" in the
 * "MimaInfor" preferences. initView loads that list into delete_list, which RecycleBinAdapter
 * displays. A restore tap copies the chosen item's fields into activity fields, and huifuMima
 * rebuilds the entry from them, appends it to the group in Consts.files whose "id" equals its pid,
 * removes it from the bin, saves the bin and posts AddSuccessBean. A delete tap opens a
 * confirmation popup that removes matching entries for good and saves the bin. Every change
 * re-saves the bin and switches between the list and the empty view.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.RecycleBinAdapter;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.AddSuccessBean;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回收站页面
 */
public class RecycleBinActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = RecycleBinActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private String token; // 接口调用凭证
    private Context mContext;
    private RecycleBinAdapter adapter;
    /**
     * initView replaces this with the list read from preferences and hands it to the adapter
     * through setList; the restore and delete paths change this field and then notify the adapter.
     */
    private List<HomePageBean.ResultBean.UserpassBean> delete_list;
    /**
     * The most recently shown confirmation popup; its button listeners dismiss it through this
     * field.
     */
    private PopupWindow popupW;

    /**
     * Fields copied from the tapped item so huifuMima() can rebuild it; each tap sets them all.
     */
    private String id_, username_, password_, name_, imgs_, remark_, ctime_, collect_, uid_, fid_, pid_,
            imgsrc_, pname_, fpname_, attr_1, attr_2, attr_3;
    private RelativeLayout rl_nodata;
    /**
     * The whole local file parsed as one array, changed in place by huifuMima and written back in
     * full.
     */
    private JSONArray jsArray_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        mContext = RecycleBinActivity.this;

        // The token is read from the "UserInfor" preferences and is null when no token is stored.
        SharedPrefUtil userinfor = new SharedPrefUtil(mContext, "UserInfor");
        token = userinfor.getString("token", null);

        initView();
    }

    private void initView() {
        //背景
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        //返回
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
//标题
        TextView tv_title = (TextView) findViewById(R.id.tv_titile_name);
        tv_title.setText(R.string.recycle_bin);
        //recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        delete_list = new ArrayList<>();
        // The adapter starts with an empty list so the view is attached before the stored bin is
        // read below.
        adapter = new RecycleBinAdapter(mContext, delete_list);
        recyclerView.setAdapter(adapter);

        adapter.setRecoveryOnClick(new RecycleBinAdapter.RecoveryClick() {
            @Override
            public void recoveryClick(int position) {
                Log.i(TAG, " -恢复--------- " + position);
                id_ = delete_list.get(position).getId();
                Log.i(TAG, "id_ -移除收藏--------- " + id_);
                username_ = delete_list.get(position).getUsername();
                password_ = delete_list.get(position).getPassword();
                name_ = delete_list.get(position).getName();
                imgs_ = delete_list.get(position).getImgs();
                remark_ = delete_list.get(position).getRemark();
                ctime_ = delete_list.get(position).getCtime();
                collect_ = delete_list.get(position).getCollect();
                uid_ = delete_list.get(position).getUid();
                fid_ = delete_list.get(position).getFid();
                pid_ = delete_list.get(position).getPid();
                Log.i(TAG, "pid_ ---------- " + pid_);
                imgsrc_ = delete_list.get(position).getImgsrc();
                pname_ = delete_list.get(position).getPname();
                fpname_ = delete_list.get(position).getFpname();

                List<HomePageBean.ResultBean.UserpassBean.AttrsBean> attrs = delete_list.get(position).getAttrs();
                // Reset per item; an item may have fewer than three attributes, or none.
                attr_1 = "";
                // Whatever the loop count, the result is the first three attribute values, with ""
                // for any that are missing; for example, two attrs give attr_1 as value 0, attr_2
                // as value 1 and attr_3 as "".
                attr_2 = "";
                attr_3 = "";
                if (null != attrs) {
                    if (attrs.size() > 0) {
                        for (int i = 0; i < attrs.size(); i++) {

                            attr_1 = attrs.get(0).getValue();
                            attr_2 = attrs.size() > 1 ? attrs.get(1).getValue() : "";
                            attr_3 = attrs.size() > 2 ? attrs.get(2).getValue() : "";

                        }
                    }
                }

                // This must run after all the fields above are set, because it reads them rather
                // than taking the item as an argument.
                huifuMima();

            }
        });

        adapter.setDeleteOnClick(new RecycleBinAdapter.DeleteClick() {
            @Override
            public void deleteClick(int position) {
                Log.i(TAG, "position ---------- " + position);
                // The id is captured now rather than the position, so the popup deletes by
                // identity when it is confirmed later.
                String id = delete_list.get(position).getId();
                windows(mContext, recyclerView, id);
            }
        });


        String list = new SharedPrefUtil(mContext, "MimaInfor").getString("mima_delete", null);
        // A missing or empty stored value, or a parse that yields null or an empty list, shows the
        // empty view instead of the list.
        if (!PublicUtils.isEmpty(list)) {
            delete_list = new Gson().fromJson(list, new TypeToken<List<HomePageBean.ResultBean.UserpassBean>>() {
            }.getType());

            if (delete_list != null && delete_list.size() > 0) {
                Log.i(TAG, "保存的集合---添加---- " + delete_list.size());
                rl_nodata.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setList(delete_list);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                rl_nodata.setVisibility(View.VISIBLE);
            }

        } else {

            recyclerView.setVisibility(View.GONE);
            rl_nodata.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Restores the selected item into its group in the local file, removes it from the bin, saves
     * the bin, and notifies other screens. If the file can't be read or has no such group, the
     * item stays in the bin.
     */
    private void huifuMima() {

        //将恢复的密码添加回本地存储的数据中
        String json = PublicUtils.readFile(Consts.files);
        // This flag gates removal from the bin, so an item leaves the bin only after it has been
        // appended to some group.
        boolean restored = false;   // whether the item went back into the file
        try {
            // Text that is not a JSON array throws JSONException here, so nothing is saved and the
            // item stays in the bin.
            jsArray_data = new JSONArray(json);

            for (int i = 0; i < jsArray_data.length(); i++) {
                JSONObject jsObject = (JSONObject) jsArray_data.get(i);
                // getString throws if a group has no "id", which abandons the whole restore
                // through the catch below.
                String pidid = jsObject.getString("id");
                JSONArray arrayArray = jsObject.optJSONArray("userpass");
                if (arrayArray == null) {   // a group without entries
                    // The new empty array is stored in the group, so the saved file then holds an
                    // empty "userpass" even for groups that do not match.
                    arrayArray = new JSONArray();
                    jsObject.put("userpass", arrayArray);
                }

                // The item is put back only into the group whose "id" equals its pid; if no group
                // matches, it stays in the bin (see below).
                if (pidid.equals(pid_)) {

                    Log.e(TAG, "pidid------------ " + pidid);
                    Log.e(TAG, "pid_--选中的---------- " + pid_);
                    //添加到当前集合中

                    JSONObject object = new JSONObject();
                    // The copied fields are written back as they were, but "state" and "detime"
                    // are always set to "0".
                    object.put("id", id_);
                    object.put("username", username_);
                    object.put("password", password_);
                    object.put("name", name_);
                    object.put("imgs", imgs_);
                    object.put("remark", remark_);
                    object.put("ctime", ctime_);
                    object.put("uid", uid_);
                    object.put("fid", fid_);
                    object.put("pid", pid_);
                    object.put("collect", collect_);
                    object.put("state", "0");
                    object.put("detime", "0");
                    object.put("imgsrc", imgsrc_);
                    object.put("pname", pname_);
                    object.put("fpname", fpname_);

                    JSONArray array = new JSONArray();

                    // Exactly three attribute objects are always written with fixed input names
                    // and labels, and missing values are stored as "".
                    for (int j = 0; j < 3; j++) {
                        JSONObject object1 = new JSONObject();
                        if (j == 0) {
                            object1.put("inputname", "attr_1");
                            object1.put("name", "支付密码");
                            object1.put("value", attr_1);
                        } else if (j == 1) {
                            object1.put("inputname", "attr_2");
                            object1.put("name", "关联手机");
                            object1.put("value", attr_2);
                        } else {
                            object1.put("inputname", "attr_3");
                            object1.put("name", "发证日期");
                            object1.put("value", attr_3);
                        }
                        array.put(object1);
                    }
                    object.put("attrs", array);

                    // The entry is appended at the end of the group; if several groups share this
                    // id, each one gets a copy.
                    arrayArray.put(object);
                    restored = true;
                }


            }

            // The full array is written back even when no group matched, so an unmatched restore
            // still rewrites the file.
            PublicUtils.saveToLocal(jsArray_data.toString());


        } catch (JSONException e) {
            e.printStackTrace();
            restored = false;   // the file was not saved
        }

        // 移除当前恢复的数据 (only once it is back in the file; else it stays in the bin)
        if (restored && delete_list != null && delete_list.size() > 0) {
            for (int i = 0; i < delete_list.size(); i++) {
                String mimaid = delete_list.get(i).getId();
                if (id_.equals(mimaid)) {
                    Log.i(TAG, "-id_---选中的--------" + id_);
                    Log.i(TAG, "-id-----------" + mimaid);
                    delete_list.remove(i);
                    adapter.notifyDataSetChanged();
                }

            }
        }

        Log.e(TAG,"delete_list.size() ------------ "+delete_list.size());
        // Switches between the list and the empty view based on the bin's size after the removal.
        if (delete_list != null && delete_list.size() > 0) {
            //存在的话，就执行代码
            recyclerView.setVisibility(View.VISIBLE);
            rl_nodata.setVisibility(View.GONE);
        } else {
            //不存在，就执行代码
            recyclerView.setVisibility(View.GONE);
            rl_nodata.setVisibility(View.VISIBLE);
        }

        // The bin is re-saved and AddSuccessBean is posted on every call, whether or not the
        // restore succeeded.
        Gson gson = new Gson();
        String goson = gson.toJson(delete_list);
        SharedPrefUtil mimainfor = new SharedPrefUtil(mContext, "MimaInfor");
        mimainfor.putString("mima_delete", goson);
        mimainfor.commit();

        //通知添加成功
        EventBus.getDefault().post(new AddSuccessBean());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

        }

    }

    /**
     * Builds and shows a centred confirmation popup for deleting the entry with the given id for
     * good; the view passed in only anchors the popup.
     */
    public void windows(Context context, View view, String id) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_recyclebin_delete, null);

        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissing fires the dismiss listener below, which undoes the screen dimming.
                popupW.dismiss();

            }
        });

        TextView tv_determine = (TextView) contentView.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e(TAG, "-id--彻底删除密码（回收站中使用）---------" + id);

                // Removes entries whose id matches, notifying the adapter after each removal.
                if (delete_list != null && delete_list.size() > 0) {
                    for (int i = 0; i < delete_list.size(); i++) {
                        String mimaid = delete_list.get(i).getId();
                        if (id.equals(mimaid)) {
                            Log.i(TAG, "-id-----------" + id);
                            Log.i(TAG, "-mimaid-----------" + mimaid);
                            delete_list.remove(i);
                            adapter.notifyDataSetChanged();
                        }

                    }
                }

                // The reduced bin is written back under the same "mima_delete" key that initView
                // reads.
                Gson gson = new Gson();
                String goson = gson.toJson(delete_list);
                SharedPrefUtil mimainfor = new SharedPrefUtil(context, "MimaInfor");
                mimainfor.putString("mima_delete", goson);
                mimainfor.commit();

                if (delete_list != null && delete_list.size() > 0) {
                    //存在的话，就执行代码
                    recyclerView.setVisibility(View.VISIBLE);
                    rl_nodata.setVisibility(View.GONE);
                } else {
                    //不存在，就执行代码
                    recyclerView.setVisibility(View.GONE);
                    rl_nodata.setVisibility(View.VISIBLE);
                }

                popupW.dismiss();
            }
        });


        // Passing true makes the popup focusable, which together with outside-touchable lets a tap
        // outside close it.
        popupW = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //可触摸
        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Calls getAttributes with 1f after any dismissal, undoing the 0.4f applied before
                // the popup was shown.
                PublicUtils.getAttributes(RecycleBinActivity.this, 1f);
            }
        });
        //获取焦点，点击弹窗外部，弹窗消失
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        // Called with 0.4f just before showing, so the screen is dimmed while the popup is open.
        PublicUtils.getAttributes(this, 0.4f);
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);


    }

}

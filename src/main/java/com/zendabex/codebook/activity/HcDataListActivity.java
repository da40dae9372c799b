/*
 * Lists locally stored password groups so the user can choose accounts to migrate, then passes
 * them to StartSendActivity. On start it reads a JSON list of HomePageBean.ResultBean from the
 * path in Consts.files, drops accounts with repeated ids inside each group, and shows the groups
 * through HcDataListAdpter. Selection lives in each UserpassBean's file_selected flag. The
 * select-all toggle sets it on every account, and tapping a group opens HcMimaDataListActivity,
 * whose result is copied back into all_data by account id. The send button rebuilds select_data
 * from those flags, removes unselected accounts, and forwards the groups with a count and the
 * fs_brand extra.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.HcDataListAdpter;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HcDataListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = HcDataListActivity.class.getSimpleName();
    private Context mContext;
    private HcDataListAdpter adapter;
    private TextView tv_right;
    /**
     * 10 means the next tap on tv_right selects all and 11 means it clears all; the two branches
     * in onClick switch between them.
     */
    private int select_all_type = 10;
    private List<HomePageBean.ResultBean> all_data;
    /**
     * Scratch list shared by select-all, send and item taps; each of them clears it first, so one
     * action's contents do not carry into another.
     */
    private List<HomePageBean.ResultBean> select_data;
    /**
     * Per-group scratch list during send; only its size is used, to count selected accounts.
     */
    private List<String> str_list;
    /**
     * Running total of counted accounts across all groups during send, passed on as a string.
     */
    private int strlist;
    /**
     * Taken from the launching intent and passed on to StartSendActivity unchanged.
     */
    private String fs_brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcdata_list);
        mContext = this;
        select_data = new ArrayList<>();
        str_list = new ArrayList<>();
        all_data = new ArrayList<>();   // stays empty when there is no book yet
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        fs_brand = intent.getStringExtra("fs_brand");

        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.password_migration);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.select_all);
        tv_right.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        TextView tv_fasong = (TextView) findViewById(R.id.tv_fasong);
        tv_fasong.setOnClickListener(this);

        // When the file is missing, all_data stays the empty list from onCreate and no adapter is
        // set on the list.
        if (PublicUtils.fileIsExists(Consts.files)) {
            String file_data = PublicUtils.readFile(Consts.files);
            if (!PublicUtils.isEmpty(file_data)) {
                all_data = new Gson().fromJson(file_data, new TypeToken<List<HomePageBean.ResultBean>>() {}.getType());
            }
            Log.i(TAG, "-读取本地数据---all_data----"+all_data);
            if (all_data != null && all_data.size()>0){
                //去掉重复数据
                for (int i = 0; i < all_data.size(); i++) {
                    HomePageBean.ResultBean resultBean = all_data.get(i);
                    List<HomePageBean.ResultBean.UserpassBean> userpass = resultBean.getUserpass();
                    if (userpass != null && userpass.size()>0){
                        for (int j = 0; j < userpass.size(); j++) {
                            for (int k = j+1; k < userpass.size(); k++) {
                                if (userpass.get(j).getId().equals(userpass.get(k).getId())){
                                    userpass.remove(j);
                                    k = j;   // the entry now at j is compared with all after it
                                }
                            }
                        }
                    }
                }
                if (adapter == null){
                    adapter = new HcDataListAdpter(all_data,mContext);
                    listView.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_right:  /* 全选/取消全选 */

                // Select-all also adds groups that have no accounts to select_data, but send
                // rebuilds select_data from the flags, so only the flags set here carry forward.
                if (select_all_type == 10) {
                    tv_right.setText("取消全选");
                    if (select_data.size()>0){
                        select_data.clear();
                    }
                    for (int i = 0; i < all_data.size(); i++) {
                        HomePageBean.ResultBean resultBean = all_data.get(i);
                        List<HomePageBean.ResultBean.UserpassBean> userpass = resultBean.getUserpass();
                        if (userpass != null && userpass.size()>0){
                            for (int j = 0; j < userpass.size(); j++) {
                                userpass.get(j).setFile_selected(true);
                            }
                        }
                        select_data.add(resultBean);
                    }
                    Log.e(TAG, "全选---- " + select_data);
                    select_all_type = 11;
                } else {
                    tv_right.setText("全选");
                    for (int i = 0; i < all_data.size(); i++) {
                        HomePageBean.ResultBean resultBean = all_data.get(i);
                        List<HomePageBean.ResultBean.UserpassBean> userpass = resultBean.getUserpass();
                        if (userpass != null && userpass.size()>0){
                            for (int j = 0; j < userpass.size(); j++) {
                                userpass.get(j).setFile_selected(false);
                            }
                        }
                    }
                    select_data.clear();
                    Log.i(TAG, "取消全选---- " + select_data);
                    select_all_type = 10;
                }
                // adapter is null when no stored data was loaded, so refreshing is skipped then.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_fasong:  /* 发送按钮 */
                // strlist is reset so that pressing send again does not add to an earlier total.
                strlist = 0;
                if (select_data.size() >0){
                    select_data.clear();
                }
                for (int i = 0; i < all_data.size(); i++) {
                    HomePageBean.ResultBean resultBean = all_data.get(i);
                    String id1 = resultBean.getId();
                    if (str_list.size()>0){
                        str_list.clear();
                    }
                    List<HomePageBean.ResultBean.UserpassBean> userpass = resultBean.getUserpass();
                    if (userpass != null && userpass.size()>0){
                        for (int j = 0; j < userpass.size(); j++) {
                            boolean file_selected = userpass.get(j).isFile_selected();
                            String pid = userpass.get(j).getPid();
                            Log.e(TAG, "-file_selected-----------"+file_selected);
                            Log.e(TAG, "-pid-----------"+pid);
                            // An account counts only if it is selected and its pid equals its
                            // group's id. For example, a group with id 7 holding accounts with pid
                            // 7 (selected), pid 7 (not selected) and pid 9 (selected) adds 1 to
                            // strlist.
                            if (!PublicUtils.isEmpty(pid) && id1.equals(pid) && file_selected){
                                str_list.add(pid);
                            }
                        }
                        Log.i(TAG, "-str_list-----------"+str_list.size());
                        strlist = strlist + str_list.size();
                        Log.i(TAG, "-strlist-条数据----------"+strlist);
                        // A group is forwarded only when at least one of its accounts passed that
                        // test.
                        if (str_list.size()>0){
                            select_data.add(resultBean);
                        }
                    }
                }

                Log.i(TAG, "select_data-发送---- " + select_data);
                Log.i(TAG, "select_data.size()-发送---- " + select_data.size());
                if (select_data.size()>0){
                    // select_data holds the same ResultBean objects as all_data, so removing
                    // accounts here also shortens the lists in all_data before the activity
                    // finishes.
                    for (int i = 0; i < select_data.size(); i++) {
                        List<HomePageBean.ResultBean.UserpassBean> userpass = select_data.get(i).getUserpass();
                        if (userpass.size()>0){
                            for (int j = 0; j < userpass.size(); j++) {
                                boolean file_selected = userpass.get(j).isFile_selected();
                                if (file_selected){   //保留选中的数据，移除没有选中的数据
                                }else {
                                    // j-- keeps the index on the element that shifted into slot j;
                                    // flags [false, false, true] remove index 0 twice and leave
                                    // the one selected account.
                                    userpass.remove(j);
                                    j--;
                                }
                            }
                        }
                    }
                    Intent intent1 = new Intent(mContext, StartSendActivity.class);
                    // The cast holds because select_data is the ArrayList created in onCreate.
                    intent1.putExtra("select_data", (Serializable) select_data);
                    intent1.putExtra("strlist", String.valueOf(strlist));
                    intent1.putExtra("fs_brand", fs_brand);
                    startActivity(intent1);
                    finish();
                }else {
                    Toast.makeText(mContext,"请选择迁移的密码数据",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes all_data directly, since the adapter was built from that same list.
        HomePageBean.ResultBean resultBean = all_data.get(position);
        if (select_data.size()>0){
            select_data.clear();
        }
        List<HomePageBean.ResultBean.UserpassBean> userpass = resultBean.getUserpass();
        if (userpass != null && userpass.size()>0){
            // Tapping a group with no accounts opens nothing. The tapped group is wrapped alone in
            // select_data because HcMimaDataListActivity reads a list of groups.
            select_data.add(resultBean);
            Intent intent1 = new Intent(mContext, HcMimaDataListActivity.class);
            intent1.putExtra("select_data", (Serializable) select_data);
            // Request code 10 is checked in onActivityResult, and the picker answers with result
            // code 100.
            startActivityForResult(intent1, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Only 100 is handled; when the picker is closed with its back button it finishes
            // without setting a result, so no flags change.
            switch (resultCode) {
                case 100:  /*账号列表*/
                    // The returned list holds every account the picker showed, ticked or not. Each
                    // matching id here takes the returned flag, and accounts whose id was not
                    // returned keep their flag.
                    List<HomePageBean.ResultBean.UserpassBean> userpass_select = (List<HomePageBean.ResultBean.UserpassBean>) data.getSerializableExtra("selected_data");
                    Log.e(TAG, "----回调数据----"+userpass_select);
                    for (int i = 0; i < all_data.size(); i++) {
                        List<HomePageBean.ResultBean.UserpassBean> userpass = all_data.get(i).getUserpass();
                        if (userpass != null && userpass.size()>0){
                            for (int j = 0; j < userpass.size(); j++) {
                                String id = userpass.get(j).getId();
                                boolean file_selected = userpass.get(j).isFile_selected();
                                Log.i(TAG, "----file_selected----"+file_selected);
                                if (userpass_select != null && userpass_select.size()>0){
                                    for (int i1 = 0; i1 < userpass_select.size(); i1++) {
                                        String id1 = userpass_select.get(i1).getId();
                                        boolean file_selected1 = userpass_select.get(i1).isFile_selected();
                                        Log.e(TAG, "----file_selected1----"+file_selected1);
                                        if (id.equals(id1)){
                                            userpass.get(j).setFile_selected(file_selected1);
                                        }
                                    }
                                }
                            }
                        }

                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}

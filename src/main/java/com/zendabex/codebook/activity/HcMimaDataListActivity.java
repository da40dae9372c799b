/*
 * Shows the accounts of the groups passed in as select_data as one flat list, so the user can tick
 * them one by one or all at once. Each tick is stored in the account's file_selected flag and
 * drawn by HcMimaDataListAdpter. The send button returns the whole list, ticked and unticked,
 * under selected_data with result code 100; HcDataListActivity uses it to copy the flags back by
 * account id.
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

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.HcMimaDataListAdpter;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HcMimaDataListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = HcMimaDataListActivity.class.getSimpleName();
    private Context mContext;
    private HcMimaDataListAdpter adapter;
    private TextView tv_right;
    /**
     * 10 means the header button will select all next, 11 that it will clear all.
     */
    private int select_all_type = 10;
    /**
     * Accounts from every passed group, flattened in group order; the adapter shows this list and
     * send returns it.
     */
    List<HomePageBean.ResultBean.UserpassBean> userpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcmimadata_list);
        mContext = this;
        userpass = new ArrayList<>();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        List<HomePageBean.ResultBean> readdatas = (List<HomePageBean.ResultBean>) intent.getSerializableExtra("select_data");
        Log.i(TAG, "----readdatas----"+readdatas);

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

        // When no groups are passed, the list stays empty and no adapter is created.
        if (readdatas != null && readdatas.size()>0){
            if (userpass != null && userpass.size()>0){
                userpass.clear();
            }
            for (int i = 0; i < readdatas.size(); i++) {
                List<HomePageBean.ResultBean.UserpassBean> userpas = readdatas.get(i).getUserpass();
                Log.e(TAG, "userpas---- "+userpas);
                if (userpas != null && userpas.size()>0){
                    for (int j = 0; j < userpas.size(); j++) {
                        HomePageBean.ResultBean.UserpassBean userpassBean = userpas.get(j);
                        // The bean objects themselves are added, so the flags the adapter shows
                        // and changes are the same ones returned on send.
                        userpass.add(userpassBean);
                    }
                }
            }
            if (adapter == null){
                adapter = new HcMimaDataListAdpter(userpass,mContext);
                listView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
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
                if (select_all_type == 10) {
                    tv_right.setText("取消全选");
                    for (int i = 0; i < userpass.size(); i++) {
                            userpass.get(i).setFile_selected(true);
                    }
                    select_all_type = 11;
                } else {
                    tv_right.setText("全选");
                    for (int i = 0; i < userpass.size(); i++) {
                            userpass.get(i).setFile_selected(false);
                    }
                    select_all_type = 10;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_fasong:  /* 发送按钮 */
                for (int i = 0; i < userpass.size(); i++) {
                    boolean file_selected = userpass.get(i).isFile_selected();
                    String username = userpass.get(i).getUsername();
                    Log.e(TAG, "file_selected----- "+file_selected);
                    Log.e(TAG, "username----- "+username);
                }
                Log.e(TAG, "userpass_select.size()-发送---- " + userpass.size());
                Intent intent = new Intent();
                // Every account is returned, not only the ticked ones, so the caller also clears
                // flags that were unticked here.
                intent.putExtra("selected_data", (Serializable) userpass);
                // 100 is the result code that HcDataListActivity's onActivityResult looks for.
                setResult(100, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomePageBean.ResultBean.UserpassBean userpassBean = userpass.get(position);
        boolean file_selected = userpassBean.isFile_selected();
        // Unticking any account switches the header back to select all, because the list is no
        // longer fully selected; ticking never changes the header, even when it completes the
        // list.
        if (file_selected) {
            userpassBean.setFile_selected(false);
            tv_right.setText("全选");
            select_all_type = 10;
        } else {
            userpassBean.setFile_selected(true);
        }
        adapter.notifyDataSetChanged();
    }
}

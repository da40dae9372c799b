/*
 * Lets the user preview and save one of six background themes. onCreate loads the saved
 * interface_bg code from the ChangeBg preferences and copies it into numtype, so saving without a
 * pick keeps the current theme. Tapping a grid cell updates numtype, the adapter's checked style
 * and the preview background. Only the tv_right button writes numtype back to ChangeBg and posts a
 * ChangeThemeSuccessBean on the default EventBus before closing. Leaving through rl_back discards
 * the preview.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.ChangeThemeAdapter;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.ChangeThemeBean;
import com.zendabex.codebook.bean.ChangeThemeSuccessBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：更换主题
 */

public class ChangeThemeActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout rl_account;
    //---------更换主题------------
    private ChangeThemeAdapter adapter;
    /**
     * Six entries built in initView, where the entry at index i carries the theme code for i + 1.
     */
    private List<ChangeThemeBean> themelist;
    private String interface_bg;
    /**
     * The currently chosen theme code; it starts as the saved value, null if none was stored, and
     * is what tv_right persists.
     */
    private String numtype;


    private static final String TAG = ChangeThemeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        mContext = this;
        //----------------------  获取 背景图-----------------------------
        SharedPrefUtil pref = new SharedPrefUtil(mContext, "ChangeBg");
        interface_bg = pref.getString("interface_bg", null);
        //未选择时保存当前主题
        numtype = interface_bg;
        Log.e(TAG, "interface_bg------------" + interface_bg);

        initView();
    }


    private void initView() {
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        rl_account = findViewById(R.id.rl_bg);
        rl_account.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        TextView tv_right = findViewById(R.id.tv_right);

        rl_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_titile_name.setText(R.string.change_theme);
        tv_right.setText(R.string.preservation);

        //---------更换背景---------
        themelist = new ArrayList<>();
        // Maps index to image and code: index 0 gives code "1", index 4 gives "5", and index 5
        // falls into the else branch with "6".
        for (int i = 0; i < 6; i++) {
            ChangeThemeBean themeBean = new ChangeThemeBean();
            if (i == 0) {
                themeBean.setTheme_picture(R.mipmap.theme_bg_hui);
                themeBean.setNumtype("1");
            } else if (i == 1) {
                themeBean.setTheme_picture(R.mipmap.theme_bg_lv);
                themeBean.setNumtype("2");
            } else if (i == 2) {
                themeBean.setTheme_picture(R.mipmap.theme_bg_zi);
                themeBean.setNumtype("3");
            } else if (i == 3) {
                themeBean.setTheme_picture(R.mipmap.theme_bg_hong);
                themeBean.setNumtype("4");
            } else if (i == 4) {
                themeBean.setTheme_picture(R.mipmap.theme_bg_huang);
                themeBean.setNumtype("5");
            } else {
                themeBean.setTheme_picture(R.mipmap.theme_bg_lan);
                themeBean.setNumtype("6");
            }
            themelist.add(themeBean);

        }
        Log.i(TAG, "----更换主题------------- " + themelist);

        // Six columns for six items places every theme on a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 6));
        // Built with the saved code as its third argument; later picks replace it through
        // setCheckStyles.
        adapter = new ChangeThemeAdapter(mContext, themelist, interface_bg);
        recyclerView.setAdapter(adapter);
        adapter.setOnitem(new ChangeThemeAdapter.Onitem() {
            @Override
            public void itemclick(int position) {
                //选择
                numtype = themelist.get(position).getNumtype();
                int themePicture = themelist.get(position).getTheme_picture();
                Log.i(TAG, "----numtype------------- " + numtype);
                Log.i(TAG, "----picture------------- " + themePicture);

                // notifyDataSetChanged follows setCheckStyles so that all visible cells rebind
                // with the new selection.
                adapter.setCheckStyles(numtype);
                adapter.notifyDataSetChanged();

                // The preview uses getInterfaceBg_Theme with the picked code, while initView used
                // getInterfaceBg for the stored theme; nothing is persisted yet.
                rl_account.setBackgroundResource(PublicUtils.getInterfaceBg_Theme(mContext, numtype));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                ChangeThemeActivity.this.finish();
                break;
            case R.id.tv_right:
                SharedPrefUtil pref = new SharedPrefUtil(mContext, "ChangeBg");
                // Writes numtype even when nothing was tapped, in which case it stores the same
                // value read in onCreate.
                pref.putString("interface_bg", numtype);
                pref.commit();
                // Posted after commit, so subscribers that read ChangeBg find the new code.
                EventBus.getDefault().post(new ChangeThemeSuccessBean());
                finish();
                break;
        }
    }
}

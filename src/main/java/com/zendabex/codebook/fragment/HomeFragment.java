/*
 * Shows the logged-in user's password entries, grouped by category, on the home screen. The
 * entries are kept in a local JSON file at Consts.files, and the server is asked for them only
 * when that file is missing. onCreateView reads the saved profile fields, builds the views, starts
 * a category fetch, then fills the list from the file or from the network. EventBus events for
 * login, sign-out, profile and theme changes, added passwords and phone-to-phone transfers later
 * redo parts of that work. Two background threads post raw response bodies to the Handlers gethot1
 * and gethot2, which parse them and update the shared fields homepagelist, homelist and read_data.
 */
package com.zendabex.codebook.fragment;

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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendabex.codebook.R;
import com.zendabex.codebook.activity.LoginPhoneActivity;
import com.zendabex.codebook.activity.SearchActivity;
import com.zendabex.codebook.activity.SelectLabelActivity;
import com.zendabex.codebook.activity.UnlockPasswordActivity;
import com.zendabex.codebook.adapter.HomeAdapter;
import com.zendabex.codebook.adapter.PopupHomeAdapter;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.bean.AddSuccessBean;
import com.zendabex.codebook.bean.ChangeThemeSuccessBean;
import com.zendabex.codebook.bean.HomeBean;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.bean.InforSuccessBean;
import com.zendabex.codebook.bean.LoginSuccessBean;
import com.zendabex.codebook.bean.PhoneHCSuccessBean;
import com.zendabex.codebook.bean.PicZipEvent;
import com.zendabex.codebook.bean.SignoutSuccessBean;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Host activity, captured in onCreateView; the preferences, inflaters and adapters below use
     * it.
     */
    private Context mContext;
    private RelativeLayout rl_account;
    private RecyclerView mRlv;
    private PopupWindow popupW;
    /**
     * Backing list of HomeAdapter, created in initView; each refresh clears it and refills the
     * same object before handing it to setList.
     */
    private List<HomePageBean.ResultBean> homepagelist;
    private HomeAdapter adapter;

    private String updatetime;
    private String nickname;
    private String user_id;
    private String phone;
    private TextView tv_username;
    private TextView tv_login_time;
    private ImageView iv_add;
    private RelativeLayout rl_nodata;

    private String token;
    /**
     * Categories for the add-password popup: gethot1 fills it from the server, and windows
     * replaces it with the copy stored in preferences.
     */
    private List<HomeBean.ResultBean> homelist;
    /**
     * Categories parsed by the latest read of the local file; it is kept between events, so a
     * refresh that reads nothing reuses the previous value.
     */
    private List<HomePageBean.ResultBean> read_data;
    /**
     * The "dataArray" text from the last phone transfer event, or null when that payload could not
     * be parsed.
     */
    private String dataArray;
    /**
     * Local file contents parsed by huifuMima, merged in place and then written back.
     */
    private JSONArray jsArray_data;
    /**
     * Handle for the numeric lock password prompt, kept apart from popupW so the click listeners
     * can dismiss the right popup.
     */
    private PopupWindow popupWs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = getActivity();
        // Path of the local JSON cache holding every category with its userpass entries.
        final String files = Consts.files;
        boolean filesExists = fileIsExists(files);
        Log.e(TAG, "-判断文件是否存在-----------" + filesExists);
        homelist = new ArrayList<>();
        // Profile fields must be read before initView, which uses nickname, phone and updatetime
        // to fill the header.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        user_id = sharedPrefUtil.getString("user_id", null);
        phone = sharedPrefUtil.getString("phone", null);
        nickname = sharedPrefUtil.getString("nickname", null);
        updatetime = sharedPrefUtil.getString("updatetime", null);
        token = sharedPrefUtil.getString("token", null);

        // Registering the same subscriber twice makes EventBus throw, so the check covers
        // onCreateView running again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView creates rl_nodata, mRlv, homepagelist and the adapter, all of which the loading
        // code below needs, so it has to run first.
        initView(inflate);
        // The category fetch runs on every creation, logged in or not; its result feeds the
        // add-password popup.
        getfolder();

        // No stored user id means nobody is logged in, so only the placeholder is shown; tapping
        // it leads to login.
        if (!PublicUtils.isEmpty(user_id)) {
            Log.e(TAG, "-判断文件是否存在111111--------" + filesExists);
            if (filesExists) {
                //读取本地的JSON数据
                final String result_data = HomeFragment.readFile(files);
                Log.i(TAG, "-读取本地JSON文件--------" + result_data.length());
                if (!PublicUtils.isEmpty(result_data)) {
                    //读取本地的JSON数据
                    Gson gson = new Gson();
                    // The TypeToken carries the generic element type, so Gson builds
                    // HomePageBean.ResultBean objects instead of plain maps.
                    read_data = gson.fromJson(result_data, new TypeToken<List<HomePageBean.ResultBean>>() {
                    }.getType());
                }
                Log.i(TAG, "-读取本地JSON文件---read_data----" + read_data);

                if (read_data != null && read_data.size() > 0) {
                    if (homepagelist != null && homepagelist.size() > 0) {
                        homepagelist.clear();
                    }
                    //去除密码章集合中重复的数据
                    for (int j = 0; j < read_data.size(); j++) {
                        List<HomePageBean.ResultBean.UserpassBean> UserpassBean = read_data.get(j).getUserpass();
                        //类数据
                        if (UserpassBean != null && UserpassBean.size() > 0) {
                            for (int i = 0; i < UserpassBean.size(); i++) {
                                for (int f = i + 1; f < UserpassBean.size(); f++) {
                                    if (UserpassBean.get(i).getId().equals(UserpassBean.get(f).getId())) {
                                        UserpassBean.remove(i);
                                        f = i;   // the entry now at i is compared with all after it
                                    }
                                }
                            }
                        }
                    }

                    // The placeholder is hidden only when the file held at least one category; an
                    // empty or unparsable file leaves the screen as it was.
                    rl_nodata.setVisibility(View.GONE);
                    mRlv.setVisibility(View.VISIBLE);
                    // homepagelist was emptied above when it had items, so this replaces the rows
                    // rather than appending to them.
                    homepagelist.addAll(read_data);
                    adapter.setList(homepagelist);
                    adapter.notifyDataSetChanged();
                }

            } else {
                // With no cache yet, the data comes from the server; gethot2 then writes the cache
                // so later loads read the file.
                userpasslist();
            }
        } else {
            rl_nodata.setVisibility(View.VISIBLE);
        }

        return inflate;
    }

    /**
     * Finds the header, search box, add button, placeholder and list, applies the current theme's
     * background and icon, and routes clicks to onClick.
     */
    public void initView(View v) {

        rl_account = v.findViewById(R.id.rl_bg);
        rl_account.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        rl_nodata = v.findViewById(R.id.rl_nodata);
        rl_nodata.setOnClickListener(this);

        RelativeLayout rl_search = v.findViewById(R.id.rl_search);
        tv_username = v.findViewById(R.id.tv_username);
        tv_login_time = v.findViewById(R.id.tv_login_time);
        // The header name falls back from nickname to phone to a default string resource.
        if (!PublicUtils.isEmpty(nickname)) {
            tv_username.setText(nickname);
        } else {
            if (!PublicUtils.isEmpty(phone)) {
                tv_username.setText(phone);
            } else {
                tv_username.setText(R.string.user_nickname);
            }
        }

        // With no stored update time, the login-time line keeps the text from the layout.
        if (!PublicUtils.isEmpty(updatetime)) {
            tv_login_time.setText(String.format(getResources().getString(R.string.last_login_time_have), updatetime));
        }

        iv_add = v.findViewById(R.id.iv_add);
        iv_add.setImageResource(PublicUtils.homeAddIcon(mContext));

        rl_search.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        //获取RecyclerView控件对象
        mRlv = v.findViewById(R.id.rlv);
        //创建一个LinearLayoutManager对象
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRlv.setLayoutManager(linearLayoutManager);

        // Starts empty; the adapter holds this list and the loaders fill it in place.
        homepagelist = new ArrayList<>();
        adapter = new HomeAdapter(mContext, getActivity(), homepagelist);
        mRlv.setAdapter(adapter);

    }

    /**
     * 登录成功回调函数
     *
     * @param secondEventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(LoginSuccessBean secondEventBus) {
        // Reloads every profile field; a non-empty user_id is what lets onClick open search and
        // the add popup instead of the login screen.
        final SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        user_id = sharedPrefUtil.getString("user_id", null);
        phone = sharedPrefUtil.getString("phone", null);
        nickname = sharedPrefUtil.getString("nickname", null);
        updatetime = sharedPrefUtil.getString("updatetime", null);
        token = sharedPrefUtil.getString("token", null);

        // Unlike initView, there is no default-string fallback here: an empty nickname always
        // shows the phone field.
        if (!PublicUtils.isEmpty(nickname)) {
            tv_username.setText(nickname);
        } else {
            tv_username.setText(phone);
        }

        if (!PublicUtils.isEmpty(updatetime)) {
            tv_login_time.setText(String.format(getResources().getString(R.string.last_login_time_have), updatetime));
        }

        final String files = Consts.files;
        // Same cache load as onCreateView, except the existence check goes through
        // PublicUtils.fileIsExists.
        boolean filesExists = PublicUtils.fileIsExists(files);
        Log.e(TAG, "-判断文件是否存在---登录成功回调函数--------" + filesExists);
        if (filesExists) {
            //读取本地的JSON数据
            final String result_data = HomeFragment.readFile(files);
            Log.i(TAG, "-读取本地JSON文件--------" + result_data.length());
            if (!PublicUtils.isEmpty(result_data)) {
                //读取本地的JSON数据
                Gson gson = new Gson();
                read_data = gson.fromJson(result_data, new TypeToken<List<HomePageBean.ResultBean>>() {
                }.getType());
            }
            Log.i(TAG, "-读取本地JSON文件---read_data----" + read_data);

            if (read_data != null && read_data.size() > 0) {
                if (homepagelist != null && homepagelist.size() > 0) {
                    homepagelist.clear();
                }
                //去除密码章集合中重复的数据
                for (int j = 0; j < read_data.size(); j++) {
                    List<HomePageBean.ResultBean.UserpassBean> UserpassBean = read_data.get(j).getUserpass();
                    //类数据
                    if (UserpassBean != null && UserpassBean.size() > 0) {
                        for (int i = 0; i < UserpassBean.size(); i++) {
                            for (int f = i + 1; f < UserpassBean.size(); f++) {
                                if (UserpassBean.get(i).getId().equals(UserpassBean.get(f).getId())) {
                                    // Same id-based duplicate removal as in onCreateView; setting
                                    // f to i makes the inner scan resume just after position i.
                                    UserpassBean.remove(i);
                                    f = i;
                                }
                            }
                        }
                    }
                }

                rl_nodata.setVisibility(View.GONE);
                mRlv.setVisibility(View.VISIBLE);
                homepagelist.addAll(read_data);
                adapter.setList(homepagelist);
                adapter.notifyDataSetChanged();
            }

        } else {
            userpasslist();
        }

        // Reads the numeric lock settings from their own preference file; dig_open is only logged
        // here.
        SharedPrefUtil sharedPrefUtil_dig = new SharedPrefUtil(mContext, "DigitalPassword");
        String dig_pwd = sharedPrefUtil_dig.getString("dig_pwd", null);  //数字密码
        boolean dig_open = sharedPrefUtil_dig.getBoolean("dig_open", false);
        Log.e(TAG, "dig_pwd--数字锁屏密码--首页--------" + !PublicUtils.isEmpty(dig_pwd));
        Log.e(TAG, "dig_open--数字锁屏密码是否开启--首页--------" + dig_open);

        //是否第一次进入app
        SharedPrefUtil sharedPrefUtil2 = new SharedPrefUtil(mContext, "EnterApp");
        boolean is_first_time_mm = sharedPrefUtil2.getBoolean("is_first_time_mm", false);
        Log.i(TAG, "是否首次进入app--is_first_time_mm--首页--------" + is_first_time_mm);

        // The prompt appears only when no numeric password is stored and the flag is still false.
        // The flag is set right after showing, so later logins skip it even if no password was
        // chosen.
        if (PublicUtils.isEmpty(dig_pwd) && !is_first_time_mm) {
            // rl_account only anchors the popup, which is centred on the window.
            windows_mima(getActivity(), rl_account);//开启设置数字锁屏密码弹框
            sharedPrefUtil2.putBoolean("is_first_time_mm", true);
            sharedPrefUtil2.commit();
        }

    }

    /**
     * 用户信息更新成功回调函数
     *
     * @param secondEventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InforSuccess(InforSuccessBean secondEventBus) {
        // Only the displayed name changes; the list and login time stay as they are.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        nickname = sharedPrefUtil.getString("nickname", null);
        phone = sharedPrefUtil.getString("phone", null);
        tv_username.setText(PublicUtils.isEmpty(nickname) ? phone : nickname);

    }

    /**
     * 退出登录成功回调函数
     *
     * @param secondEventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SignoutSuccess(SignoutSuccessBean secondEventBus) {
        // user_id is reloaded so later clicks go to login if it was cleared. homepagelist and the
        // adapter keep their rows, but the list view is hidden behind the placeholder.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        user_id = sharedPrefUtil.getString("user_id", null);
        tv_username.setText(R.string.user_nickname);
        tv_login_time.setText(R.string.last_login_time);
        mRlv.setVisibility(View.GONE);
        rl_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * 主题切换回调函数
     *
     * @param secondEventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ChangeThemeSuccess(ChangeThemeSuccessBean secondEventBus) {
        // Reapplies the theme-dependent background and add icon chosen by PublicUtils for the
        // current theme.
        rl_account.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        iv_add.setImageResource(PublicUtils.homeAddIcon(mContext));
    }

    /**
     * 添加密码成功回调函数
     *
     * @param secondEventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AddSuccess(AddSuccessBean secondEventBus) {
        // Rebuilds the list from the cache file the same way LoginSuccess does, and falls back to
        // a server fetch when the file is gone.
        final String files = Consts.files;
        boolean filesExists = PublicUtils.fileIsExists(files);
        Log.e(TAG, "-判断文件是否存在---添加、编辑、删除密码成功回调--------" + filesExists);
        if (filesExists) {
            //读取本地的JSON数据
            final String result_data = HomeFragment.readFile(files);
            Log.i(TAG, "-读取本地JSON文件--------" + result_data.length());
            if (!PublicUtils.isEmpty(result_data)) {
                //读取本地的JSON数据
                Gson gson = new Gson();
                read_data = gson.fromJson(result_data, new TypeToken<List<HomePageBean.ResultBean>>() {
                }.getType());
            }
            Log.i(TAG, "-读取本地JSON文件---read_data----" + read_data);

            if (read_data != null && read_data.size() > 0) {
                if (homepagelist != null && homepagelist.size() > 0) {
                    homepagelist.clear();
                }
                //去除密码章集合中重复的数据
                for (int j = 0; j < read_data.size(); j++) {
                    List<HomePageBean.ResultBean.UserpassBean> UserpassBean = read_data.get(j).getUserpass();
                    //类数据
                    if (UserpassBean != null && UserpassBean.size() > 0) {
                        for (int i = 0; i < UserpassBean.size(); i++) {
                            for (int f = i + 1; f < UserpassBean.size(); f++) {
                                if (UserpassBean.get(i).getId().equals(UserpassBean.get(f).getId())) {
                                    // Same duplicate removal as above; the earlier copy of a
                                    // repeated id is the one dropped.
                                    UserpassBean.remove(i);
                                    f = i;
                                }
                            }
                        }
                    }
                }

                rl_nodata.setVisibility(View.GONE);
                mRlv.setVisibility(View.VISIBLE);
                homepagelist.addAll(read_data);
                adapter.setList(homepagelist);
                adapter.notifyDataSetChanged();
            }

        } else {
            userpasslist();
        }

    }

    /**
     * 手机互传，压缩成功后回调函数
     *
     * @param extractionSuccessBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PicZip(PicZipEvent extractionSuccessBean) {
        // Same reload as AddSuccess but without the duplicate-removal pass, so repeated ids in the
        // file appear as separate rows.
        final String files = Consts.files;
        boolean filesExists = PublicUtils.fileIsExists(files);
        Log.e(TAG, "-判断文件是否存在---手机互传，传递成功后回调--------" + filesExists);
        if (filesExists) {
            //读取本地的JSON数据
            final String result_data = HomeFragment.readFile(files);
            Log.i(TAG, "-读取本地JSON文件--------" + result_data.length());
            if (!PublicUtils.isEmpty(result_data)) {
                //读取本地的JSON数据
                Gson gson = new Gson();
                read_data = gson.fromJson(result_data, new TypeToken<List<HomePageBean.ResultBean>>() {
                }.getType());
            }
            Log.i(TAG, "-读取本地JSON文件---read_data----" + read_data);

            if (read_data != null && read_data.size() > 0) {
                if (homepagelist != null && homepagelist.size() > 0) {
                    homepagelist.clear();
                }

                rl_nodata.setVisibility(View.GONE);
                mRlv.setVisibility(View.VISIBLE);
                homepagelist.addAll(read_data);
                adapter.setList(homepagelist);
                adapter.notifyDataSetChanged();
            }

        } else {
            userpasslist();
        }

    }

    /**
     * 手机互传回调函数
     *
     * @param evenBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PhoneHCSuccess(PhoneHCSuccessBean evenBus) {
        // filedata is a JSON object whose "dataArray" value holds an array of categories with
        // their userpass entries; huifuMima parses it in that shape.
        String filedata = evenBus.getFiledata();
        Log.i(TAG, "-手机互传，传递成功后回调----" + (filedata == null ? 0 : filedata.length()));

        try {
            JSONObject jsonObject_user = new JSONObject(filedata);
            dataArray = jsonObject_user.getString("dataArray");
            Log.e(TAG, "dataArray -----" + dataArray.length());
        } catch (JSONException e) {
            e.printStackTrace();
            dataArray = null;   // nothing to merge, not the last transfer's data
        }

        // The merge also runs when dataArray is null; huifuMima then rewrites the cache with its
        // current contents, or writes nothing if the cache cannot be parsed.
        huifuMima(dataArray);

        final String files = Consts.files;
        boolean filesExists = PublicUtils.fileIsExists(files);
        Log.e(TAG, "-判断文件是否存在---手机互传，传递成功后回调--------" + filesExists);
        // Reads back the cache that huifuMima just rewrote.
        if (filesExists) {
            //读取本地的JSON数据
            final String result_data = PublicUtils.readFile(files);
            Log.i(TAG, "-读取本地JSON文件--------" + (result_data == null ? 0 : result_data.length()));
            if (!PublicUtils.isEmpty(result_data)) {
                //读取本地的JSON数据
                Gson gson = new Gson();
                read_data = gson.fromJson(result_data, new TypeToken<List<HomePageBean.ResultBean>>() {
                }.getType());
            }
        }
        // When the file is missing, read_data still holds whatever an earlier read parsed, and the
        // list is rebuilt from that.
        if (read_data != null && read_data.size() > 0) {
            if (homepagelist != null && homepagelist.size() > 0) {
                homepagelist.clear();
            }

            //去除密码章集合中重复的数据
            for (int j = 0; j < read_data.size(); j++) {
                List<HomePageBean.ResultBean.UserpassBean> UserpassBean = read_data.get(j).getUserpass();
                //类数据
                if (UserpassBean != null && UserpassBean.size() > 0) {
                    for (int i = 0; i < UserpassBean.size(); i++) {
                        for (int f = i + 1; f < UserpassBean.size(); f++) {
                            if (UserpassBean.get(i).getId().equals(UserpassBean.get(f).getId())) {
                                UserpassBean.remove(i);
                                f = i;
                            }
                        }
                    }
                }
            }

            rl_nodata.setVisibility(View.GONE);
            mRlv.setVisibility(View.VISIBLE);
            homepagelist.addAll(read_data);
            adapter.setList(homepagelist);
            adapter.notifyDataSetChanged();
        }
    }

    //恢复密码：将传入数据中的密码并入本地同一分类的密码列表
    private void huifuMima(String datas) {

        // The merge target is the whole cache file; a missing or empty file makes the JSONArray
        // constructor throw, and nothing is written.
        String result = PublicUtils.readFile(Consts.files);
        try {
            jsArray_data = new JSONArray(result);
            for (int m = 0; m < jsArray_data.length(); m++) {
                JSONObject pass_data = (JSONObject) jsArray_data.get(m);
                String pid1 = pass_data.getString("id");
                Log.i(TAG, "pidid------------ " + pid1);
                // userpass is the live array inside pass_data, so each put() below edits
                // jsArray_data directly.
                JSONArray userpass = pass_data.getJSONArray("userpass");

                if (!PublicUtils.isEmpty(datas)) {
                    // The incoming text is parsed again for every local category, and every
                    // incoming category is checked against it.
                    JSONArray passdata = new JSONArray(datas);
                    for (int n = 0; n < passdata.length(); n++) {
                        JSONObject pass_data2 = (JSONObject) passdata.get(n);
                        String pid2 = pass_data2.getString("id");
                        Log.e(TAG, "pidid6------------ " + pid2);

                        JSONArray pass = pass_data2.getJSONArray("userpass");
                        if (pass.length() > 0) {
                            for (int k = 0; k < pass.length(); k++) {
                                //将JSON数据转为JsonObject对象
                                JSONObject jsonObject2 = (JSONObject) pass.get(k);
                                Log.e(TAG, "jsON8------------ " + k);
                                //内循环将数据对象添加到列表对象中
                                if (pid1.equals(pid2)) {
                                    userpass.put(jsonObject2);
                                }
                            }
                        }
                    }

                }

            }
            Log.e(TAG, "--jsArray_data.toString()---------- " + jsArray_data.length());
            // Saved only after every category is merged; a JSONException at any earlier point
            // skips the save and leaves the file untouched.
            PublicUtils.saveToLocal(jsArray_data.toString());
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Unregisters so EventBus stops delivering events to this destroyed fragment and drops its
     * reference to it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Add and search both need a stored user id; without one they open the login screen
        // instead.
        switch (v.getId()) {
            case R.id.iv_add://点击添加密码
                if (!PublicUtils.isEmpty(user_id)) {
                    windows(mContext, v);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_search://点击搜索框
                if (!PublicUtils.isEmpty(user_id)) {
                    skipActivity(SearchActivity.class);
                } else {
                    skipActivity(LoginPhoneActivity.class);
                }
                break;
            case R.id.rl_nodata://无数据(点击空白区域)跳转登录界面
                skipActivity(LoginPhoneActivity.class);
                break;
        }
    }

    /**
     * Starts the given activity from the host activity, with no extras.
     */
    private void skipActivity(Class classpath) {
        Intent intent = new Intent(getActivity(), classpath);
        startActivity(intent);
    }

    /**
     * 获取自定义分类列表
     */
    private void getfolder() {
        // The language header comes from PublicUtils.getChinese, and the request body is an empty
        // form.
        String chinese = PublicUtils.getChinese(mContext);
        final String path = MyApis.getfolder_url;
        // The blocking OkHttp call runs on a new thread, off the main thread; the body is handed
        // back through gethot1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    FormBody body = new FormBody.Builder().build();
                    Request request = new Request.Builder()
                            .url(path)
                            .post(body)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = mOkHttpClient.newCall(request).execute();
                    // Any failure, including a network error, is only printed: no message is sent,
                    // and homelist stays as it was.
                    String string = response.body().string();
                    Log.e(TAG, "-分类列表-----------" + string);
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
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that constructed the fragment.
     */
    public Handler gethot1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                Gson gson = new Gson();
                HomeBean homeBean = PublicUtils.fromJson(msg.obj.toString(), HomeBean.class);
                if (homeBean == null) {
                    return;
                }
                // Only code 0 with a non-empty result changes anything.
                if (homeBean.getCode() == 0) {
                    List<HomeBean.ResultBean> result = homeBean.getResult();
                    if (result != null && result.size() > 0) {

                        // homelist is not cleared first. The combined list is serialized and
                        // stored under "getfolder" in UserInfor, where windows reads it back.
                        homelist.addAll(result);

                        String json = gson.toJson(homelist);
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
                        sharedPrefUtil.putString("getfolder",json);
                        sharedPrefUtil.commit();
                    }
                }
            }
        }
    };

    /**
     * Builds a full-screen category picker. The adapter starts with the in-memory homelist; when a
     * stored "getfolder" copy exists, it replaces homelist and is handed to the adapter.
     */
    public void windows(Context context, View view) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, "UserInfor");
        String getfolder = sharedPrefUtil.getString("getfolder", null);
        Log.i(TAG, "getfolder---添加---- " + getfolder);

        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_add, null);
        RelativeLayout rl_close = popupView.findViewById(R.id.rl_close);
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });

        RecyclerView mRlv_sel = popupView.findViewById(R.id.recyclerView);
        //创建一个LinearLayoutManager对象
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRlv_sel.setLayoutManager(linearLayoutManager);

        final PopupHomeAdapter adapter = new PopupHomeAdapter(getActivity(), homelist);
        mRlv_sel.setAdapter(adapter);
        // The click reads the homelist field when the tap happens, after the reassignment below,
        // so a position indexes the same list the adapter shows once setList has run.
        adapter.setOnItemClick(new PopupHomeAdapter.ItemClick() {
            @Override
            public void onItemClick(int position) {
                Log.i(TAG, "position---添加---- " + position);
                Log.i(TAG, "title---添加---- " + homelist.get(position).getTitle());
                Log.i(TAG, "id---添加---- " + homelist.get(position).getId());

                Intent intent = new Intent(mContext, SelectLabelActivity.class);
                // Only the chosen category's id is passed on to SelectLabelActivity.
                intent.putExtra("id", homelist.get(position).getId());
                startActivity(intent);
                popupW.dismiss();
            }

        });

        if (!PublicUtils.isEmpty(getfolder)) {
            //读取本地的JSON数据
            Gson gson = new Gson();
            // This reassigns the field rather than changing the old list, so the adapter keeps the
            // previous list until setList is called below.
            homelist = gson.fromJson(getfolder, new TypeToken<List<HomeBean.ResultBean>>() {
            }.getType());
            if (homelist!=null&&homelist.size()>0){
                adapter.setList(homelist);
                adapter.notifyDataSetChanged();
                Log.i(TAG, "保存的集合---添加---- " + homelist.size());
            }
        }

        // Matches the parent size in both directions and is focusable, so it covers the screen
        // while open.
        popupW = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupW.setTouchable(true);
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    //首页获取数据
    private void userpasslist() {
        Log.e(TAG, "-首页获取数据---token--------" + !PublicUtils.isEmpty(token));
        // Sends the saved token and language as headers with an empty form body; the response goes
        // to gethot2.
        String chinese = PublicUtils.getChinese(getActivity());
        Log.e(TAG, "-简体还是繁体---首页获取数据--------" + chinese);
        final String path = MyApis.userpasslist_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    FormBody body = new FormBody.Builder().build();
                    Request request = new Request.Builder()
                            .url(path)
                            .post(body)
                            .addHeader("token", token)
                            .addHeader("languages", chinese)
                            .build();
                    Response response = mOkHttpClient.newCall(request).execute();
                    // As in getfolder, any exception is only printed and no message reaches the
                    // handler.
                    String string = response.body().string();
                    Log.i(TAG, "-首页获取数据-----------" + string.length());
                    Message message = new Message();
                    message.obj = string;
                    gethot2.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public Handler gethot2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The raw text is parsed twice: once into HomePageBean for the list, and once with
            // org.json to extract the cache contents.
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                HomePageBean homeBean = PublicUtils.fromJson(msg.obj.toString(), HomePageBean.class);
                if (homeBean == null) {
                    return;
                }
                if (homeBean.getCode() == 0) {
                    try {
                        // The cache gets the server's "result" array text as sent, not a
                        // re-serialization of the beans, so fields the beans do not declare still
                        // reach the file.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray result = jsonObject.getJSONArray("result");
                        String resultdata = result.toString();
                        if (!PublicUtils.isEmpty(resultdata)) {
                            // Once the cache is written, later refreshes read the file instead of
                            // calling the server.
                            saveToLocal(resultdata);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<HomePageBean.ResultBean> result = homeBean.getResult();
                    // An empty result leaves the current rows and the placeholder unchanged.
                    if (result != null && result.size() > 0) {
                        if (homepagelist != null && homepagelist.size() > 0) {
                            homepagelist.clear();
                        }

                        rl_nodata.setVisibility(View.GONE);
                        mRlv.setVisibility(View.VISIBLE);
                        homepagelist.addAll(result);
                        adapter.setList(homepagelist);
                        adapter.notifyDataSetChanged();

                    }
                }
            }
        }
    };


    /**
     * 保存Config到本地
     *
     * @param info
     * @return
     */
    public static String saveToLocal(String info) {
        Log.e(TAG, "resultdata---------" + (info == null ? 0 : info.length()));
        try {
            File file = new File(Consts.files);
            // try-with-resources closes the stream even when write throws.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(info.getBytes());
            }
            Log.e(TAG, "保存Config成功 path:---------" + file.getPath());
            //返回保存文件的路径path
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Config保存失败");
        }
        return "";
    }

    //检测文件是否存在
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Joins lines with no separator, which JSON tolerates because line breaks between tokens are
     * only whitespace. Returns "" when the file cannot be opened; text read before a later error
     * is kept.
     */
    public static String readFile(String file) {
        String result = "";
        File myFile = new File(file);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(myFile));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                result += tempString;
            }
            // The finally block closes the reader again, which is harmless for an already-closed
            // BufferedReader.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    //设置数字锁屏密码弹框
    public void windows_mima(Context context, View view) {
        // Builds a small centred prompt offering to set the numeric lock password, with cancel and
        // confirm actions.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_shezhi_mima, null);
        TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);
        TextView tv_determine = popupView.findViewById(R.id.tv_determine);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWs.dismiss();
            }
        });

        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens UnlockPasswordActivity with type 0 and type_num 100, then closes
                // the prompt.
                Intent intent = new Intent(getActivity(), UnlockPasswordActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("type_num", 100);
                startActivity(intent);
                popupWs.dismiss();
            }
        });


        popupWs = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWs.setTouchable(true);
        popupWs.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Calls PublicUtils.getAttributes with 1.0f to undo the 0.5f call made before
                // showing; this runs on cancel, confirm and outside taps alike.
                PublicUtils.getAttributes(getActivity(), 1.0f);
            }
        });
        popupWs.setFocusable(true);
        popupWs.setOutsideTouchable(true);
        // Applied just before showing, so it is in effect only while the prompt is on screen.
        PublicUtils.getAttributes(getActivity(), 0.5f);
        popupWs.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

}

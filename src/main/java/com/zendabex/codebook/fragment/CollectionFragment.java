/*
 * Shows the password entries marked as favourites in the local JSON store and keeps that list in
 * step with EventBus notifications. On creation it reads a token from the "UserInfor" preferences.
 * With a token, shoucangData parses the store, drops same-id duplicates in each group and fills
 * the shared list with entries whose collect is "1"; without one, the empty-state view is shown.
 * Tapping a row opens an edit or view-password screen, with a one-time popup on the first tap. The
 * adapter's OnClick callback rewrites the store with that entry uncollected and posts
 * AddSuccessBean, which this fragment receives and reloads from.
 */
package com.zendabex.codebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendabex.codebook.R;
import com.zendabex.codebook.activity.AddContentlActivity;
import com.zendabex.codebook.activity.ViewPasswordActivity;
import com.zendabex.codebook.adapter.CollectionAdapter;
import com.zendabex.codebook.bean.AddSuccessBean;
import com.zendabex.codebook.bean.ChangeThemeSuccessBean;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.bean.LoginSuccessBean;
import com.zendabex.codebook.bean.PhoneHCSuccessBean;
import com.zendabex.codebook.bean.PicZipEvent;
import com.zendabex.codebook.bean.SignoutSuccessBean;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.zendabex.codebook.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the row-tap callback itself; the second adapter callback, which removes a favourite,
 * is set as an anonymous class in initView.
 */
public class CollectionFragment extends Fragment implements CollectionAdapter.OnItemClick {

    private static final String TAG = CollectionFragment.class.getSimpleName();

    private Context mContext;
    private RelativeLayout rl_account, rl_nodata;
    private SlideRecyclerView mRlv;
    private CollectionAdapter adapter;
    /**
     * Values of the last tapped row, set in onClick and read by the Intents there and by the
     * popup's confirm button.
     */
    private String id, fid, pid, url, title, imgsrc, username, password, collect, imgs, remark, value1, value2, value3;
    /**
     * Copy of the row chosen through the adapter's OnClick, which yichuShoucang uses to rebuild
     * that entry in the stored JSON.
     */
    private String id_, username_, password_, name_, imgs_, remark_, ctime_, uid_, fid_, pid_, imgsrc_, pname_, fpname_;
    private String attr_1, attr_2, attr_3;
    /**
     * Backing list handed to the adapter; after onCreateView it is only cleared and refilled,
     * never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<HomePageBean.ResultBean.UserpassBean> list;
    private boolean book_open;
    private String view_password;
    private PopupWindow popupW;
    private JSONArray jsArray_data, attrs;
    /**
     * Groups last parsed by shoucangData; PhoneHCSuccess only logs them.
     */
    private List<HomePageBean.ResultBean> read_data;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        mContext = getActivity();
        SharedPrefUtil sharedPreferences = new SharedPrefUtil(mContext, "UserInfor");
        // A null token makes initView show the empty-state view instead of loading.
        token = sharedPreferences.getString("token", null);
        // Registration here is matched by unregister in onDestroy; a recreated view finds it
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        list = new ArrayList<>();
        // initView hands list to the adapter, so the list has to exist first.
        initView(view);

        return view;
    }


    public void initView(View view) {
        rl_account = view.findViewById(R.id.rl_bg);
        // ChangeThemeSuccess reapplies this background when the theme changes.
        rl_account.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        mRlv = view.findViewById(R.id.rlv);
        rl_nodata = view.findViewById(R.id.rl_nodata);

        adapter = new CollectionAdapter(getActivity(), list);
        mRlv.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRlv.setLayoutManager(layoutManager);

        adapter.setOnItemClick(this);

        adapter.setOnClick(new CollectionAdapter.OnClick() {
            @Override
            public void onClick(final int position) {
                Log.i(TAG, "position -移除收藏--------- " + position);
                // position indexes this.list, the same list the adapter was built with.
                id_ = list.get(position).getId();
                Log.i(TAG, "id_ -移除收藏--------- " + id_);
                username_ = list.get(position).getUsername();
                password_ = list.get(position).getPassword();
                name_ = list.get(position).getName();
                imgs_ = list.get(position).getImgs();
                remark_ = list.get(position).getRemark();
                ctime_ = list.get(position).getCtime();
                uid_ = list.get(position).getUid();
                fid_ = list.get(position).getFid();
                pid_ = list.get(position).getPid();
                Log.i(TAG, "pid_ -移除收藏--------- " + pid_);
                imgsrc_ = list.get(position).getImgsrc();
                pname_ = list.get(position).getPname();
                fpname_ = list.get(position).getFpname();

                List<HomePageBean.ResultBean.UserpassBean.AttrsBean> attrs = list.get(position).getAttrs();
                // Cleared first so that a row with fewer than three attrs does not keep values
                // from a previously chosen row.
                attr_1 = attr_2 = attr_3 = null;
                if (attrs != null && attrs.size() > 0) {
                    // Reads indexes 0, 1 and 2 as far as the attrs list goes.
                    for (int j = 0; j < attrs.size(); j++) {

                        attr_1 = attrs.get(0).getValue();

                        attr_2 = attrs.size() > 1 ? attrs.get(1).getValue() : null;

                        attr_3 = attrs.size() > 2 ? attrs.get(2).getValue() : null;

                    }
                }
                // yichuShoucang reads the fields assigned just above, so they must be set before
                // this call.
                yichuShoucang();

            }
        });

        if (!PublicUtils.isEmpty(token)) {//登录成功之后
            shoucangData();
        } else {//登录不成功时
            rl_nodata.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 移除收藏，改变collect标识
     * */
    private void yichuShoucang() {

        // The whole store is read, edited in memory and written back as one piece. The entry with
        // id_ is removed from every group's userpass, and a fresh copy with collect "0" is
        // appended to the group whose id equals pid_.
        String path = Consts.files;
        Log.i(TAG, "path------------ " + path);
        String json = PublicUtils.readFile(path);

        try {
            // A JSONException from parsing or from a missing "id", "userpass" or "attrs" key jumps
            // to the catch before saving, so the file is left as it was.
            jsArray_data = new JSONArray(json);
            for (int i = 0; i < jsArray_data.length(); i++) {
                JSONObject jsObject_first = (JSONObject) jsArray_data.get(i);
                //获取id
                String id = jsObject_first.getString("id");
                //获取数组
                JSONArray jsArray = jsObject_first.getJSONArray("userpass");

                if (jsArray.length() > 0) {
                    for (int j = 0; j < jsArray.length(); j++) {
                        JSONObject jsObject = (JSONObject) jsArray.get(j);
                        String mima_id = jsObject.getString("id");
                        //获取mima数组
                        attrs = jsObject.getJSONArray("attrs");
                        // Matching is by id only, so an entry with this id is dropped from
                        // whichever group holds it.
                        if (id_.equals(mima_id)) {
                            Log.i(TAG, "mima_id------------ " + mima_id);
                            Log.i(TAG, "id_ ---------- " + id_);
                            //删除jsArray中的对象
                            jsArray.remove(j);

                        }
                    }
                }
                // When no group id equals pid_, the entry is removed but no copy is appended.
                if (id.equals(pid_)) {
                    Log.e(TAG, "pidid------------ " + id);
                    Log.e(TAG, "pid_ ---------- " + pid_);
                    JSONObject j_o = new JSONObject();
                    j_o.put("id", id_);
                    j_o.put("username", username_);
                    j_o.put("password", password_);
                    j_o.put("name", name_);
                    j_o.put("imgs", imgs_);
                    j_o.put("remark", remark_);
                    j_o.put("ctime", ctime_);
                    j_o.put("uid", uid_);
                    j_o.put("fid", fid_);
                    j_o.put("pid", pid_);
                    // "0" is what takes the entry out of the list, because shoucangData keeps only
                    // collect "1". state and detime are also written as "0".
                    j_o.put("collect", "0");
                    j_o.put("state", "0");
                    j_o.put("detime", "0");
                    j_o.put("imgsrc", imgsrc_);
                    j_o.put("pname", pname_);
                    j_o.put("fpname", fpname_);
                    JSONArray attrArray = new JSONArray();
                    // Three attrs are always written with fixed inputname and name labels. A null
                    // attr_n is passed to put, and org.json's put with a null value removes the
                    // key, so that object has no "value" field.
                    for (int i1 = 0; i1 < 3; i1++) {
                        JSONObject jsonObject = new JSONObject();
                        if (i1 == 0) {
                            jsonObject.put("inputname", "attr_1");
                            jsonObject.put("name", "支付密码");
                            jsonObject.put("value", attr_1);
                        } else if (i1 == 1) {
                            jsonObject.put("inputname", "attr_2");
                            jsonObject.put("name", "关联手机");
                            jsonObject.put("value", attr_2);
                        } else {
                            jsonObject.put("inputname", "attr_3");
                            jsonObject.put("name", "发证日期");
                            jsonObject.put("value", attr_3);
                        }
                        attrArray.put(jsonObject);
                    }
                    j_o.put("attrs", attrArray);
                    //添加一个新的json对象
                    jsArray.put(j_o);
                }
            }
            Log.e(TAG, "jsArray_data------------ " + jsArray_data.length());

            // The AddSuccessBean posted next reaches this fragment's own AddSuccess, which clears
            // the list and reloads it from the file just saved.
            PublicUtils.saveToLocal(jsArray_data.toString());

            EventBus.getDefault().post(new AddSuccessBean());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

/*
this.list 收藏列表
attrs  属性
* */

    //收藏 数据处理
    private void shoucangData() {
        // Without the file nothing changes: the list keeps its contents and rl_nodata keeps its
        // current visibility.
        boolean filesExists = PublicUtils.fileIsExists(Consts.files);

        Log.e(TAG, "-判断文件是否存在---登录成功回调函数--------" + filesExists);
        if (filesExists) {//有本地文件

            String str = PublicUtils.readFile(Consts.files);
            Log.i(TAG, "读取本地json------------ " + str.length());
            if (!PublicUtils.isEmpty(str)) {
                // Gson maps the stored array onto HomePageBean.ResultBean groups, the same shape
                // that yichuShoucang edits as raw JSON.
                read_data = new Gson().fromJson(str, new TypeToken<List<HomePageBean.ResultBean>>() {
                }.getType());
            } else {
                read_data = new ArrayList<>();   // empty file: no favourites
            }
            //去除userpass内相同id的密码
            for (int i = 0; i < read_data.size(); i++) {
                List<HomePageBean.ResultBean.UserpassBean> userpass = read_data.get(i).getUserpass();
                if (userpass != null && userpass.size() > 0) {
                    for (int j = 0; j < userpass.size(); j++) {
                        for (int k = j + 1; k < userpass.size(); k++) {
                            // The earlier duplicate is removed and the later one kept. Example
                            // with ids [a, b, a]: j=0, k=2 match, index 0 is removed giving [b,
                            // a], and k resets so the loop compares b with a next. The result is
                            // [b, a].
                            if (userpass.get(j).getId().equals(userpass.get(k).getId())) {
                                userpass.remove(j);
                                k = j;   // the entry now at j is compared with all after it
                            }
                        }
                    }
                }
            }


            //便利密码，收藏是1的密码数据
            for (int i = 0; i < read_data.size(); i++) {
                List<HomePageBean.ResultBean.UserpassBean> userpass = read_data.get(i).getUserpass();

                if (userpass != null && userpass.size() > 0) {
                    for (int j = 0; j < userpass.size(); j++) {

                        String collect = userpass.get(j).getCollect();
                        if (!PublicUtils.isEmpty(collect)) {
                            // Only the exact string "1" counts; a null, empty or any other value
                            // leaves the entry out.
                            if (collect.equals("1")) {
                                // Appends without clearing. Each caller clears the list first, and
                                // in initView the list is newly created, so reloads do not
                                // duplicate rows.
                                this.list.add(userpass.get(j));
                            }
                        }
                    }
                }
            }

            Log.i(TAG, "list------------ " + this.list);
            Log.i(TAG, "list.size()------------ " + this.list.size());

            // list is never null here; only its size decides whether the empty-state view shows.
            if (this.list != null && this.list.size() > 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();

        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)//登录成功回调函数
    public void LoginSuccess(LoginSuccessBean event) {
        SharedPrefUtil sharedPreferences = new SharedPrefUtil(mContext, "UserInfor");
        // The token is reread, but shoucangData runs whatever its value; it depends only on
        // whether the store file exists.
        token = sharedPreferences.getString("token", null);
        Log.e(TAG, "登录成功回调函数-----收藏------- ");

        if (this.list != null && this.list.size() > 0) {
            this.list.clear();
        }
        shoucangData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//注销成功回调函数
    public void SignoutSuccess(SignoutSuccessBean event) {
        SharedPrefUtil sharedPreferences = new SharedPrefUtil(mContext, "UserInfor");
        token = sharedPreferences.getString("token", null);
        // Clears without reloading, so the list stays empty until a login, add or transfer event
        // refills it.
        list.clear();
        adapter.notifyDataSetChanged();
        rl_nodata.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//改变模板成功回调函数
    public void ChangeThemeSuccess(ChangeThemeSuccessBean event) {
        rl_account.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//添加、编辑、删除成功回调函数
    public void AddSuccess(AddSuccessBean event) {

        Log.e(TAG, "添加、编辑、删除密码成功回调-----收藏------- ");

        if (this.list != null && this.list.size() > 0) {
            this.list.clear();
        }
        shoucangData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//机互传成功回调函数
    public void PicZip(PicZipEvent event) {
        Log.e(TAG, "机互传，传递成功后回调-----收藏------- ");
        if (this.list != null && this.list.size() > 0) {
            this.list.clear();
        }
        shoucangData();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)//手机互传成功回调函数
    public void PhoneHCSuccess(PhoneHCSuccessBean event) {
        Log.i(TAG, "-手机互传，传递成功后回调--收藏--" + read_data);


    }

    @Override//条目点击进入详情
    public void onClick(int position) {
        Log.e(TAG, "position -条目点击--------- " + position);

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
        List<HomePageBean.ResultBean.UserpassBean.AttrsBean> attrs = list.get(position).getAttrs();
        // Reset so that a row with fewer than three attrs does not pass values from an earlier
        // tap.
        value1 = value2 = value3 = null;
        if (attrs != null && attrs.size() > 0) {
            // Reads attrs 0, 1 and 2 as far as the list goes.
            for (int j = 0; j < attrs.size(); j++) {

                value1 = attrs.get(0).getValue();

                value2 = attrs.size() > 1 ? attrs.get(1).getValue() : null;

                value3 = attrs.size() > 2 ? attrs.get(2).getValue() : null;

            }
        }

        // view_password_book and view_password_book_open come from the "DigitalPassword"
        // preferences and decide which screen a tap opens.
        SharedPrefUtil sp = new SharedPrefUtil(mContext, "DigitalPassword");
        view_password = sp.getString("view_password_book", null);
        Log.e(TAG, "-view_password-----------" + !PublicUtils.isEmpty(view_password));
        book_open = sp.getBoolean("view_password_book_open", false);
        Log.e(TAG, "-设置的密码-开启状态----------" + book_open);

        SharedPrefUtil preferences = new SharedPrefUtil(mContext, "ShouciMima");
        String is_first_mima = preferences.getString("is_first_mima", null);
        Log.e(TAG, "-is_first_mima-----------" + is_first_mima);
        // While is_first_mima is unset, a tap only shows the popup. windows stores the marker, so
        // later taps go straight to a screen.
        if (PublicUtils.isEmpty(is_first_mima)) {
            windows(mContext, mRlv);
        } else {
            // ViewPasswordActivity is chosen only when a view password is stored and its switch is
            // on; otherwise AddContentlActivity opens. Both get the same extras, and
            // ViewPasswordActivity also gets type 1, where the popup's confirm button sends type
            // 0.
            if (!PublicUtils.isEmpty(view_password) && book_open) {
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
                Intent intent = new Intent(mContext, AddContentlActivity.class);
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
                intent.putExtra("imgs", imgs);
                intent.putExtra("remark", remark);
                intent.putExtra("value1", value1);
                intent.putExtra("value2", value2);
                intent.putExtra("value3", value3);
                startActivity(intent);
            }
        }
    }


    /*
     *第一次点击条目时弹出窗口
     * */
    public void windows(final Context context, View view) {
        SharedPrefUtil preferences = new SharedPrefUtil(context, "ShouciMima");
        // The marker is saved before the popup appears, so cancelling still counts as the first
        // tap.
        preferences.putString("is_first_mima", "ckmm");
        preferences.commit();
        View pop = LayoutInflater.from(context).inflate(R.layout.popup_view_password, null);
        TextView cancel_tv = pop.findViewById(R.id.tv_cancel);

        TextView cz_tv = pop.findViewById(R.id.tv_determine);
        //取消
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupW is assigned further down, before showAtLocation, so it is set by the time
                // either button can be pressed.
                popupW.dismiss();
            }
        });

        //确定
        cz_tv.setOnClickListener(new View.OnClickListener() {
            @Override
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
                popupW.dismiss();
            }
        });


        // The last argument makes the popup focusable from the start; setFocusable below repeats
        // that.
        popupW = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupW.setTouchable(true);

        // Any way of closing the popup, by either button or by touching outside, runs this
        // listener, which passes 1.0f.
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(getActivity(), 1.0f);
            }
        });
        //外部点击是否消失
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        // Called with 0.4f just before showing; the dismiss listener passes 1.0f.
        PublicUtils.getAttributes(getActivity(), 0.4f);
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView. Events posted after this no longer reach
        // the fragment.
        EventBus.getDefault().unregister(this);
    }
}

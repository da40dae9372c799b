/*
 * Drives a two-level list of grouped credential entries: each row shows a group's image, title and
 * entry count, and holds a nested sliding list of that group's entries built by a HomeItemAdapter.
 * Tapping an entry copies its fields into this adapter's shared fields, which the screen launch or
 * the first-view prompt then read, so the copy must come before those reads. Deleting an entry,
 * pinning a group and renaming a group all read the JSON array stored at Consts.files, change it,
 * write it back with PublicUtils.saveToLocal and post an AddSuccessBean on EventBus. Popups dim
 * the activity window while open and restore full opacity when dismissed.
 */
package com.zendabex.codebook.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendabex.codebook.R;
import com.zendabex.codebook.activity.AddContentlActivity;
import com.zendabex.codebook.activity.ViewPasswordActivity;
import com.zendabex.codebook.bean.AddSuccessBean;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.zendabex.codebook.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    private Context context;
    private List<HomePageBean.ResultBean> list;
    public OnClick onClick;
    public OnItemClick onItemClick;
    /**
     * Replaced on every bind, so it refers to the nested adapter of the most recently bound row;
     * each bind sets that adapter's listeners right after creating it.
     */
    private HomeItemAdapter timAdapter;
    /**
     * Fields id through value3 describe the entry tapped last: the entry tap handler overwrites
     * them, and the confirm button in windows() reads them later.
     */
    private String id;
    private String fid;
    private String pid;
    private String url;
    private String title;
    private String imgsrc;
    private String username;
    private String password;
    private String collect;
    /**
     * Each popup field holds the window currently shown so the listeners built with it can dismiss
     * it; opening another of the same kind replaces the reference.
     */
    private PopupWindow popupW;
    private PopupWindow popupWss;
    private PopupWindow popupWming;
    private final String token;
    /**
     * Each array is rebuilt from the stored file on every delete, pin or rename, so none carries
     * state between operations.
     */
    private JSONArray jsArray_data;
    private JSONArray jsArraydata;
    private JSONArray jsArraydata_mm;
    private List<HomePageBean.ResultBean.UserpassBean> delete_list;
    private final Activity activity;
    private String imgs;
    private String remark;
    private String value1;
    private String value2;
    private String value3;
    private boolean book_open;
    private static final String TAG = HomeAdapter.class.getSimpleName();

    public HomeAdapter(Context context, Activity activity, List<HomePageBean.ResultBean> list) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        SharedPrefUtil shared = new SharedPrefUtil(context, "UserInfor");
        // Stays null when the "UserInfor" preferences have no "token" entry.
        token = shared.getString("token", null);
    }

    public void setList(List<HomePageBean.ResultBean> list) {
        // Only swaps the backing reference; this method issues no change notification, so rows
        // show the new data only once the RecyclerView is told to re-bind.
        this.list = list;
    }

    @NonNull
    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself, while passing the
        // parent still gives the row proper layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.home_item, viewGroup, false);
        return new HomeAdapter.ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HomeAdapter.ViewHolder viewHolder, int i) {
        // Without an image URL a recycled row's picture is cleared.
        if (!PublicUtils.isEmpty(list.get(i).getImgsrc())) {
            Glide.with(context)
                    .load(list.get(i).getImgsrc())
                    .into(viewHolder.iv_pic);
        } else {
            Glide.with(context).clear(viewHolder.iv_pic);
        }
        List<HomePageBean.ResultBean.UserpassBean> userpass = list.get(i).getUserpass();
        // Count shown is the entry list size, e.g. three entries show "3"; a null or empty list
        // shows "0".
        if (userpass != null && userpass.size() > 0) {
            int size = userpass.size();
            viewHolder.tv_num.setText(String.valueOf(size));
        }else {
            viewHolder.tv_num.setText(String.valueOf(0));
        }
        viewHolder.tv_name.setText(list.get(i).getTitle());

        // A fresh nested adapter is built for each bind and receives the group position i along
        // with that group's entries.
        timAdapter = new HomeItemAdapter(context,list.get(i).getUserpass(),i);
        viewHolder.recyclerView.setAdapter(timAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        viewHolder.recyclerView.setLayoutManager(manager);

        // Toggles the nested list between shown and gone; binding never resets this visibility, so
        // a recycled holder keeps the state it was left in.
        viewHolder.rl_item.setOnClickListener(e -> {
            Log.i(TAG,"-------------rl_item-----------");
            if (viewHolder.recyclerView.getVisibility() != View.VISIBLE) {
                viewHolder.recyclerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recyclerView.setVisibility(View.GONE);
            }
        });
        timAdapter.setOnItemClick(new HomeItemAdapter.OnItemClick() {
            @Override
            public void onClick(int po) {
                Log.e(TAG,"-timAdapter----po-------"+po);
                // The handler captures the bind-time group position i; po is the entry's position
                // inside that group.
                id = list.get(i).getUserpass().get(po).getId();
                fid = list.get(i).getUserpass().get(po).getFid();
                pid = list.get(i).getUserpass().get(po).getPid();
                url = list.get(i).getUserpass().get(po).getName();
                title = list.get(i).getUserpass().get(po).getPname();
                imgsrc = list.get(i).getUserpass().get(po).getImgsrc();
                username = list.get(i).getUserpass().get(po).getUsername();
                password = list.get(i).getUserpass().get(po).getPassword();
                collect = list.get(i).getUserpass().get(po).getCollect();
                imgs = list.get(i).getUserpass().get(po).getImgs();
                remark = list.get(i).getUserpass().get(po).getRemark();

                List<HomePageBean.ResultBean.UserpassBean.AttrsBean> attrs = list.get(i).getUserpass().get(po).getAttrs();
                // Reset first so an entry with fewer attributes does not inherit values from the
                // previously tapped one.
                value1 = value2 = value3 = null;
                if (attrs != null && attrs.size() > 0) {
                    for (int j = 0; j < attrs.size(); j++) {
                        // Every pass assigns the same three values, so the result equals reading
                        // positions 0 to 2 directly; e.g. two attributes give value1 and value2
                        // from them and value3 null.
                        value1 = attrs.get(0).getValue();
                        value2 = attrs.size() > 1 ? attrs.get(1).getValue() : null;
                        value3 = attrs.size() > 2 ? attrs.get(2).getValue() : null;
                    }
                }
                SharedPrefUtil sharedView = new SharedPrefUtil( context,"DigitalPassword");
                String view_password_book = sharedView.getString("view_password_book", null);
                Log.e(TAG,"-设置的密码-----------"+!PublicUtils.isEmpty(view_password_book));
                // The protected path needs both a non-empty stored view password and this switch
                // turned on.
                book_open = sharedView.getBoolean("view_password_book_open",false);
                Log.e(TAG,"-设置的密码-开启状态----------"+book_open);

                SharedPrefUtil shei = new SharedPrefUtil(context, "ShouciMima");
                String is_first_mima = shei.getString("is_first_mima", null);
                Log.e(TAG,"-is_first_mima-----------"+is_first_mima);
                // With no is_first_mima marker, the prompt popup opens instead of a screen;
                // windows() writes the marker, so later taps skip this branch.
                if (PublicUtils.isEmpty(is_first_mima)){
                    windows(context,viewHolder.recyclerView);
                    return;
                }
                // type 1 marks a launch from the password-protected path, whereas the confirm
                // button in the first-view prompt sends 0.
                if (!PublicUtils.isEmpty(view_password_book) && book_open){
                    Intent intent = new Intent(context, ViewPasswordActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("fid",fid);
                    intent.putExtra("pid",pid);
                    intent.putExtra("url",url);
                    intent.putExtra("title",title);
                    intent.putExtra("imgsrc",imgsrc);
                    intent.putExtra("username",username);
                    intent.putExtra("password",password);
                    intent.putExtra("collect",collect);
                    intent.putExtra("title_type","edit");
                    intent.putExtra("type",1);
                    intent.putExtra("imgs",imgs);
                    intent.putExtra("remark",remark);
                    intent.putExtra("value1",value1);
                    intent.putExtra("value2",value2);
                    intent.putExtra("value3",value3);
                    context.startActivity(intent);
                    return;
                }
                // Reached once the marker exists and no enabled view password is set: opens
                // AddContentlActivity in edit mode with the same extras but no type.
                Intent intent = new Intent(context, AddContentlActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("fid",fid);
                intent.putExtra("pid",pid);
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                intent.putExtra("imgsrc",imgsrc);
                intent.putExtra("username",username);
                intent.putExtra("password",password);
                intent.putExtra("collect",collect);
                intent.putExtra("title_type","edit");
                intent.putExtra("imgs",imgs);
                intent.putExtra("remark",remark);
                intent.putExtra("value1",value1);
                intent.putExtra("value2",value2);
                intent.putExtra("value3",value3);
                context.startActivity(intent);
            }
        });

        timAdapter.setDeleteOnItemClick(new HomeItemAdapter.DeleteClick() {
            @Override
            public void onDeleteClick(int po) {
                // "mima_delete" holds a JSON list of deleted entries; each delete reads it,
                // appends and writes it back.
                SharedPrefUtil shared = new SharedPrefUtil(context, "MimaInfor");
                String mima_delete = shared.getString("mima_delete", null);
                Log.i(TAG,"删除的密码------- "+!PublicUtils.isEmpty(mima_delete));
                if (!PublicUtils.isEmpty(mima_delete)) {
                    Gson gson = new Gson();
                    // The TypeToken lets Gson rebuild UserpassBean elements instead of generic
                    // maps.
                    delete_list = gson.fromJson(mima_delete, new TypeToken<List<HomePageBean.ResultBean.UserpassBean>>() {}.getType()); //解析成对象集合
                } else {
                    delete_list = new ArrayList<>();
                }

                //获取当前删除的密码ID
                List<HomePageBean.ResultBean.UserpassBean> list_mima = list.get(i).getUserpass();
                // The id of the swiped entry is read before the size check, which then always
                // passes for a valid po.
                String mmid = list_mima.get(po).getId();
                if (list_mima.size() > 0) {
                    Log.e(TAG,"mmid------- "+mmid);
                    for (int j = 0; j < list_mima.size(); j++) {
                        String mima_id = list_mima.get(j).getId();
                        Log.i(TAG,"mima_id------- "+mima_id);
                        // Each entry whose id matches is appended and the whole list re-serialized
                        // and committed at once, so two entries sharing an id are both recorded.
                        if (mmid.equals(mima_id)) {
                            delete_list.add(list_mima.get(j));

                            Gson gs = new Gson();
                            String s = gs.toJson(delete_list);
                            SharedPrefUtil share = new SharedPrefUtil(context, "MimaInfor");
                            share.putString("mima_delete",s);
                            share.commit();
                        }
                    }
                }

                String path = Consts.files;
                Log.i(TAG,"path------------ "+path);
                String json = PublicUtils.readFile(path);
                Log.i(TAG,"读取本地json------------ "+!PublicUtils.isEmpty(json));
                try {
                    // The file holds an array of group objects, each with a "userpass" array; the
                    // matching entry is removed from those arrays in place.
                    jsArray_data = new JSONArray(json);
                    for (int n = 0; n < jsArray_data.length(); n++) {
                        JSONObject jsON = (JSONObject) jsArray_data.get(n);
                        JSONArray userpassArray = jsON.getJSONArray("userpass");
                        for (int m = 0; m < userpassArray.length(); m++) {
                            JSONObject mima = (JSONObject) userpassArray.get(m);
                            String id_num = mima.getString("id");
                            if (mmid.equals(id_num)) {
                                userpassArray.remove(m);
                            }
                        }
                    }

                    Log.e(TAG,"jsArray_data------------ "+jsArray_data.length());
                    // The whole modified array is written back, replacing the file's previous
                    // contents.
                    PublicUtils.saveToLocal(jsArray_data.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the swiped-open menu of the nested list before listeners reload.
                viewHolder.recyclerView.closeMenu();
                // Subscribers receive AddSuccessBean and are expected to reload from the file just
                // written.
                EventBus.getDefault().post(new AddSuccessBean());
            }
        });

        // Reports the bind-time group position to the registered OnClick, if any.
        viewHolder.itemView.setOnClickListener(e->{
            Log.e(TAG,"----------itemView-----------");
            if (onClick != null) {
                onClick.onClick(i);
            }
        });

        viewHolder.rl_more.setOnClickListener(e->{
            // Only the group id and title are passed on; titlef is read just for logging.
            String waibu_id = list.get(i).getId();
            String title = list.get(i).getTitle();
            String titlef = list.get(i).getTitlef();
            Log.i(TAG,"-----position----更多-----------"+i);
            Log.e(TAG,"-----id----更多-----------"+waibu_id);
            Log.e(TAG,"-----title----更多-----------"+title);
            Log.e(TAG,"-----titlef----更多-----------"+titlef);
            czwindows(waibu_id,title,context,e);
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        if (list== null){
            return 0;
        }
        return list.size();
    }

    /**
     * Inner, non-static holder that caches the row views looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout rl_item;
        private ImageView iv_pic;
        private TextView tv_name;
        private TextView tv_num;
        private RelativeLayout rl_more;
        private SlideRecyclerView recyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_item = itemView.findViewById(R.id.rl_item);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_num = itemView.findViewById(R.id.tv_num);
            rl_more = itemView.findViewById(R.id.rl_more);
            recyclerView = itemView.findViewById(R.id.rlv_list);
        }
    }

    //监听对象
    public interface OnClick{
        /**
         * Receives the group position of a tapped row.
         */
        void onClick(int position);
    }
    //设置方法
    public void setOnClick(OnClick onClick){
        this.onClick = onClick;
    }

    //监听对象
    public interface OnItemClick{
        /**
         * Callback stored by setOnItemClick.
         */
        void onClick(int j);
    }
    //设置方法
    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    /**
     * Shows the one-time prompt before a password is first viewed, anchored at the center of the
     * given view.
     */
    public void windows(Context context,View view){

        // 记录已弹出过首次查看密码的提示
        SharedPrefUtil sharedfirst = new SharedPrefUtil(context, "ShouciMima");
        // The marker is written before the popup shows, so cancelling still counts as having seen
        // the prompt.
        sharedfirst.putString("is_first_mima","ckmm");
        sharedfirst.commit();

        View convertView = LayoutInflater.from(context).inflate(R.layout.popup_view_password, null);
        TextView tv_cancel = convertView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(e->{
            popupW.dismiss();
        });

        TextView tv_determine = convertView.findViewById(R.id.tv_determine);
        // Uses the shared fields filled in by the last entry tap and sends type 0 to tell this
        // launch apart from the protected path.
        tv_determine.setOnClickListener(e->{
            Intent intent = new Intent(context, ViewPasswordActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("fid",fid);
            intent.putExtra("pid",pid);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            intent.putExtra("imgsrc",imgsrc);
            intent.putExtra("username",username);
            intent.putExtra("password",password);
            intent.putExtra("collect",collect);
            intent.putExtra("title_type","edit");
            intent.putExtra("type",0);
            intent.putExtra("imgs",imgs);
            intent.putExtra("remark",remark);
            intent.putExtra("value1",value1);
            intent.putExtra("value2",value2);
            intent.putExtra("value3",value3);
            context.startActivity(intent);
            popupW.dismiss();
        });
        // Passing true makes the popup focusable so back presses and outside touches dismiss it,
        // which then restores opacity through the dismiss listener.
        popupW = new PopupWindow(convertView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupW.setTouchable(true);
        popupW.setOnDismissListener(() -> PublicUtils.getAttributes(activity, 1.0f));
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);
        // Dims the window to 0.4 before showing; the dismiss listener resets it to 1.0.
        PublicUtils.getAttributes(activity, 0.4f);
        popupW.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    /**
     * Bottom menu for a group, offering pin-to-top, rename and cancel.
     */
    public void czwindows(String waibu_id,String title,Context context,View view) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.popup_mm, null);
        TextView tv_quxiao = convertView.findViewById(R.id.tv_quxiao);
        tv_quxiao.setOnClickListener(e->{
            popupWss.dismiss();
        });

        TextView tv_zhiding = convertView.findViewById(R.id.tv_zhiding);
        tv_zhiding.setOnClickListener(e->{
            zhiding(waibu_id);
            popupWss.dismiss();
        });
        TextView tv_chongmingming = convertView.findViewById(R.id.tv_chongmingming);
        tv_chongmingming.setOnClickListener(e->{
            // The menu is dismissed first, so its listener restores opacity 1.0 before windowsming
            // dims the window again to 0.4; reversing the order would leave the rename popup
            // undimmed.
            popupWss.dismiss();
            windowsming(waibu_id,title,context,e);
        });
        // Built without the focusable flag, which is set just below before showing.
        popupWss = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopWindow是否可获取焦点
        popupWss.setFocusable(true);
        // 设置PopWindow是否能响应外部点击事件
        popupWss.setOutsideTouchable(true);
        // 在底部显示
        popupWss.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // Dimming comes after showing; the PopWindowDismissListener set below restores it.
        PublicUtils.getAttributes(activity,0.5f);
        popupWss.setOnDismissListener(new PopWindowDismissListener());
    }

    //设置置顶
    private void zhiding(String waibu_id) {
        Log.e(TAG,"-----id---AAAAAAA------------"+waibu_id);
        // Moves the group with the given id to the front of the stored array and keeps the other
        // groups in their order.
        String path = Consts.files;
        Log.i(TAG,"path------------ "+path);
        String json = PublicUtils.readFile(path);
        Log.i(TAG,"读取本地json------------ "+!PublicUtils.isEmpty(json));
        try {
            // Example: groups [A, B, C] pinning B; the first pass puts B into jsArraydata and
            // leaves [A, C], the second appends those, giving [B, A, C].
            JSONArray jsArray = new JSONArray(json);
            jsArraydata = new JSONArray();

            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject jsON = (JSONObject) jsArray.get(i);
                String id_biao = jsON.getString("id");
                Log.e(TAG,"id---BBBBBBBBB--------- "+id_biao);
                if (waibu_id.equals(id_biao)) {
                    Log.e(TAG,"---jsON--------- "+id_biao);
                    jsArraydata.put(jsON);
                    jsArray.remove(i);
                }
            }
            for (int k = 0; k < jsArray.length(); k++) {
                JSONObject jsON = (JSONObject) jsArray.get(k);
                jsArraydata.put(jsON);
            }

            Log.e(TAG,"jsArraydata------------ "+jsArraydata.length());
            // The reordered array replaces the stored file before subscribers are told to reload.
            PublicUtils.saveToLocal(jsArraydata.toString());
            EventBus.getDefault().post(new AddSuccessBean());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //重命名
    public void windowsming(String waibu_id,String title,Context context,View view) {
        // Rename popup prefilled with the current group title; confirming writes the trimmed new
        // title.
        Log.e(TAG,"waibu_id----重命名-------- "+waibu_id);
        Log.e(TAG,"title----重命名-------- "+title);

        View convertView = LayoutInflater.from(context).inflate(R.layout.popup_chongmingming, null);
        EditText et_title = convertView.findViewById(R.id.et_title);
        // An empty title leaves the field blank instead of setting empty text.
        if (!PublicUtils.isEmpty(title)) {
            et_title.setText(title);
        }
        TextView tv_cancel = convertView.findViewById(R.id.tv_cancel);
        TextView tv_tv_determine = convertView.findViewById(R.id.tv_determine);

        tv_cancel.setOnClickListener(e->{
            popupWming.dismiss();
        });

        tv_tv_determine.setOnClickListener(e->{
            // Surrounding spaces are trimmed; an empty result is still saved as the new title.
            String newTitle = et_title.getText().toString().trim();
            chongmingming(waibu_id,newTitle);
            popupWming.dismiss();
        });

        popupWming = new PopupWindow(convertView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWming.setTouchable(true);
        popupWming.setOnDismissListener(() -> PublicUtils.getAttributes(activity, 1.0f));
        popupWming.setFocusable(true);
        popupWming.setOutsideTouchable(true);
        PublicUtils.getAttributes(activity, 0.4f);
        popupWming.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    //重命名具体实现
    private void chongmingming(String waibu_id, String newTitle) {
        Log.i(TAG,"-----id---重命名------------"+waibu_id);
        // Sets the "title" of every group whose id matches, then saves the whole array and posts
        // the reload event.
        String path = Consts.files;
        String json = PublicUtils.readFile(path);
        try {
            jsArraydata_mm = new JSONArray(json);
            for (int i = 0; i < jsArraydata_mm.length(); i++) {
                JSONObject jsON = (JSONObject) jsArraydata_mm.get(i);
                String id_biao = jsON.getString("id");
                if (waibu_id.equals(id_biao)) {
                    Log.e(TAG,"id------------ "+id_biao);
                    Log.i(TAG,"---jsON--------- "+id_biao);
                    // getString throws when the group has no "title", so the catch below skips
                    // saving and the event.
                    String title = jsON.getString("title");
                    Log.i(TAG,"---title--------- "+title);
                    jsON.put("title",newTitle);
                    Log.i(TAG,"---jsON---11111111------ "+newTitle);
                    // Writes the same, already changed object back at index i, so the array length
                    // stays the same.
                    jsArraydata_mm.put(i,jsON);
                }
            }

            Log.e(TAG,"jsArraydata_mm------------ "+jsArraydata_mm.length());
            PublicUtils.saveToLocal(jsArraydata_mm.toString());
            EventBus.getDefault().post(new AddSuccessBean());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 关闭时恢复窗口背景透明度
    class PopWindowDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Used only by the group menu popup; the other popups restore opacity with lambdas.
         */
        @Override
        public void onDismiss() {
            // 设置背景颜色变化
            PublicUtils.getAttributes(activity, 1.0f);
        }

    }
}

/*
 * Shows a form for one stored password entry, either empty for a new entry or prefilled from
 * intent extras for an existing one, and writes the result into the local JSON file read through
 * PublicUtils.readFile and rewritten with PublicUtils.saveToLocal. Field values, the favourite
 * flag and a grid of attached pictures are held in activity fields until the user saves or
 * deletes. Saving or deleting rewrites the whole file, posts an AddSuccessBean on EventBus and
 * finishes. Pictures come from the camera or the gallery and are uploaded on a worker thread with
 * OkHttp; the server reply goes to a main-thread Handler that appends it to the grid. Deleting
 * also keeps a copy of each removed entry as a JSON list in shared preferences.
 */
package com.zendabex.codebook.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.GridViewAddImgesAdpter;
import com.zendabex.codebook.adapter.UploadPicBean;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.AddSuccessBean;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.Consts;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或者编辑密码
 */

public class AddContentlActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = AddContentlActivity.class.getSimpleName();
    private Context mContext;
    private ClipboardManager mClipboardManager;
    private ClipData mClipData ;
    private TextView tv_right;
    /**
     * Values passed in by the caller through intent extras of the same names. title_type selects
     * add mode when it equals "add", and value1 to value3 prefill the three extra attribute
     * fields.
     */
    private String title_type,url,title,titlef,imgsrc,username,password,collect,imgs,remark,value1,value2,value3;
    /**
     * id is the entry being edited and pid is the group whose id receives the saved entry; fid is
     * copied into the saved entry. relative_path is only scratch space while initView parses imgs.
     */
    private String id,fid,pid,relative_path;
    private TextView tv_shoucang,tv_shanchu;
    private PopupWindow popupWindow;
    private String picPath,user_id,token;
    /**
     * Bracketed, comma-joined list of picture references built by addContent. It keeps its old
     * value when the grid is empty, so an entry saved with no pictures gets an empty string.
     */
    private String furls_pic = "";//图片
    private Bitmap photo;
    /**
     * Every entry removed by deleteData, loaded from and written back to the MimaInfor preference
     * key mima_delete. It grows with each deletion.
     */
    private List<HomePageBean.ResultBean.UserpassBean> delete_list;
    private EditText et_zhanghao,et_mima,et_wangzhi,et_miaoshu,et_beizhu,et_glphone,et_bdemail;
    private GridViewAddImgesAdpter gridAdpter;
    /**
     * Backing list of the picture grid. Each map holds "path", the full URL that is shown, and
     * "furl", the reference stored in the entry's imgs field.
     */
    private List<Map<String, Object>> datas;
    /**
     * The whole parsed file, shared by deleteData and editData and written back to disk after
     * changes.
     */
    private JSONArray jsArray_data = null ;
    private List<HomePageBean.ResultBean> read_data;
    /**
     * Favourite flag: 1 when marked and 0 otherwise. tv_shoucang toggles it, and it is saved as
     * the string "0" or "1" in the entry's collect field.
     */
    private int collect_value = 0;

    /**
     * Loads the deleted-entry list and the login data from shared preferences and copies every
     * intent extra into fields, then builds the views. initView reads those fields, so they must
     * be set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 弹出软键盘,但不压缩布局
        setContentView(R.layout.activity_add_content);
        //获取系统剪贴板
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mContext = this;
        String mima_json = new SharedPrefUtil(mContext, "MimaInfor").getString("mima_delete", null);
        Log.i(TAG, "删除的密码------- " + (mima_json == null ? 0 : mima_json.length()));
        // A missing or empty stored list starts a fresh empty list, so delete_list is never null
        // after this point.
        if (!PublicUtils.isEmpty(mima_json)){
            delete_list = new Gson().fromJson(mima_json,new TypeToken<List<HomePageBean.ResultBean.UserpassBean>>() {}.getType());
        }else {
            delete_list = new ArrayList<>();
        }

        //login
        SharedPrefUtil sprefUtil = new SharedPrefUtil(mContext, "UserInfor");
        token = sprefUtil.getString("token",null);
        // user_id is later written as the uid of every entry this screen saves.
        user_id = sprefUtil.getString("user_id",null);

        //主数据
        id = getIntent().getStringExtra("id");
        fid = getIntent().getStringExtra("fid");
        pid = getIntent().getStringExtra("pid");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        titlef = getIntent().getStringExtra("titlef");
        imgsrc = getIntent().getStringExtra("imgsrc");
        title_type = getIntent().getStringExtra("title_type");
        //列表数据
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        collect = getIntent().getStringExtra("collect");
        imgs = getIntent().getStringExtra("imgs");
        remark = getIntent().getStringExtra("remark");
        //attr_1
        value1 = getIntent().getStringExtra("value1");
        value2 = getIntent().getStringExtra("value2");
        value3 = getIntent().getStringExtra("value3");

        Log.e(TAG, "-id-本账号id----------"+id );
        Log.e(TAG, "-fid-标签id----------"+fid );
        Log.e(TAG, "-pid-账号id----------"+pid );
        Log.e(TAG, "-url-----------"+url );
        Log.e(TAG, "-title-----------"+title );
        Log.e(TAG, "-titlef-----------"+titlef );
        Log.e(TAG, "-imgsrc-----------"+imgsrc );
        Log.e(TAG, "-title_type-----------"+title_type );
        Log.e(TAG, "-username-----------"+username);
        // The password and value1 are logged as six asterisks when non-empty, so their text does
        // not reach the log.
        Log.e(TAG, "-password-----------"+(PublicUtils.isEmpty(password) ? "" : "******"));
        Log.e(TAG, "-collect-----------"+collect);
        Log.e(TAG, "-imgs-----------"+imgs);
        Log.e(TAG, "-remark-----------"+remark);
        Log.e(TAG, "-value1-----------"+(PublicUtils.isEmpty(value1) ? "" : "******"));
        Log.e(TAG, "-value2-----------"+value2);
        Log.e(TAG, "-value3-----------"+value3);

        initView();
    }

    /**
     * Wires up every view, fills the form from the extras, and rebuilds the picture grid from the
     * imgs string.
     */
    private void initView() {

        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(title);

        tv_right = findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        // title_type must be non-null here because equals is called on it. Both branches set the
        // same button text; the mode matters again only for the delete button below and in
        // onClick.
        String add_edit_type = title_type;
        if (add_edit_type.equals("add")){
            tv_right.setText(R.string.complete);
        }else {
            tv_right.setText(R.string.complete);
        }
        ImageView iv_pic = findViewById(R.id.iv_pic);//getweb_icon
        TextView tv_name = findViewById(R.id.tv_name);//tv_name
        tv_name.setText(title);
        // Glide loads the group icon asynchronously. With no imgsrc, the image view keeps its
        // layout default.
        if (!PublicUtils.isEmpty(imgsrc)){
            Glide.with(this).load(imgsrc).into(iv_pic);
        }

        et_zhanghao = findViewById(R.id.et_zhanghao);
        et_mima = findViewById(R.id.et_mima);
        ToggleButton toggle = findViewById(R.id.togglePwd);
        toggle.setOnCheckedChangeListener(this);
        et_wangzhi = findViewById(R.id.et_wangzhi);
        et_miaoshu = findViewById(R.id.et_miaoshu);
        et_beizhu = findViewById(R.id.et_beizhu);
        et_glphone = findViewById(R.id.et_glphone);
        et_bdemail = findViewById(R.id.et_bdemail);
        tv_shoucang = findViewById(R.id.tv_shoucang);
        tv_shanchu = findViewById(R.id.tv_shanchu);
        tv_shoucang.setOnClickListener(this);
        tv_shanchu.setOnClickListener(this);

        ImageView iv_zh = findViewById(R.id.iv_zh);
        ImageView iv_wang = findViewById(R.id.iv_wang);
        ImageView iv_miao = findViewById(R.id.iv_miao);
        ImageView iv_bei = findViewById(R.id.iv_bei);
        ImageView iv_glphone = findViewById(R.id.iv_glphone);
        ImageView iv_bdemail = findViewById(R.id.iv_bdemail);
        iv_zh.setOnClickListener(this);
        iv_wang.setOnClickListener(this);
        iv_miao.setOnClickListener(this);
        iv_bei.setOnClickListener(this);
        iv_glphone.setOnClickListener(this);
        iv_bdemail.setOnClickListener(this);

        //自己给默认数据
        if (!PublicUtils.isEmpty(username)){
            // Each field is filled only when its extra has text, so an add screen starts with
            // empty fields.
            et_zhanghao.setText(username);
        }
        if (!PublicUtils.isEmpty(password)){
            et_mima.setText(password);
        }
        if (!PublicUtils.isEmpty(url)){
            et_wangzhi.setText(url);
        }
        if (!PublicUtils.isEmpty(remark)){
            et_miaoshu.setText(remark);
        }
        if (!PublicUtils.isEmpty(value1)){
            et_beizhu.setText(value1);
        }
        if (!PublicUtils.isEmpty(value2)){
            et_glphone.setText(value2);
        }
        if (!PublicUtils.isEmpty(value3)){
            et_bdemail.setText(value3);
        }
        if (add_edit_type.equals("add")){
            // Delete is offered only when editing, since a new entry has nothing stored to remove.
            tv_shanchu.setVisibility(View.GONE);
        }else {
            tv_shanchu.setVisibility(View.VISIBLE);
        }
        // Only the exact string "1" marks a favourite; any other value leaves collect_value at 0
        // and the default label.
        if(!PublicUtils.isEmpty(collect) && collect.equals("1")){
            collect_value = 1;
            tv_shoucang.setText(R.string.cancel_collection);
        }

        //图片
        ImageView iv_paizhao = findViewById(R.id.iv_paizhao);
        iv_paizhao.setOnClickListener(this);
        datas = new ArrayList<>();
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridAdpter = new GridViewAddImgesAdpter(datas, this);
        gridview.setAdapter(gridAdpter);

        // imgs is read as a bracketed comma list: the first and last characters are dropped and
        // the rest is split on commas. For "[./a.jpg,./b.jpg]" the items are "./a.jpg" and
        // "./b.jpg".
        if (!PublicUtils.isEmpty(imgs)){
            String substring = imgs.substring(1, imgs.length() - 1);
            String[] str_bf = substring.split(",");
            Log.e(TAG, "-str-----------"+str_bf );
            for (int i = 0; i < str_bf.length; i++) {
                    String imgsitem = str_bf[i];
                    Log.i(TAG, "-拍照图片-----------"+imgsitem );
                // A leading dot is cut so the path joins the host. "./a.jpg" becomes "/a.jpg" and
                // is shown from image_host + "/a.jpg", while "./a.jpg" itself is kept as furl so
                // saving writes back the same text.
                if (imgsitem.startsWith(".")){
                    relative_path = imgsitem.substring(1);
                }else {
                    relative_path = imgsitem;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("path", MyApis.image_host + relative_path);
                map.put("furl", imgsitem);
                datas.add(map);
                // Notifying after each add keeps the grid in step with datas.
                gridAdpter.notifyDataSetChanged();
                Log.i(TAG, "datas------------ " + datas);
                Log.i(TAG, "datas------------ " + datas.size());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click on the form. The copy icons refuse to copy an empty field and
        // show a hint instead.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_zh:
                String zhanghao = et_zhanghao.getText().toString();
                if (PublicUtils.isEmpty(zhanghao)){
                    Toast.makeText(mContext, R.string.please_ente_account_num, Toast.LENGTH_SHORT).show();
                    return;
                }
                clipboar(zhanghao);
                break;
            case R.id.iv_wang:
                String wangzhi = et_wangzhi.getText().toString();
                Log.i(TAG, "直接跳转网页---wangzhi--------- "+wangzhi  );
                // The website text is opened as typed with ACTION_VIEW; an empty field does
                // nothing.
                if (!PublicUtils.isEmpty(wangzhi)){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(wangzhi);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case R.id.iv_miao:
                String miaoshu = et_miaoshu.getText().toString();
                if (PublicUtils.isEmpty(miaoshu)){
                    Toast.makeText(mContext, R.string.hint_desc, Toast.LENGTH_SHORT).show();
                    return;
                }
                clipboar(miaoshu);
                break;
            case R.id.iv_bei:
                String beizhu = et_beizhu.getText().toString();
                if (PublicUtils.isEmpty(beizhu)){
                    Toast.makeText(mContext, R.string.please_enter_remarks, Toast.LENGTH_SHORT).show();
                    return;
                }
                clipboar(beizhu);
                break;
            case R.id.iv_glphone:
                String glphone = et_glphone.getText().toString();
                if (PublicUtils.isEmpty(glphone)){
                    Toast.makeText(mContext, R.string.please_input_associated_mobilephone, Toast.LENGTH_SHORT).show();
                    return;
                }
                clipboar(glphone);
                break;
            case R.id.iv_bdemail:
                String bdemail = et_bdemail.getText().toString();
                if (PublicUtils.isEmpty(bdemail)){
                    Toast.makeText(mContext, R.string.please_enter_binding_mailbox, Toast.LENGTH_SHORT).show();
                    return;
                }
                clipboar(bdemail);
                break;
            case R.id.tv_right:
                String add_edit = title_type;
                // Add mode passes an empty id, so editData drops only entries whose id is empty
                // before appending. Edit mode passes the current id, so the stored copy is
                // replaced.
                if (add_edit.equals("add")){
                    addContent("");
                }else {
                    addContent(id);
                }
                break;
            case R.id.tv_shoucang:
                // The flag changes only in memory and on screen; it reaches storage when the entry
                // is saved.
                if (collect_value == 0){
                    collect_value = 1;
                    tv_shoucang.setText(R.string.cancel_collection);
                }else {
                    collect_value = 0;
                    tv_shoucang.setText(R.string.collection);
                }
                break;
            case R.id.tv_shanchu:
                deleteData();
                break;
            case R.id.iv_paizhao:
                initPop();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the current entry from the stored file in two passes over the same JSON. A Gson pass
     * records the removed entry in delete_list, and an org.json pass cuts it out and saves.
     */
    private void deleteData() {
//======================================删除本地数据开始===================================================================
        String path = Consts.files;
        Log.i(TAG, "path------------ " + path );
        String json = PublicUtils.readFile(path);
        Log.i(TAG, "读取本地json------------ " + (json == null ? 0 : json.length()));
        //删除的密码存到本地
        if (!PublicUtils.isEmpty(json)){
            read_data  = new Gson().fromJson(json,new TypeToken<List<HomePageBean.ResultBean>>() {}.getType());
            // Every entry whose id equals the current id is appended. The whole list is written to
            // preferences again after each match, not once at the end.
            for (int i = 0; i < read_data.size(); i++) {
                List<HomePageBean.ResultBean.UserpassBean> jsArray1 = read_data.get(i).getUserpass();
                if (jsArray1 != null && jsArray1.size() > 0){
                    for (int j = 0; j < jsArray1.size(); j++) {
                        String mima_id = jsArray1.get(j).getId();
                        if (id.equals(mima_id)){
                            delete_list.add(jsArray1.get(j));
                            String mima_json = new Gson().toJson(delete_list);
                            SharedPrefUtil spref = new SharedPrefUtil(mContext, "MimaInfor");
                            spref.putString("mima_delete", mima_json);
                            spref.commit();
                        }
                    }
                }
            }

        }
        // Working on the org.json tree keeps every field of the remaining entries as read from the
        // file, whatever HomePageBean models.
        try {
            jsArray_data  = new JSONArray(json);
            for (int i = 0; i < jsArray_data.length(); i++) {
                JSONObject jsItem1 = (JSONObject) jsArray_data.get(i);
                JSONArray jsArray1 = jsItem1.optJSONArray("userpass");
                if (jsArray1 == null) {   // a group without entries
                    continue;
                }
                for (int j = 0; j < jsArray1.length(); j++) {
                    JSONObject jsObj = (JSONObject) jsArray1.get(j);
                    String mima_id = jsObj.getString("id");
                    if (id.equals(mima_id)){
                        // A match is cut out of its group's userpass array in place, so groups and
                        // other entries keep their order in the saved file.
                        jsArray1.remove(j);
                    }
                }
            }
            Log.e(TAG, "jsArray_data------------ " + jsArray_data.length());
            //保存数据
            PublicUtils.saveToLocal(jsArray_data.toString());
            EventBus.getDefault().post(new AddSuccessBean());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

//======================================删除本地数据结束===================================================================

    }

    private void clipboar(String zhanghao) {
        //创建一个新的文本clip对象
        mClipData = ClipData.newPlainText("Simple test", zhanghao);
        //把clip对象放在剪贴板中 复制
        mClipboardManager.setPrimaryClip(mClipData);
        Toast.makeText(mContext, R.string.copy_succeeded, Toast.LENGTH_SHORT).show();
    }

    //编辑信息
    private void addContent(String id) {
        // Builds furls_pic from the grid, checks that account and password are filled, then hands
        // every field to editData.
        String mima_id = id;
        Log.e(TAG, "-是否收藏-----------"+collect_value );

        StringBuffer stringBuffer =new StringBuffer();
        // For furl values "x" and "y" the buffer reads "x,y,", and cutting the last comma gives
        // "[x,y]". A grid item without furl makes requireNonNull throw.
        if (datas !=null && datas.size() > 0){
            for (int i = 0; i < datas.size(); i++) {
                stringBuffer.append(Objects.requireNonNull(datas.get(i).get("furl")).toString());
                stringBuffer.append(",");
            }
            furls_pic = "[" + stringBuffer.substring(0, stringBuffer.length() - 1) +"]";
            Log.i(TAG, " --图片-------- "+furls_pic );
        }

        String zhanghao = et_zhanghao.getText().toString();
        String mima = et_mima.getText().toString();
        String wangzhi = et_wangzhi.getText().toString();
        String miaoshu = et_miaoshu.getText().toString();
        String beizhu = et_beizhu.getText().toString();
        String glphone = et_glphone.getText().toString();
        String bdemail = et_bdemail.getText().toString();
        // Account and password are the only required fields. If either is empty, a toast is shown
        // and nothing is saved.
        if (PublicUtils.isEmpty(zhanghao)){
            Toast.makeText(mContext, R.string.please_ente_account_num, Toast.LENGTH_SHORT).show();
            return;
        }
        if (PublicUtils.isEmpty(mima)){
            Toast.makeText(mContext, R.string.please_input_password, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i(TAG, "fid---创建或者编辑密码--------- "+fid  );
        Log.i(TAG, "pid---创建或者编辑密码--------- "+pid  );
        Log.i(TAG, "uid---创建或者编辑密码--------- "+ user_id );
        // collect_value is passed as the string "0" or "1".
        editData(mima_id,fid,pid,zhanghao,mima,wangzhi,furls_pic,miaoshu,String.valueOf(collect_value),beizhu,glphone,bdemail);
    }

    //初始化popuwindow
    private void initPop() {
        //PopuWindow的布局View
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_pop, null);
        // Builds a fresh bottom popup with camera, gallery and cancel choices each time the camera
        // icon is tapped.
        TextView take = inflate.findViewById(R.id.take);
        TextView photo = inflate.findViewById(R.id.photo);
        TextView cancle = inflate.findViewById(R.id.cancle);
        popupWindow = new PopupWindow(inflate, ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
        //设置PopuWindow是否能够获取焦点
        popupWindow.setFocusable(true);
        // Being focusable and outside-touchable lets a tap outside, or the back key, close the
        // popup.
        popupWindow.setOutsideTouchable(true);

        //显示PopuWindow
        popupWindow.showAtLocation(inflate, Gravity.BOTTOM,0, 0);
        // The activity window is dimmed to 30% opacity while the popup shows. The dismiss listener
        // restores full opacity however the popup closes.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.3F;
        getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1F;
                getWindow().setAttributes(attributes);
            }
        });

        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamer();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void showCamer() {
        // From Android 6.0, camera access is a runtime permission. Without it, a request is made
        // with code 300 and onRequestPermissionsResult calls photograph once it is granted. With
        // it, or on older versions, the camera opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String cameraPermissions[] = {Manifest.permission.CAMERA};
            int CAMERA_PIC_REQUEST_CODE = 300;
            //检测是否有拍照权限
            if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, " ---1--------- "  );
                ActivityCompat.requestPermissions(this, cameraPermissions, CAMERA_PIC_REQUEST_CODE);
            } else {
                Log.i(TAG, " ---2--------- "  );
                photograph();
            }
        } else {
            photograph();
        }
    }

    private void photograph() {
        // Closes the popup and launches the camera with request code 110, which onActivityResult
        // handles. Without mounted external storage, it only shows a toast.
        popupWindow.dismiss();
        //判断是否有SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //启动系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //将系统相机的结果返回onActivityResult方法中
            startActivityForResult(intent, 110);
        } else {
            Toast.makeText(this, R.string.memory_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 打开相册
     */
    private void openPhoto() {
        // Closes the popup and opens the image picker over external images with request code 100.
        popupWindow.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        //startActivityForResult带返回的启动，否则直接 startActivity
        startActivityForResult(intent, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, " ---3--------- "  + requestCode );
        // Code 300 must match the one in showCamer. A denial or an empty result leaves the camera
        // closed.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
           photograph();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so each branch decides from data alone.
        switch (requestCode) {
            case 100:
                 /*
                * 选择相册的图片数据data.getData()
                * */
                if (data != null) {
                    // A gallery pick is turned into a file path and uploaded straight away.
                    File file = uri2File(data.getData());
                    uploadPic(file);
                }
                break;
            case 110:
                 /*
                * 选择相册的相机进行拍照之后返回的数据data.getExtras()
                * */
                Log.i(TAG, "data ----拍照成功-------------- " + data );
                // With no data there is no photo, and nothing is uploaded.
                if (data  == null){
                    return;
                }
                if (data.getData()  != null || data.getExtras() != null ) {
                    Log.i(TAG, "data.getData() ----拍照成功-------------- " + data.getData() );
                    Log.i(TAG, "data.getExtras() ----拍照成功-------------- " + data.getExtras() );
                    Bundle extras = data.getExtras();
                    Log.i(TAG, "bundle ----拍照成功-------------- " + extras );
                    if (extras != null ) {
                        // The capture intent is given no output file, so the camera returns a
                        // small bitmap in the "data" extra.
                        photo = (Bitmap) extras.get("data");
                        Log.i(TAG, "photo ----拍照成功-------------- " + photo );
                        FileOutputStream outPutStream = null;
                        try {
                            // 在应用的外部存储目录下创建一个文件夹
                            String filePath = getExternalFilesDir(null) + "/dhj_Photos";
                            File file = new File(filePath);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // 在dhj_Photos文件夹下创建一个文件
                            //按时间生成文件名
                            String format = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                            String fileName = "MT" +format+ ".jpg";
                            File targetFile = new File(filePath, fileName);
                            //将要保存图片的路径
                            outPutStream = new FileOutputStream(targetFile);
                            // The bitmap is written as JPEG at quality 100, then uploaded. The
                            // stream is closed in finally whether writing and uploading succeed or
                            // not.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream);
                            picPath = targetFile.getPath();
                            uploadPic(targetFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (outPutStream != null) {
                                try {
                                    outPutStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.picture_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param uri 把相册的图片uri转换为文件
     * @return 直接返回文件
     */
    private File uri2File(Uri uri) {
        // Looks up the DATA column for the picked uri through managedQuery and reads the first
        // row. When no cursor comes back, the uri's own path is used.
        String img_path;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            img_path = actualimagecursor.getString(actual_image_column_index);
        }
        return new File(img_path);
    }

    /**
     * 处理上传图片接口返回的结果
     */
    public Handler gethot1 = new Handler() {
        // The Handler is built on the main thread with the no-argument constructor, so upload
        // replies are handled on the UI thread, where the grid may be changed. The reply is parsed
        // as UploadPicBean: url becomes the shown path and furl the stored reference. A null bean
        // or an empty url adds nothing, and parse errors are only printed.
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null) {
                    UploadPicBean uploadPicBean = new Gson().fromJson(msg.obj.toString(), UploadPicBean.class);
                    if (uploadPicBean == null) {
                        return;
                    } else {
                        String url = uploadPicBean.getUrl();
                        String furl = uploadPicBean.getFurl();
                        Log.i(TAG, "url ------上传图片------------ " + url );
                        Log.i(TAG, "furl ------上传图片------------ " + furl );
                        if (PublicUtils.isEmpty(url)){
                            return;
                        }else {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("path", url);
                            map.put("furl", furl);
                            datas.add(map);
                            gridAdpter.notifyDataSetChanged();
                            Log.i(TAG, "datas----案例集合-------- " + datas + "");
                            Log.i(TAG, "datas----案例集合-------- " + datas.size() + "");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the file as a multipart form field named "file" to MyApis.upload_url on a new thread,
     * because Android does not allow network calls on the main thread. The response body text is
     * then passed to gethot1.
     */
    public void uploadPic(final File file) {
        Log.i(TAG, "file -----上传图片------------- " + file );
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The part is labelled with this text media type whatever the file holds.
                    MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
                    RequestBody requestBody = null;
                    if (file != null) {
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, file))
                                .build();
                    }

                    Request request = new Request.Builder()
                            .url(MyApis.upload_url)
                            .post(requestBody)
                            .build();
                    Response response = client.newCall(request).execute();

                    Log.i(TAG, "response ------------------ " + response );
                    // Any failure, including a network error, is only printed and no message is
                    // sent, so the grid stays unchanged.
                    String result = response.body().string();
                    Log.i(TAG, "上传图片 ------------------ " + result );
                    // Message.obj carries the raw reply string across threads to the handler.
                    Message message = new Message();
                    message.obj = result;
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //密码是否可见
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked){
            et_mima.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            et_mima.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Rewrites the stored file for a save. Every group loses entries whose id equals mima_id, and
     * the group whose id equals pid gets a freshly built entry appended at its end.
     */
    private void editData(String mima_id, String fid, String pid, String zhanghao, String mima, String wangzhi, String imgs_pic, String miaoshu, String collect_str, String beizhu, String glphone, String bdemail) {
        //准备获取pid对应的jsonarray
        String path = Consts.files;
        Log.i(TAG, "path---创建或者编辑密码--------- " + path );
        String json = PublicUtils.readFile(path);
        Log.i(TAG, "读取本地json---创建或者编辑密码--------- " + (json == null ? 0 : json.length()));
        try {
            // The whole list is walked, so an edited entry is removed wherever it was stored and
            // then added again only under pid.
            jsArray_data  = new JSONArray(json);
            for (int i = 0; i < jsArray_data.length(); i++) {
                JSONObject jsItem1 = (JSONObject) jsArray_data.get(i);
                String pidid = jsItem1.getString("id");
                JSONArray jsArray1 = jsItem1.optJSONArray("userpass");
                // A group without an array gets an empty one written in, so after saving every
                // group has a userpass array.
                if (jsArray1 == null) {   // a group without entries
                    jsArray1 = new JSONArray();
                    jsItem1.put("userpass", jsArray1);
                }

                Log.e(TAG, "pidid---创建或者编辑密码--------- "+pidid  );
                Log.e(TAG, "jsArray1---创建或者编辑密码--------- "+jsArray1.length()  );
                for (int j = 0; j < jsArray1.length(); j++) {
                    JSONObject jsObj = (JSONObject) jsArray1.get(j);
                    String mima_id1 = jsObj.getString("id");
                    Log.e(TAG, "mima_id---创建或者编辑密码--------- "+mima_id1  );
                    if (mima_id.equals(mima_id1)){
                        jsArray1.remove(j);
                    }
                }
                // If pid matches no group, the old copy is removed and nothing is added.
                if (pidid.equals(pid)){
                    JSONObject jsObject1 = new JSONObject();
                    // id and ctime both come from the clock, so an edit gives the entry a new id.
                    // Later comparisons read the stored long back through getString, which turns
                    // it into its decimal text.
                    jsObject1.put("id",System.currentTimeMillis());
                    jsObject1.put("username",zhanghao);
                    jsObject1.put("password",mima);
                    // The website text is stored under name. imgsrc, title and titlef are the
                    // group icon and names taken from the extras.
                    jsObject1.put("name",wangzhi);
                    jsObject1.put("imgs",imgs_pic);
                    jsObject1.put("remark",miaoshu);
                    jsObject1.put("ctime",System.currentTimeMillis());
                    jsObject1.put("uid",user_id);
                    jsObject1.put("fid",fid);
                    jsObject1.put("pid",pid);
                    jsObject1.put("collect",collect_str);
                    jsObject1.put("state","0");
                    jsObject1.put("detime","0");
                    jsObject1.put("imgsrc",imgsrc);
                    jsObject1.put("pname",title);
                    jsObject1.put("fpname",titlef);
                    JSONArray jsArray_attr = new JSONArray();
                    // Three attribute objects, attr_1 to attr_3, carry the extra fields in order:
                    // beizhu, glphone, then bdemail.
                    for (int j = 0; j < 3; j++) {
                        JSONObject obj = new JSONObject();
                        if (j == 0){
                            obj.put("inputname","attr_1");
                            obj.put("name","支付密码");
                            obj.put("value",beizhu);
                        }else if (j == 1){
                            obj.put("inputname","attr_2");
                            obj.put("name","关联手机");
                            obj.put("value",glphone);
                        }else{
                            obj.put("inputname","attr_3");
                            obj.put("name","发证日期");
                            obj.put("value",bdemail);
                        }
                        jsArray_attr.put(obj);
                    }
                    jsObject1.put("attrs",jsArray_attr);
                    jsArray1.put(jsObject1);
                }
            }
            Log.e(TAG, "jsArray_data----创建或者编辑密码-------- "+jsArray_data.length()  );
            //保存数据
            PublicUtils.saveToLocal(jsArray_data.toString());
            EventBus.getDefault().post(new AddSuccessBean());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows and edits the signed-in user's account. It reads the token, phone, nickname, password and
 * avatar URL from the "UserInfor" preferences once in onCreate. Saving the nickname, deregistering
 * and uploading an avatar each run an OkHttp call on a new thread and hand the raw response string
 * in a Message to a matching Handler (gethot2, gethot1, gethot3). That Handler parses the response
 * on the main thread, updates the preferences and posts an EventBus event. Avatars come from the
 * camera (request 110, permission request 300) or the gallery (request 100) through a bottom
 * popup, and onActivityResult turns either into a File for uploadPic. Logging out only clears the
 * preferences locally, while deregistering first asks the server.
 */
package com.zendabex.codebook.activity;

import android.Manifest;
import android.app.ActionBar;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zendabex.codebook.R;
import com.zendabex.codebook.adapter.UploadPicBean;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.InforSuccessBean;
import com.zendabex.codebook.bean.LogoffUserBean;
import com.zendabex.codebook.bean.SignoutSuccessBean;
import com.zendabex.codebook.bean.SuccessfulBean;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * <账号管理>界面
 *
 */
public class AccountManagementActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG=AccountManagementActivity.class.getSimpleName();
    private Context mContext;
    private RelativeLayout rl_set_pwd;
    private RelativeLayout rl_change_pwd;
    private ImageView iv_head;
    private EditText et_nickname;
    /**
     * Sent as the "token" header on every request here. It is read only in onCreate, so a token
     * changed elsewhere while this screen is open is not seen.
     */
    private String token;
    private String phone;
    private String password;
    private String nickname;
    /**
     * Holds the text taken at the moment of the save click. gethot2 stores this value, not one
     * echoed by the server, so it must be set before getnickname starts.
     */
    private String etNickname;
    /**
     * Avatar URL from the preferences; empty or null means the built-in head image is shown.
     */
    private String uhead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        mContext = this;
        SharedPrefUtil share=new SharedPrefUtil(mContext,"UserInfor");
        token=share.getString("token",null);
        phone=share.getString("phone",null);
        nickname=share.getString("nickname",null);
        password=share.getString("password",null);
        uhead=share.getString("uhead",null);

        Log.i(TAG," ---phone--------- " + phone);
        Log.i(TAG," ---nickname--------- " + nickname);
        Log.i(TAG," ---uhead--------- " + uhead);
        initView();
    }

    private void initView() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));
        //返回
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_titile_name = (TextView) findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.account_management);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.preservation);
        tv_right.setOnClickListener(this);

        //头像
        RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        rl_head.setOnClickListener(this);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        if(!PublicUtils.isEmpty(uhead)){
            // Circle-cropped avatar with the default head as placeholder and error image. The
            // memory cache is skipped, so Glide does not reuse a decoded image from memory for
            // this URL.
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.mine_head)
                    .placeholder(R.mipmap.mine_head)
                    .circleCrop()
                    .skipMemoryCache( true );
            Glide.with( mContext)
                    .load(uhead)
                    .apply(options)
                    .into( iv_head);
        }else {
            iv_head.setImageResource(R.mipmap.mine_head );
        }

        //昵称
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        if(!PublicUtils.isEmpty(nickname)){
            et_nickname.setText(nickname);
        }else {
            // With no nickname saved, the field is prefilled with the phone number. Saving without
            // editing would then send the phone as the nickname.
            et_nickname.setText(phone);
        }
        //绑定账号
        RelativeLayout rl_binding_account = (RelativeLayout) findViewById(R.id.rl_binding_account);
        rl_binding_account.setOnClickListener(this);
        TextView tv_bind = (TextView) findViewById(R.id.tv_bind);
        if(!PublicUtils.isEmpty(phone)){
            tv_bind.setText(phone);
        }

        //修改密码
        rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
        rl_change_pwd.setOnClickListener(this);
        //设置密码
        rl_set_pwd = (RelativeLayout) findViewById(R.id.rl_set_pwd);
        rl_set_pwd.setOnClickListener(this);

        // Whether a password is set (the only thing kept under "password") decides which entry
        // shows. Exactly one of "change password" and "set password" is visible.
        if(!PublicUtils.isEmpty(password)){
            rl_change_pwd.setVisibility(View.VISIBLE);
            rl_set_pwd.setVisibility(View.GONE);
        }else {
            rl_change_pwd.setVisibility(View.GONE);
            rl_set_pwd.setVisibility(View.VISIBLE);
        }

        TextView log_out = (TextView) findViewById(R.id.log_out);
        TextView cancel_account = (TextView) findViewById(R.id.cancel_account);
        log_out.setOnClickListener(this);
        cancel_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_change_pwd:
                skipActivity(ChangePasswordActivity.class);
                break;
            case R.id.rl_set_pwd:
                // Request code 11 is matched in onActivityResult, where a result code of 110 swaps
                // the password rows without reloading the preferences.
                startActivityForResult(new Intent(mContext, SetPasswordActivity.class), 11);
                break;
            case R.id.tv_right://保存
                // The text is sent as typed, including an empty string; nothing here checks it
                // first.
                etNickname=et_nickname.getText().toString();
                getnickname(etNickname);
                break;
            case R.id.log_out://退出登录
                windows_signout(mContext,v);
                break;
            case R.id.cancel_account://注销用户
                windows(mContext,v);
                break;
            case R.id.rl_head:
                initPop();
                break;
        }
    }

    //跳转
    private void skipActivity(Class cls) {
        Intent intent = new Intent(mContext, cls);
        startActivity(intent);
    }

    //注销账号
    private void withdraw() {
        //添加语言请求头
        final String chinese= PublicUtils.getChinese(mContext);
        // The blocking OkHttp call runs on its own thread, because network access on the main
        // thread is refused. The result goes back through gethot1. If anything throws, it is only
        // printed and no message is sent, so the screen shows nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The form body is empty; the user is identified only by the token header.
                    RequestBody requestBody=new FormBody.Builder()
                            .build();
                    Request.Builder builder = new Request.Builder().url(MyApis.withdraw_url)
                            .post(requestBody)
                            .addHeader("token", token)
                            .addHeader("languages",chinese);//添加权限头
                    Request request = builder.build();
                    Response response = client.newCall(request).execute();
                    String s = response.body().string();
                    Log.e(TAG, "-注销用户-----------" + s);
                    Message message =new Message();
                    message.obj=s;
                    gethot1.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views and show toasts. msg.obj is the response string set by withdraw.
     */
    public Handler gethot1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!PublicUtils.isEmpty(msg.obj.toString())){
                LogoffUserBean logoffUserBean = PublicUtils.fromJson(msg.obj.toString(), LogoffUserBean.class);
                if(logoffUserBean==null){
                    return;
                }
                Toast.makeText(mContext, logoffUserBean.getMsg(), Toast.LENGTH_SHORT).show();
                // Code 0 means success. The whole "UserInfor" file is cleared, token included, and
                // SignoutSuccessBean tells other screens the user is gone before this one
                // finishes. Any other code only shows the server's message.
                if(logoffUserBean.getCode()==0){
                    //注销成功
                    SharedPrefUtil sharedPrefUtil=new SharedPrefUtil(mContext,"UserInfor");
                    sharedPrefUtil.clear();
                    //通知其他界面注销成功
                    EventBus.getDefault().post(new SignoutSuccessBean());

                    finish();
                }
            }
        }
    };

    //修改昵称
    private void getnickname(String nickname) {
        //添加语言请求头
        final String chinese=PublicUtils.getChinese(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("nickname", nickname)
                            .build();
                    // The nickname goes as a single form field named "nickname" to the combination
                    // endpoint, with the same token and language headers as the other calls.
                    Request.Builder builder = new Request.Builder().url(MyApis.combination_url)
                            .post(requestBody)
                            .addHeader("token", token)
                            .addHeader("languages", chinese);//添加权限头
                    Request request = builder.build();
                    Response response = client.newCall(request).execute();
                    String s = response.body().string();
                    Log.e(TAG, "-修改昵称-----------" + s);
                    Message message = new Message();
                    message.obj = s;
                    gethot2.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles the nickname response from getnickname on the main thread. It shows the server
     * message and, on code 0, saves etNickname and posts InforSuccessBean so other screens reload
     * the user data.
     */
    public Handler gethot2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!PublicUtils.isEmpty(msg.obj.toString())){
                SuccessfulBean successfulBean = PublicUtils.fromJson(msg.obj.toString(), SuccessfulBean.class);
                if(successfulBean==null){
                    return;
                }
                Toast.makeText(mContext, successfulBean.getMsg(), Toast.LENGTH_SHORT).show();
                if(successfulBean.getCode()==0){
                    //修改昵称成功
                    SharedPrefUtil sharedPrefUtil=new SharedPrefUtil(mContext,"UserInfor");
                    sharedPrefUtil.putString("nickname",etNickname);
                    sharedPrefUtil.commit();
                    EventBus.getDefault().post(new InforSuccessBean());
                }
            }
        }
    };


    /**
     * Bottom chooser popup. photograph and openPhoto dismiss it, so they depend on initPop having
     * created it first.
     */
    private PopupWindow popupWindow;
    /**
     * Path of the last saved camera photo; it is assigned here but not read again in this class.
     */
    private String picPath;
    private Bitmap photo;
    /**
     * Inflates the camera / gallery / cancel chooser, shows it at the bottom at full width, and
     * dims the window to 0.3 alpha. The dismiss listener puts the alpha back to 1, so every way of
     * closing it, including an outside touch, undoes the dimming.
     */
    private void initPop() {
        View pop = LayoutInflater.from(this).inflate(R.layout.layout_pop, null);
        TextView take = (TextView) pop.findViewById(R.id.take);
        TextView photo = (TextView) pop.findViewById(R.id.photo);
        TextView cancle = (TextView) pop.findViewById(R.id.cancle);
        popupWindow = new PopupWindow(pop, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(pop,Gravity.BOTTOM,0,0);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=0.3f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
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

    /**
     * 跳转到照相机拍照
     */
    private void showCamer() {
        // Runtime permission exists only from API 23. Below that, or when CAMERA is already
        // granted, the camera opens at once; otherwise the request uses code 300 and resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
            //验证是否许可权限
            if (ContextCompat.checkSelfPermission(this, mPermissionList[0]) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG," ---1--------- " );
                //申请权限
                ActivityCompat.requestPermissions(this, mPermissionList, 300);
            } else {
                Log.i(TAG," ---2--------- " );
                photograph();
            }
        } else {
            photograph();
        }

    }

    //调用相机
    private void photograph() {
        popupWindow.dismiss();
        // The camera is only launched while external storage reports MEDIA_MOUNTED, because the
        // captured photo is later written under getExternalFilesDir. Otherwise a toast explains
        // it.
        String state = Environment.getExternalStorageState(); //拿到sdcard是否可用的状态码
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 110);
        } else {
            Toast.makeText(AccountManagementActivity.this, R.string.memory_not_available, Toast.LENGTH_LONG).show();
        }
    }

    //相册
    private void openPhoto() {
        popupWindow.dismiss();
        // ACTION_PICK on the external images collection lets the user choose one picture; the
        // chosen content URI returns under request code 100.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 100);

    }

    /*
     * 申请权限结果返回处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG," ---3--------- " + requestCode);
        // For code 300 the camera opens only when the permission was granted.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photograph();
        }
        // Passed on to the superclass whether or not the code was 300, so other permission
        // requests still reach it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG," ---requestCode--------- " + requestCode);
        Log.i(TAG," ---resultCode--------- " + resultCode);
        // Code 11 is the set-password screen, 100 the gallery and 110 the camera. For 100 and 110
        // the result code is not checked; a null Intent, as a cancel returns, is what skips them.
        switch (requestCode) {
            case 11:
                if(resultCode==110){ //从设置密码界面回来
                    rl_change_pwd.setVisibility(View.VISIBLE);
                    rl_set_pwd.setVisibility(View.GONE);
                }
                break;
            case 100: //相册
                if (data != null) {
                    File file = uri2File(data.getData());
                    //上传
                    uploadPic(file);
                }
                break;
            case 110://拍照
                Log.i(TAG,"data ----拍照成功-------------- " + data);
                if (data!=null && (data.getData()!=null || data.getExtras()!=null)) {
                    Log.i(TAG,"data.getData() ----拍照成功-------------- " + data.getData());
                    Log.i(TAG,"data.getExtras() ----拍照成功-------------- " + data.getExtras());
                    Bundle bundle = data.getExtras();
                    Log.i(TAG,"bundle ----拍照成功-------------- " + bundle);
                    if (bundle!=null){
                        // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small
                        // thumbnail Bitmap in the "data" extra, and that thumbnail is what gets
                        // saved and uploaded.
                        photo = (Bitmap) bundle.get("data");
                        Log.i(TAG,"photo ----拍照成功-------------- " + photo);
                        FileOutputStream fileOutputStream = null;
                        try {
                            //照片的路径（应用的外部存储目录）
                            String sdcard = getExternalFilesDir(null) + "/dhj_Photos";
                            File file = new File(sdcard);
                            if (!file.exists()) {
                                // mkdir creates only this last folder level, inside the app's
                                // external files directory.
                                file.mkdir();
                            }
                            // The name uses date, time and milliseconds, for example "MT" +
                            // yyyyMMdd + "143007" + "123" + ".jpg".
                            String picName = "MT" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                            File fileFuYin = new File(sdcard, picName);
                            //将照片保存
                            fileOutputStream = new FileOutputStream(fileFuYin);
                            //将bitmap转成二进制  以100的质量
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            // 路径
                            picPath = fileFuYin.getPath();
                            // The saved JPEG is uploaded straight away. The stream is closed in
                            // the finally block below, after this call has returned and the upload
                            // thread has started.
                            uploadPic(fileFuYin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }else {
                        Toast.makeText(this,R.string.picture_not_found,Toast.LENGTH_SHORT).show();
                    }
                }
        }

    }

    //将Uri通过ContentProvider转换成file
    private File uri2File(Uri uri) {
        // Resolves a gallery URI to a file path through the MediaStore DATA column. If the query
        // gives no cursor, the URI's own path is used instead. managedQuery ties the cursor to
        // this activity's lifecycle.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery( uri, proj, null, null, null );
        String img_path;
        if (cursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
            cursor.moveToFirst();
            img_path = cursor.getString( actual_image_column_index );
        }
        File file = new File( img_path );
        return file;
    }

    //上传图片
    public void uploadPic(File file) {
        Log.i(TAG, "file -----上传图片------------- " + file);
        // Same pattern as the other requests: a blocking call on a new thread, with the body
        // string handed to gethot3. Exceptions are printed and nothing is sent back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody fileRequestBody=null;
                    if(file!=null){
                        final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
                        // A single multipart form part named "file", carrying the file's own name
                        // and its bytes under the media type parsed above.
                        fileRequestBody =
                                new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("file",  file.getName(),
                                                RequestBody.create(MEDIA_TYPE_MARKDOWN, file))
                                        .build();
                    }
                    Request.Builder builder = new Request.Builder().url(MyApis.upload_url)
                        .post(fileRequestBody)
                        .addHeader("token", token);//头像归属当前用户
                    Request request = builder.build();
                    Response response = client.newCall(request).execute();
                    Log.i(TAG, "response ------------------ " + response);
                    String s = response.body().string();
                    Log.i(TAG, "上传图片 ------------------ " + s);
                    Message message = new Message();
                    message.obj = s;
                    gethot3.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Parses the upload response directly with Gson inside a try, so malformed JSON is printed and
     * ignored. Only a non-empty url updates the image, stores it as "uhead" and posts
     * InforSuccessBean. furl is only logged.
     */
    public Handler gethot3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                if(msg.obj!=null){
                    Gson gson = new Gson();
                    UploadPicBean uploadPicBean=gson.fromJson(msg.obj.toString(), UploadPicBean.class);
                    if(uploadPicBean==null){
                        return;
                    }
                    String url = uploadPicBean.getUrl();
                    String furl = uploadPicBean.getFurl();
                    Log.i(TAG, "url ------上传图片------------ " + url);
                    Log.i(TAG, "furl ------上传图片------------ " + furl);
                    if(!PublicUtils.isEmpty(url)){
                        RequestOptions options = new RequestOptions()
                                .error(R.mipmap.mine_head)
                                .placeholder(R.mipmap.mine_head)
                                .circleCrop()
                                .skipMemoryCache( true );
                        Glide.with( mContext)
                                .load(url)
                                .apply(options)
                                .into( iv_head);

                        //保存头像
                        SharedPrefUtil sharedPrefUtil=new SharedPrefUtil(mContext,"UserInfor");
                        sharedPrefUtil.putString("uhead",url);
                        sharedPrefUtil.commit();
                        EventBus.getDefault().post(new InforSuccessBean());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //退出登录提醒框
    private PopupWindow popupWin;
    //弹出退出登录提醒框
    public void windows_signout(Context mContext, View anchorview) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_logout, null);
        TextView tv_explain = (TextView) contentView.findViewById(R.id.tv_explain);
        tv_explain.setText(R.string.exit_account); //是否退出账号

        TextView tv_cancel=(TextView)contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWin.dismiss();
            }
        });
        TextView tv_determine=(TextView)contentView.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登陆
                SharedPrefUtil sharedPrefUtil=new SharedPrefUtil(mContext,"UserInfor");
                sharedPrefUtil.clear();
                //通知其他界面返回系统登录
                EventBus.getDefault().post(new SignoutSuccessBean());
                // finish is called before the popup is dismissed; the dismiss listener still
                // restores the window alpha.
                finish();
                popupWin.dismiss();
            }
        });
        //设置自动调节大小
        popupWin = new PopupWindow(contentView, RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT,true);
        // 设置PopupWindow可触摸
        popupWin.setTouchable(true);
        //关闭时恢复背景透明度
        popupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(AccountManagementActivity.this,1);
            }
        });
        popupWin.setFocusable(true);
        popupWin.setOutsideTouchable(true);

        // Dims the window to 0.4 before showing; the dismiss listener sets it back to 1.
        PublicUtils.getAttributes(AccountManagementActivity.this,0.4f);
        popupWin.showAtLocation(anchorview, Gravity.CENTER, 0, 0);

    }
    //弹出注销提醒框
    private PopupWindow popupW;
    //弹出注销用户提醒框
    public void windows(Context mContext, View anchorview) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_logout, null);
        TextView tv_cancel=(TextView)contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });
        TextView tv_determine=(TextView)contentView.findViewById(R.id.tv_determine);
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注销用户
                withdraw();
                popupW.dismiss();
            }
        });
        //设置自动调节大小
        popupW = new PopupWindow(contentView, RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT,true);
        // 设置PopupWindow可触摸
        popupW.setTouchable(true);
        //关闭时恢复背景透明度
        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PublicUtils.getAttributes(AccountManagementActivity.this,1);
            }
        });
        popupW.setFocusable(true);
        popupW.setOutsideTouchable(true);

        PublicUtils.getAttributes(AccountManagementActivity.this,0.4f);
        popupW.showAtLocation(anchorview, Gravity.CENTER, 0, 0);

    }
}

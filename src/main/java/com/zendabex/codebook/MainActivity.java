/*
 * The app's main screen: three bottom tabs (home, collection, mine) switch fragments inside
 * super_content, and each fragment is created on first use and then only hidden or shown, so it
 * keeps its state. The selected tab's icon and text colour come from a theme number kept in the
 * ChangeBg preferences, which initTabDrawable turns into resource ids. Bus events for a language
 * switch or a theme change repaint the tabs on the main thread. At start, if a token is stored, a
 * background thread asks the server for an intrusion-record count and passes the reply to the
 * gethot1 handler, which opens a popup when the count is positive. Two back presses within two
 * seconds close the screen.
 */
package com.zendabex.codebook;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendabex.codebook.activity.IntrusionRecordActivity;
import com.zendabex.codebook.api.MyApis;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.bean.ChangeThemeSuccessBean;
import com.zendabex.codebook.bean.IntrusionRecordNumBean;
import com.zendabex.codebook.bean.YuyanSuccessBean;
import com.zendabex.codebook.fragment.CollectionFragment;
import com.zendabex.codebook.fragment.HomeFragment;
import com.zendabex.codebook.fragment.MineFragment;
import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    //声明控件
    private ImageView iv_main_home,iv_main_collection,iv_main_mine;
    private TextView main_home,main_collection,main_mine;
    private RelativeLayout rl_main;

    //声明Fragment
    private HomeFragment homeFragment;
    /**
     * Each stays null until its tab is first chosen; hideFragments and setChioceItem rely on that
     * null to tell whether to add or to show.
     */
    private CollectionFragment attentFragment;
    private MineFragment mimeFragment;
    private static FragmentManager fManager;
    /**
     * Drawable ids for the selected tab icons, with colors as the colour id. They stay 0 until
     * initTabDrawable has run.
     */
    private int home_s,collect_s,mine_s;
    private int colors;
    //日志标识
    private static final String TAG = MainActivity.class.getSimpleName();
    //双击退出
    private long exitTime = 0;

    private PopupWindow popupW;//入侵记录弹框
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state: after recreate() (language switch) setChioceItem makes the tab fragments
        // again, so restored ones would stay on screen beside them.
        super.onCreate(null);

        // Request code 100. The dialog is requested on every creation, including the recreate
        // after a language switch.
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO}, 100);


        setContentView(R.layout.activity_main);
        // Registers the two @Subscribe methods below. The unregister call in onDestroy must stay
        // paired with it, or the bus keeps this activity alive.
        EventBus.getDefault().register(this);

        // Must be set before initView, because initTabDrawable builds its SharedPrefUtil from
        // mContext.
        mContext = this;

        // Null when no token is stored, and then the intrusion-count request is skipped.
        String info = new SharedPrefUtil(mContext, "UserInfor").getString("token", null);

        SharedPrefUtil sp =new SharedPrefUtil(mContext, "EnterApp");
        // Written as true on every creation of this screen.
        sp.putBoolean("is_first_time",true);//是否第一次进入app
        sp.commit();


        initView();

        //获取入侵记录
        if(!PublicUtils.isEmpty(info)){
            getruqinnum(info);
        }
    }


    private void initView() {

        rl_main = (RelativeLayout) findViewById(R.id.rl_main);

        RelativeLayout rl_home_bar = (RelativeLayout) findViewById(R.id.rl_main_home);
        RelativeLayout rl_attent_bar = (RelativeLayout) findViewById(R.id.rl_main_collection);
        RelativeLayout rl_mine_bar = (RelativeLayout) findViewById(R.id.rl_main_mine);
        rl_home_bar.setOnClickListener(this);
        rl_attent_bar.setOnClickListener(this);
        rl_mine_bar.setOnClickListener(this);

        iv_main_home = (ImageView) findViewById(R.id.iv_main_home);
        iv_main_collection = (ImageView) findViewById(R.id.iv_main_collection);
        iv_main_mine = (ImageView) findViewById(R.id.iv_main_mine);

        main_home = (TextView) findViewById(R.id.main_home);
        main_collection = (TextView) findViewById(R.id.main_collection);
        main_mine = (TextView) findViewById(R.id.main_mine);

        // Must come before the two calls below, which would otherwise set resource id 0.
        initTabDrawable();

        //默认图标
        iv_main_home.setImageResource(home_s);
        main_home.setTextColor(getResources().getColor(colors));


        //获取Fragment管理器
        fManager = getSupportFragmentManager();
        // Opens on the home tab, which initView has just highlighted.
        setChioceItem(1);

    }


    @Override
    public void onClick(View v) {
        // Each branch first resets all three tabs to the grey default, then highlights only the
        // tapped one, so exactly one tab is coloured.
        switch (v.getId()) {
            case R.id.rl_main_home:
                getBackGround();
                iv_main_home.setImageResource(home_s);
                main_home.setTextColor(getResources().getColor(colors));
                setChioceItem(1);
                break;
            case R.id.rl_main_collection:
                getBackGround();
                iv_main_collection.setImageResource(collect_s);
                main_collection.setTextColor(getResources().getColor(colors));
                setChioceItem(2);
                break;
            case R.id.rl_main_mine:
                getBackGround();
                iv_main_mine.setImageResource(mine_s);
                main_mine.setTextColor(getResources().getColor(colors));
                setChioceItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * 设置添加碎片时的背景颜色
     *
     */
    private void getBackGround() {
        iv_main_home.setImageResource(R.mipmap.home_default);
        iv_main_collection.setImageResource(R.mipmap.collect_default);
        iv_main_mine.setImageResource(R.mipmap.mine_default);

        main_home.setTextColor(getResources().getColor(R.color.tab_999999));
        main_collection.setTextColor(getResources().getColor(R.color.tab_999999));
        main_mine.setTextColor(getResources().getColor(R.color.tab_999999));
    }

    /**
     * 设置点击底部添加碎片
     * @param index 选中哪个选项
     */
    public void setChioceItem(int index) {
        // Hides every fragment that exists, then adds or shows the chosen one. For example, home
        // then collection then home adds HomeFragment, adds CollectionFragment while hiding home,
        // then shows home again while hiding collection. An index other than 1 to 3 hides
        // everything and shows nothing.
        FragmentTransaction transaction = fManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 1:
                if (homeFragment == null) {

                    homeFragment = new HomeFragment();
                    transaction.add(R.id.super_content, homeFragment);

                } else {

                    transaction.show(homeFragment);
                }
                break;
            case 2:

                if (attentFragment == null) {

                    attentFragment = new CollectionFragment();
                    transaction.add(R.id.super_content, attentFragment);

                } else {

                    transaction.show(attentFragment);
                }


                break;
            case 3:

                if (mimeFragment == null) {

                    mimeFragment = new MineFragment();
                    transaction.add(R.id.super_content, mimeFragment);
                } else {

                    transaction.show(mimeFragment);
                }

                break;
            default:
                break;
        }
        // Unlike commit(), this does not throw if the state has already been saved, though the
        // change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }


    /**
     * 隐藏之前的碎片
     */
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks are needed because fragments are created lazily, and hide() takes a real
        // fragment.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }

        if (attentFragment != null) {
            transaction.hide(attentFragment);
        }

        if (mimeFragment != null) {
            transaction.hide(mimeFragment);
        }
    }

    /**
     *  切换语言------接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void YuyanSuccess(YuyanSuccessBean messageEvent) {


        // After a language switch this screen selects the Mine tab, resetting the other two.
        Log.i(TAG, "------切换语言----首页------------- ");

        //切换语言后显示个人中心界面
        getBackGround();
        iv_main_mine.setImageResource(mine_s);
        main_mine.setTextColor(getResources().getColor(colors));
        setChioceItem(3);
    }


    /**
     *  主题切换 ---- 实现回调----
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ChangeThemeSuccess(ChangeThemeSuccessBean messageEvent) {
        Log.e(TAG, "---------更换主题 回调函数----------"+messageEvent);

        // Re-reads the theme number so the selected ids match the new theme. Only the Mine tab is
        // repainted here; the other tabs pick up the new ids on their next tap.
        initTabDrawable();//切换背景颜色



        //默认图标
        iv_main_mine.setImageResource(mine_s);
        main_mine.setTextColor(getResources().getColor(colors));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //切换背景
    private void initTabDrawable() {

        // A missing or empty value is stored as "1" and used as theme 1. Any value outside "1" to
        // "6" leaves the ids from the previous call, which are 0 on the first call.
        SharedPrefUtil changebg = new SharedPrefUtil(mContext,"ChangeBg");

        String value = changebg.getString("interface_bg", null);
        Log.e(TAG, "interface_bg--主界面----------" + value);
        if (PublicUtils.isEmpty(value)) {//默认主题为1
            changebg.putString("interface_bg", "1");
            changebg.commit();
            value = "1";
        }
        if (value.equals("1")) {
            home_s=R.mipmap.home_selected_hui;
            collect_s=R.mipmap.collect_selected_hui;
            mine_s=R.mipmap.mine_selected_hui;
            colors=R.color.tab_hui;

        } else if (value.equals("2")) {
            home_s=R.mipmap.home_selected_lv;
            collect_s=R.mipmap.collect_selected_lv;
            mine_s=R.mipmap.mine_selected_lv;
            colors=R.color.tab_lv;


        } else if (value.equals("3")) {
            home_s=R.mipmap.home_selected_zi;
            collect_s=R.mipmap.collect_selected_zi;
            mine_s=R.mipmap.mine_selected_zi;
            colors=R.color.tab_zi;

        } else if (value.equals("4")) {
            home_s=R.mipmap.home_selected_hong;
            collect_s=R.mipmap.collect_selected_hong;
            mine_s=R.mipmap.mine_selected_hong;
            colors=R.color.tab_hong;

        } else if (value.equals("5")) {
            home_s=R.mipmap.home_selected_huang;
            collect_s=R.mipmap.collect_selected_huang;
            mine_s=R.mipmap.mine_selected_huang;
            colors=R.color.tab_huang;

        } else if (value.equals("6")) {
            home_s=R.mipmap.home_selected_lan;
            collect_s=R.mipmap.collect_selected_lan;
            mine_s=R.mipmap.mine_selected_lan;
            colors=R.color.tab_lan;

        }
    }




    /**
     * 双击退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a first press at 10000 ms sees 10000 - 0 > 2000, so it shows the toast and sets
        // exitTime to 10000. A press at 11500 sees 1500, which is within the window, and finishes
        // the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.press_again_exit_program, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consuming the back press stops the default handling from closing the screen on the
            // first press.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }



    /**
     * execute() blocks, and Android forbids network access on the main thread, so the call runs on
     * its own thread. The reply is handed back through gethot1.
     */
    private void getruqinnum(final String info) {

        Log.e(TAG, "-获取入侵记录数量---token--------");
        // Read on the calling thread before the worker starts, then sent as the languages header
        // beside the token.
        final String languages = PublicUtils.getChinese(mContext);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    OkHttpClient client = new OkHttpClient();
                    // An empty form body, so the request carries only the two headers.
                    FormBody body = new FormBody.Builder()
                            .build();

                    Request request = new Request.Builder()
                            .url(MyApis.getruqinnum_url)
                            .post(body)
                            .addHeader("token", info)
                            .addHeader("languages", languages)
                            .build();

                    Response response = client.newCall(request).execute();

                    // No body means no message is sent, and no popup appears.
                    if (response.body() == null) {
                        return;
                    }
                    final String string = response.body().string();
                    Log.e(TAG, "-获取入侵记录数量-----------" + string);

                    // msg.obj carries the raw reply text to handleMessage.
                    Message message = new Message();
                    message.obj = string;
                    gethot1.sendMessage(message);
                } catch (Exception e) {
                    // On any failure the error is only printed; no message is sent, so nothing is
                    // shown.
                    e.printStackTrace();
                }

            }
        }).start();

    }
    //入侵记录数量回调
    public Handler gethot1 = new Handler() {
        // This Handler is built while the activity is constructed on the main thread, so it binds
        // to the main looper and can touch views.
        @Override
        public void handleMessage(Message msg) {
            // Empty text is ignored, and so is a reply that fromJson returns as null. Only code 0
            // with a result above 0 leads on; for example, code 0 and result 3 schedules a popup
            // reading 3.
            if (!PublicUtils.isEmpty(msg.obj.toString())) {
                String s = msg.obj.toString();
                final IntrusionRecordNumBean intrusionRecordNumBean = PublicUtils.fromJson(s, IntrusionRecordNumBean.class);
                if (intrusionRecordNumBean == null) {
                    return;
                }
                if (intrusionRecordNumBean.getCode() == 0) {
                    int result = intrusionRecordNumBean.getResult();
                    Log.e(TAG, "-获取入侵记录数量---result--------" + result);

                    if(result>0){

                        // The popup is shown 600 ms after the response arrives, anchored to
                        // rl_main, unless the activity is gone by then.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // 执行给出的Runnable任务
                                if (!isFinishing() && !isDestroyed()) {
                                    windows(mContext,rl_main,String.valueOf(result));
                                }
                            }
                        }, 600);//延迟600毫秒执行

                    }


                }
            }
        }
    };


    //入侵提醒弹框
    public  void windows(Context context, View v, final String result) {


        //获取view
        View view = LayoutInflater.from(context).inflate(R.layout.popup_intrusionrecord_num, null);

        //关闭弹框
        RelativeLayout rl_close = (RelativeLayout) view.findViewById(R.id.rl_close);
        // Both buttons and the outside-touch dismissal go through popupW.dismiss(), so the dismiss
        // listener always runs.
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });

        //发现几条入侵记录
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        // The count string is put into the placeholder of the localized
        // new_intrusion_records_found text.
        tv_name.setText(String.format(getResources().getString(R.string.new_intrusion_records_found),result));


        //确定
        RelativeLayout rl_see = (RelativeLayout) view.findViewById(R.id.rl_see);
        rl_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the intrusion-record list, then dismisses the popup.
                Intent intent = new Intent(mContext,IntrusionRecordActivity.class);
                startActivity(intent);

                popupW.dismiss();
            }
        });


        // The last argument makes the popup focusable, so it takes key and touch input before the
        // screen behind it.
        popupW = new PopupWindow(view,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupW.setTouchable(true);

        popupW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Calls getAttributes with 1, undoing the 0.4 set before showing, whichever way
                // the popup closes.
                PublicUtils.getAttributes(MainActivity.this, 1);
            }
        });

        popupW.setFocusable(true);

        // A touch outside the popup dismisses it, which fires the listener above.
        popupW.setOutsideTouchable(true);

        PublicUtils.getAttributes(this, 0.4f);

        // Centred over rl_main. This must come after all the setters so they apply to this
        // showing.
        popupW.showAtLocation(v, Gravity.CENTER, 0, 0);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session brackets each time this
        // screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

/*
 * Base activity that, on create, applies a saved language choice to the app resources, installs
 * the skin library's layout inflater factory, and only then runs the platform onCreate, after
 * which it calls the status bar helpers. The language step reads the LANGUAGE key from the
 * CHINESEINFOR preferences file; an empty value leaves the system locale in place.
 */
package com.zendabex.codebook.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zendabex.codebook.utils.PublicUtils;
import com.zendabex.codebook.utils.SharedPrefUtil;
import com.zendabex.codebook.utils.StatusBarUtil;
import com.wind.me.xskinloader.SkinInflaterFactory;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private Context mContext;

    private static final String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must be assigned before changeAppLanguage, which builds its preferences helper from this
        // field.
        mContext = this;

        changeAppLanguage();

        // Set before super.onCreate because a layout inflater accepts a factory only once and
        // AppCompat installs its own during onCreate.
        SkinInflaterFactory.setFactory(this);

        super.onCreate(savedInstanceState);

        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);

    }

    //更改App语言
    public void changeAppLanguage() {
        //获取应用信息（有没有被存入语言）
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(mContext, BasicConstant.CHINESEINFOR);
        String languageToLoad = sharedPrefUtil.getString(BasicConstant.LANGUAGE, "");
        Log.e(TAG, "language------------ "+languageToLoad);

        //没有存入语言，默认显示系统语言
        //存入语言，显示本地存入的语言
        if (!PublicUtils.isEmpty(languageToLoad)){
            //根据本地存入的语言缩写获取语言配置信息
            Locale myLocale;
            // Only the exact strings zh_CN and zh_TW map to the Chinese locale constants; any
            // other value, such as en, becomes new Locale("en") with no country.
            if (languageToLoad.equals("zh_CN")){
                myLocale = Locale.SIMPLIFIED_CHINESE;
            }else if (languageToLoad.equals("zh_TW")){
                myLocale = Locale.TRADITIONAL_CHINESE;
            }else {
                myLocale = new Locale(languageToLoad);
            }
            Log.i(TAG, "myLocale------------ "+myLocale);
            //显示本地选择的语言
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
    }
}

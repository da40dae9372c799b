/*
 * Stores the application Context in a static field when the process starts and starts the ad SDK
 * with the configured app id. getAppContext returns null until onCreate has run.
 */
package com.zendabex.codebook;

import android.app.Application;
import android.content.Context;

import com.zendabex.codebook.base.BasicConstant;
import com.zendabex.codebook.utils.TTAdManagerHolder;

public class MyApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        //初始化广告 SDK
        TTAdManagerHolder.init(this, BasicConstant.CSJ_APPID);
    }

    //全局 Context（PublicUtils.initToast 使用）
    public static Context getAppContext() {
        return sContext;
    }
}

/*
 * Initialises the ad SDK at most once, using the app name from resources. get() fails fast with a
 * RuntimeException if it is called before init has succeeded.
 */
package com.zendabex.codebook.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zendabex.codebook.R;

/**
 * 广告 SDK 入口：在 Application 中 init，之后 get() 取 TTAdManager。
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static void init(Context context, String appId) {
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .appName(context.getString(R.string.app_name))
                .build());
        // Set only after TTAdSdk.init returns, so an init that throws leaves the flag false and a
        // later call tries again.
        sInit = true;
    }

    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }
}

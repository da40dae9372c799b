// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: no ads are ever available.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager sManager;
    private static TTAdConfig sConfig;

    private TTAdSdk() {
    }

    public static synchronized void init(Context context, TTAdConfig config) {
        sConfig = config;
        if (sManager == null) {
            sManager = new TTAdManager();
        }
    }

    public static synchronized TTAdManager getAdManager() {
        if (sManager == null) {
            throw new IllegalStateException("TTAdSdk.init has not been called");
        }
        return sManager;
    }
}

// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: no ads are ever available.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    /** Error code passed to listeners: no ad to show. */
    public static final int ERROR_NO_AD = 20001;

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            // Ignores timeout: onTimeout never fires, unlike the SDK.
            @Override
            public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
                // Answered later on the main thread, as a network SDK would.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, "no ad available for " + adSlot.getCodeId());
                    }
                });
            }
        };
    }
}

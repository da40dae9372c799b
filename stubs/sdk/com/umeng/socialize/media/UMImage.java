// Stand-in for the share SDK (com.umeng.socialize), which no registry serves: sharing goes through the system share sheet.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}

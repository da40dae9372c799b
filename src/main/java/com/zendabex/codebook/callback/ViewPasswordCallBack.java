/*
 * Keeps one static listener that each setListener call replaces; showCallBack forwards its int to
 * that listener and does nothing while none is set.
 */
package com.zendabex.codebook.callback;

import com.zendabex.codebook.listener.ViewPasswordListener;

public class ViewPasswordCallBack {

    private static ViewPasswordListener publicListener;

    /**
     * 设置监听
     */
    public static void setListener(ViewPasswordListener mListener) {
        publicListener = mListener;
    }

    public static void showCallBack(int isView) {
        if (publicListener != null) {
            publicListener.callback(isView);
        }
    }
}

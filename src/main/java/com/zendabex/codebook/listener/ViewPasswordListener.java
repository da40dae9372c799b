/*
 * One-method callback that receives an int named isView.
 */
package com.zendabex.codebook.listener;

/**
 * 查看密码回调（ViewPasswordCallBack 转发）
 */
public interface ViewPasswordListener {
    void callback(int isView);
}

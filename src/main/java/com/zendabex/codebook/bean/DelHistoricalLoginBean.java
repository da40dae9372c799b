/*
 * Holds the result code returned when login-history entries are deleted.
 */
package com.zendabex.codebook.bean;

// 删除登录历史结果 (delloginhistory)
public class DelHistoricalLoginBean {

    private int code;

    public int getCode() {
        return code;
    }
}

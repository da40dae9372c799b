/*
 * Read-only code and message pair. code defaults to 0 and msg to null.
 */
package com.zendabex.codebook.bean;

// 注销账号结果 (withdraw)
public class LogoffUserBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

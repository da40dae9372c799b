package com.zendabex.codebook.bean;

// 通用结果 {code, msg}, code 0 = 成功
public class SuccessfulBean {

    /**
     * 0 means success, and 0 is also what an absent code reads as.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

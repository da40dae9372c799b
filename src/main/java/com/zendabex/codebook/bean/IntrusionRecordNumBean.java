/*
 * Read-only pair of a response code and an integer count. Both default to 0 when never filled.
 */
package com.zendabex.codebook.bean;

// 入侵记录数量 (getruqinnum)
public class IntrusionRecordNumBean {

    private int code;
    private int result;

    public int getCode() {
        return code;
    }

    public int getResult() {
        return result;
    }
}

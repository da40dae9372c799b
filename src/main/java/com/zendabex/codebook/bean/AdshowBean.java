package com.zendabex.codebook.bean;

// 是否显示开屏广告 (adshow), code 0 = 显示
public class AdshowBean {

    /**
     * An unset int is 0, which reads as show.
     */
    private int code;

    public int getCode() {
        return code;
    }
}

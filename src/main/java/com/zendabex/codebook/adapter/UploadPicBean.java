/*
 * Holds an upload response's image address in absolute and relative form, readable through two
 * getters.
 */
package com.zendabex.codebook.adapter;

// 上传图片结果 (upload)
public class UploadPicBean {

    // 绝对地址
    private String url;
    // 相对地址
    private String furl;

    public String getUrl() {
        return url;
    }

    public String getFurl() {
        return furl;
    }
}

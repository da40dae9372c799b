/*
 * Immutable wrapper for one string of received data, set once in the constructor.
 */
package com.zendabex.codebook.bean;

// 手机互传: 接收方确认后带上收到的数据
public class PhoneHCSuccessBean {

    private String filedata;

    public String getFiledata() {
        return filedata;
    }

    public PhoneHCSuccessBean(String filedata) {
        this.filedata = filedata;
    }
}

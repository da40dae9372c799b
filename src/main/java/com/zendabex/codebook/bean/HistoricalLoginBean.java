/*
 * Holds the login-history response: a code and entries of device name and login time, the time
 * kept as text.
 */
package com.zendabex.codebook.bean;

import java.util.List;

// 登录历史 (loginhistory)
public class HistoricalLoginBean {

    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String device;
        // "yyyy-MM-dd HH:mm:ss"
        private String addtime;

        public String getDevice() {
            return device;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}

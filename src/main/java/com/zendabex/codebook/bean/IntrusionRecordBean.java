/*
 * Read-only holder for a response made of an integer code and a list of records, each with an id,
 * an image address and a time string. No member assigns any field, so the list stays null until
 * the object is filled from outside.
 */
package com.zendabex.codebook.bean;

import java.util.List;

// 入侵记录 (getruqin)
public class IntrusionRecordBean {

    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String id;
        // 抓拍图片地址
        private String img;
        // 入侵时间
        private String addtime;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}

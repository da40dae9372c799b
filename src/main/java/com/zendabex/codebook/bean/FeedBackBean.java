/*
 * Holds a feedback thread: a response code, a message and a list of entries, each a type flag with
 * its text.
 */
package com.zendabex.codebook.bean;

import java.util.List;

// 意见反馈 (dcwms)
public class FeedBackBean {

    private int code;
    private String msg;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One message in the thread. The type is kept as a string, so comparisons must use "0" and "1"
     * as text.
     */
    public static class ResultBean {

        // "0" 用户, "1" 回复
        private String type;
        private String content;

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}

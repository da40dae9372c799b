/*
 * Read-only user info response: an integer code plus a nested result whose three fields are kept
 * as unparsed strings. A check such as membership therefore compares uvip with the text 1, not
 * with a number.
 */
package com.zendabex.codebook.bean;

// 用户信息 (userinfo)
public class UserinfoBean {

    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        // 1 = 会员
        private String uvip;
        // 会员到期时间
        private String totime;
        // 1 = 入侵记录已打开
        private String isruqin;

        public String getUvip() {
            return uvip;
        }

        public String getTotime() {
            return totime;
        }

        public String getIsruqin() {
            return isruqin;
        }
    }
}

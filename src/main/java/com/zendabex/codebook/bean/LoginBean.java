/*
 * Read-only view of a login response: an integer code, a message and one nested result holding
 * account fields such as id, phone, nickname, token and update time. Every nested value is kept as
 * a plain string, even ones that look numeric. Nothing in either class assigns a field, so each
 * getter returns null, or 0 for code, until the object is filled from outside.
 */
package com.zendabex.codebook.bean;

// 登录结果 (login / pwdlogin)
public class LoginBean {

    private int code;
    private String msg;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    /**
     * getResult can return null, since nothing here assigns result, so check it before reading
     * these fields.
     */
    public static class ResultBean {

        private String id;
        private String phone;
        private String nickname;
        private String uhead;
        private String password;
        private String ip;
        private String appid;
        private String openid;
        private String email;
        private String uvip;
        private String token;
        private String httppath;
        private String updatetime;

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUhead() {
            return uhead;
        }

        public String getPassword() {
            return password;
        }

        public String getIp() {
            return ip;
        }

        public String getAppid() {
            return appid;
        }

        public String getOpenid() {
            return openid;
        }

        public String getEmail() {
            return email;
        }

        public String getUvip() {
            return uvip;
        }

        public String getToken() {
            return token;
        }

        public String getHttppath() {
            return httppath;
        }

        public String getUpdatetime() {
            return updatetime;
        }
    }
}

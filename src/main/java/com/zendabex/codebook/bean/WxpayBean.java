/*
 * Read-only set of payment order parameters. All of them are strings except timestamp, a long that
 * defaults to 0. No member assigns any field.
 */
package com.zendabex.codebook.bean;

// 微信支付下单参数 (wxpay)
public class WxpayBean {

    private String appid;
    private String noncestr;
    private String partnerid;
    private String prepayid;
    private long timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}

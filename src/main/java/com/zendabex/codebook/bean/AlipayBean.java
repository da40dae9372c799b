/*
 * Carries the alipay order response, exposing only the order string.
 */
package com.zendabex.codebook.bean;

// 支付宝下单结果 (alipay)
public class AlipayBean {

    private int code;
    // 支付宝订单串
    private String result;

    public String getResult() {
        return result;
    }
}

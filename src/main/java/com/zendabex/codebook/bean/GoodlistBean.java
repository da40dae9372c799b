/*
 * Holds the membership product list. VipMembersAdapter reads each entry's name, price and
 * oldprice, and treats an empty oldprice as having no original price.
 */
package com.zendabex.codebook.bean;

import java.util.List;

// 会员商品列表 (goodlist)
public class GoodlistBean {

    private int code;
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * Prices are kept as strings and are passed straight into format strings, with no numeric
     * handling.
     */
    public static class ResultBean {

        private String id;
        // 商品名, e.g. 12个月
        private String name;
        // 现价 (元)
        private String price;
        // 原价 (元), 可为空
        private String oldprice;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getOldprice() {
            return oldprice;
        }
    }
}

/*
 * Holds the icon list returned by getfimg. Each entry has an id, a name and an image source, next
 * to the response code.
 */
package com.zendabex.codebook.bean;

import java.util.List;

// 标签可用图标 (getfimg)
public class AddEditLabelBean {

    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One selectable icon. Its fields are exposed only through getters.
     */
    public static class ResultBean {

        private String id;
        private String name;
        private String src;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSrc() {
            return src;
        }
    }
}

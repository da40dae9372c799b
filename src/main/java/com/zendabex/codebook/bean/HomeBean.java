/*
 * Holds the folder list response: a code and category entries with ids, titles and icon data.
 * PopupHomeAdapter and SelectLabelAdapter show each entry's title and load its imgsrc when that is
 * not empty.
 */
package com.zendabex.codebook.bean;

import java.util.List;

// 分类 / 标签 (getfolder)
public class HomeBean {

    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One category or label. The popup row and the label row are both built from the same instance
     * type, so a field change here affects both lists.
     */
    public static class ResultBean {

        private String id;
        private String pid;
        private String url;
        private String title;
        private String titlef;
        private String imgsrc;
        private String imgid;

        public String getId() {
            return id;
        }

        public String getPid() {
            return pid;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getTitlef() {
            return titlef;
        }

        public String getImgsrc() {
            return imgsrc;
        }

        public String getImgid() {
            return imgid;
        }
    }
}

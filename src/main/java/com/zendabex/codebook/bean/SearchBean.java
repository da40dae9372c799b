/*
 * Read-only search response: an integer code and a list of entries. Each entry holds ids, names,
 * image and credential strings, a collect string, a remark and a list of attribute values. Nothing
 * in these classes assigns a field, so lists and strings stay null until filled from outside.
 */
package com.zendabex.codebook.bean;

import java.util.List;

// 搜索结果 (search)
public class SearchBean {

    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One matched entry. fid and pid are kept as raw strings with no parsing, so any comparison
     * against them must be textual.
     */
    public static class ResultBean {

        private String id;
        private String fid;
        private String pid;
        private String name;
        private String pname;
        private String imgsrc;
        private String username;
        private String password;
        private String collect;
        private String imgs;
        private String remark;
        private List<AttrsBean> attrs;

        public String getId() {
            return id;
        }

        public String getFid() {
            return fid;
        }

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public String getPname() {
            return pname;
        }

        public String getImgsrc() {
            return imgsrc;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getCollect() {
            return collect;
        }

        public String getImgs() {
            return imgs;
        }

        public String getRemark() {
            return remark;
        }

        public List<AttrsBean> getAttrs() {
            return attrs;
        }

        /**
         * Attribute entry carrying only a string value. getAttrs can return null, so callers must
         * check it before iterating.
         */
        public static class AttrsBean {

            private String value;

            public String getValue() {
                return value;
            }
        }
    }
}

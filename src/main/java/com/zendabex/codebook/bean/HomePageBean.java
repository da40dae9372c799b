/*
 * Models the password book: a response code and a list of categories, each holding its password
 * entries with their extra attributes. Every nested class implements Serializable, because Java
 * serialization fails on any reachable object that does not. UserpassBean is the entry type that
 * the home list and the recycle bin both bind. Apart from the local selection flag, all fields are
 * read-only through getters.
 */
package com.zendabex.codebook.bean;

import java.io.Serializable;
import java.util.List;

// 密码本 (userpasslist), 也是本地 userpasslist.json 的结构; id/ctime 可为数字
public class HomePageBean implements Serializable {

    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * A category: id, titles, icon and the entries that belong to it. The userpass list is what a
     * category's row list shows.
     */
    public static class ResultBean implements Serializable {

        private String id;
        private String title;
        private String titlef;
        private String imgsrc;
        private List<UserpassBean> userpass;

        public String getId() {
            return id;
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

        public List<UserpassBean> getUserpass() {
            return userpass;
        }

        /**
         * One stored account. HomeItemAdapter and RecycleBinAdapter show pname, username and
         * imgsrc from it. Every server field is text, including id and ctime.
         */
        public static class UserpassBean implements Serializable {

            private String id;
            private String username;
            private String password;
            private String name;
            private String imgs;
            private String remark;
            private String ctime;
            private String uid;
            private String fid;
            private String pid;
            private String collect;
            private String state;
            private String detime;
            private String imgsrc;
            private String pname;
            private String fpname;
            /**
             * Extra name/value fields for the entry. The nested type exposes only the value.
             */
            private List<AttrsBean> attrs;
            // 互传时是否选中 (本地)
            private boolean file_selected;

            public String getId() {
                return id;
            }

            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return password;
            }

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }

            public String getRemark() {
                return remark;
            }

            public String getCtime() {
                return ctime;
            }

            public String getUid() {
                return uid;
            }

            public String getFid() {
                return fid;
            }

            public String getPid() {
                return pid;
            }

            public String getCollect() {
                return collect;
            }

            public String getImgsrc() {
                return imgsrc;
            }

            public String getPname() {
                return pname;
            }

            public String getFpname() {
                return fpname;
            }

            public List<AttrsBean> getAttrs() {
                return attrs;
            }

            public boolean isFile_selected() {
                return file_selected;
            }

            /**
             * The only setter in the model, so a selection made here lives in this object and
             * survives for as long as the object is kept.
             */
            public void setFile_selected(boolean file_selected) {
                this.file_selected = file_selected;
            }

            /**
             * An additional attribute of an entry. Only value has a getter, so inputname and name
             * cannot be read from outside.
             */
            public static class AttrsBean implements Serializable {

                private String inputname;
                private String name;
                private String value;

                public String getValue() {
                    return value;
                }
            }
        }
    }
}

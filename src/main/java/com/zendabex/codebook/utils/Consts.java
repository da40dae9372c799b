/*
 * Path of the cached password book, computed once when the class is first loaded.
 */
package com.zendabex.codebook.utils;

import com.zendabex.codebook.MyApplication;

public class Consts {
    //本地缓存的密码本（应用私有目录，其他应用不可读）
    public static final String files = MyApplication.getAppContext().getFilesDir() + "/userpasslist.json";
}

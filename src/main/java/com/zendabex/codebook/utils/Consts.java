package com.zendabex.codebook.utils;

import android.os.Environment;

public class Consts {
    //本地缓存的密码本
    public static final String files = Environment.getExternalStorageDirectory() + "/userpasslist.json";
}

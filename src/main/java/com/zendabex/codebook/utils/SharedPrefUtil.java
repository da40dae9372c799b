/*
 * Wraps one named private SharedPreferences file with a lazily created Editor that is reused
 * across puts. Puts accumulate in that single editor until commit() writes them synchronously and
 * drops it. The next put then starts a fresh editor.
 */
package com.zendabex.codebook.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装：put 之后调用 commit() 保存；clear() 立即保存。
 */
public class SharedPrefUtil {

    private final SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharedPrefUtil(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        edit().putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
    }

    public boolean commit() {
        if (editor == null) {
            // With nothing staged there is nothing to write, which counts as success.
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }

    //清空整个文件
    public void clear() {
        // Any staged, uncommitted puts are discarded first. The clear then runs on its own editor,
        // so a later commit() cannot bring the dropped values back.
        editor = null;
        sp.edit().clear().commit();
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = sp.edit();
        }
        return editor;
    }
}

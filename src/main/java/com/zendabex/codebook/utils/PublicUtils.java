/*
 * Static helpers used across the app: string and phone checks, Gson parsing, and image lookups
 * that follow the theme. It also covers window and clipboard tweaks, reading and writing the
 * cached password book, finding a local IPv4 address, the version name, the market link and
 * toasts. Theme and language are read fresh from SharedPreferences through SharedPrefUtil on every
 * call, so a stored change takes effect on the next lookup. Failures are logged and turned into
 * empty or null results instead of being thrown.
 */
package com.zendabex.codebook.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendabex.codebook.MyApplication;
import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BasicConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class PublicUtils {

    private static final String TAG = PublicUtils.class.getSimpleName();

    public static boolean isEmpty(String str) {
        // Whitespace counts as content, so " " is not empty here.
        return str == null || str.length() == 0;
    }

    /** Parses a server reply; null when it is not JSON, e.g. a gateway's error page. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson also returns null for a null or empty string, so callers must null-check the
            // result in either case.
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    //中国大陆手机号：1 开头，第二位 3-9，共 11 位
    public static boolean isMobileNO(String mobile) {
        // matches tests the whole string, so "13912345678" passes while a 12-digit number or one
        // with a "+86" prefix fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    //当前语言（接口请求头 languages），除繁体外一律简体
    public static String getChinese(Context context) {
        String chinese = new SharedPrefUtil(context, BasicConstant.CHINESEINFOR)
                .getString(BasicConstant.CHINESE, null);
        // Any stored value other than the traditional constant falls back to simplified, including
        // null when nothing was saved.
        return BasicConstant.CHINESE_TRADITIONAL.equals(chinese) ? chinese : BasicConstant.CHINESE_IMPLIFIED;
    }

    //当前主题的界面背景
    public static int getInterfaceBg(Context context) {
        return getInterfaceBg_Theme(context, getTheme(context));
    }

    //指定主题（"1".."6"）的界面背景
    public static int getInterfaceBg_Theme(Context context, String theme) {
        // Five themes map to their own image. Any other value, including the grey key, falls
        // through to the grey background.
        if (BasicConstant.THEME_LV.equals(theme)) {
            return R.mipmap.interface_bg_lv;
        } else if (BasicConstant.THEME_ZI.equals(theme)) {
            return R.mipmap.interface_bg_zi;
        } else if (BasicConstant.THEME_HONG.equals(theme)) {
            return R.mipmap.interface_bg_hong;
        } else if (BasicConstant.THEME_HUANG.equals(theme)) {
            return R.mipmap.interface_bg_huang;
        } else if (BasicConstant.THEME_LAN.equals(theme)) {
            return R.mipmap.interface_bg_lan;
        }
        return R.mipmap.interface_bg_hui;
    }

    //首页 “+” 按钮，跟随主题
    public static int homeAddIcon(Context context) {
        // Same theme chain as getInterfaceBg_Theme, with the grey icon as the fallback.
        String theme = getTheme(context);
        if (BasicConstant.THEME_LV.equals(theme)) {
            return R.mipmap.interface_add_lv;
        } else if (BasicConstant.THEME_ZI.equals(theme)) {
            return R.mipmap.interface_add_zi;
        } else if (BasicConstant.THEME_HONG.equals(theme)) {
            return R.mipmap.interface_add_hong;
        } else if (BasicConstant.THEME_HUANG.equals(theme)) {
            return R.mipmap.interface_add_huang;
        } else if (BasicConstant.THEME_LAN.equals(theme)) {
            return R.mipmap.interface_add_lan;
        }
        return R.mipmap.interface_add_hui;
    }

    private static String getTheme(Context context) {
        String theme = new SharedPrefUtil(context, BasicConstant.CHANGEBA)
                .getString(BasicConstant.INTERFACE_BG, null);
        // A missing or empty stored theme is treated as grey, so the value returned here is never
        // null.
        return isEmpty(theme) ? BasicConstant.THEME_HUI : theme;
    }

    //设置窗口透明度（弹窗时背景变暗，1f 恢复）
    public static void getAttributes(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Changing lp alone shows nothing; handing it back through setAttributes is what applies
        // the new alpha to the window.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static boolean fileIsExists(String path) {
        // An empty path is rejected without touching the file system.
        return !isEmpty(path) && new File(path).exists();
    }

    //读取整个文件，失败返回 ""
    public static String readFile(String path) {
        // A missing file returns the same empty string as a read failure or an empty file.
        if (!fileIsExists(path)) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected in 8 KB chunks and decoded only once at the end, so a multi-byte
            // UTF-8 character split across two chunks still decodes correctly.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "读取文件失败------" + path, e);
            return "";
        }
    }

    //保存密码本到本地文件
    public static void saveToLocal(String content) {
        File file = new File(Consts.files);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If mkdirs fails, the FileOutputStream below throws and the error is only logged.
            dir.mkdirs();
        }
        // FileOutputStream truncates an existing file, so each save replaces the whole book rather
        // than appending to it.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "保存文件失败------" + file, e);
        }
    }

    //本机 IPv4：优先 Wi-Fi，其次其他网卡，最后回环地址
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled() && wifi.getConnectionInfo() != null) {
            int ip = wifi.getConnectionInfo().getIpAddress();
            // 0 means Wi-Fi is on but has no address yet, so the interface scan below is tried
            // instead.
            if (ip != 0) {
                // The int holds the address with the first octet in the lowest byte, so 0x0101A8C0
                // gives 192.168.1.1. The & 0xFF after each arithmetic shift drops sign bits when
                // the last octet is 128 or more.
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        // Holds the last IPv4 loopback seen. It is returned only when no up interface has a
        // non-loopback IPv4, and it stays "" if nothing is found or the scan throws.
        String loopback = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        if (!addr.isLoopbackAddress()) {
                            return addr.getHostAddress();
                        }
                        loopback = addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取IP地址失败------", e);
        }
        return loopback;
    }

    //版本名
    public static String getVersion(Context context) {
        try {
            // Flag 0 requests only the basic package info, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "获取版本号失败------", e);
            return "";
        }
    }

    public static void clearClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        // clearPrimaryClip exists only from API 28; older versions overwrite the clip with an
        // empty plain-text entry instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cm.clearPrimaryClip();
        } else {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    //去应用市场评价本应用
    public static void toMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Starting an activity from a non-Activity context such as the application context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.utils_no_market, Toast.LENGTH_SHORT).show();
        }
    }

    public static void initToast(String msg) {
        // Null or empty messages show nothing. The application context lets callers without an
        // Activity still show a toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

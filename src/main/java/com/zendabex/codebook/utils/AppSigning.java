/*
 * Hashes the first signing certificate of the app's own package with the named algorithm. The
 * digest is written as uppercase two-digit hex bytes joined by colons. The three public getters
 * differ only in the algorithm string they pass to digest.
 */
package com.zendabex.codebook.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;

/**
 * 本应用签名证书的摘要（十六进制，冒号分隔），失败返回 null。
 */
public class AppSigning {

    private static final String TAG = AppSigning.class.getSimpleName();

    public static String getSha1(Context context) {
        return digest(context, "SHA1");
    }

    public static String getMD5(Context context) {
        return digest(context, "MD5");
    }

    public static String getSHA256(Context context) {
        return digest(context, "SHA256");
    }

    private static String digest(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed. A missing or empty array returns null, which
            // is also what any exception below returns.
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // b & 0xFF lifts the signed byte into 0..255, so the byte -1 prints as FF instead
                // of a sign-extended value; the colon check above keeps a separator off the front.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "获取签名失败------" + algorithm, e);
            return null;
        }
    }
}

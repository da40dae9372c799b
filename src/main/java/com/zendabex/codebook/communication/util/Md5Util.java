/*
 * Computes the MD5 hash of a file's contents and returns it as lowercase hex, or null when
 * opening, reading or hashing throws. getMd5 streams the file through a MessageDigest, and
 * md5ToString turns the 16 digest bytes into 32 hex characters.
 */
package com.zendabex.codebook.communication.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {


    public static String getMd5(File file) {
        String md5;
        MessageDigest digest;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int len;
            digest = MessageDigest.getInstance("MD5");
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 2048
            // bytes goes to the digest in order.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
            md5 = md5ToString(digest.digest());
            return md5;
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception was swallowed, by which point finally has closed the
        // stream.
        return null;
    }

    private static String md5ToString(byte []digest){
        StringBuilder sb = new StringBuilder();
        for(byte b : digest){
            int t = b & 0xFF;//byte转int
            if(t < 16){
                //10进制的16，转换为16进制刚好是两位，不足的默认填0
                sb.append("0");
            }
            // Example: byte 0x0A masks to 10 and becomes "0a"; byte 0xF3 masks to 243 and becomes
            // "f3".
            sb.append(Integer.toHexString(t));
        }
        return sb.toString();
    }
}

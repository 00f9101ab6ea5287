/*
 * Returns the MD5 digest of the string's bytes, taken in the platform default charset, as 32
 * lowercase hex characters. Returns null if MD5 is unavailable.
 */
package com.valletix.jalrorix.utils;

import android.util.Log;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String string) {
        byte[] hash;
        hash = string.getBytes();
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'};
        MessageDigest md = null;
        try{
            md = MessageDigest.getInstance("MD5");
        } catch (Throwable e) {
            Log.d("GeyanUtil", e.toString());
        }
        if(md == null) return null;
        md.update(hash);
        hash = md.digest();
        char str[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {  //从第一个字节开始，对MD5的每一个字节
            byte byte0 = hash[i];
            // The byte is widened to int with sign extension, so the mask keeps only the nibble.
            // For example, 0xA3 (-93) gives 'a' here and '3' on the next line.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];    //取字节中高4位的数字转换，>>>为逻辑右移，将符号位一起右移
            str[k++] = hexDigits[byte0 & 0xf];          //取字节中低4位的数字转换
        }
        return new String(str);
    }
}

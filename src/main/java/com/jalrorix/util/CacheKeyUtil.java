/*
 * Turns texts and file contents into lowercase hexadecimal MD5 strings for use as cache names and
 * signatures. Every text method ends in md5, which hashes the UTF-8 bytes of the text. keyOf also
 * keeps a short alphanumeric extension from the URL's path, so a cached file keeps its type. File
 * hashing streams the content through one digest in 8 KB chunks.
 */
package com.jalrorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 keys: of texts (cache names, signatures, push aliases) and of file contents. */
public class CacheKeyUtil {

    /**
     * A fresh instance on each call means concurrent callers never share digest state. A missing
     * MD5 provider becomes an unchecked error instead of a checked one.
     */
    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lowercase hex digits per byte, high nibble first. Masking with 0xf drops the
            // sign extension, so byte -1 gives "ff", and the output is always twice the input
            // length.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** The lowercase hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        // String.valueOf turns null into the text "null", so md5(null) hashes those four
        // characters instead of throwing.
        return hex(md5Digest().digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String digest(String text) {
        return md5(text);
    }

    public static String encode(String text) {
        return md5(text);
    }

    public static String computeSign(String text) {
        return md5(text);
    }

    public static String getKey(String url) {
        return keyOf(url);
    }

    public static String getCacheKey(String url) {
        return keyOf(url);
    }

    /** The cache name of a URL: its MD5, with the extension of its path (".mp3", ".apk" ...). */
    public static String keyOf(String url) {
        // The key is computed before the null check, so a null URL still gets a hash, with no
        // extension.
        String key = md5(url);
        if (url == null) return key;
        String path = url;
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) end = q;
        int h = path.indexOf('#');
        // The path ends at the first '?' or '#', whichever comes first, so neither the query nor
        // the fragment can supply the extension.
        if (h >= 0 && h < end) end = h;
        path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so a dot in the host or a folder name is
        // ignored; with no dot, -1 is never greater than the slash index.
        if (dot > path.lastIndexOf('/')) {
            String ext = path.substring(dot);
            // The extension counts its dot, so it can have one to five letters or digits. For
            // example, ".../song.mp3?x=1" gives key + ".mp3", and "a.tar.gz" keeps ".gz".
            if (ext.length() <= 6 && ext.substring(1).matches("[A-Za-z0-9]+")) return key + ext;
        }
        return key;
    }

    /** The hex MD5 of a file's content; "" when it cannot be read. */
    public static String getFileMd5(File file) {
        MessageDigest digest = md5Digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
            return hex(digest.digest());
        } catch (IOException e) {
            // Any read failure, including a missing file, gives "" instead of an exception.
            return "";
        }
    }

    public static String fileMd5(File file) {
        return getFileMd5(file);
    }

    public static String checksum(File file) {
        return getFileMd5(file);
    }
}

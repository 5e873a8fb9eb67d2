package com.ss.android.common.util;

import com.ss.android.sdk.applog.utils.Md5HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * MD5 hex digests of strings, files and directory trees, and hex dumps of bytes.
 */
public class FileHashUtils {

    /**
     * 32 lowercase hex chars of the MD5 of the string's bytes; null for a null or empty string.
     * This is the key images are cached under: the same bytes, in the default charset, as
     * ImageInfo.mKey takes from a uri.
     */
    public static String hashKey(String s) {
        if (s == null) {
            return null;
        }
        return Md5HexUtils.md5Hex(s.getBytes());
    }

    /** Same as {@link #hashKey}. */
    public static String getHash(String s) {
        return hashKey(s);
    }

    /** Same as {@link #hashKey}. */
    public static String hashString(String s) {
        return hashKey(s);
    }

    /**
     * Lowercase hex of len bytes from offset.
     */
    public static String toHexString(byte[] bytes, int offset, int len) {
        return Md5HexUtils.toHex(bytes, offset, len);
    }

    /**
     * MD5 hex of a file's content, or of a directory tree: every file under it, in path order,
     * contributes its relative path and its content, so a renamed, added, removed or changed file
     * changes the digest. Null when the file does not exist or cannot be read.
     */
    public static String md5Hex(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            if (file.isDirectory()) {
                digestDir(md5, file, "", buffer);
            } else {
                digestFile(md5, file, buffer);
            }
            byte[] digest = md5.digest();
            return toHexString(digest, 0, digest.length);
        } catch (Exception e) {
            Logger.w("FileHashUtils", "md5Hex " + file + " failed: " + e);
            return null;
        }
    }

    private static void digestDir(MessageDigest md5, File dir, String prefix, byte[] buffer)
            throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("cannot list " + dir);
        }
        Arrays.sort(children);
        for (File child : children) {
            String path = prefix + child.getName();
            if (child.isDirectory()) {
                digestDir(md5, child, path + "/", buffer);
            } else {
                md5.update(path.getBytes(StandardCharsets.UTF_8));
                md5.update((byte) 0);
                digestFile(md5, child, buffer);
            }
        }
    }

    private static void digestFile(MessageDigest md5, File file, byte[] buffer) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}

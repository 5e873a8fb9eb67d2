package com.ss.android.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.ss.android.common.http.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Reading, writing and copying files, and telling image formats apart by their first bytes.
 */
public class FileUtils {

    /** Image format as the file's first bytes show it. */
    public enum ImageType {
        JPG, PNG, GIF, UNKNOWN
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return StreamUtils.readBytes(false, 0, in, new int[1]);
        } catch (IOException e) {
            Logger.w("FileUtils", "readFile " + path + " failed: " + e);
            return null;
        } finally {
            StreamUtils.close(in);
        }
    }

    /**
     * Writes data to dir/name, creating dir. The data goes to a temporary file that replaces the
     * target only once complete. False for null data or any error.
     */
    public static boolean saveFile(byte[] data, String dir, String name) {
        if (data == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        File target = new File(folder, name);
        File temp = new File(folder, name + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data);
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                return false;
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            Logger.w("FileUtils", "saveFile " + target + " failed: " + e);
            return false;
        } finally {
            StreamUtils.close(out);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * The format of the image file at path, UNKNOWN when it is none of JPG, PNG and GIF or cannot
     * be read.
     */
    public static ImageType getImageType(String path) {
        byte[] head = new byte[4];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return ImageType.UNKNOWN;
        } finally {
            StreamUtils.close(in);
        }
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return ImageType.JPG;
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageType.PNG;
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ImageType.GIF;
        }
        return ImageType.UNKNOWN;
    }

    /**
     * Copies the named assets that lie under assetsDir into destDir, keeping their paths below
     * assetsDir: with assetsDir "article", asset "article/a/b.css" goes to destDir/a/b.css. Names
     * outside assetsDir are skipped, and so are assets that cannot be read.
     */
    public static void copyAssetsDir(Context context, String assetsDir, String destDir,
            Set<String> assetNames) throws IOException {
        if (context == null || destDir == null || assetNames == null) {
            return;
        }
        String prefix = assetsDir == null || assetsDir.isEmpty() ? "" : assetsDir + "/";
        AssetManager assets = context.getAssets();
        byte[] buffer = new byte[8192];
        for (String name : assetNames) {
            if (name == null || !name.startsWith(prefix) || name.length() == prefix.length()) {
                continue;
            }
            File target = new File(destDir, name.substring(prefix.length()));
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            InputStream in;
            try {
                in = assets.open(name);
            } catch (IOException e) {
                Logger.w("FileUtils", "no asset " + name);
                continue;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(target);
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                StreamUtils.close(in);
                StreamUtils.close(out);
            }
        }
    }
}

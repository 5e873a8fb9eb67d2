package com.ss.android.common.http.util;

import com.ss.android.common.http.DownloadConnection;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Supplier;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

/**
 * Stream helpers of the HTTP layer: reading a response body, decoding it, saving a download.
 */
public class StreamUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the whole stream (gunzipped when gzip is set), at most maxLength bytes when that is
     * positive. outLength[0] gets the number of bytes read; the array may be longer.
     */
    public static byte[] readBytes(boolean gzip, int maxLength, InputStream in, int[] outLength) throws IOException {
        if (in == null) {
            return null;
        }
        InputStream source = gzip ? new GZIPInputStream(in) : in;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = source.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (maxLength > 0 && out.size() > maxLength) {
                    throw new IOException("response larger than " + maxLength);
                }
            }
            outLength[0] = out.size();
            return out.toByteArray();
        } finally {
            if (source != in) {
                close(source);
            }
        }
    }

    /** Decodes with the charset that the Content-Type names, UTF-8 when it names none. */
    public static String decodeBody(byte[] bytes, int offset, int length, String contentType) {
        Charset charset = Charset.forName("UTF-8");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        charset = Charset.forName(part.substring(8).trim());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return new String(bytes, offset, length, charset);
    }

    /**
     * Saves the stream as targetDir/tempName, then renames it to targetName (to tempName's name
     * when targetName is empty). A tempName that is an absolute path names the folder to use
     * instead when targetDir cannot be made (internal storage behind external); the partial file
     * is then targetName + ".tmp". The supplier hears the progress in percent, keyed by extraInfo,
     * when the length is known.
     */
    public static boolean download(InputStream in, int contentLength, DownloadConnection connection, int maxSize,
            String targetDir, String targetName, String tempName, Supplier<String> supplier, String extraInfo,
            DownloadSettings settings) throws IOException {
        boolean tempIsFolder = tempName != null && tempName.startsWith("/");
        File dir = new File(targetDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            if (!tempIsFolder) {
                return false;
            }
            dir = new File(tempName);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
        }
        File temp = new File(dir, tempName != null && !tempIsFolder ? tempName : targetName + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            long total = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                if (supplier != null && contentLength > 0) {
                    int percent = (int) (total * 100 / contentLength);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        supplier.postProgress(percent, extraInfo);
                    }
                }
            }
        } finally {
            close(out);
        }
        if (targetName == null || targetName.length() == 0) {
            return true;
        }
        File target = new File(dir, targetName);
        return target.equals(temp) || (!target.exists() || target.delete()) && temp.renameTo(target);
    }
}

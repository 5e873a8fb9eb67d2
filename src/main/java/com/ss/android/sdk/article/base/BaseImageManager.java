package com.ss.android.sdk.article.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.common.util.ViewUtils;

import java.io.File;

/**
 * Maps image keys to cache files in external and internal "hashedimages" dirs, and copies cached
 * images into the gallery dir.
 */
public class BaseImageManager {
    public static String galleryDir = "/funnygallery";
    protected final String packageName;
    protected final String cacheDir;
    protected final String tmpImageDir;
    protected final String hashedImageDir;
    protected final String internalCacheDir;
    protected final String internalHashedImageDir;
    private final String avatarDir;

    protected final Context appContext;
    protected static volatile boolean initialized = false;
    protected final int defaultRadius;
    protected final int inSampleSize;
    protected static String rootDir = "";

    public BaseImageManager(Context context) {
        this(context, 5);
    }

    /**
     * A radius of zero or less falls back to 5. inSampleSize is always 1.
     */
    public BaseImageManager(Context context, int i) {
        if (i > 0) {
            defaultRadius = (int) i;
        } else {
            defaultRadius = 5;
        }
        inSampleSize = 1;
        this.appContext = context.getApplicationContext();
        this.packageName = context.getPackageName();
        // For package "com.example" this gives "<external>/Android/data/com.example/cache/". The
        // hashed and tmp dirs end with "/".
        this.cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.packageName + "/cache/";
        this.internalCacheDir = context.getCacheDir().getPath();
        this.hashedImageDir = this.cacheDir + "hashedimages/";
        this.tmpImageDir = this.cacheDir + "tmpimages/";
        this.internalHashedImageDir = this.internalCacheDir + "/hashedimages/";

        this.avatarDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.ss.spipe/cache/avatar";
        // rootDir is static and set only by the first instance. A later change to galleryDir does
        // not move it.
        if (StringUtils.isEmpty(rootDir)) {
            rootDir = Environment.getExternalStorageDirectory().getPath() + galleryDir;
        }
        // External dirs are created only while mounted. The internal dir is always attempted, and
        // errors are ignored.
        if (isSdCardMounted()) {
            File file = new File(this.cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(this.hashedImageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(this.tmpImageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        try {
            File file2 = new File(this.internalHashedImageDir);
            if (!file2.exists()) {
                file2.mkdirs();
            }
        } catch (Exception e) {
        }
    }

    public boolean isSdCardMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    //获取前两个字符，如果前两个字符不都是字母或数字就默认为"__"
    private String getHashPrefix(String str) {
        if (str == null || str.length() < 2) {
            return "__";
        }
        String res = str.substring(0, 2);
        char first = str.charAt(0);
        char second = str.charAt(1);
        if (Character.isLetterOrDigit(first) && Character.isLetterOrDigit(second)) {
            return res;
        }
        return "__";
    }

    public String getCacheDirFor(String str) {
        return this.hashedImageDir + getHashPrefix(str);
    }

    public String getDatFileName(String str) {
        return str + ".dat";
    }

    /**
     * For key "ab12" this gives hashedImageDir + "ab/ab12.dat". For "a/b" the prefix is "__",
     * giving "__/a/b.dat".
     */
    public String getCacheFilePath(String str) {
        StringBuilder stringBuilder = new StringBuilder(this.hashedImageDir);
        stringBuilder.append(getHashPrefix(str)).append("/").append(str).append(".dat");
        return stringBuilder.toString();
    }

    public String getInternalDirFor(String str) {
        return this.internalHashedImageDir + getHashPrefix(str);
    }

    public String getInternalFilePath(String str) {
        StringBuilder stringBuilder = new StringBuilder(this.internalHashedImageDir);
        stringBuilder.append(getHashPrefix(str)).append("/").append(str).append(".dat");
        return stringBuilder.toString();
    }

    public String getRootDir() {
        return rootDir;
    }

    public void saveImage(Context context, String str, String str2) {
        saveImage(context, str, str2, null, null);
    }

    /**
     * Requires mounted external storage even when the image sits only in the internal cache.
     * Lookup order is external then internal for str. The fallback key str3 and its URL str4 are
     * tried only if str has no file.
     */
    public void saveImage(Context context, String str, String str2, String str3, String str4) {
        if (isSdCardMounted()) {
            try {
                String str5 = str;
                String str6 = str2;
                String str7 = null;
                File file = null;
                boolean isFile = false;
                if (!StringUtils.isEmpty(str5)) {
                    str7 = getCacheFilePath(str5);
                    file = new File(str7);
                    isFile = file.isFile();
                    if (!isFile) {
                        str7 = getInternalFilePath(str5);
                        file = new File(str7);
                        isFile = file.isFile();
                    }
                }
                if (!(isFile || StringUtils.isEmpty(str3))) {
                    str5 = str3;
                    str6 = str4;
                    str7 = getCacheFilePath(str5);
                    file = new File(str7);
                    isFile = file.isFile();
                    if (!isFile) {
                        str7 = getInternalFilePath(str5);
                        file = new File(str7);
                        isFile = file.isFile();
                    }
                }
                if (isFile) {
                    // The file name is the key plus a suffix, e.g. "ab12" + ".png" gives
                    // "ab12.png" under rootDir.
                    String name = getImageSuffix(str7, str6);
                    String str8 = str5 + name;
                    String rootDir = getRootDir();
                    if (rootDir.endsWith("/")) {
                        rootDir = rootDir + str8;
                    } else {
                        rootDir = rootDir + '/' + str8;
                    }
                    File file2 = new File(rootDir);
                    // The copy is skipped when a same-length file already exists. That case still
                    // reports success.
                    if (!file2.isFile() || file.length() != file2.length()) {
                        if (FileUtils.saveFile(FileUtils.readFile(str7), getRootDir(), str8)) {
                            ToolUtils.scanMediaFile(context, rootDir);
                            ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_toast_download_successful"));
                            return;
                        }
                        ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_toast_download_failed"));
                        return;
                    }
                    ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_toast_download_successful"));
                    return;
                }
                ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_toast_download_not_cached"));
            } catch (Exception e) {
                ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_toast_download_failed"));
            }
        } else {
            ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_toast_download_sdcard_unavail"));
        }
    }

    /**
     * Content sniffing wins. The URL path extension is consulted only for UNKNOWN types. Any
     * exception, such as an unparsable URL, yields ".jpg".
     */
    private String getImageSuffix(String str, String str2) {
        int lastIndexOf;
        String str3 = ".jpg";
        if (str2 == null && str == null) {
            return str3;
        }
        try {
            String str4;
            FileUtils.ImageType type = FileUtils.getImageType(str);
            switch (type) {
                case JPG:
                    str4 = ".jpg";
                    break;
                case PNG:
                    str4 = ".png";
                    break;
                case GIF:
                    str4 = ".gif";
                    break;
                default:
                    str4 = str3;
                    break;
            }
            if (FileUtils.ImageType.UNKNOWN.equals(type)) {
                String path = Uri.parse(str2).getPath();
                if (path == null) {
                    return str4;
                }
                lastIndexOf = path.lastIndexOf(46);
                // 46 is '.'. A leading dot (index 0) and a trailing dot are ignored. "/a/b.PNG"
                // keeps ".PNG" with its case.
                if (lastIndexOf > 0 && lastIndexOf + 1 < path.length()) {
                    String substring = path.substring(lastIndexOf);
                    str4 = (substring.equalsIgnoreCase(".jpg") || substring.equalsIgnoreCase(".jpeg") || substring.equalsIgnoreCase(".png") || substring.equalsIgnoreCase(".gif") || substring.equalsIgnoreCase(".bmp")) ? substring : str3;
                }
            }
            return str4;
        } catch (Exception e) {
            Logger.w("BaseImageManager", "getSuffix exception " + e);
            return str3;
        }
    }

    /**
     * Null in, null out. The result is a new ARGB_8888 bitmap of the same size, and the source is
     * left untouched.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int i) {
        if (bitmap == null) {
            return null;
        }
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        int color = -12434878;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float f = (float) i;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, f, f, paint);
        // SRC_IN keeps source pixels only where the rounded rect was painted. The corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return createBitmap;
    }

    /**
     * The bitmap must be non-null. Output is a (2*i)x(2*i) square, and the whole source is scaled
     * into it, so non-square sources are stretched.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int i) {
        int i2 = i * 2;
        Bitmap createBitmap = Bitmap.createBitmap(i2, i2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-1);
        canvas.drawCircle((float) i, (float) i, (float) i, paint);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect2 = new Rect(0, 0, i2, i2);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect2, paint);
        return createBitmap;
    }

    /**
     * Counts only the external cache dir. Any error yields 0.
     */
    public long getCacheSize() {
        long j = 0;
        try {
            return 0 + ToolUtils.getDirectorySize(new File(this.cacheDir), false);
        } catch (Throwable th) {
            return 0;
        }
    }
}

/*
 * Manages image cache paths and helpers. The constructor derives an external cache tree under the
 * app's Android/data folder and an internal one under the context cache dir, creating what it can.
 * Keys map to .dat files inside subfolders named by the key's first two characters. saveImage
 * looks a key, or a fallback key, up in both trees, copies the file into the shared gallery root
 * with an extension taken from its content or URL, and reports the outcome with a toast. Static
 * helpers crop bitmaps to rounded corners or a circle, and getCacheSize measures the external
 * tree.
 */
package com.ss.android.sdk.article.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class BaseImageManager {
    /**
     * Used only when rootDir is empty at construction time; changing it afterwards does not move a
     * rootDir that is already set.
     */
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
    /**
     * Static and shared: the first construction that finds it empty sets it to the external
     * storage path plus galleryDir, and saveImage copies into it.
     */
    protected static String rootDir = "";

    public BaseImageManager(Context context) {
        this(context, 5);
    }

    public BaseImageManager(Context context, int radius) {
        // A non-positive radius falls back to 5; for example, 0 or -3 both give 5.
        if (radius > 0) {
            defaultRadius = radius;
        } else {
            defaultRadius = 5;
        }
        inSampleSize = 1;
        this.appContext = context.getApplicationContext();
        this.packageName = context.getPackageName();
        // External paths end with '/' while internalCacheDir does not, which is why a leading
        // slash is added for the internal hashed dir below.
        this.cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.packageName + "/cache/";
        this.internalCacheDir = context.getCacheDir().getPath();
        this.hashedImageDir = this.cacheDir + "hashedimages/";
        this.tmpImageDir = this.cacheDir + "tmpimages/";
        this.internalHashedImageDir = this.internalCacheDir + "/hashedimages/";

        this.avatarDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.ss.spipe/cache/avatar";
        if (StringUtils.isEmpty(rootDir)) {
            rootDir = Environment.getExternalStorageDirectory().getPath() + galleryDir;
        }
        // External directories are created only while storage is mounted at construction.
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
        // Internal directory creation is attempted regardless of storage state, and any exception
        // is ignored.
        try {
            File file2 = new File(this.internalHashedImageDir);
            if (!file2.exists()) {
                file2.mkdirs();
            }
        } catch (Exception e) {
        }
    }

    public boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; read-only or absent storage reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //获取前两个字符，如果前两个字符不都是字母或数字就默认为"__"
    private String getHashPrefix(String key) {
        // Null, "" and one-character keys all go to "__". For example, "ab12" gives "ab" and "a-9"
        // gives "__".
        if (key == null || key.length() < 2) {
            return "__";
        }
        String res = key.substring(0, 2);
        char first = key.charAt(0);
        char second = key.charAt(1);
        if (Character.isLetterOrDigit(first) && Character.isLetterOrDigit(second)) {
            return res;
        }
        return "__";
    }

    /**
     * Returns the directory without a trailing slash; the file itself is this path plus "/" plus
     * getDatFileName(key).
     */
    public String getCacheDirFor(String key) {
        return this.hashedImageDir + getHashPrefix(key);
    }

    public String getDatFileName(String key) {
        return key + ".dat";
    }

    /**
     * For example, key "ab12" gives cacheDir + "hashedimages/ab/ab12.dat", whose directory part
     * matches getCacheDirFor.
     */
    public String getCacheFilePath(String key) {
        StringBuilder stringBuilder = new StringBuilder(this.hashedImageDir);
        stringBuilder.append(getHashPrefix(key)).append("/").append(key).append(".dat");
        return stringBuilder.toString();
    }

    public String getInternalDirFor(String key) {
        return this.internalHashedImageDir + getHashPrefix(key);
    }

    /**
     * Same layout as getCacheFilePath, but rooted in the internal cache.
     */
    public String getInternalFilePath(String key) {
        StringBuilder stringBuilder = new StringBuilder(this.internalHashedImageDir);
        stringBuilder.append(getHashPrefix(key)).append("/").append(key).append(".dat");
        return stringBuilder.toString();
    }

    public String getRootDir() {
        return rootDir;
    }

    public void saveImage(Context context, String key, String url) {
        saveImage(context, key, url, null, null);
    }

    /**
     * Requires mounted external storage even when the image sits only in the internal cache.
     * Lookup order is external then internal for key. The fallbackKey and its fallbackUrl are
     * tried only if key has no file.
     */
    public void saveImage(Context context, String key, String url, String fallbackKey, String fallbackUrl) {
        if (isSdCardMounted()) {
            try {
                String imageKey = key;
                String imageUrl = url;
                String filePath = null;
                File file = null;
                boolean isFile = false;
                if (!StringUtils.isEmpty(imageKey)) {
                    filePath = getCacheFilePath(imageKey);
                    file = new File(filePath);
                    isFile = file.isFile();
                    if (!isFile) {
                        filePath = getInternalFilePath(imageKey);
                        file = new File(filePath);
                        isFile = file.isFile();
                    }
                }
                // Reached when key was empty or had no file in either tree. An empty fallbackKey
                // leaves isFile false, so the not-cached toast follows.
                if (!(isFile || StringUtils.isEmpty(fallbackKey))) {
                    imageKey = fallbackKey;
                    imageUrl = fallbackUrl;
                    filePath = getCacheFilePath(imageKey);
                    file = new File(filePath);
                    isFile = file.isFile();
                    if (!isFile) {
                        filePath = getInternalFilePath(imageKey);
                        file = new File(filePath);
                        isFile = file.isFile();
                    }
                }
                if (isFile) {
                    // The extension comes from the cached file's content or from the URL that
                    // belongs to whichever key matched.
                    String suffix = getImageSuffix(filePath, imageUrl);
                    String fileName = imageKey + suffix;
                    String savedPath = getRootDir();
                    // For example, root "<external>/funnygallery" and key "ab12" with PNG data
                    // give "<external>/funnygallery/ab12.png".
                    if (savedPath.endsWith("/")) {
                        savedPath = savedPath + fileName;
                    } else {
                        savedPath = savedPath + '/' + fileName;
                    }
                    File savedFile = new File(savedPath);
                    // Copies only when no gallery file exists or its length differs from the
                    // cached one; an equal-length file counts as already saved and still gets the
                    // success toast.
                    if (!savedFile.isFile() || file.length() != savedFile.length()) {
                        // The cached file is read whole into memory and written under the root
                        // dir; on success, scanMediaFile is called on the saved path.
                        if (FileUtils.saveFile(FileUtils.readFile(filePath), getRootDir(), fileName)) {
                            ToolUtils.scanMediaFile(context, savedPath);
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

    private String getImageSuffix(String filePath, String url) {
        int dotIndex;
        String defaultSuffix = ".jpg";
        // Returns the default only when both are null; a null url with a non-null path still has
        // its file type checked.
        if (url == null && filePath == null) {
            return defaultSuffix;
        }
        try {
            String suffix;
            FileUtils.ImageType type = FileUtils.getImageType(filePath);
            // The suffix follows the file's detected type, and any other type gets the default
            // .jpg.
            switch (type) {
                case JPG:
                    suffix = ".jpg";
                    break;
                case PNG:
                    suffix = ".png";
                    break;
                case GIF:
                    suffix = ".gif";
                    break;
                default:
                    suffix = defaultSuffix;
                    break;
            }
            // Only an UNKNOWN type consults the URL path. A match at index 0 or at the last
            // position is ignored, and a kept extension retains its case: "/a/b.PNG" yields ".PNG"
            // while "/a/b.webp" yields ".jpg".
            if (FileUtils.ImageType.UNKNOWN.equals(type)) {
                String path = Uri.parse(url).getPath();
                if (path == null) {
                    return suffix;
                }
                dotIndex = path.lastIndexOf(46);
                if (dotIndex > 0 && dotIndex + 1 < path.length()) {
                    String extension = path.substring(dotIndex);
                    suffix = (extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".gif") || extension.equalsIgnoreCase(".bmp")) ? extension : defaultSuffix;
                }
            }
            return suffix;
        } catch (Exception e) {
            Logger.w("BaseImageManager", "getSuffix exception " + e);
            return defaultSuffix;
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, leaving the source untouched; null input
     * gives null.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        // The rounded rect acts as a mask: with SRC_IN the source is drawn only where the mask was
        // painted, leaving the corners transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The bitmap must be non-null. Output is a (2*radius)x(2*radius) square, and the whole source
     * is scaled into it, so non-square sources are stretched.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int radius) {
        // For example, radius 24 gives a 48x48 output with the circle centered at (24,24).
        int diameter = radius * 2;
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle((float) radius, (float) radius, (float) radius, paint);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect2 = new Rect(0, 0, diameter, diameter);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect2, paint);
        return output;
    }

    /**
     * Measures only the external cache tree, which includes hashedimages and tmpimages but not the
     * internal cache; any Throwable reports 0.
     */
    public long getCacheSize() {
        try {
            return ToolUtils.getDirectorySize(new File(this.cacheDir), false);
        } catch (Throwable th) {
            return 0;
        }
    }
}

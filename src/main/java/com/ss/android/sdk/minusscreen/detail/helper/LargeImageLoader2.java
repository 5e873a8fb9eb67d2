/*
 * Loads large images as bitmaps off the calling thread through an AsyncLoader, keyed by each
 * ImageInfo's key. A request first looks for a cached image file or an internal file for the key
 * and downloads into them when neither exists, then decodes whichever file is present. The bitmap,
 * or null on any failure, is passed to the LoadCallback. The shorter constructor uses a capacity
 * of 16 and 2 concurrent loads, and results are delivered only while enabled is true.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.BitmapDecoder;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.Supplier;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class LargeImageLoader2 {
    final Context context;
    final DownloadSettings downloadSettings;
    final BaseImageManager fileManager;
    final Supplier<String> keyProvider;

    final LoadCallback callback;
    boolean enabled;
    AsyncLoader.LoaderCallback<String, ImageInfo, Void, Void, Bitmap> loaderCallback;
    AsyncLoader<String, ImageInfo, Void, Void, Bitmap> asyncLoader;

    public LargeImageLoader2(Context context, DownloadSettings downloadSettings, BaseImageManager fileManager,
            Supplier<String> keyProvider, LoadCallback callback) {
        this(context, downloadSettings, fileManager, keyProvider, callback, 16, 2);
    }

    public LargeImageLoader2(Context context, DownloadSettings downloadSettings,
                         BaseImageManager fileManager, Supplier<String> keyProvider,
                         LoadCallback callback, int capacity, int concurrency) {
        // Keeps the application context, so the loader holds no reference to an activity that may
        // be passed in.
        this.context = context.getApplicationContext();
        this.downloadSettings = downloadSettings;
        this.fileManager = fileManager;
        this.callback = callback;
        this.keyProvider = keyProvider;

        // doInBackground runs loadImage on a worker thread, and onLoaded hands the result to
        // notifyCallback.
        loaderCallback = new AsyncLoader.LoaderCallback<String, ImageInfo, Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(String key, ImageInfo info, Void attachments) {
                return loadImage(key, info);
            }

            @Override
            public void onLoaded(String key, ImageInfo info, Void attachments,
                          Void progress, Bitmap result) {
                notifyCallback(key, result);
            }
        };
        asyncLoader = new AsyncLoader<>(capacity, concurrency, loaderCallback);
        enabled = true;
    }

    /**
     * A null info or null key is reported at once on the calling thread, with a null key and
     * bitmap, and never reaches the loader.
     */
    public void load(ImageInfo info) {
        if (!enabled) {
            return;
        }
        final String key = info != null ? info.mKey: null;
        if (key == null) {
            callback.onLoaded(key, null);
            return;
        }
        asyncLoader.loadData(key, info, null, null);
    }

    /**
     * Decodes the file, re-encodes it as JPEG at quality 80, and decodes that again as RGB_565,
     * which uses 2 bytes per pixel instead of the 4 of ARGB_8888; any alpha is lost. Returns null
     * if the file can't be decoded or on any error, out-of-memory included.
     */
    Bitmap loadLocal(String imgPath) {
        Bitmap result = null;
        try{
            final int maxSize = -1;
            Bitmap bitmap = BitmapDecoder.decodeFile(imgPath, maxSize);
            if (bitmap == null) {
                return result;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The first bitmap is recycled once its bytes are compressed, so only the RGB_565 copy
            // is kept.
            bitmap.recycle();
            byte[] jpgData = out.toByteArray();
            out.close();
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inPurgeable = true;
            bfo.inPreferredConfig = Bitmap.Config.RGB_565;
            result = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length, bfo);
        } catch (Exception ex) {
            Logger.d("LargeImageLoader2", "loadLocal exception " + ex);
        } catch (Throwable tr) {
            Logger.error("LargeImageLoader2", "loadLocal oom:" + tr);
        }
        return result;
    }

    Bitmap loadImage(String key, ImageInfo info) {
        Bitmap result = null;
        try{
            // The cached image file is tried first and the internal file second; if either exists,
            // the image counts as already downloaded.
            final String imgPath = fileManager.getCacheFilePath(key);
            final String gifPath = fileManager.getInternalFilePath(key);
            final File imgFile = new File(imgPath);
            final File gifFile = new File(gifPath);
            boolean downloaded = imgFile.isFile() || gifFile.isFile();
            if (!downloaded) {
                // Without info there is nothing to download from, so a missing file gives null.
                if (info == null) {
                    return result;
                }
                final String tempPath = fileManager.getCacheDirFor(key);
                final String gifTempPath = fileManager.getDatFileName(key);
                final String dirPath = fileManager.getInternalDirFor(key);
                downloaded = AppUtil.downloadImages(context, -1, info.mUri, info.mUrlList,
                        tempPath, dirPath, gifTempPath, keyProvider, downloadSettings);
            }
            if (!downloaded) {
                return result;
            }

            final String loadPath;
            // Checked again because the download may have written either file.
            if(new File(imgPath).isFile()) {
                loadPath = imgPath;
            } else {
                loadPath = gifPath;
            }

            result = loadLocal(loadPath);
            // Marks the info as downloaded only when decoding succeeded.
            if (result != null && info != null) {
                info.mDownloaded = true;
            }
        } catch (Throwable tr) {
            Logger.error("LargeImageLoader2", "loadImage exception " + tr);
        }

        return result;
    }

    /**
     * Results that arrive while enabled is false are dropped.
     */
    void notifyCallback(String key, Bitmap bitmap) {
        if (!enabled) {
            return;
        }
        callback.onLoaded(key, bitmap);
    }

    public interface LoadCallback {
        void onLoaded(String key, Bitmap bitmap);
    }
}

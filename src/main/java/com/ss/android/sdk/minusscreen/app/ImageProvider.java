/*
 * Serves cached article images to other components through a content-provider file URI, and queues
 * downloads for images that are not yet cached. openFile resolves the URI with resolveImageFile,
 * which decodes a compressed JSON payload from the path and looks for the requested original or
 * thumbnail in the external and internal caches. It returns the first file found. On a miss for a
 * getimage URI it enqueues a job on a shared AsyncLoader, whose ImageFetcher downloads the image
 * off the caller's thread and then notifies every registered ImageLoadCallback. The listener list,
 * the loader and the decode buffer are static and shared by all callers.
 */
package com.ss.android.sdk.minusscreen.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.ErrorReporter;
import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.app.AvatarImageProvider;
import com.ss.android.sdk.article.base.model.ImageUrl;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageProvider extends ContentProvider {

	/**
	 * Told when a queued fetch finishes; imageGroup carries the image index from the URI path, and
	 * success is false when no cached file resulted.
	 */
	public static interface ImageLoadCallback {
		void onImageLoaded(long groupId, int imageGroup, boolean success, boolean isOrigin);
	}

    /**
     * Static, so callbacks registered anywhere receive the results of fetches queued by any
     * provider call.
     */
    static CallbackList<ImageLoadCallback> listeners = new CallbackList<ImageLoadCallback>();

    public static void addListener(ImageLoadCallback l) {
        listeners.add(l);
    }

    /**
     * Removing the last listener also clears the fetch queue, so pending downloads are dropped; it
     * leaves the queue alone if no fetch has ever been queued.
     */
    public static void removeListener(ImageLoadCallback l) {
        listeners.remove(l);
        if (listeners.isEmpty()) {
            AsyncLoader<?, ?, ?, ?, ?> queue = fetchQueue;
            if (queue != null) {
                queue.clearQueue();
                Logger.debug("ImageProvider", "clear queue");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only already cached files are opened, read-only; a cache miss returns null even when it
        // has just queued a download.
        File file = resolveImageFile(getContext(), uri);
        if (file != null) {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return null;
    }

    private static void reportBadImageUri(Throwable e, Uri uri) {
        ErrorReporter.report(e, uri.toString(), "bad_image_uri");
    }
    
    /**
     * Expects a path of route/sharpness/payload, plus groupId/imageIndex for the getimage route,
     * e.g. getimage/thumb/<payload>/123/0. The image route needs exactly three segments and only
     * reads the cache; getimage needs exactly five and may queue a fetch unless sharpness is none.
     * Sharpness origin asks for the original, anything else for the thumbnail. Returns a cached
     * file or null; malformed input is reported and yields null.
     */
    public static File resolveImageFile(Context context, Uri uri) {
        if (Logger.isDebug()) {
            Logger.verbose("ImageProvider", "== request image " + uri);
        }
        if (uri == null) {
            return null;
        }
        final List<String> paths = uri.getPathSegments();
        if (paths == null) {
            return null;
        }
        int count = paths.size();
        if (count < 3) {
            return null;
        }
        final String route = paths.get(0);
        final String sharpness = paths.get(1);
        final boolean isOrigin = "origin".equals(sharpness);
        final String base64 = paths.get(2);
        int fetchType;
        if ("image".equals(route)) {
            if (count != 3) {
                return null;
            }
            fetchType = 0;
        } else if ("getimage".equals(route)) {
            if (count != 5) {
                return null;
            }
            // fetchType 0 means cache lookup only; 1 allows queuing a download on a miss.
            fetchType = "none".equals(sharpness) ? 0 : 1;
        } else {
            return null;
        }
        String KEY_ORIGIN = "origin";
        String KEY_URIS = "urls";
        String KEY_URI = "uri";
        String KEY_THUMB = "thumb";
        JSONObject originJson;
        JSONObject thumbJson;
        JSONArray urisJson;
        try {
            String originUri = null;
            String thumbUri = null;
            String originKey = null;
            String thumbKey = null;
            ArrayList<ImageUrl> originImages = new ArrayList<ImageUrl>();
            ArrayList<ImageUrl> thumbImages = new ArrayList<ImageUrl>();

            // The payload is URL-safe Base64 of deflated UTF-8 JSON holding origin and thumb
            // objects. Each object has a uri used for the cache key and a urls list of download
            // sources.
            byte[] buffer = Base64.decode(base64, Base64.URL_SAFE);
            Inflater decompresser = new Inflater();
            decompresser.setInput(buffer);

            String json = null;
            // The inflate buffer is static, so decoding and copying it into a String must happen
            // under its lock.
            synchronized (inflateBuffer) {
                int resultLength;
                try {
                    resultLength = decompresser.inflate(inflateBuffer);
                } finally {
                    decompresser.end();
                }
                // A result that fills the whole 4096-byte buffer may be truncated, so only 1 to
                // 4095 bytes are accepted.
                if (resultLength <= 0 || resultLength >= inflateBuffer.length) {
                    return null;
                }
                json = new String(inflateBuffer, 0, resultLength, "UTF-8");
            }
            JSONObject obj = new JSONObject(json);
            originJson = obj.getJSONObject(KEY_ORIGIN);
            originUri = originJson.getString(KEY_URI);
            originKey = FileHashUtils.hashKey(originUri);
            urisJson = originJson.getJSONArray(KEY_URIS);
            int urisCount = urisJson.length();
            String url;
            // Empty entries are skipped, so the download source lists may be shorter than the JSON
            // arrays.
            for (int i = 0; i < urisCount; ++i) {
                url = urisJson.getString(i);
                if (!StringUtils.isEmpty(url)) {
                    originImages.add(new ImageUrl(url));
                }
            }
            thumbJson = obj.getJSONObject(KEY_THUMB);
            thumbUri = thumbJson.getString(KEY_URI);
            thumbKey = FileHashUtils.hashKey(thumbUri);
            urisJson = thumbJson.getJSONArray(KEY_URIS);
            urisCount = urisJson.length();
            for (int i = 0; i < urisCount; ++i) {
                url = urisJson.getString(i);
                if (!StringUtils.isEmpty(url)) {
                    thumbImages.add(new ImageUrl(url));
                }
            }
            AvatarImageProvider imageProvider = new AvatarImageProvider(
                    context);
            File originImage = null;
            File thumbImage = null;
            // Each key is looked for first at the external cache path, then at the internal one.
            if (originKey != null) {
                File maybeOrigin = new File(imageProvider.getCachePath(originKey));
                if (maybeOrigin.isFile()) {
                    originImage = maybeOrigin;
                } else {
                    maybeOrigin = new File(imageProvider.getInternalCachePath(originKey));
                    if (maybeOrigin.isFile()) {
                        originImage = maybeOrigin;
                    }
                }
            }
            // request original image
            if (isOrigin && originImage != null) {
                return originImage;
            }

            if (thumbKey != null) {
                File maybeThumb = new File(imageProvider.getCachePath(thumbKey));
                if (maybeThumb.isFile()) {
                    thumbImage = maybeThumb;
                } else {
                    maybeThumb = new File(imageProvider.getInternalCachePath(thumbKey));
                    if (maybeThumb.isFile()) {
                        thumbImage = maybeThumb;
                    }
                }
            }
            // request thumb image
            if (!isOrigin && thumbImage != null) {
                return thumbImage;
            }
            // if thumb is wanted but not cached, return origin image if
            // possible
            if (originImage != null) {
                return originImage;
            }
            // Cache-only requests end here with no file and no fetch.
            if (fetchType == 0) {
                return null;
            }
            // queue an image fetching job
            String key;
            List<ImageUrl> images;
            String uriToFetch;
            if (isOrigin) {
                key = originKey;
                images = originImages;
                uriToFetch = originUri;
            } else {
                key = thumbKey;
                images = thumbImages;
                uriToFetch = thumbUri;
            }

            // A non-numeric groupId or index throws and is reported as a bad URI; non-positive ids
            // and negative indexes just return null.
            long groupId = Long.parseLong(paths.get(3));
            int groupImageIndex = Integer.parseInt(paths.get(4));
            if (key == null || groupId <= 0 || groupImageIndex < 0) {
                return null;
            }
            if (Logger.isDebug()) {
                Logger.verbose("ImageProvider", "image cache miss, inqueue: "
                        + uriToFetch);
            }
            // The fetcher and queue are created together once, under the class lock, and keep the
            // first caller's context.
            synchronized (ImageProvider.class) {
                if (fetcher == null) {
                    fetcher = new ImageFetcher(context, imageProvider);
                    fetchQueue = new AsyncLoader<String, String, RequestInfo, Void, String>(
                            80, 2, fetcher, true);
                }
            }
            // The fetch runs in the background; its outcome reaches callers only through
            // ImageLoadCallback, and this call still returns null.
            fetchQueue.enqueue(key, uriToFetch, new RequestInfo(groupId, groupImageIndex, images, isOrigin), null);
        } catch (Exception e) {
            Logger.warn("ImageProvider", "proivde image exception: " + e);
            reportBadImageUri(e, uri);
            return null;
        }
        return null;
    }

    /**
     * Shared scratch space for inflating URI payloads, guarded by synchronizing on itself.
     */
    static final byte[] inflateBuffer = new byte[4096];

    static AsyncLoader<String, String, RequestInfo, Void, String> fetchQueue;
    static ImageFetcher fetcher = null;

    /**
     * Downloads one image per queued key into the avatar file cache and reports the resulting
     * path, or null.
     */
    static class ImageFetcher
            implements
            AsyncLoader.LoaderCallback<String, String, RequestInfo, Void, String> {
        final Context context;
        final AvatarImageProvider fileCache;

        public ImageFetcher(Context context, AvatarImageProvider fileCache) {
            this.context = context;
            this.fileCache = fileCache;
        }

        @Override
        public String doInBackground(String key, String uri, RequestInfo request) {
            if (key == null) {
                return null;
            }
            try {
                // The cache is checked again because the file may have arrived between enqueue and
                // this run, for example from an earlier job for the same key.
                String cachePath = fileCache.getCachePath(key);
                if (new File(cachePath).isFile()) {
                    return cachePath;
                }
                String internalCachePath = fileCache.getInternalCachePath(key);
                if (new File(internalCachePath).isFile()) {
                    return internalCachePath;
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return null;
                }
                // downloadImages is given the temporary and crop paths derived from the key, and
                // success is then judged by the regular cache paths below.
                String tempPath = fileCache.getTempPath(key);
                String internalTempPath = fileCache.getInternalTempPath(key);
                String crop = fileCache.getCropPath(key);
                if (!AppUtil.downloadImages(context, -1, uri, request.urls,
                                tempPath, internalTempPath, crop, null, null, null)) {
                    if (Logger.isDebug()) {
                        Logger.verbose("ImageProvider",
                                "fetch image fail: " + uri);
                    }
                    return null;
                }
                if (new File(cachePath).isFile()) {
                    return cachePath;
                }
                if (new File(internalCachePath).isFile()) {
                    return internalCachePath;
                }
            } catch (Throwable e) {
                if (Logger.isDebug()) {
                    Logger.verbose("ImageProvider", "fetch image exception: " + e);
                }
            }
            return null;
        }

        @Override
        public void onLoaded(String key, String value, RequestInfo extra,
                Void data, String result) {
            // A non-null path counts as success; every non-null listener is told the request's
            // group id, image index and origin flag.
            final boolean success = result != null;
            for (ImageLoadCallback callback : listeners) {
                if (callback != null && extra != null) {
                    callback.onImageLoaded(extra.groupId, extra.type, success, extra.isOrigin);
                }
            }
        }
    }

    /**
     * Identifies a queued request; the urls list is carried for the download but is left out of
     * equality and hashing.
     */
    static class RequestInfo {
        public final long groupId;
        /**
         * Holds the image index taken from the URI path.
         */
        public final int type;
        public final List<ImageUrl> urls;
        public final boolean isOrigin;

        public RequestInfo(long groupId, int type, List<ImageUrl> urls,
                boolean isOrigin) {
            this.groupId = groupId;
            this.type = type;
            this.urls = urls;
            this.isOrigin = isOrigin;
        }

        @Override
        public String toString() {
            return "RequestInfo(" + groupId + " " + type + ")";

        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RequestInfo) {
                RequestInfo other = (RequestInfo) o;
                return groupId == other.groupId && type == other.type
                        && isOrigin == other.isOrigin;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Equal requests share groupId and type, so the hash agrees with equals; e.g. groupId
            // 5 and type 3 give 80 | 3 = 83. isOrigin is not mixed in, so origin and thumb
            // requests for one image collide.
            return (int) (groupId << 4 | type);
        }
    }
}

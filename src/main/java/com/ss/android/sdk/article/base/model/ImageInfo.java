package com.ss.android.sdk.article.base.model;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.utils.Md5HexUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An image of an item: its uri (the server's id for it, or a plain URL), the JSON list of the
 * URLs it can be fetched from, its size, and the cache key made from the uri.
 */
public class ImageInfo {
    public final String mUri;
    public final String mKey;
    public final String mUrlList;
    public int mWidth;
    public int mHeight;
    public boolean mIsGif;
    /** Set once the image was fetched and decoded. */
    public boolean mDownloaded;

    public ImageInfo(String uri, String urlList) {
        this(uri, urlList, 0, 0);
    }

    public ImageInfo(String uri, String urlList, int width, int height) {
        mUri = uri;
        mUrlList = urlList;
        mWidth = width;
        mHeight = height;
        mKey = uri == null ? null : Md5HexUtils.md5Hex(uri.getBytes());
    }

    /**
     * @param sized the width and height are the image's own (as fromJson's needSize asks)
     */
    public ImageInfo(String uri, String urlList, int width, int height, boolean sized) {
        this(uri, urlList, width, height);
    }

    /** An image needs a uri, and a way to fetch it: a URL list or a uri that is a URL itself. */
    public boolean isValid() {
        return !StringUtils.isEmpty(mUri) && (!StringUtils.isEmpty(mUrlList) || isHttpUrl(mUri));
    }

    private static boolean isHttpUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    /**
     * Reads {"uri", "url_list": [{"url": ...}, ...] or ["...", ...], "width", "height"}; a missing
     * uri falls back to "url". Null for a null object or no uri, and, when needSize is set (images
     * whose layout follows their size), for a missing width or height.
     */
    public static ImageInfo fromJson(JSONObject obj, boolean needSize) {
        if (obj == null) {
            return null;
        }
        String uri = obj.optString("uri");
        if (StringUtils.isEmpty(uri)) {
            uri = obj.optString("url");
        }
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        int width = obj.optInt("width");
        int height = obj.optInt("height");
        if (needSize && (width <= 0 || height <= 0)) {
            return null;
        }
        JSONArray urls = obj.optJSONArray("url_list");
        return new ImageInfo(uri, urls == null ? null : urls.toString(), width, height);
    }

    /** The images of a JSON array that parse; the others are left out. */
    public static List<ImageInfo> parseImageList(JSONArray array, boolean needSize) {
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ImageInfo info = fromJson(array.optJSONObject(i), needSize);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /** The JSON fromJson reads; null when there is no uri. */
    public JSONObject toJsonObj() {
        if (StringUtils.isEmpty(mUri)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("uri", mUri);
            obj.put("width", mWidth);
            obj.put("height", mHeight);
            if (mUrlList != null) {
                obj.put("url_list", new JSONArray(mUrlList));
            }
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The URLs of a url_list JSON (objects with "url" or plain strings), in order; with none, the
     * key itself when it is a URL.
     */
    public static List<ImageUrl> extractImageUrlList(String key, String urlListJson) {
        List<ImageUrl> list = new ArrayList<ImageUrl>();
        if (!StringUtils.isEmpty(urlListJson)) {
            try {
                JSONArray array = new JSONArray(urlListJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    String url = item != null ? item.optString("url") : array.optString(i);
                    if (!StringUtils.isEmpty(url)) {
                        list.add(new ImageUrl(url));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (list.isEmpty() && isHttpUrl(key)) {
            list.add(new ImageUrl(key));
        }
        return list;
    }
}

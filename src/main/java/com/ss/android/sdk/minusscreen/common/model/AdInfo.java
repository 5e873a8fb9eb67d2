/*
 * Plain holder for ad fields with no behaviour. TYPE_DEFAULT, TYPE_DOWNLOAD and TYPE_CALL hold 1,
 * 2 and 3, and SOURCE_WEB holds "web"; nothing here ties them to actionType or any other field.
 */
package com.ss.android.sdk.minusscreen.common.model;

import java.util.List;

public class AdInfo {
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_DOWNLOAD = 2;
    public static int TYPE_CALL = 3;
    public static String SOURCE_WEB = "web";
    public int actionType;
    public String author;
    public int bannerType;
    public String coverUrl;
    public String description;
    public int displayType;
    public List<String> imageUrls;
    public String openUrl;
    public int rank;
    public String sourceName;
    public List<String> tags;
    public String title;
    public String trackLabel;
    public String trackTag;
    public long timestamp;
    public String label;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String extraText;
}

/*
 * Cell of type 3 that holds a single image URL and its size, read after TypedCell's label and
 * title.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import org.json.JSONObject;

/**
 * 文章描述。
 */
public class ImageOnlyCell extends TypedCell {


    public String imageUrl;

    public int imageWidth;

    public int imageHeight;

    public ImageOnlyCell() {
        super(3);
    }

    @Override
    public void parse(JSONObject json) {
        if (json == null) return;
        super.parse(json);
        imageUrl = json.optString("image");
        // Missing size keys read as 0 through optInt.
        imageWidth = json.optInt("image_width");
        imageHeight = json.optInt("image_height");
    }
}

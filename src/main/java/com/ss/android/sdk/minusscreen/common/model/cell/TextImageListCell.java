/*
 * Cell of type 2 whose parse reads the same description, image URL and size keys as the type 1
 * text-and-image cell; only the type number differs.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import org.json.JSONObject;

/**
 * 文章描述。
 */
public class TextImageListCell extends TypedCell {

    public String description;

    public String imageUrl;

    public int imageWidth;

    public int imageHeight;


    public TextImageListCell() {
        super(2);
    }

    @Override
    public void parse(JSONObject json) {
        if (json == null) return;
        super.parse(json);
        description = json.optString("description");
        imageUrl = json.optString("image");
        imageWidth = json.optInt("image_width");
        imageHeight = json.optInt("image_height");
    }
}

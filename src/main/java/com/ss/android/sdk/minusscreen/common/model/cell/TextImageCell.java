/*
 * Cell of type 1 with a description, one image URL and that image's size, all read after
 * TypedCell's label and title; missing size keys give 0.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import org.json.JSONObject;

/**
 * 文章描述。
 */
public class TextImageCell extends TypedCell {

    public String description;

    public String imageUrl;

    public int imageWidth;

    public int imageHeight;

    public TextImageCell() {
        super(1);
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

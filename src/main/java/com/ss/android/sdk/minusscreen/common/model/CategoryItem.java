/*
 * Describes a feed category: type, names, URLs and flags, set by a constructor or by extractFields
 * from JSON. isValid needs a non-empty category and a type of 1, 3, 4 or 6, or type 5 with a
 * non-empty web_url. Two items are equal when their category strings match, whatever their other
 * fields.
 */
package com.ss.android.sdk.minusscreen.common.model;

import com.ss.android.common.util.StringUtils;

import org.json.JSONObject;

public class CategoryItem {
    public static final int FLAG_JS = 1;
    public static final int TYPE_ARTICLE = 4;
    public static final int TYPE_ESSAY = 3;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_SUBSCRIPTION = 6;
    public static final int TYPE_WEB = 5;
    public String category;
    public String description;
    public long id;
    public String image;
    public boolean isLoading;
    public int type;
    public String url;
    public String web_url;
    public String name;
    public boolean tip_new = false;
    public String reason;
    public boolean default_add = false;
    public int flags = 0;
    public boolean selected = false;
    public boolean download = false;

    /**
     * Leaves type at -1 and category null, so isValid is false until extractFields fills the item.
     */
    public CategoryItem(long id) {
        this.isLoading = false;
        this.id = id;
        this.web_url = null;
        this.type = -1;
        this.category = null;
    }

    public CategoryItem(String category, String name) {
        // Builds an article-type item with empty description and image and no web URL.
        this(TYPE_ARTICLE, category, name, "", "", null);
    }

    public CategoryItem(int type, String category, String name, String description, String image) {
        this(type, category, name, description, image, null);
    }

    public CategoryItem(int type, String category, String name, String description, String image, String webUrl) {
        this.isLoading = false;
        this.type = type;
        this.category = category;
        this.name = name;
        this.description = description;
        this.image = image;
        this.web_url = webUrl;
    }

    public boolean isValid() {
        if (StringUtils.isEmpty(this.category)) {
            return false;
        }
        switch (this.type) {
            case TYPE_IMAGE:
            case TYPE_ESSAY:
            case TYPE_ARTICLE:
            case TYPE_SUBSCRIPTION:
                return true;
            // Type 2 and any unlisted type are invalid.
            case 2:
            default:
                return false;
            case TYPE_WEB:
                return !StringUtils.isEmpty(this.web_url);
        }
    }

    public boolean supportJs() {
        // Tests bit 0 only for web items. For example, type 5 with flags 3 gives true, and type 4
        // with flags 1 gives false.
        return this.type == TYPE_WEB && (this.flags & FLAG_JS) > 0;
    }

    public String getDisplayName() {
        return this.name;
    }

    /**
     * Overwrites every parsed field: missing strings become "", missing ints 0, and default_add is
     * true only for a positive value.
     */
    public void extractFields(JSONObject object) {
        this.description = object.optString("description");
        this.image = object.optString("icon");
        this.category = object.optString("category");
        this.name = object.optString("name");
        this.url = object.optString("url");
        this.web_url = object.optString("web_url");
        this.type = object.optInt("type");
        this.id = object.optLong("id");
        this.flags = object.optInt("flags");
        this.reason = object.optString("reason");
        this.default_add = object.optInt("default_add") > 0;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof CategoryItem) {
            // Only the category string is compared, so items with different ids or types can be
            // equal.
            return ((CategoryItem) other).category.equals(this.category);
        }
        return false;
    }
}

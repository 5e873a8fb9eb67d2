/*
 * Parses a shop or deal card from JSON on top of BaseCell and decides whether it has enough data
 * to show. Text fields use optString, so absent keys become empty strings, which isValid and
 * hasShopInfo treat as missing.
 */
package com.ss.android.sdk.minusscreen.common.model;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.model.AdTrackingParser;
import com.ss.android.sdk.article.base.model.BaseCell;
import com.ss.android.sdk.article.base.model.ImageInfo;

import org.json.JSONObject;

import java.util.List;

public class ShopItem extends BaseCell {
    public String distance;
    public String value;
    public String price;
    public String sales;
    public String shop;
    public String merchantArea;
    public String appointment;
    public String openUrl;
    public String description;
    public ImageInfo image;
    /**
     * Starts at 1; parse does not read it from JSON.
     */
    public int layoutType = 1;

    public String source;
    public String adLabel;
    /** Impression tracking URLs ("track_url_list"). */
    public List<String> trackUrls;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        distance = json.optString("distance");
        value = json.optString("value");
        price = json.optString("price");
        sales = json.optString("sales");
        shop = json.optString("shop");
        merchantArea = json.optString("merchant_area");
        appointment = json.optString("appointment");
        openUrl = json.optString("open_url");
        description = json.optString("description");
        source = json.optString("source");
        adLabel = json.optString("ad_label");
        trackUrls = AdTrackingParser.parseImpressionUrls(json, null);

        // A missing image object goes to ImageInfo.fromJson as null, and isValid rejects the item
        // if no valid image results.
        image = ImageInfo.fromJson(json.optJSONObject("image"), false);
    }

    @Override
    public boolean isValid() {
        // Requires shop, description, value and price to be non-empty, and the image to exist and
        // pass its own check. Distance, sales and the other texts are optional.
        if (StringUtils.isEmpty(this.shop) || StringUtils.isEmpty(this.description) || StringUtils.isEmpty(this.value)
                || StringUtils.isEmpty(this.price) || this.image == null || !this.image.isValid()) {
            return false;
        }
        return true;
    }

    /** Whether the merchant area and the shop name are known, which the address line shows. */
    public boolean hasShopInfo() {
        return !StringUtils.isEmpty(this.merchantArea) && !StringUtils.isEmpty(this.shop);
    }
}

/*
 * Holds one advertisement read from a JSON object. The source, title and time come from the top
 * level, and the remaining fields come from a nested "ad_data" string that is parsed as JSON in
 * its own right. parseJson catches and prints any parse error, so a half-filled object can remain.
 * isValid then uses displayType to decide which fields must be present, so callers parse first and
 * check validity afterwards.
 */
package com.ss.android.sdk.minusscreen.common.model.ad;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.model.AdTrackingParser;
import com.ss.android.sdk.article.base.model.ImageInfo;

import java.util.List;

import org.json.JSONObject;

public class AdModel {

    public String source;
    public String title;
    public long behotTime;
    public ImageInfo image;
    /**
     * Defaults to 0, which isValid rejects; it changes only when ad_data carries a non-empty
     * display_type.
     */
    public int displayType = 0;
    public String gameName;
    public int star;
    public int orientation;
    public String description;
    public String adId;
    public String type;
    public String gameKey;
    public String btnText;
    public String label;
    public List<String> impressionUrls;
    public List<String> clickUrls;
    public String clickUrl;
    public String impressionUrl;

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            source = jsonObject.optString("source");
            title = jsonObject.optString("title");
            String timeString = jsonObject.optString("behot_time");
            if (!StringUtils.isEmpty(timeString)) {
                // Long.valueOf throws on non-numeric text; the catch below then ends parsing, so
                // every later field stays unset.
                behotTime = Long.valueOf(timeString);
            }

            String dataString = jsonObject.optString("ad_data");
            if (!StringUtils.isEmpty(dataString)) {
                // ad_data arrives as a string holding JSON rather than a nested object; malformed
                // text throws JSONException and skips this whole block.
                JSONObject data = new JSONObject(dataString);
                // The image is decoded before the displayType field is set, so this compares the
                // raw display_type with 2 and falls back to the field's current value (0 on a
                // fresh object).
                image = ImageInfo.fromJson(data.optJSONObject("image"),
                        data.optInt("display_type", displayType) == 2);
                gameName = data.optString("game_name");
                description = data.optString("description");
                adId = data.optString("id");
                gameKey = data.optString("game_key");
                btnText = data.optString("btn_text");
                label = data.optString("label");
                // A one-element array serves as an out parameter for the two parser calls. Slot 0
                // is copied out after each call because the next call reuses the same slot.
                String[] adSource = new String[1];
                clickUrls = AdTrackingParser.parseClickUrls(data, adSource);
                clickUrl = adSource[0];
                impressionUrls = AdTrackingParser.parseImpressionUrls(data, adSource);
                impressionUrl = adSource[0];
                type = data.optString("type");
                String displayType = data.optString("display_type");
                if (!StringUtils.isEmpty(displayType)) {
                    this.displayType = Integer.valueOf(displayType);
                }

                String star = data.optString("star");
                if (!StringUtils.isEmpty(star)) {
                    this.star = Integer.valueOf(star);
                }

                String orientation = data.optString("orientation");
                if (!StringUtils.isEmpty(orientation)) {
                    this.orientation = Integer.valueOf(orientation);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isValid() {
        boolean status = false;
        // Example: displayType 2 with gameKey, adId, title and a valid image passes even without
        // gameName or btnText. Type 1 also needs gameName and btnText, and any other value returns
        // false.
        switch (displayType) {
            case 1:
                status = !StringUtils.isEmpty(gameName)
                        && !StringUtils.isEmpty(gameKey)
                        && !StringUtils.isEmpty(btnText)
                        && !StringUtils.isEmpty(adId)
                        && !StringUtils.isEmpty(title)
                        && image != null && image.isValid();
                break;
            case 2:
                status = !StringUtils.isEmpty(gameKey)
                        && !StringUtils.isEmpty(adId)
                        && !StringUtils.isEmpty(title)
                        && image != null && image.isValid();
                break;
        }
        return status;
    }
}

/*
 * Ad cell that is valid only when the inherited type is 3 and ad_id is positive; after that,
 * BaseCell's own check decides.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import com.ss.android.sdk.article.base.model.BaseCell;

import org.json.JSONObject;

public class AdCell extends BaseCell {

    public long adId;

    @Override
    public boolean isValid() {
        if (type == 3 && adId > 0) {
            return super.isValid();
        }
        return false;
    }

    @Override
    public void parse(JSONObject json) {
        // Null JSON leaves the cell untouched.
        if (json == null) return;
        super.parse(json);
        adId = json.optLong("ad_id");
    }
}

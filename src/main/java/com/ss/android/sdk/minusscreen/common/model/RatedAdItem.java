package com.ss.android.sdk.minusscreen.common.model;

import org.json.JSONObject;

public class RatedAdItem extends AdItem {
    public String appSize;
    public String downloadCount;
    public int rate = -1;
    public String buttonText;
    public int actionType;

    public RatedAdItem(int displayType) {
        super(displayType);
    }

    @Override
    public void extractFields(JSONObject data) {
        super.extractFields(data);
        // rate starts at -1, but a missing "rate" key gives 0 from optInt.
        this.rate = data.optInt("rate");
        this.downloadCount = data.optString("download_count");
        this.appSize = data.optString("app_size");
        this.buttonText = data.optString("btn_text");
        this.actionType = data.optInt("action_type");
    }
}

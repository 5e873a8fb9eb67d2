/*
 * Phone-call ad that adds an action type, phone number, button text and alert text read from JSON.
 * Validity needs a positive id and adType 3 and does not call AdItem's checks. dialPhone only logs
 * a "feed_call" event with the number, and only when actionType is 1.
 */
package com.ss.android.sdk.minusscreen.common.model;

import android.content.Context;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;

import org.json.JSONObject;

public class CallAdItem extends AdItem {
    public String alertText;
    public String buttonText;
    public int actionType = 0;
    public String phoneNumber = null;

    public CallAdItem(int displayType) {
        super(displayType);
    }

    @Override
    public void extractFields(JSONObject data) {
        super.extractFields(data);
        if (data == null) {
            return;
        }
        try {
            this.actionType = data.optInt("action_type");
            // optString gives "" for a missing key, so phoneNumber becomes empty rather than
            // staying null.
            this.phoneNumber = data.optString("phone_number");
            this.buttonText = data.optString("btn_text");
            this.alertText = data.optString("alert_text");
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isValid() {
        // super.isValid is not called, so AdItem's adType 1 rule and the BaseAd checks do not
        // apply here.
        if (this.id <= 0 || this.adType != 3) {
            return false;
        }
        return true;
    }

    public void dialPhone(Context context, String phone) {
        if (context == null || StringUtils.isEmpty(phone)) {
            return;
        }
        // Any actionType other than 1 does nothing; a logging exception is swallowed.
        switch (this.actionType) {
            case 1:
                try {
                    EventLogger.onEvent(context, "feed_call", phone, this.id, this.actionType);
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                return;
        }
    }
}

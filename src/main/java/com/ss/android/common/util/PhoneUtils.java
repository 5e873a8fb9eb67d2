package com.ss.android.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone helpers.
 */
public class PhoneUtils {

    /**
     * Opens the dialer with the number filled in; the user still places the call. An empty number
     * or a device without a dialer does nothing.
     */
    public static void dial(Context context, String phoneNumber) {
        if (context == null || StringUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("PhoneUtils", "no dialer for " + phoneNumber);
        }
    }
}

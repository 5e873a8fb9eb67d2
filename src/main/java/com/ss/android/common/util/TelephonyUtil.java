package com.ss.android.common.util;

import android.telephony.TelephonyManager;

/**
 * Reads the device's own phone number.
 */
public class TelephonyUtil {
    private static final int MOBILE_LENGTH = 11;

    /**
     * The SIM's line number as digits only, without a leading 86 country code on a longer
     * number; "" when it is unknown or may not be read.
     */
    public static String getMobileNumber(TelephonyManager tm) {
        if (tm == null) {
            return "";
        }
        String number;
        try {
            number = tm.getLine1Number();
        } catch (Exception e) {
            // Reading the number needs a phone permission the host may not hold.
            return "";
        }
        if (number == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() > MOBILE_LENGTH && digits.indexOf("86") == 0) {
            digits.delete(0, 2);
        }
        return digits.toString();
    }
}

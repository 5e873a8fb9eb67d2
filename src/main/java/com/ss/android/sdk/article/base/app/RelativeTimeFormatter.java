/*
 * Formats a timestamp in milliseconds as text relative to now, using localized suffixes read once
 * in the constructor. It reuses the same Date and Calendar fields on every call rather than
 * allocating new ones.
 */
package com.ss.android.sdk.article.base.app;

import android.content.Context;

import com.ss.android.common.util.ResourcesId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RelativeTimeFormatter {
    
    final String    minuteText;
    final String    hourText;
    final String    nowText;
    final Date         date     = new Date();
    final Calendar     calendar = Calendar.getInstance();
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");
    
    public RelativeTimeFormatter(Context context) {
        minuteText = context.getString(ResourcesId.inst().getId("string", "jrtt_ss_time_minute"));
        hourText = context.getString(ResourcesId.inst().getId("string", "jrtt_ss_time_hour"));
        nowText = context.getString(ResourcesId.inst().getId("string", "jrtt_ss_time_now"));
    }
    
    /**
     * Elapsed seconds decide the form: under 60 (including future times) gives nowText; under 3600
     * gives whole minutes, e.g. 150 s gives "2" plus minuteText; under 86400 gives whole hours
     * only if the time falls on or after today's midnight; anything else gives "MM-dd HH:mm".
     */
    public String formatRelativeTime(long gmtCreate) {
        long currentMillis = System.currentTimeMillis();
        long timeToNow = (currentMillis - gmtCreate) / 1000;
        if (timeToNow < 60) {
            return nowText;
        }
        if (timeToNow < 60 * 60) {
            return timeToNow / 60 + minuteText;
        }
        // Computes today's local midnight; for example a time at 23:00 yesterday seen at 02:00
        // today is 3 hours old but before midnight, so it gets the date format instead of hours.
        if (timeToNow < 24 * 3600) {
            calendar.setTimeInMillis(currentMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (gmtCreate >= calendar.getTimeInMillis()) {
                return timeToNow / (60 * 60) + hourText;
            }
        }
        date.setTime(gmtCreate);
        return simpleDateFormat.format(date);
    }
}

/*
 * Builds a plain-text summary of up to five running tasks from the activity manager, one line for
 * each task.
 */
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TaskUtils {
    /** The app's own tasks, one line each: "base activity / top activity (n activities)". */
    public static String getRunningTaskInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        // Any error, such as a null service or a refused call, ends the loop and returns the lines
        // already appended, possibly an empty string.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(5);
            if (tasks != null) {
                for (ActivityManager.RunningTaskInfo task : tasks) {
                    // A missing base or top activity is written as the word null.
                    sb.append(task.baseActivity == null ? null : task.baseActivity.getClassName()).append(" / ")
                            .append(task.topActivity == null ? null : task.topActivity.getClassName())
                            .append(" (").append(task.numActivities).append(")\n");
                }
            }
        } catch (Throwable ignored) {
        }
        return sb.toString();
    }
}

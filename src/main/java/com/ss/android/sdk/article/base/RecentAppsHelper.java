package com.ss.android.sdk.article.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ss.android.common.util.Logger;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * The packages of the tasks the system lists as recent (on newer systems only the caller's own),
 * sent once with a feed request so the server can tailor it.
 */
public class RecentAppsHelper {
    private static final int MAX_TASKS = 20;

    /**
     * A JSON array of package names, most recent first and without repeats; null when none can be
     * read.
     */
    public static String getRecentApps(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return null;
            }
            List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(MAX_TASKS,
                    ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            if (tasks == null || tasks.isEmpty()) {
                return null;
            }
            Set<String> packages = new LinkedHashSet<String>();
            for (ActivityManager.RecentTaskInfo task : tasks) {
                Intent intent = task.baseIntent;
                ComponentName component = intent != null ? intent.getComponent() : null;
                if (component != null) {
                    packages.add(component.getPackageName());
                }
            }
            if (packages.isEmpty()) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (String name : packages) {
                array.put(name);
            }
            return array.toString();
        } catch (Throwable e) {
            Logger.w("RecentAppsHelper", "get recent apps failed: " + e);
            return null;
        }
    }
}

/*
 * Turns an uncaught throwable into a JSON crash report. buildCrashInfo writes the stack text, the
 * crash time, the process name, a non-main-process flag and BaseAppLog.appCount, then calls
 * addMemoryInfo to add three memory snapshots. Both methods catch every Throwable and only log it.
 * A failure part way through therefore leaves the keys already put, and nothing is thrown from
 * inside crash handling.
 */
package com.ss.android.common.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.ss.android.common.util.ActivityManagerUtils;
import com.ss.android.common.util.DebugMemoryUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ProcessUtils;
import com.ss.android.common.util.SystemMemoryUtils;
import com.ss.android.sdk.applog.base.BaseAppLog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class CrashInfoCollector {
    /**
     * Returns null only when th is null; any other call returns a JSONObject, which may be only
     * partly filled if a step fails.
     */
    public static JSONObject buildCrashInfo(Context context, Thread thread, Throwable th) {
        if (th == null) {
            return null;
        }
        JSONObject data = new JSONObject();
        try {
            if (context != null) {
                // Later lookups use the application context, so the report does not depend on the
                // component passed in. A null context skips the process and memory sections.
                context = context.getApplicationContext();
            }
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            th.printStackTrace(printWriter);
            Throwable cause = th.getCause();
            // The trace of the cause, and of the cause's own cause, is appended after the main
            // trace, all into the one string stored under the data key.
            if (cause != null) {
                cause.printStackTrace(printWriter);
                Throwable rootCause = cause.getCause();
                if (rootCause != null) {
                    rootCause.printStackTrace(printWriter);
                }
            }
            String stackTrace = stringWriter.toString();
            printWriter.close();
            if (stackTrace == null) {
                return data;
            }
            data.put("data", stackTrace);
            // crash_time is wall-clock milliseconds since the epoch, taken when the report is
            // built rather than when the throwable was created.
            data.put("crash_time", System.currentTimeMillis());
            if (context != null) {
                String processName = ProcessUtils.getProcessName(context);
                data.put("process_name", processName);
                // remote_process is added, as 1, only outside the main process; if it is absent,
                // the crash was in the main process.
                if (!ProcessUtils.isMainProcess(context)) {
                    data.put("remote_process", 1);
                }
            }
            data.put("app_count", BaseAppLog.appCount);
            if (context != null) {
                // Memory info is gathered last, so a failure in it cannot lose the stack trace,
                // time or process fields already put.
                addMemoryInfo(context, data);
            }
        } catch (Throwable t) {
            Logger.d("CrashUtil", "handle crash exception: " + t);
        }
        return data;
    }

    public static void addMemoryInfo(Context context, JSONObject data) {
        try {
            if (data == null) {
                return;
            }
            if (context != null) {
                context = context.getApplicationContext();
            }
            // Debug.MemoryInfo reports the current process's memory in kilobytes.
            // totalPrivateClean, totalSharedClean and totalSwappablePss go through
            // DebugMemoryUtils instead of direct getters.
            Debug.MemoryInfo outInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(outInfo);
            JSONObject mem = new JSONObject();
            mem.put("dalvikPrivateDirty", outInfo.dalvikPrivateDirty);
            mem.put("dalvikPss", outInfo.dalvikPss);
            mem.put("dalvikSharedDirty", outInfo.dalvikSharedDirty);
            mem.put("nativePrivateDirty", outInfo.nativePrivateDirty);
            mem.put("nativePss", outInfo.nativePss);
            mem.put("nativeSharedDirty", outInfo.nativeSharedDirty);
            mem.put("otherPrivateDirty", outInfo.otherPrivateDirty);
            mem.put("otherPss", outInfo.otherPss);
            mem.put("otherSharedDirty", outInfo.otherSharedDirty);
            mem.put("totalPrivateClean", DebugMemoryUtils.getTotalPrivateClean(outInfo));
            mem.put("totalPrivateDirty", outInfo.getTotalPrivateDirty());
            mem.put("totalPss", outInfo.getTotalPss());
            mem.put("totalSharedClean", DebugMemoryUtils.getTotalSharedClean(outInfo));
            mem.put("totalSharedDirty", outInfo.getTotalSharedDirty());
            mem.put("totalSwappablePss", DebugMemoryUtils.getTotalSwappablePss(outInfo));
            // memory_info is put before the system query, so if getSystemService or getMemoryInfo
            // throws, the report keeps memory_info but has neither sys_memory_info nor
            // app_memory_info.
            data.put("memory_info", mem);
            ActivityManager activityManager = null;
            // System-wide memory needs a context. Without one, this section is left out and
            // activityManager stays null, which also drops the memory class fields below.
            if (context != null) {
                JSONObject info = new JSONObject();
                ActivityManager.MemoryInfo systemInfo = new ActivityManager.MemoryInfo();
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(systemInfo);
                info.put("availMem", systemInfo.availMem);
                info.put("lowMemory", systemInfo.lowMemory);
                info.put("threshold", systemInfo.threshold);
                info.put("totalMem", SystemMemoryUtils.getTotalMem(systemInfo));
                data.put("sys_memory_info", info);
            }
            JSONObject appMem = new JSONObject();
            // Native heap and Runtime figures are in bytes, unlike the kilobyte values in
            // memory_info.
            appMem.put("native_heap_size", Debug.getNativeHeapSize());
            appMem.put("native_heap_alloc_size", Debug.getNativeHeapAllocatedSize());
            appMem.put("native_heap_free_size", Debug.getNativeHeapFreeSize());
            Runtime runtime = Runtime.getRuntime();
            appMem.put("max_memory", runtime.maxMemory());
            appMem.put("free_memory", runtime.freeMemory());
            appMem.put("total_memory", runtime.totalMemory());
            if (activityManager != null) {
                appMem.put("memory_class", activityManager.getMemoryClass());
                appMem.put("large_memory_class", ActivityManagerUtils.getLargeMemoryClass(activityManager));
            }
            data.put("app_memory_info", appMem);
        } catch (Throwable t) {
            Logger.d("CrashUtil", "get memory info exception: " + t);
        }
    }
}

/*
 * Fills a caller-supplied map with the common request parameters. These are device and install ids
 * from AppLog, network type, app name and version from an AppInfoProvider, OS and screen details
 * from Build and DisplayUtils, and channel tags. Most optional values are added only when
 * non-empty, so missing data leaves a key absent instead of blank. A null map or null provider
 * makes addParams do nothing.
 */
package com.ss.android.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.applog.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams implements BaseNetworkUtils.CommonParamsProvider{
    private final AppInfoProvider provider;

    public CommonParams(AppInfoProvider provider) {
        this.provider = provider;
    }

    // Empty, "unknown" and all-zero values are treated as invalid.
    public static boolean isInvalidValue(String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        if (s.equalsIgnoreCase("unknown")) {
            return true;
        }
        // This point is reached only for non-empty input other than "unknown". The value stays
        // invalid unless some character differs from '0', so "000" is invalid while "010" is
        // valid.
        boolean invalid = true;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '0') {
                invalid = false;
                break;
            }
        }
        return invalid;
    }

    @Override
    public void addParams(Map<String, String> map,boolean isMainChannel,boolean addSeqDeviceId) {
        AppInfoProvider provider = this.provider;
        if (map != null && provider != null) {
            Context context = provider.getContext();
            String value;
            Map<String, String> idMap = new HashMap<>();
            // A failure here is swallowed and leaves idMap empty, so iid, device_id and openudid
            // are simply skipped.
            try {
                AppLog.fillDeviceIds(idMap);
            } catch (Exception e) {
            }
            value = idMap.get("install_id");
            if (!TextUtils.isEmpty(value)) {
                map.put("iid", value);
            }
            value = idMap.get("device_id");
            if (!TextUtils.isEmpty(value)) {
                map.put("device_id", value);
            }
            // The network type needs a context, so a null context leaves out "ac".
            if (context != null) {
                value = BaseNetworkUtils.getNetworkTypeName(context);
                if (!TextUtils.isEmpty(value)) {
                    map.put("ac", value);
                }
            }
            value = provider.getAppName();
            if (value != null) {
                map.put("app_name", value);
            }
            map.put("aid", "YOUR_APP_ID");
            // The version keys are put unconditionally, so version_name is stored even when the
            // provider returns null.
            map.put("version_code", String.valueOf(provider.getVersionCode()));
            map.put("version_name", provider.getVersionName());
            map.put("device_platform", "android");
            // Only isMainChannel is read here; addSeqDeviceId has no effect in this method.
            if (isMainChannel) {
                map.put("ssmix", "a");
            }
            map.put("device_type", Build.MODEL);
            map.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
            try {
                value = Build.VERSION.RELEASE;
                // Long release strings are cut to 10 characters, for example "12.1.0-beta-3"
                // becomes "12.1.0-bet".
                if (value != null && value.length() > 10) {
                    value = value.substring(0, 10);
                }
                map.put("os_version", value);
            } catch (Exception e) {
            }
            value = provider.getUuid();
            // uuid alone goes through isInvalidValue, so "unknown" or "0000" is dropped, while the
            // other ids are checked only for emptiness.
            if (!isInvalidValue(value)) {
                map.put("uuid", value);
            }
            value = idMap.get("openudid");
            if (!TextUtils.isEmpty(value)) {
                map.put("openudid", value);
            }
            value = DisplayUtils.getResolution(provider.getContext());
            if (!TextUtils.isEmpty(value)) {
                map.put("resolution", value);
            }
            int dpi = DisplayUtils.getDpi(provider.getContext());
            // A dpi of 0 or less is treated as unavailable and omitted.
            if (dpi > 0) {
                map.put("dpi", String.valueOf(dpi));
            }
            map.put("utm_campaign", "open");
            map.put("utm_medium", "sdk");
            value = provider.getChannel();
            // The channel value is written under two keys, utm_source and client_key.
            if (!TextUtils.isEmpty(value)) {
                map.put("utm_source", value);
                map.put("client_key", value);
            }
            int sdkVersion = provider.getSdkVersion();
            if (sdkVersion > 0) {
                map.put("sdk_version", String.valueOf(sdkVersion));
            }
            try {
                // Reading the package name is guarded by a catch of Throwable, so a failure just
                // leaves "package" out.
                if (context != null) {
                    map.put("package", context.getPackageName());
                }
            } catch (Throwable th) {
            }
        }
    }
}

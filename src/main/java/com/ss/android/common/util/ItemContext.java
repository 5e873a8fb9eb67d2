package com.ss.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ss.android.sdk.applog.utils.BaseNetworkUtils;

/**
 * The network state a list screen binds its items against (whether to load images, preload
 * articles, play GIFs). It follows connectivity changes from creation until onDestroy; onResume
 * reads the state again, since changes made while the screen was away may have been missed.
 */
public class ItemContext {
    private final Context context;
    private volatile BaseNetworkUtils.NetworkType networkType;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                refresh();
            }
        }
    };

    public ItemContext(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        refresh();
        register();
    }

    public BaseNetworkUtils.NetworkType getNetworkType() {
        return networkType;
    }

    public boolean isAvailable() {
        return networkType != null && networkType != BaseNetworkUtils.NetworkType.NONE;
    }

    public boolean isWifi() {
        return networkType == BaseNetworkUtils.NetworkType.WIFI;
    }

    /** Any connection other than Wi-Fi, which may be metered. */
    public boolean isMobile() {
        return isAvailable() && !isWifi();
    }

    public void onResume() {
        refresh();
        register();
    }

    /** Stops following connectivity; the last state read stays. */
    public void onDestroy() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    private void refresh() {
        BaseNetworkUtils.NetworkType type = BaseNetworkUtils.getNetworkType2(context);
        networkType = type != null ? type : BaseNetworkUtils.NetworkType.NONE;
    }

    private void register() {
        if (!registered) {
            context.registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }
}

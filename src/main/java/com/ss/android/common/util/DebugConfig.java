package com.ss.android.common.util;

/**
 * Whether debug-only diagnostics run: when debug logging is on (Logger) or the host app is a
 * debuggable build (AppConfig).
 */
public class DebugConfig {
    private static final DebugConfig sInstance = new DebugConfig();

    private DebugConfig() {
    }

    public static DebugConfig getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        if (Logger.isDebug()) {
            return true;
        }
        AppConfig config = AppConfig.getInstance();
        return config != null && config.isDebug();
    }
}

/*
 * Callback for components that must react when night mode is turned on or off.
 */
package com.ss.android.sdk.article.base.app;

/**
 * 夜间模式切换通知
 */
public interface INightChange {

    void notifyNightChange(boolean isNight);
}

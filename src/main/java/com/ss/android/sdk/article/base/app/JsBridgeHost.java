package com.ss.android.sdk.article.base.app;

/**
 * Marks a fragment that hosts a WebJsBridge: the bridge holds it weakly through setHost and
 * checks its state before answering calls that depend on the page being shown.
 */
public interface JsBridgeHost {
}

package com.ss.android.sdk.article.base.app;

/**
 * Whether image loaders fetch images from the network: always, or never (the "no images on
 * mobile data" setting while not on Wi-Fi).
 */
public enum LoadImagePolicy {
    ALWAYS,
    NEVER
}

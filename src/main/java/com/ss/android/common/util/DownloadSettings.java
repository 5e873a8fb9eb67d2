package com.ss.android.common.util;

/**
 * Per-download state handed through the HTTP layer to StreamUtils.download.
 */
public class DownloadSettings {
}

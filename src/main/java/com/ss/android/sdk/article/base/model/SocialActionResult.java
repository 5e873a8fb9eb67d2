package com.ss.android.sdk.article.base.model;

/**
 * Marks a message, as its obj, that reports the end of a social action on an item (a digg, bury,
 * repin or share) to the feed list's handler. msg.what 1005 means it succeeded; otherwise msg.arg1
 * holds the error code, 105 meaning the session expired.
 */
public class SocialActionResult {
}

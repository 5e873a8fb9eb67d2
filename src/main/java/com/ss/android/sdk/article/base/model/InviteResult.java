package com.ss.android.sdk.article.base.model;

/**
 * Marks a message, as its obj, that reports the end of an invitation sent to a friend to the feed
 * list's handler. msg.what 1005 means it succeeded.
 */
public class InviteResult {
}

package com.ss.android.sdk.article.base.account.model;

import java.util.List;

/**
 * The answer to one item action (digg, bury, favorite, share) sent by SendAccountActionTask. The
 * counts are -1 when the server did not send them.
 */
public class AccountActionResult {
    /** 1005 when the server answered, 1006 when the request failed. */
    public int what;
    public final String action;
    /** When the action was taken, in milliseconds. */
    public final long time;
    public final SpipeItem item;
    /** The platforms the action was shared to; null or empty for none. */
    public final List<PlatformInfo> platforms;
    /** The server took the action. */
    public boolean success;
    /** 105 when the session expired, 108 when a share platform's login expired as well. */
    public int errorCode;
    /** The action was shared to the platforms. */
    public boolean shareSync;
    /** Comma-separated names of the platforms whose login expired. */
    public String expiredPlatforms;
    public int diggCount = -1;
    public int buryCount = -1;
    public int likeCount = -1;
    public int repinCount = -1;
    public int commentCount = -1;

    public AccountActionResult(String action, long time, SpipeItem item, List<PlatformInfo> platforms) {
        this.action = action;
        this.time = time;
        this.item = item;
        this.platforms = platforms;
    }
}

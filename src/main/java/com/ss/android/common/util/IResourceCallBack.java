package com.ss.android.common.util;

/**
 * Lets the host app supply resource ids the SDK asks for by type and name, for hosts that keep the
 * SDK's resources under other names. ResourcesId falls back to its own lookup on 0.
 */
public interface IResourceCallBack {

    /** The id of the resource of that type ("color", "drawable", ...) and name, or 0. */
    int getResourceId(String type, String name);
}

/*
 * Holds a media account's profile as parsed from JSON. equals and hashCode use id alone, and
 * ordering is by rank with the highest first. There are two parse paths: fromJson builds a new
 * object from media_id and rejects missing ids, while fillFromJson overwrites an existing object
 * using the id key.
 */
package com.ss.android.sdk.minusscreen.common.model;

import org.json.JSONObject;

public class MediaInfo implements Comparable {

    public long id;
    public String openUrl;
    public String name;
    public String avatarUrl;
    public String description;
    public String reason;
    public boolean userVerified;

    public long rank;

    public MediaInfo(long id) {
        this.id = id;
    }

    public void fillFromJson(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
        avatarUrl = json.optString("avatar_url");
        description = json.optString("description");
        reason = json.optString("reason");
        openUrl = json.optString("open_url");
        json.optInt("is_like");
    }

    /**
     * Returns null for null JSON, or for a media_id that is absent, zero or negative, since
     * optLong yields 0 for a missing key.
     */
    public static MediaInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        long id = json.optLong("media_id");
        if (id <= 0) {
            return null;
        }

        MediaInfo data = new MediaInfo(id);
        data.avatarUrl = json.optString("avatar_url");
        data.name = json.optString("name");
        data.openUrl = json.optString("open_url");
        data.description = json.optString("description");
        data.userVerified = json.optBoolean("user_verified");
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaInfo mediaInfo = (MediaInfo) o;

        return id == mediaInfo.id;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of id into the low ones, which keeps it consistent with equality
        // by id only.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "id:" + id + ";name: " + name;
    }

    /**
     * A higher rank compares as smaller, so an ascending sort puts it first: rank 5 against rank 3
     * gives -1. A null argument gives 1.
     */
    public int compareByRank(MediaInfo another) {
        if (another == null) {
            return 1;
        }
        if (rank > another.rank) {
            return -1;
        } else if (rank == another.rank) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(Object o) {
        return this.compareByRank((MediaInfo) o);
    }
}

/*
 * Holds a forum's profile from JSON: name, images, counts, share info and a list of table entries.
 * It can write the profile back to JSON and copy it from another instance. Follow state is not
 * stored per object; each Forum takes a FollowStatus from a static cache keyed by forum id, so
 * setting the flag through one instance is seen by others with the same id. equals and hashCode
 * depend only on forumId.
 */
package com.ss.android.sdk.minusscreen.common.model.forum;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.CacheMap;
import com.ss.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forum {

    /**
     * Empty for ids of zero or below; otherwise the decimal form of forumId.
     */
    public final String idString;
    public final long forumId;
    public String name;
    public String avatarUrl;
    public String bannerUrl;
    public String description;
    public String countDesc;
    public int participantCount;
    public int followerCount;
    public String url;
    public int talkCount;
    public int unreadCount;
    public String shareUrl;
    public String shareContent;
    public boolean isNew;
    private final FollowStatus followStatus;
    public long timestamp;

    /**
     * Shared follow flag per forum id. The constructor is private, so instances come only from
     * obtain.
     */
    static class FollowStatus {

        private static CacheMap<Long, FollowStatus> cache = new CacheMap<Long, FollowStatus>();

        final long forumId;
        boolean followed;

        /**
         * Returns the cached instance for the id, or creates and caches a new one. It is
         * synchronized so two callers cannot each create and store a different object for one id.
         */
        public static synchronized FollowStatus obtain(long id) {
            FollowStatus status = cache.get(id);
            if (status == null) {
                status = new FollowStatus(id);
                cache.put(id, status);
            }
            return status;
        }

        private FollowStatus(long id) {
            forumId = id;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public boolean isFollowed() {
            return followed;
        }
    }

    /**
     * This is an inner class, so each entry is tied to a Forum instance. Parse errors inside
     * parseJson are swallowed.
     */
    public class TableEntry {

        public int tableType;
        public String name;
        public String url;
        public JSONObject extra;
        public String umengName;

        public void parseJson(JSONObject json) {
            if (json == null) {
                return;
            }
            try {
                tableType = json.optInt("table_type");
                name = json.optString("name");
                url = json.optString("url");
                extra = json.optJSONObject("extra");
                // umengName is set only when an extra object is present; otherwise it keeps its
                // previous value.
                if (extra != null)
                    umengName = extra.optString("umeng_name");

            } catch (Exception e) {
                //empty
            }
        }

        public boolean isValid() {
            return !StringUtils.isEmpty(name) && !StringUtils.isEmpty(url);
        }
    }

    /**
     * This final list is cleared and refilled in place by parseJson and copyFrom, so anyone
     * holding the list sees the update.
     */
    public final List<TableEntry> tableEntries = new ArrayList<>();
    public JSONArray tableJson;

    public Forum(long id) {
        forumId = id;
        idString = forumId > 0 ? String.valueOf(forumId) : "";
        // Instances with the same id share one FollowStatus, so the follow flag written by
        // parseJson or copyFrom is visible through all of them.
        followStatus = FollowStatus.obtain(id);
    }

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            name = jsonObject.optString("name");
            avatarUrl = jsonObject.optString("avatar_url");
            bannerUrl = jsonObject.optString("banner_url");
            description = jsonObject.optString("desc");
            countDesc = jsonObject.optString("count_desc");
            url = jsonObject.optString("url");
            shareUrl = jsonObject.optString("share_url");
            shareContent = jsonObject.optString("share_content");
            participantCount = jsonObject.optInt("participant_count");
            followerCount = jsonObject.optInt("follower_count");
            talkCount = jsonObject.optInt("talk_count");
            unreadCount = jsonObject.optInt("user_forum_unread_count");
            // Parsing any instance updates the follow flag for every Forum with this id.
            followStatus.setFollowed(ApiResponseUtils.optBoolean(jsonObject, "is_followed", false));
            timestamp = jsonObject.optLong("timestamp", 0);
            isNew = ApiResponseUtils.optBoolean(jsonObject, "is_new", false);

            JSONArray tableArray = jsonObject.optJSONArray("table");
            // table may arrive as an array or as a string holding a JSON array, which is the form
            // toJson writes; the string is parsed here.
            if (tableArray == null) {
                String tableString = jsonObject.optString("table");
                if (!StringUtils.isEmpty(tableString)) {
                    tableArray = new JSONArray(tableString);
                }
            }
            // Entries are replaced only when table is present; otherwise the previous entries and
            // tableJson stay. Invalid entries are dropped, but tableJson keeps the raw array
            // including them.
            if (tableArray != null) {
                tableEntries.clear();
                for (int i = 0; i < tableArray.length(); i++) {
                    // getJSONObject throws on a non-object element. The catch then ends parsing
                    // with tableEntries partly filled and tableJson not updated.
                    JSONObject child = tableArray.getJSONObject(i);
                    if (child != null) {
                        TableEntry entry = new TableEntry();
                        entry.parseJson(child);
                        if (entry.isValid()) {
                            tableEntries.add(entry);
                        }
                    }
                }
                tableJson = tableArray;
            }
        } catch (Exception e) {
            //empty
        }

    }

    /**
     * other must not be null. forumId and idString are final and are not copied. Entries are
     * copied by reference, and tableJson is shared with other.
     */
    public void copyFrom(Forum other) {
        if (this == other) {
            return;
        }
        name = other.name;
        avatarUrl = other.avatarUrl;
        bannerUrl = other.bannerUrl;
        description = other.description;
        countDesc = other.countDesc;
        participantCount = other.participantCount;
        url = other.url;
        shareUrl = other.shareUrl;
        shareContent = other.shareContent;
        talkCount = other.talkCount;
        unreadCount = other.unreadCount;
        followerCount = other.followerCount;
        timestamp = other.timestamp;
        tableEntries.clear();
        tableEntries.addAll(other.tableEntries);
        followStatus.setFollowed(other.isFollowed());
        tableJson = other.tableJson;
        isNew = other.isNew;
    }

    /**
     * Booleans are written as 1 or 0 and the table as a string, which parseJson's string branch
     * reads back. Fields left null by a fresh object are omitted by put.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", forumId);
        jsonObject.put("name", name);
        jsonObject.put("avatar_url", avatarUrl);
        jsonObject.put("banner_url", bannerUrl);
        jsonObject.put("desc", description);
        jsonObject.put("count_desc", countDesc);
        jsonObject.put("url", url);
        jsonObject.put("share_url", shareUrl);
        jsonObject.put("share_content", shareContent);
        jsonObject.put("participant_count", participantCount);
        jsonObject.put("follower_count", followerCount);
        jsonObject.put("talk_count", talkCount);
        jsonObject.put("user_forum_unread_count", unreadCount);
        jsonObject.put("is_followed", followStatus.isFollowed() ? 1 : 0);
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("is_new", isNew ? 1 : 0);
        if (tableJson != null) {
            jsonObject.put("table", tableJson.toString());
        }
        return jsonObject;
    }

    public String getIdString() {
        return idString;
    }

    public boolean isFollowed() {
        return followStatus.isFollowed();
    }

    /**
     * Any two Forum objects with the same id are equal; for non-Forum arguments this falls back to
     * Object.equals, which is identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Forum) {
            return ((Forum) o).forumId == this.forumId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does; for example, id 5
        // hashes to 5.
        return (int) (forumId ^ (forumId >>> 32));
    }
}

/*
 * Gathers network endpoint addresses, two page sizes, six text size tables and a set of bundled
 * resource names as static members of one class, all set up when the class is first initialised.
 * Each address is a blank final String that gets its value exactly once in the single static
 * block. That block hands a path to one of three inherited builders, buildSiteUrl, buildApiUrl or
 * buildAccountUrl, so the final text of every address depends on what that builder returns.
 * Callers read the fields directly: the class has no methods and no instance state, and nothing
 * here needs calls in any order beyond class loading.
 */
package com.ss.android.sdk.minusscreen.common.data;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Extends the base constants type so the static block can call its URL builders by simple name; no
 * constructor or instance member is declared here.
 */
public class ApiUrls extends com.ss.android.common.util.BaseUrlConstants {
    /**
     * None of these address fields has an initializer, so the compiler requires the static block
     * to assign each one exactly once; a new address field without a matching assignment there
     * will not compile.
     */
    public static final String AD_DISLIKE_PATH;
    public static final String AD_UNDISLIKE_PATH;
    public static final String ALL_DETAIL_PATH;
    public static final String APP_ACTIVITY_PATH;
    public static final String ARTICLE_CATEGORY_GET_PATH;
    public static final String ARTICLE_CATEGORY_GROUP_PAGE_PATH;
    public static final String ARTICLE_CATEGORY_SORT_PATH;
    public static final String ARTICLE_EXTENSIONS_PATH;
    public static final String ARTICLE_HOT_WORDS_PATH;
    public static final String ARTICLE_INFORMATION_PATH;
    public static final String ARTICLE_ITEM_ACTION_PATH;
    public static final String ARTICLE_REFRESH_TIP_PATH;
    public static final String ARTICLE_SEARCH_PATH;
    public static final String ARTICLE_SEARCH_SUG_PATH;
    public static final String ARTICLE_STATS_PATH;
    public static final String ARTICLE_STREAM_PATH;
    public static final String AUTH_REDIRECT_NEXT_PATH;
    public static final String AUTH_REDIRECT_PATH;
    public static final String CONTACTS_COLLECT_PATH;
    /**
     * Public and not final, so any code may overwrite it at run time and every later reader sees
     * the change; LARGE_PAGE_SIZE below is set up the same way with 20.
     */
    public static int DEFAULT_PAGE_SIZE = 15;
    public static final String DISCOVER_PAGE_PATH;
    public static final String DONGTAI_COMMENT_ACTION_PATH;
    public static final String DONGTAI_COMMENT_DELETE_PATH;
    public static final String DONGTAI_COMMENT_DIGG_PATH;
    public static final String DONGTAI_COMMENT_LIST_PATH;
    public static final String DONGTAI_DELETE_PATH;
    public static final String DONGTAI_DETAIL_LIST_PATH;
    public static final String DONGTAI_DETAIL_PATH;
    public static final String DONGTAI_DIGG_ACTION_PATH;
    public static final String DONGTAI_DIGG_LIST_PATH;
    public static final String DONGTAI_FORWARD_PATH;
    public static final String DONGTAI_GROUP_COMMENT_DELETE_PATH;
    public static final String DONGTAI_LIST_PATH;
    public static final String DONGTAI_MSG_LIST_PATH;
    public static final String DONGTAI_MSG_UPDATE_PATH;
    public static final String DONGTAI_NOTIFICATION_COUNT_PATH;
    public static final String DONGTAI_NOTIFICATION_LIST_PATH;
    public static final String DONGTAI_PUBLISH_PATH;
    public static final String DONGTAI_UPDATE_PATH;
    public static final String DATA_SET_CATEGORY_PATH;
    public static final String ENTITY_LIKE_LIST_PATH;
    public static final String ENTRY_ACTION_PATH;
    public static final String ENTRY_LIST_PATH;
    public static final String ENTRY_PROFILE_PATH;
    public static final String ENTRY_SUBSCRIPTION_LIST_PATH;
    public static final String ESSAY_STATS_PATH;
    public static final String FAVORITES_PATH;
    public static final String FORUM_FEED_PATH;
    public static final String FORUM_FOLLOW_FORUMS_PATH;
    public static final String FORUM_FOLLOW_PATH;
    public static final String FORUM_INFO_PATH;
    public static final String FORUM_MORE_PATH;
    public static final String FORUM_SEARCH_PATH;
    public static final String FORUM_UNFOLLOW_PATH;
    public static final String FORUM_USER_FORUMS_PATH;
    public static final String FRIENDS_PATH;
    public static final String IMAGE_STATS_PATH;
    public static int LARGE_PAGE_SIZE = 20;
    public static final String MOBILE_BIND_PATH;
    public static final String MOBILE_CHANGE_PASSWORD_PATH;
    public static final String MOBILE_LOGIN_PATH;
    public static final String MOBILE_REGISTER_PATH;
    public static final String MOBILE_RESET_PASSWORD_PATH;
    public static final String MOBILE_SEND_CODE_PATH;
    public static final String MOBILE_UNBIND_PATH;
    public static final String OPEN_PUSH_SETTINGS_PATH;
    public static final String PGC_ARTICLES_PATH;
    public static final String PGC_LIKE_LIST_PATH;
    public static final String PGC_LIKE_PATH;
    public static final String PGC_PROFILE_PATH;
    public static final String PGC_SHARE_MEDIA_ACCOUNT_PATH;
    public static final String PGC_SUBSCRIBE_INDEX_PATH;
    public static final String PGC_UNLIKE_PATH;
    public static final String DATA_ACTION_USERS_PATH;
    public static final String RELATION_SEARCH_PATH;
    public static final String REFRESH_CAPTCHA_PATH;
    /**
     * Entries come back in the order the static block adds them, because LinkedHashSet keeps
     * insertion order, and a repeated add is ignored rather than stored twice. Java runs static
     * initializers in source order, and this one comes before the static block, so the set already
     * exists when the adds run.
     */
    public static final Set<String> STATIC_RESOURCE_NAMES = new LinkedHashSet();
    /**
     * All six tables have four entries in the same shape: index 1 holds the smallest value and
     * indexes 0, 2 and 3 rise from there, e.g. 15, 17, 20, 24 for this first table. Any index
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException, and tables 3 and 5 carry identical
     * values.
     */
    public static final int[] TEXT_SIZE_LEVELS_1 = {17, 15, 20, 24};
    public static final int[] TEXT_SIZE_LEVELS_2 = {14, 13, 15, 16};
    public static final int[] TEXT_SIZE_LEVELS_3 = {16, 14, 18, 20};
    public static final int[] TEXT_SIZE_LEVELS_4 = {13, 12, 14, 15};
    public static final int[] TEXT_SIZE_LEVELS_5 = {16, 14, 18, 20};
    public static final int[] TEXT_SIZE_LEVELS_6 = {18, 16, 20, 22};
    public static final String VIDEO_RELATED_PATH;
    public static final String VIDEO_URLS_PATH;
    public static final String WAP_ACTIVITY_PATH;
    public static final String WAP_ARTICLE_HELP_PATH;
    public static final String WAP_MALL_PATH;
    /**
     * Unlike the other address fields this holds a format pattern, not a finished address, so it
     * has to go through String.format before use.
     */
    public static final String WAP_SEARCH_FORMAT;

    static {
        // Builders are mixed line by line rather than grouped, so which of buildSiteUrl,
        // buildApiUrl or buildAccountUrl a field uses has to be read from its own assignment;
        // swapping the builder on a line changes that address without any compile error.
        WAP_ARTICLE_HELP_PATH = buildSiteUrl("/2/wap/article_help/");
        ARTICLE_STATS_PATH = buildApiUrl("/2/article/get_stats/");
        ESSAY_STATS_PATH = buildApiUrl("/2/essay/get_stats/");
        IMAGE_STATS_PATH = buildApiUrl("/2/image/get_stats/");
        ARTICLE_CATEGORY_GET_PATH = buildApiUrl("/article/category/get/v2/");
        // Built with buildSiteUrl, unlike the category paths around it that use buildApiUrl, so
        // the two kinds of category address may differ in whatever the builders put in front of
        // the path.
        DATA_SET_CATEGORY_PATH = buildSiteUrl("/2/data/set_category/v2/");
        ARTICLE_STREAM_PATH = buildApiUrl("/2/article/v27/stream/");
        ARTICLE_REFRESH_TIP_PATH = buildApiUrl("/2/article/v27/refresh_tip/");
        ARTICLE_INFORMATION_PATH = buildApiUrl("/2/article/information/v10/");
        ENTRY_LIST_PATH = buildApiUrl("/entry/list/v1/");
        ENTRY_ACTION_PATH = buildApiUrl("/entry/action/v1/");
        ENTRY_SUBSCRIPTION_LIST_PATH = buildApiUrl("/entry/subscription_list/v1/");
        ENTRY_PROFILE_PATH = buildApiUrl("/entry/profile/v1/");
        PGC_SUBSCRIBE_INDEX_PATH = buildApiUrl("/2/pgc/subscribe_index/");
        ENTITY_LIKE_LIST_PATH = buildApiUrl("/api/2/wap/entity_like_list/");
        FORUM_INFO_PATH = buildApiUrl("/forum/info/v2/");
        FORUM_FEED_PATH = buildApiUrl("/forum/feed/");
        FORUM_FOLLOW_PATH = buildApiUrl("/forum/follow/");
        FORUM_UNFOLLOW_PATH = buildApiUrl("/forum/unfollow/");
        FORUM_FOLLOW_FORUMS_PATH = buildApiUrl("/forum/follow_forums/");
        FORUM_USER_FORUMS_PATH = buildApiUrl("/forum/user_forums/");
        FORUM_MORE_PATH = buildApiUrl("/forum/more/v1/");
        FORUM_SEARCH_PATH = buildApiUrl("/forum/search/v1/");
        WAP_MALL_PATH = buildApiUrl("/2/wap/mall/");
        ARTICLE_SEARCH_PATH = buildApiUrl("/2/article/v27/search/");
        ARTICLE_HOT_WORDS_PATH = buildApiUrl("/2/article/hot_words/");
        ARTICLE_ITEM_ACTION_PATH = buildApiUrl("/2/article/item_action/");
        FAVORITES_PATH = buildSiteUrl("/2/data/v27/favorites/");
        RELATION_SEARCH_PATH = buildApiUrl("/2/relation/search/");
        ARTICLE_SEARCH_SUG_PATH = buildApiUrl("/2/article/search_sug/");
        // The pattern has positional specifiers, %1$s for the from value and %2$s for the keyword,
        // so String.format must receive from first and keyword second. The arguments are inserted
        // exactly as given, so a keyword with spaces or '&' has to be URL-encoded by the caller
        // before the call.
        WAP_SEARCH_FORMAT = buildApiUrl("/api/2/wap/search/?from=%1$s&keyword=%2$s");
        AUTH_REDIRECT_PATH = buildSiteUrl("/2/auth/redirect/");
        PGC_ARTICLES_PATH = buildSiteUrl("/2/pgc/articles/");
        PGC_PROFILE_PATH = buildSiteUrl("/2/pgc/profile/");
        PGC_LIKE_PATH = buildSiteUrl("/2/pgc/like/");
        PGC_UNLIKE_PATH = buildSiteUrl("/2/pgc/unlike/");
        // The same redirect path as AUTH_REDIRECT_PATH with a next query parameter already
        // attached, so any extra parameter appended to it must start with '&', not '?'.
        AUTH_REDIRECT_NEXT_PATH = buildSiteUrl("/2/auth/redirect/?next=http://media.example/");
        PGC_LIKE_LIST_PATH = buildSiteUrl("/2/pgc/like_list/");
        PGC_SHARE_MEDIA_ACCOUNT_PATH = buildSiteUrl("/2/pgc/share_media_account/");
        ALL_DETAIL_PATH = buildSiteUrl("/2/all/detail/");
        DATA_ACTION_USERS_PATH = buildSiteUrl("/2/data/action_users/");
        APP_ACTIVITY_PATH = buildApiUrl("/service/1/app_activity/");
        WAP_ACTIVITY_PATH = buildSiteUrl("/2/wap/activity/");
        ARTICLE_EXTENSIONS_PATH = buildApiUrl("/2/article/extensions/v2/");
        DONGTAI_LIST_PATH = buildApiUrl("/dongtai/list/v7/");
        DONGTAI_UPDATE_PATH = buildApiUrl("/dongtai/update/v2/");
        DONGTAI_DETAIL_LIST_PATH = buildApiUrl("/dongtai/detail_list/v4/");
        DONGTAI_DETAIL_PATH = buildApiUrl("/dongtai/detail/v5/");
        DONGTAI_MSG_LIST_PATH = buildApiUrl("/dongtai/msg/list/v2/");
        DONGTAI_MSG_UPDATE_PATH = buildApiUrl("/dongtai/msg/update/");
        DONGTAI_NOTIFICATION_LIST_PATH = buildApiUrl("/dongtai/notification/list/");
        DONGTAI_NOTIFICATION_COUNT_PATH = buildApiUrl("/dongtai/notification/count/");
        DONGTAI_DIGG_LIST_PATH = buildApiUrl("/dongtai/digg/list/");
        DONGTAI_DIGG_ACTION_PATH = buildApiUrl("/dongtai/digg/action/");
        DONGTAI_COMMENT_ACTION_PATH = buildApiUrl("/dongtai/comment/action/");
        DONGTAI_COMMENT_LIST_PATH = buildApiUrl("/dongtai/comment/list/v2/");
        DONGTAI_COMMENT_DIGG_PATH = buildApiUrl("/dongtai/comment/digg/");
        DONGTAI_PUBLISH_PATH = buildApiUrl("/dongtai/publish/");
        DONGTAI_FORWARD_PATH = buildApiUrl("/dongtai/forward/");
        DONGTAI_DELETE_PATH = buildApiUrl("/dongtai/delete/");
        DONGTAI_COMMENT_DELETE_PATH = buildApiUrl("/dongtai/comment/delete/");
        DONGTAI_GROUP_COMMENT_DELETE_PATH = buildApiUrl("/dongtai/group_comment/delete/");
        // Both ad action paths use buildSiteUrl, as do the pgc article, profile and like paths
        // above, while the dongtai paths just before use buildApiUrl.
        AD_DISLIKE_PATH = buildSiteUrl("/2/ad/action/dislike/v1/");
        AD_UNDISLIKE_PATH = buildSiteUrl("/2/ad/action/undislike/v1/");
        CONTACTS_COLLECT_PATH = buildApiUrl("/user/contacts/collect/");
        FRIENDS_PATH = buildApiUrl("/user/friends/");
        OPEN_PUSH_SETTINGS_PATH = buildApiUrl("/hint_info/open_push_settings/v1/");
        DISCOVER_PAGE_PATH = buildApiUrl("/discover/wap/discover_page/");
        // The eight paths from here through MOBILE_UNBIND_PATH are the only ones in the class
        // built with buildAccountUrl.
        REFRESH_CAPTCHA_PATH = buildAccountUrl("/user/refresh_captcha/");
        MOBILE_SEND_CODE_PATH = buildAccountUrl("/user/mobile/send_code/v2/");
        MOBILE_REGISTER_PATH = buildAccountUrl("/user/mobile/register/v2/");
        MOBILE_LOGIN_PATH = buildAccountUrl("/user/mobile/login/v2/");
        MOBILE_RESET_PASSWORD_PATH = buildAccountUrl("/user/mobile/reset_password/");
        MOBILE_CHANGE_PASSWORD_PATH = buildAccountUrl("/user/mobile/change_password/");
        MOBILE_BIND_PATH = buildAccountUrl("/user/mobile/bind_mobile/v2/");
        MOBILE_UNBIND_PATH = buildAccountUrl("/user/mobile/unbind_mobile/");
        VIDEO_RELATED_PATH = buildApiUrl("/video_api/related/v1/");
        ARTICLE_CATEGORY_SORT_PATH = buildApiUrl("/article/category/sort/v1/");
        ARTICLE_CATEGORY_GROUP_PAGE_PATH = buildApiUrl("/article/category/group_page/v1/");
        VIDEO_URLS_PATH = buildApiUrl("/video/urls/");
        STATIC_RESOURCE_NAMES.add("article/amplify.png");
        STATIC_RESOURCE_NAMES.add("article/amplify@1x.png");
        STATIC_RESOURCE_NAMES.add("article/amplify_night.png");
        // Stylesheets and scripts share the set with images, so code that walks it meets mixed
        // file types and cannot treat every entry as a PNG.
        STATIC_RESOURCE_NAMES.add("article/android.css");
        STATIC_RESOURCE_NAMES.add("article/android.js");
        STATIC_RESOURCE_NAMES.add("article/arrow_bold.png");
        STATIC_RESOURCE_NAMES.add("article/arrow_bold_night.png");
        STATIC_RESOURCE_NAMES.add("article/arrow_pgc@2x.png");
        STATIC_RESOURCE_NAMES.add("article/arrow_pgc_night@2x.png");
        STATIC_RESOURCE_NAMES.add("article/arrowicon_details@2x.png");
        STATIC_RESOURCE_NAMES.add("article/arrowicon_details_night@2x.png");
        STATIC_RESOURCE_NAMES.add("article/avatar_bg_70.png");
        STATIC_RESOURCE_NAMES.add("article/comment_title.png");
        STATIC_RESOURCE_NAMES.add("article/comment_title@1x.png");
        STATIC_RESOURCE_NAMES.add("article/comment_title_night.png");
        STATIC_RESOURCE_NAMES.add("article/gif.png");
        STATIC_RESOURCE_NAMES.add("article/gif_night.png");
        STATIC_RESOURCE_NAMES.add("article/gificon_textpage@2x.png");
        STATIC_RESOURCE_NAMES.add("article/gificon_textpage_night@2x.png");
        STATIC_RESOURCE_NAMES.add("article/header.png");
        STATIC_RESOURCE_NAMES.add("article/header@1x.png");
        STATIC_RESOURCE_NAMES.add("article/ic_mark_bg.png");
        STATIC_RESOURCE_NAMES.add("article/ic_mark_bg@1x.png");
        STATIC_RESOURCE_NAMES.add("article/ic_mark_bg_night.png");
        STATIC_RESOURCE_NAMES.add("article/ic_mark_pic.png");
        STATIC_RESOURCE_NAMES.add("article/ic_mark_pic@1x.png");
        STATIC_RESOURCE_NAMES.add("article/ic_mark_pic_night.png");
        STATIC_RESOURCE_NAMES.add("article/image_bg.png");
        STATIC_RESOURCE_NAMES.add("article/image_bg_click.png");
        STATIC_RESOURCE_NAMES.add("article/image_bg_click_night.png");
        STATIC_RESOURCE_NAMES.add("article/image_bg_loading.png");
        STATIC_RESOURCE_NAMES.add("article/image_bg_loading_night.png");
        STATIC_RESOURCE_NAMES.add("article/image_bg_night.png");
        STATIC_RESOURCE_NAMES.add("article/movie.png");
        STATIC_RESOURCE_NAMES.add("article/movie_night.png");
        STATIC_RESOURCE_NAMES.add("article/picture_details@2x.png");
        STATIC_RESOURCE_NAMES.add("article/picture_details_night@2x.png");
        STATIC_RESOURCE_NAMES.add("article/playicon_video@3x.png");
        STATIC_RESOURCE_NAMES.add("article/profile_arrow.png");
        STATIC_RESOURCE_NAMES.add("article/profile_arrow_night.png");
        STATIC_RESOURCE_NAMES.add("article/relate_title.png");
        STATIC_RESOURCE_NAMES.add("article/relate_title_night.png");
        STATIC_RESOURCE_NAMES.add("article/spinner.png");
        STATIC_RESOURCE_NAMES.add("article/spinner_night.png");
        STATIC_RESOURCE_NAMES.add("article/ss_bury_normal.png");
        STATIC_RESOURCE_NAMES.add("article/ss_bury_normal@1x.png");
        STATIC_RESOURCE_NAMES.add("article/ss_bury_normal_night.png");
        STATIC_RESOURCE_NAMES.add("article/ss_digg_normal.png");
        STATIC_RESOURCE_NAMES.add("article/ss_digg_normal@1x.png");
        STATIC_RESOURCE_NAMES.add("article/ss_digg_normal_night.png");
        STATIC_RESOURCE_NAMES.add("article/ss_webcb.js");
        STATIC_RESOURCE_NAMES.add("article/toutiaohao_details_logo@2x.png");
        STATIC_RESOURCE_NAMES.add("article/toutiaohao_details_logo_night@2x.png");
        STATIC_RESOURCE_NAMES.add("article/TTBridge.js");
        STATIC_RESOURCE_NAMES.add("article/v_pgc.png");
        STATIC_RESOURCE_NAMES.add("article/vicon.png");
        STATIC_RESOURCE_NAMES.add("article/vicon@1x.png");
        // Last of 58 adds; no name repeats, so the set ends with 58 entries in this order.
        STATIC_RESOURCE_NAMES.add("article/video.png");
    }
}

/*
 * Builds and holds one process-wide lookup table that turns a day-theme resource id into its
 * night-theme counterpart. initDayToNightIds resolves each resource name through ResourcesId
 * twice, once for the day name and once for that name with _night appended, and stores the pair in
 * a static ConcurrentHashMap. getDayToNightIds hands out that same map for lookups. The map starts
 * empty, so a lookup finds pairs only after initDayToNightIds has run. Color and drawable ids
 * share the one map with no record of their type, and a key that was never registered reads back
 * as null.
 */
package com.ss.android.sdk.minusscreen.feed;

import android.annotation.SuppressLint;

import com.ss.android.common.util.ResourcesId;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 主要用于获取当前夜间模式资源id
 */
public class DayNightColorMap {

    /**
     * The single map shared by every caller of this class. It is static and final, so the
     * reference never changes, while its contents are filled by initDayToNightIds and read through
     * getDayToNightIds. The SuppressLint annotation turns off Android lint's UseSparseArrays
     * check, which flags maps keyed by Integer, so keys and values here stay boxed Integers. The
     * constructor argument asks ConcurrentHashMap to size itself for 718 elements.
     * initDayToNightIds makes 282 put calls, so filling the map stays well inside that sizing.
     */
    @SuppressLint("UseSparseArrays")
    private static final ConcurrentHashMap<Integer, Integer> dayToNightIds = new ConcurrentHashMap<>(718);

    /**
     * Returns the live static map itself, not a copy. Anything a caller puts or removes is seen by
     * every other caller, and it survives later calls to initDayToNightIds, which never clears the
     * map. Before initDayToNightIds has run the map is empty. ConcurrentHashMap.get returns null
     * for any absent key, so a caller that unboxes the result straight into an int gets a
     * NullPointerException on an unregistered id. Lookups may run on any thread, including while
     * initDayToNightIds is still filling the map.
     */
    public static ConcurrentHashMap<Integer, Integer> getDayToNightIds() {
        // The translation goes one way only. After init, passing the id resolved for color
        // jrtt_divider to get returns the id resolved for jrtt_divider_night. Passing that night
        // id back in returns null, because no name ending in _night is registered as a key.
        return dayToNightIds;
    }

    /**
     * Fills the shared map with one entry per statement, in source order: colors first, then
     * drawables, then a final group set off by its own comments. Nothing guards against repeat
     * calls. Running it again re-resolves all 564 names and overwrites each key with the same
     * value, and entries added by other code through the getter stay untouched. Nothing here
     * catches exceptions, so if a getId call throws, the method stops at that statement: pairs
     * already stored remain and the rest are skipped.
     */
    public static void initDayToNightIds() {
        // Each statement has this shape. Java evaluates put's arguments left to right, so the day
        // name is resolved first, giving key K, then the _night name, giving value V, and only
        // then is K mapped to V. If the second lookup throws, K is never stored. Both calls in
        // each statement pass the same type string, here color, so the two sides of a pair are
        // resolved under one resource type. If getId ever yielded null for either side,
        // ConcurrentHashMap.put would throw NullPointerException, since it rejects null keys and
        // values.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_accent_color"), ResourcesId.inst().getId("color", "jrtt_accent_color_night"));
        // ResourcesId.inst() is fetched again for every name rather than held in a local, so each
        // statement makes two inst() calls and two getId calls. Each put is a separate atomic map
        // operation. A reader on another thread while this method runs can therefore find earlier
        // pairs present and later ones still absent, but never half of a pair.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), ResourcesId.inst().getId("color", "jrtt_activity_bg_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ad_action_btn_begin_text_color"), ResourcesId.inst().getId("color", "jrtt_ad_action_btn_begin_text_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_anim_increase_text"), ResourcesId.inst().getId("color", "jrtt_anim_increase_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_bg"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_stroke"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_stroke_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_bg"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_stroke"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_stroke_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_article_video_cover_txt_color"), ResourcesId.inst().getId("color", "jrtt_article_video_cover_txt_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_update_user_name_pressed"), ResourcesId.inst().getId("color", "jrtt_bg_update_user_name_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg"), ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_btn_common_text"), ResourcesId.inst().getId("color", "jrtt_btn_common_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_bg"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_bottom_hint"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_bottom_hint_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_repost_label"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_repost_label_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_hint"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_hint_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_text"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_default_text"), ResourcesId.inst().getId("color", "jrtt_default_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_default_window_bg"), ResourcesId.inst().getId("color", "jrtt_default_window_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_title_text_color"), ResourcesId.inst().getId("color", "jrtt_detail_title_text_color_night"));
        // This name ends in _selector yet is resolved under the color type, as is its night
        // partner. The map only swaps one id for the other and never reads the resource behind
        // either, so it makes no difference here whether the resource is a single value or a
        // selector.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_dislike_item_text_selector"), ResourcesId.inst().getId("color", "jrtt_dislike_item_text_selector_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_divider"), ResourcesId.inst().getId("color", "jrtt_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_content"), ResourcesId.inst().getId("color", "jrtt_essay_content_night"));
        // The base name and its _normal and _selected variants, registered just below, are three
        // separate keys. A lookup for one variant's id never falls back to another, so each
        // variant the UI resolves needs its own pair.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_normal"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_selected"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_bottom_text"), ResourcesId.inst().getId("color", "jrtt_feed_bottom_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_card_button_text"), ResourcesId.inst().getId("color", "jrtt_feed_card_button_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_card_user_text"), ResourcesId.inst().getId("color", "jrtt_feed_card_user_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text"), ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_normal"), ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_hint_normal"), ResourcesId.inst().getId("color", "jrtt_feed_hint_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_hint_pressed"), ResourcesId.inst().getId("color", "jrtt_feed_hint_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_des"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_des_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_divider"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_layout_bg"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_layout_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_refresh"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_refresh_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_god_comment_divider"), ResourcesId.inst().getId("color", "jrtt_god_comment_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_god_comment_username"), ResourcesId.inst().getId("color", "jrtt_god_comment_username_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_image_loading_bg"), ResourcesId.inst().getId("color", "jrtt_image_loading_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_secondary_text"), ResourcesId.inst().getId("color", "jrtt_item_secondary_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_text"), ResourcesId.inst().getId("color", "jrtt_item_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_title_disabled"), ResourcesId.inst().getId("color", "jrtt_item_title_disabled_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_title_normal"), ResourcesId.inst().getId("color", "jrtt_item_title_normal_night"));
        // These label-background pairs run in alphabetical order, but ConcurrentHashMap keeps no
        // insertion order. Where a statement sits in this method has no effect on lookups, so a
        // new pair can be inserted anywhere.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_difang"), ResourcesId.inst().getId("color", "jrtt_label_bg_difang_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_duanzi"), ResourcesId.inst().getId("color", "jrtt_label_bg_duanzi_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_gif"), ResourcesId.inst().getId("color", "jrtt_label_bg_gif_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_manhua"), ResourcesId.inst().getId("color", "jrtt_label_bg_manhua_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_meitu"), ResourcesId.inst().getId("color", "jrtt_label_bg_meitu_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_tuiguang"), ResourcesId.inst().getId("color", "jrtt_label_bg_tuiguang_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_yaowen"), ResourcesId.inst().getId("color", "jrtt_label_bg_yaowen_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti"), ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_light_accent_color"), ResourcesId.inst().getId("color", "jrtt_light_accent_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_city_category_hint_text"), ResourcesId.inst().getId("color", "jrtt_list_city_category_hint_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_city_category_tip_text"), ResourcesId.inst().getId("color", "jrtt_list_city_category_tip_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_foot_loading"), ResourcesId.inst().getId("color", "jrtt_list_foot_loading_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_footer_more_text"), ResourcesId.inst().getId("color", "jrtt_list_footer_more_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_footer_text"), ResourcesId.inst().getId("color", "jrtt_list_footer_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_section_text_color"), ResourcesId.inst().getId("color", "jrtt_list_section_text_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_notify_text_color"), ResourcesId.inst().getId("color", "jrtt_notify_text_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_notify_view_bg"), ResourcesId.inst().getId("color", "jrtt_notify_view_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_notify_view_divider"), ResourcesId.inst().getId("color", "jrtt_notify_view_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_pull_list_head_text"), ResourcesId.inst().getId("color", "jrtt_pull_list_head_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_pull_load_view_panel_bg"), ResourcesId.inst().getId("color", "jrtt_pull_load_view_panel_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_cancel_text"), ResourcesId.inst().getId("color", "jrtt_search_cancel_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_keyword_highlight"), ResourcesId.inst().getId("color", "jrtt_search_keyword_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_content"), ResourcesId.inst().getId("color", "jrtt_ss_comment_content_night"));
        // The highlight, plain and _normal forms of the digg text color are three independent
        // keys, each mapped to its own _night id. Swapping one of them at night does not swap the
        // others.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_highlight"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_normal"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_from"), ResourcesId.inst().getId("color", "jrtt_ss_comment_from_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname"), ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_section_footer_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_ss_comment_section_footer_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_section"), ResourcesId.inst().getId("color", "jrtt_ss_comment_section_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_time"), ResourcesId.inst().getId("color", "jrtt_ss_comment_time_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg"), ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg_night"));
        // The numbered ssxinmian series sorts as strings, so 10 through 14 come before 1. Numbers
        // 1 to 4 register the base name plus _press and _selected variants, and 1 also has
        // _disable. Numbers 5 to 14 register only the base and _press. If a selected or disabled
        // id exists for 5 to 14, it is not a key and reads back as null.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian10"), ResourcesId.inst().getId("color", "jrtt_ssxinmian10_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian10_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian10_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian11"), ResourcesId.inst().getId("color", "jrtt_ssxinmian11_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian11_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian11_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian12"), ResourcesId.inst().getId("color", "jrtt_ssxinmian12_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian12_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian12_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian13"), ResourcesId.inst().getId("color", "jrtt_ssxinmian13_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian13_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian13_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian14"), ResourcesId.inst().getId("color", "jrtt_ssxinmian14_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian14_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian14_press_night"));
        // The _disable variant is listed before its base name here, an ordering that has no effect
        // on the map.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_disable_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian2"), ResourcesId.inst().getId("color", "jrtt_ssxinmian2_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian2_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian2_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian2_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian2_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian3"), ResourcesId.inst().getId("color", "jrtt_ssxinmian3_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian3_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian3_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian3_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian3_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian4"), ResourcesId.inst().getId("color", "jrtt_ssxinmian4_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian4_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian4_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian4_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian4_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian5"), ResourcesId.inst().getId("color", "jrtt_ssxinmian5_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian5_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian5_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian6"), ResourcesId.inst().getId("color", "jrtt_ssxinmian6_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian6_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian6_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian7"), ResourcesId.inst().getId("color", "jrtt_ssxinmian7_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian7_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian7_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian8"), ResourcesId.inst().getId("color", "jrtt_ssxinmian8_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian8_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian8_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian9"), ResourcesId.inst().getId("color", "jrtt_ssxinmian9_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian9_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian9_press_night"));
        // The ssxinxian series registers _disable only for 1, _selected for 1 through 5, and just
        // the base and _press for 6. Any other variant id of this series falls through to null on
        // lookup.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_disable_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian2"), ResourcesId.inst().getId("color", "jrtt_ssxinxian2_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian2_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian2_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian2_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian2_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian3"), ResourcesId.inst().getId("color", "jrtt_ssxinxian3_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian3_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian3_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian3_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian3_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian4"), ResourcesId.inst().getId("color", "jrtt_ssxinxian4_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian4_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian4_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian4_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian4_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian5"), ResourcesId.inst().getId("color", "jrtt_ssxinxian5_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian5_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian5_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian5_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian5_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian6"), ResourcesId.inst().getId("color", "jrtt_ssxinxian6_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian6_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian6_press_night"));
        // The ssxinzi series registers _disable for 1 and 2 and _selected for 1 through 4. For 5
        // through 9 it registers only the base and _press, so lookups for other variants of those
        // numbers find nothing.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_disable_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_disable_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi3"), ResourcesId.inst().getId("color", "jrtt_ssxinzi3_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi3_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi3_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi3_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi3_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi4"), ResourcesId.inst().getId("color", "jrtt_ssxinzi4_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi4_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi4_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi4_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi4_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi5"), ResourcesId.inst().getId("color", "jrtt_ssxinzi5_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi5_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi5_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi6"), ResourcesId.inst().getId("color", "jrtt_ssxinzi6_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi6_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi6_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi7"), ResourcesId.inst().getId("color", "jrtt_ssxinzi7_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi7_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi7_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi8"), ResourcesId.inst().getId("color", "jrtt_ssxinzi8_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi8_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi8_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi9"), ResourcesId.inst().getId("color", "jrtt_ssxinzi9_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi9_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi9_press_night"));
        // The normal and pressed backgrounds are separate keys, so a view that changes state picks
        // up the right night id only if it looks up the id for the state it is actually showing.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_normal"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_title_text_color"), ResourcesId.inst().getId("color", "jrtt_title_text_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_divider"), ResourcesId.inst().getId("color", "jrtt_update_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_video_comments_info"), ResourcesId.inst().getId("color", "jrtt_video_comments_info_night"));
        // This is the last pair of the sorted color block. Drawables follow in the same map.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_write_comment_hint_text"), ResourcesId.inst().getId("color", "jrtt_write_comment_hint_text_night"));
        // Drawable pairs start here and go into the same map as the colors. Keys carry no type
        // tag, so a lookup can tell colors and drawables apart only as long as the ids resolved
        // for them differ. If getId returned the same int for a color name and a drawable name,
        // the later put would replace the earlier value under that key.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg"), ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal"), ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_add_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_add_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_add_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_add_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg"), ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_appointment_ad_textpage"), ResourcesId.inst().getId("drawable", "jrtt_appointment_ad_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_channel"), ResourcesId.inst().getId("drawable", "jrtt_arrow_channel_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_down_popup_textpage"), ResourcesId.inst().getId("drawable", "jrtt_arrow_down_popup_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_theme_textpage"), ResourcesId.inst().getId("drawable", "jrtt_arrow_theme_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_up_popup_textpage"), ResourcesId.inst().getId("drawable", "jrtt_arrow_up_popup_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_selected"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_base_discover_old_input"), ResourcesId.inst().getId("drawable", "jrtt_base_discover_old_input_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_date"), ResourcesId.inst().getId("drawable", "jrtt_bg_date_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_search_bar_fake"), ResourcesId.inst().getId("drawable", "jrtt_bg_search_bar_fake_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text"), ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text_night"));
        // This pair and the detail title bar pair further down are distinct names, each with its
        // own night partner, so replacing one does not affect the other.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar"), ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_full_listpage"), ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_full_listpage_night"));
        // The plain back-button drawable and its _normal and _pressed versions, registered just
        // below, are three keys. Code that sets the combined resource gets the combined night id,
        // and code that sets a single state gets that state's night id.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_play_gif"), ResourcesId.inst().getId("drawable", "jrtt_btn_play_gif_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_stop"), ResourcesId.inst().getId("drawable", "jrtt_btn_stop_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_callicon_ad_textpage"), ResourcesId.inst().getId("drawable", "jrtt_callicon_ad_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_card_user_placeholder_bg"), ResourcesId.inst().getId("drawable", "jrtt_card_user_placeholder_bg_night"));
        // First registration of this drawable pair. The channel-management group near the end of
        // the method registers the same key with the same value again.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg"), ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"), ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_all_webpage_icon"), ResourcesId.inst().getId("drawable", "jrtt_close_all_webpage_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_title_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_close_title_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_title_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_close_title_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg"), ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_normal"), ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_pressed"), ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_vertical_line"), ResourcesId.inst().getId("drawable", "jrtt_comment_vertical_line_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_comment_video_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_comment_video_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_write_bg"), ResourcesId.inst().getId("drawable", "jrtt_comment_write_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_write_icon"), ResourcesId.inst().getId("drawable", "jrtt_comment_write_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_write_input_bg"), ResourcesId.inst().getId("drawable", "jrtt_comment_write_input_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_commentbg_listpage"), ResourcesId.inst().getId("drawable", "jrtt_commentbg_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_crop_mark"), ResourcesId.inst().getId("drawable", "jrtt_crop_mark_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_default_ptr_flip"), ResourcesId.inst().getId("drawable", "jrtt_default_ptr_flip_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_bg_titlebar"), ResourcesId.inst().getId("drawable", "jrtt_detail_bg_titlebar_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_loading"), ResourcesId.inst().getId("drawable", "jrtt_detail_loading_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_digdown_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_digdown_video_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_digdown_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_digdown_video_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_digup_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_digup_video_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_digup_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_digup_video_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_dialog_bg"), ResourcesId.inst().getId("drawable", "jrtt_dislike_dialog_bg_night"));
        // Selector drawables are swapped as whole resources by id. The night selector is expected
        // to carry its own night states, because this map does not rewrite anything inside a
        // resource.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_item_selector"), ResourcesId.inst().getId("drawable", "jrtt_dislike_item_selector_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_title_btn_background_selector"), ResourcesId.inst().getId("drawable", "jrtt_dislike_title_btn_background_selector_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_dislikeicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_dislikeicon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment"), ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment"), ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_download_progress_bar_horizontal"), ResourcesId.inst().getId("drawable", "jrtt_download_progress_bar_horizontal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_bury_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_bury_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_comment_btn"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_comment_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_digg_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_digg_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_favor_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_favor_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_repost_btn"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_repost_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_favoriteicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_favoriteicon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_feed_card_action_btn_bg"), ResourcesId.inst().getId("drawable", "jrtt_feed_card_action_btn_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_feed_card_title_bg"), ResourcesId.inst().getId("drawable", "jrtt_feed_card_title_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_feed_user"), ResourcesId.inst().getId("drawable", "jrtt_feed_user_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_pressed_night"));
        // The good_jokebar set registers normal, pressed and selected_normal, but no
        // selected_pressed pair, unlike the love_jokebar set just below. A selected_pressed id for
        // good_jokebar, if one exists, therefore reads back as null.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_selected_normal"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_selected_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_city_native"), ResourcesId.inst().getId("drawable", "jrtt_ic_city_native_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_jagicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_jagicon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_large_image_ad_info_layout_bg"), ResourcesId.inst().getId("drawable", "jrtt_large_image_ad_info_layout_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg"), ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_normal"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_pressed"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_loveicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_loveicon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment"), ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment"), ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage"), ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage_night"));
        // The progress drawable and its _raw form are mapped independently, and each resolves to
        // its own _night name.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ptr_progress"), ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_raw"), ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_raw_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_recommenticon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_recommenticon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_red_theme_textpage"), ResourcesId.inst().getId("drawable", "jrtt_red_theme_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_refresh_close"), ResourcesId.inst().getId("drawable", "jrtt_refresh_close_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_repost_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_repost_video_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_repost_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_repost_video_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_reviewicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_reviewicon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_search_discover_normal"), ResourcesId.inst().getId("drawable", "jrtt_search_discover_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_searchicon_searchbar"), ResourcesId.inst().getId("drawable", "jrtt_searchicon_searchbar_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_highlight"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_normal"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ss_textfield_bg"), ResourcesId.inst().getId("drawable", "jrtt_ss_textfield_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_up_topbar_comment"), ResourcesId.inst().getId("drawable", "jrtt_up_topbar_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_vicon_review_textpage"), ResourcesId.inst().getId("drawable", "jrtt_vicon_review_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_bury"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_bury_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_dig"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_dig_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg"), ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg_night"));
        // This is the last pair of the sorted drawable block.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage_night"));
        //以下是跟频道管理资源相关
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_category_edit_background"), ResourcesId.inst().getId("color", "jrtt_category_edit_background_night"));
        // This group mixes color and drawable pairs in one unsorted run. As elsewhere, each
        // statement passes one type string to both of its getId calls.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_category_edit_close"), ResourcesId.inst().getId("drawable", "jrtt_category_edit_close_night"));
        // This color pair is registered only in this group. It sits beside the drawables purely by
        // placement, which has no effect on the map.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_category_hint_text"), ResourcesId.inst().getId("color", "jrtt_category_hint_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_order"), ResourcesId.inst().getId("drawable", "jrtt_btn_order_night"));
        // The same drawable pair was already stored in the drawable block above. This put replaces
        // that entry with an identical value, so the map's size and contents do not change.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg"), ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_add_channels_close_small"), ResourcesId.inst().getId("drawable", "jrtt_add_channels_close_small_night"));
        // This is the last pair. When the method returns, the map holds everything resolved above:
        // 282 put calls and at most 281 distinct keys, because one drawable pair is stored twice.
        // A new pair needs only the same two-call shape. No count or index elsewhere in this class
        // depends on how many pairs there are, and the 718 sizing still leaves room.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand"), ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand_night"));
        //频道管理资源id结束
    }

}

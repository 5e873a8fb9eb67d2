/*
 * Builds one process-wide table that maps the id of a day resource to the id of its night
 * counterpart, and hands that table to callers. registerNightModeIds looks up color and drawable
 * names through the ResourcesId singleton and puts each resolved pair into a static
 * ConcurrentHashMap; each night name is the day name with "_night" appended. getDayToNightIds
 * returns that same map object, so the order of calls matters. A caller that reads before
 * registration sees an empty map, and one that reads while registration runs sees only some of the
 * pairs. The class itself never removes an entry.
 */
package com.ss.android.sdk.minusscreen.detail;

import android.annotation.SuppressLint;

import com.ss.android.common.util.ResourcesId;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Has only static members and declares no constructor, so the compiler adds a public no-argument
 * one. An instance made that way carries no state of its own, and every call reaches the same
 * static map. Callers work through the two static methods: registerNightModeIds fills the table
 * and getDayToNightIds reads it. The map lives in a static field, so its contents last as long as
 * the class stays loaded. A second registration call writes into that same table instead of
 * building a new one.
 */
public class NightModeResourceMap {

    // Maps a day-mode resource id to its night-mode counterpart.
    @SuppressLint("UseSparseArrays")
    private static final ConcurrentHashMap<Integer, Integer> dayToNightIds = new ConcurrentHashMap<Integer, Integer>(620);

    /**
     * Runs one put per pair, in source order, 498 puts in all. Each put calls
     * ResourcesId.inst().getId twice, so one run makes 996 name lookups. The method returns
     * nothing and has no failure handling of its own. If getId or put throws, the run stops, and
     * the entries put before that point stay in the map. No lock is taken: each single put is
     * atomic, but the run as a whole is not, so a reader on another thread may see some pairs and
     * miss others until the method returns.
     */
    public static void registerNightModeIds() {

        // Java evaluates arguments left to right, so the day id is resolved before the night id.
        // Trace: getId("color", "jrtt_action_comment_bg") yields some id K, getId("color",
        // "jrtt_action_comment_bg_night") yields V, and put(K, V) stores the pair. A later
        // getDayToNightIds().get(K) returns V. A get on an id that no line registers returns null,
        // and callers have to handle that miss. put returns the earlier value for K, if there was
        // one, and that value is dropped here.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_action_comment_bg"), ResourcesId.inst().getId("color", "jrtt_action_comment_bg_night"));
        // Each night name is written out in full as the day name plus "_night", here
        // "jrtt_action_comment_text" and "jrtt_action_comment_text_night". The code never builds
        // one string from the other, so renaming a resource means editing both strings on its
        // line. The type string is also written twice per line, and getId receives exactly that
        // type and name pair for each of its two calls.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_action_comment_text"), ResourcesId.inst().getId("color", "jrtt_action_comment_text_night"));
        // The four v18 names, action text, desc, download text and hot text, each get their own
        // pair. The map stores no link between related names. Code that styles several of these
        // colors must look up each day id on its own and handle a null result for any id that has
        // no line here.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_action_text"), ResourcesId.inst().getId("color", "jrtt_appad_v18_action_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_desc"), ResourcesId.inst().getId("color", "jrtt_appad_v18_desc_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_download_text"), ResourcesId.inst().getId("color", "jrtt_appad_v18_download_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_hot_text"), ResourcesId.inst().getId("color", "jrtt_appad_v18_hot_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_article_detail_color"), ResourcesId.inst().getId("color", "jrtt_article_detail_color_night"));
        // The option colors come as a border color plus separate start, center and end names for
        // both the highlight set and the normal set, seven keys in all. Mapping the center id
        // gives nothing for the start or end ids. Code that swaps only one of them for its night
        // id leaves the others on their day values, so each id needs its own get.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_option_border"), ResourcesId.inst().getId("color", "jrtt_bg_option_border_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_center"), ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_center_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_end"), ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_end_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_start"), ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_start_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_option_normal_center"), ResourcesId.inst().getId("color", "jrtt_bg_option_normal_center_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_option_normal_end"), ResourcesId.inst().getId("color", "jrtt_bg_option_normal_end_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_option_normal_start"), ResourcesId.inst().getId("color", "jrtt_bg_option_normal_start_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_relate_video"), ResourcesId.inst().getId("color", "jrtt_bg_relate_video_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_line"), ResourcesId.inst().getId("color", "jrtt_comment_line_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_default_desc"), ResourcesId.inst().getId("color", "jrtt_default_desc_night"));
        // Long names such as jrtt_detail_activity_forum_entrance_textview_color reach getId
        // exactly as written. A typo in either string changes which id is stored on that side of
        // the pair. Nothing in this method compares the day string with the night string, so the
        // pairing holds only as long as both strings are kept in step by hand.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_activity_forum_entrance_textview_color"), ResourcesId.inst().getId("color", "jrtt_detail_activity_forum_entrance_textview_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_desc"), ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_desc_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_title"), ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_title_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_label_bg"), ResourcesId.inst().getId("color", "jrtt_detail_ad_label_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_divider"), ResourcesId.inst().getId("color", "jrtt_detail_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_label_text"), ResourcesId.inst().getId("color", "jrtt_detail_label_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_bg"), ResourcesId.inst().getId("color", "jrtt_detail_more_bg_night"));
        // Normal and pressed states are stored as two separate pairs, here
        // jrtt_detail_more_cancel_btn_bg_normal and jrtt_detail_more_cancel_btn_bg_pressed.
        // Mapping one state tells nothing about the other. get on the normal day id returns only
        // the normal night id, and the pressed day id has to be looked up on its own.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_normal"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_stroke"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_stroke_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_text"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_cancel_btn_stroke"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_cancel_btn_stroke_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_item_text"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_item_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_bg"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_progress"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_progress_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_tag"), ResourcesId.inst().getId("color", "jrtt_detail_tag_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_title_bar_back"), ResourcesId.inst().getId("color", "jrtt_detail_title_bar_back_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_title_bar_url"), ResourcesId.inst().getId("color", "jrtt_detail_title_bar_url_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_transform_loading"), ResourcesId.inst().getId("color", "jrtt_detail_transform_loading_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_transform_mask"), ResourcesId.inst().getId("color", "jrtt_detail_transform_mask_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detailactivity_comment_delete_text_color"), ResourcesId.inst().getId("color", "jrtt_detailactivity_comment_delete_text_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_discover_titlebar_old_bg"), ResourcesId.inst().getId("color", "jrtt_discover_titlebar_old_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_dislike_bg_normal"), ResourcesId.inst().getId("color", "jrtt_dislike_bg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_dislike_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_dislike_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_dislike_line_color"), ResourcesId.inst().getId("color", "jrtt_dislike_line_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_drawer_right_logout_bg"), ResourcesId.inst().getId("color", "jrtt_drawer_right_logout_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_empty_comment_hint"), ResourcesId.inst().getId("color", "jrtt_empty_comment_hint_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_hotword_text"), ResourcesId.inst().getId("color", "jrtt_hotword_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_text"), ResourcesId.inst().getId("color", "jrtt_label_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_large_image_video_duration_color"), ResourcesId.inst().getId("color", "jrtt_large_image_video_duration_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_item_essay_content"), ResourcesId.inst().getId("color", "jrtt_list_item_essay_content_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_item_search_text"), ResourcesId.inst().getId("color", "jrtt_list_item_search_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_list_notify_text"), ResourcesId.inst().getId("color", "jrtt_list_notify_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_no_result_text"), ResourcesId.inst().getId("color", "jrtt_no_result_text_night"));
        // Six report colors follow: activity background, button text, contact, edit hint, edit
        // text and item text. The hint color and text color of the same edit field are separate
        // entries. A view that sets both needs two gets, and a missing pair for either one yields
        // null for that id alone.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_report_activity_bg"), ResourcesId.inst().getId("color", "jrtt_report_activity_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_report_btn_text"), ResourcesId.inst().getId("color", "jrtt_report_btn_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_report_contact"), ResourcesId.inst().getId("color", "jrtt_report_contact_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_report_edit_hint_color"), ResourcesId.inst().getId("color", "jrtt_report_edit_hint_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_report_edit_text_color"), ResourcesId.inst().getId("color", "jrtt_report_edit_text_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_report_item_text_color"), ResourcesId.inst().getId("color", "jrtt_report_item_text_color_night"));
        // The search names share prefixes, for example jrtt_search_text, jrtt_search_text_hint and
        // jrtt_search_text_layout_bg. Each string is passed to getId whole, and the map keys are
        // ids rather than names. A shared prefix therefore has no effect on lookups: each of these
        // names resolves to its own pair, and no lookup falls back to a shorter name.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_list_bg"), ResourcesId.inst().getId("color", "jrtt_search_list_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_text_hint"), ResourcesId.inst().getId("color", "jrtt_search_text_hint_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_text_layout_bg"), ResourcesId.inst().getId("color", "jrtt_search_text_layout_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_text"), ResourcesId.inst().getId("color", "jrtt_search_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_tip_divider"), ResourcesId.inst().getId("color", "jrtt_search_tip_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_search_tip_text"), ResourcesId.inst().getId("color", "jrtt_search_tip_text_night"));
        // The setting option text color appears three times: a _highlight name, the bare name and
        // a _normal name. The bare name is listed between its two variants, and that placement has
        // no effect. Each of the three is an independent key, so registering the bare name does
        // not cover the variants, nor the reverse.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_setting_option_text_highlight"), ResourcesId.inst().getId("color", "jrtt_setting_option_text_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_setting_option_text"), ResourcesId.inst().getId("color", "jrtt_setting_option_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_setting_option_text_normal"), ResourcesId.inst().getId("color", "jrtt_setting_option_text_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_sofa_view_hint"), ResourcesId.inst().getId("color", "jrtt_sofa_view_hint_night"));
        // A run of numbered color families starts here, each number followed by its _press
        // variant. The night suffix always comes last, after any state suffix:
        // "jrtt_ssxinmian10_press" pairs with "jrtt_ssxinmian10_press_night". Keeping that order
        // is what makes the second string on each line equal to the first string plus "_night".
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
        // In this family, number 1 has _disable, _press and _selected variants, numbers 2 to 4
        // have _press and _selected, and numbers 5 to 14 have only _press. A lookup for a variant
        // with no line here, such as a _selected id for number 9, returns null. Numbers 10 to 14
        // are listed before 1. That order has no effect, because lookups go by key and
        // ConcurrentHashMap keeps no insertion order.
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
        // The second numbered family has its own spread of variants. Number 1 has _disable, _press
        // and _selected, numbers 2 to 5 have _press and _selected, and number 6 has only _press.
        // Each variant name still ends in "_night" on its night side, so
        // "jrtt_ssxinxian3_selected" pairs with "jrtt_ssxinxian3_selected_night".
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
        // In the third numbered family, numbers 1 and 2 have _disable, _press and _selected,
        // numbers 3 and 4 have _press and _selected, and numbers 5 to 9 have only _press. The
        // three families differ in which variants they register, so code that handles the same
        // state across families must expect a null from get wherever no pair was put.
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
        // A second alphabetical run of color names begins here, after the numbered families. The
        // restart in order has no effect on lookups. Every put targets its own key, so the
        // grouping of these lines is only a reading aid. A new pair can go anywhere in the method,
        // as long as the method runs before callers read the map.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_accent_color"), ResourcesId.inst().getId("color", "jrtt_accent_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), ResourcesId.inst().getId("color", "jrtt_activity_bg_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_anim_increase_text"), ResourcesId.inst().getId("color", "jrtt_anim_increase_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_bg"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_stroke"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_stroke_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_bg"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_stroke"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_stroke_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_bg_update_user_name_pressed"), ResourcesId.inst().getId("color", "jrtt_bg_update_user_name_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg"), ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_btn_common_text"), ResourcesId.inst().getId("color", "jrtt_btn_common_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_btn_publish_text"), ResourcesId.inst().getId("color", "jrtt_btn_publish_text_night"));
        // Five comment dialog colors: background, bottom hint, repost label, text hint and text.
        // They are stored only as id pairs, and the map records nothing about where a color is
        // used. A caller finds the night id only through the day id it already holds, so a view
        // that got its color some other way cannot be matched here.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_bg"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_bottom_hint"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_bottom_hint_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_repost_label"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_repost_label_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_hint"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_hint_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_text"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_default_text"), ResourcesId.inst().getId("color", "jrtt_default_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_default_window_bg"), ResourcesId.inst().getId("color", "jrtt_default_window_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_action_count_text"), ResourcesId.inst().getId("color", "jrtt_detail_action_count_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_action_desc_text"), ResourcesId.inst().getId("color", "jrtt_detail_action_desc_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_action_write_comment_text"), ResourcesId.inst().getId("color", "jrtt_detail_action_write_comment_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_textlink_title"), ResourcesId.inst().getId("color", "jrtt_detail_ad_textlink_title_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_detail_title_text_color"), ResourcesId.inst().getId("color", "jrtt_detail_title_text_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_dialog_listpage_text"), ResourcesId.inst().getId("color", "jrtt_dialog_listpage_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_divider"), ResourcesId.inst().getId("color", "jrtt_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_content"), ResourcesId.inst().getId("color", "jrtt_essay_content_night"));
        // The essay image list button color is registered as a bare name plus _normal and
        // _selected names, three keys. A caller holding the selected day id gets
        // jrtt_essay_image_list_btn_selected_night back. Holding the bare id yields only the bare
        // night id, never one of the state ids.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_normal"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_selected"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_bottom_text"), ResourcesId.inst().getId("color", "jrtt_feed_bottom_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_card_footer_text"), ResourcesId.inst().getId("color", "jrtt_feed_card_footer_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text"), ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_normal"), ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_hint_normal"), ResourcesId.inst().getId("color", "jrtt_feed_hint_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_feed_hint_pressed"), ResourcesId.inst().getId("color", "jrtt_feed_hint_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_god_comment_divider"), ResourcesId.inst().getId("color", "jrtt_god_comment_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_god_comment_username"), ResourcesId.inst().getId("color", "jrtt_god_comment_username_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_image_loading_bg"), ResourcesId.inst().getId("color", "jrtt_image_loading_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_secondary_text"), ResourcesId.inst().getId("color", "jrtt_item_secondary_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_text"), ResourcesId.inst().getId("color", "jrtt_item_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_title_disabled"), ResourcesId.inst().getId("color", "jrtt_item_title_disabled_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_item_title_normal"), ResourcesId.inst().getId("color", "jrtt_item_title_normal_night"));
        // Eight label background colors follow, one per label name. Each has its own night color.
        // A label name with no line here has no mapping, and get returns null for its id. Adding a
        // label means adding both a day and a night resource and one more pair here.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_difang"), ResourcesId.inst().getId("color", "jrtt_label_bg_difang_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_duanzi"), ResourcesId.inst().getId("color", "jrtt_label_bg_duanzi_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_gif"), ResourcesId.inst().getId("color", "jrtt_label_bg_gif_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_manhua"), ResourcesId.inst().getId("color", "jrtt_label_bg_manhua_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_meitu"), ResourcesId.inst().getId("color", "jrtt_label_bg_meitu_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_tuiguang"), ResourcesId.inst().getId("color", "jrtt_label_bg_tuiguang_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_yaowen"), ResourcesId.inst().getId("color", "jrtt_label_bg_yaowen_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti"), ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti_night"));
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
        // The digg text color appears as the bare name, a _highlight name and a _normal name. All
        // three are keys in their own right. Since put replaces the value for a key that is
        // already present, listing the same name twice would still leave one entry, while listing
        // only one of these names would leave the other two unmapped.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_content"), ResourcesId.inst().getId("color", "jrtt_ss_comment_content_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_highlight"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_normal"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_from"), ResourcesId.inst().getId("color", "jrtt_ss_comment_from_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname"), ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname_night"));
        // Among the colors, only the pressed color of the comment section footer appears. The
        // footer background, jrtt_ss_comment_section_footer_bg, is registered further down as a
        // drawable. Code holding either id finds its own pair, but neither lookup leads to the
        // other, because the map stores only id to id.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_section_footer_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_ss_comment_section_footer_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_section"), ResourcesId.inst().getId("color", "jrtt_ss_comment_section_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_time"), ResourcesId.inst().getId("color", "jrtt_ss_comment_time_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg"), ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_normal"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_title_text_color"), ResourcesId.inst().getId("color", "jrtt_title_text_color_night"));
        // jrtt_update_comment_more_text_selector is looked up with the "color" type like its
        // neighbours. The word selector is part of the name, and getId receives the whole string
        // unchanged. Its night pair is built the same way as every other pair, by appending
        // "_night".
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_comment_more_text_selector"), ResourcesId.inst().getId("color", "jrtt_update_comment_more_text_selector_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_divider"), ResourcesId.inst().getId("color", "jrtt_update_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_write_comment_hint_text"), ResourcesId.inst().getId("color", "jrtt_write_comment_hint_text_night"));
        // From here both getId calls on each line pass "drawable" as the type. Colors and
        // drawables share one key space in the map, with no record of which is which. A caller
        // that reads a night id must already know which kind of resource its day id was and load
        // the night id the same way.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg"), ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal"), ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_add_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_add_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_add_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_add_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg"), ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_selected"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_base_discover_old_input"), ResourcesId.inst().getId("drawable", "jrtt_base_discover_old_input_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_search_bar_fake"), ResourcesId.inst().getId("drawable", "jrtt_bg_search_bar_fake_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text"), ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar"), ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_full_listpage"), ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_full_listpage_night"));
        // jrtt_btn_back_detail is registered together with its _normal and _pressed names, three
        // distinct keys. Without the two state pairs, get on a state id would return null even
        // though the bare name is mapped. The more-title button right after is registered as the
        // same kind of triple.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_play_gif"), ResourcesId.inst().getId("drawable", "jrtt_btn_play_gif_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_stop"), ResourcesId.inst().getId("drawable", "jrtt_btn_stop_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_callicon_ad_textpage"), ResourcesId.inst().getId("drawable", "jrtt_callicon_ad_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"), ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_all_webpage_icon"), ResourcesId.inst().getId("drawable", "jrtt_close_all_webpage_icon_night"));
        // Only the _normal and _pressed names of this close button are listed. No line registers a
        // bare jrtt_close_title_details name, so get on such an id would return null. The
        // show-title button further down is listed the same way, with only its two state names.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_title_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_close_title_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_title_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_close_title_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_vertical_line"), ResourcesId.inst().getId("drawable", "jrtt_comment_vertical_line_night"));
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
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment"), ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment"), ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_download_progress_bar_horizontal"), ResourcesId.inst().getId("drawable", "jrtt_download_progress_bar_horizontal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_bury_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_bury_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_comment_btn"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_comment_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_digg_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_digg_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_favor_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_favor_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_repost_btn"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_repost_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_favoriteicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_favoriteicon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_pressed_night"));
        // Some jokebar drawables carry a two-part state suffix, as in
        // jrtt_good_jokebar_textpage_selected_normal. The night name appends "_night" after the
        // whole suffix, giving jrtt_good_jokebar_textpage_selected_normal_night. The good set has
        // no selected_pressed line, while the love set just below has one, so the two sets cover
        // different states.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_selected_normal"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_selected_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_jagicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_jagicon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg"), ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_normal"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_pressed"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment"), ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment"), ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage"), ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage_night"));
        // jrtt_ptr_progress and jrtt_ptr_progress_raw are two separate keys. The _raw name gets
        // "_night" after "_raw", so its night name is jrtt_ptr_progress_raw_night, not
        // jrtt_ptr_progress_night_raw. Mapping one of the two gives no result for the other.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ptr_progress"), ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_raw"), ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_raw_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_recommenticon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_recommenticon_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_refresh_close"), ResourcesId.inst().getId("drawable", "jrtt_refresh_close_night"));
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
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_dig"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_dig_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg"), ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage_night"));
        // The list switches back to colors here. Mixing the types in one sequence has no effect,
        // because every put stands alone and each line names its own type for both of its lookups.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_bg"), ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_text"), ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_bar_bg"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_bar_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_text"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_bg"), ResourcesId.inst().getId("color", "jrtt_suggestion_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_normal"), ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_text"), ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_divider"), ResourcesId.inst().getId("color", "jrtt_suggestion_divider_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_normal"), ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_suggestion_text"), ResourcesId.inst().getId("color", "jrtt_suggestion_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_toolbar_bg"), ResourcesId.inst().getId("color", "jrtt_toolbar_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_toolbar_separator"), ResourcesId.inst().getId("color", "jrtt_toolbar_separator_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_top_category_bar_background"), ResourcesId.inst().getId("color", "jrtt_top_category_bar_background_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_hint_text"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_hint_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_normal"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_pressed"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_comment_text"), ResourcesId.inst().getId("color", "jrtt_update_comment_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_update_content_text"), ResourcesId.inst().getId("color", "jrtt_update_content_text_night"));
        // These two color pairs are put again near the end of the method, with the same names.
        // Keys are compared by value, so if getId returns the same ids both times, the second put
        // replaces this entry instead of adding one, and the pair counts once toward the map size.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_video_player_text"), ResourcesId.inst().getId("color", "jrtt_video_player_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_video_time_color"), ResourcesId.inst().getId("color", "jrtt_video_time_color_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_view_bg_color"), ResourcesId.inst().getId("color", "jrtt_view_bg_color_night"));
        // Another run of drawables starts here. Names such as jrtt_back_discover_btn,
        // jrtt_back_discover_normal and jrtt_back_discover_pressed form a group of a base name and
        // two state names. Each is registered separately, so any one of those ids can be mapped on
        // its own.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_all_normal"), ResourcesId.inst().getId("drawable", "jrtt_arrow_all_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_all_pressed"), ResourcesId.inst().getId("drawable", "jrtt_arrow_all_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_back_discover_btn"), ResourcesId.inst().getId("drawable", "jrtt_back_discover_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_back_discover_normal"), ResourcesId.inst().getId("drawable", "jrtt_back_discover_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_back_discover_pressed"), ResourcesId.inst().getId("drawable", "jrtt_back_discover_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_base_discover_new_input"), ResourcesId.inst().getId("drawable", "jrtt_base_discover_new_input_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_detail_action"), ResourcesId.inst().getId("drawable", "jrtt_bg_detail_action_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_info_tag"), ResourcesId.inst().getId("drawable", "jrtt_bg_info_tag_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_notify"), ResourcesId.inst().getId("drawable", "jrtt_bg_notify_night"));
        // Left, center and right each come in three names: a _highlight one, the bare one and a
        // _normal one, nine keys in all. The earlier color names for similar parts were called
        // start, center and end, and those are different strings. A color id and a drawable id for
        // matching parts are therefore looked up independently.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_highlight"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_center"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_normal"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_highlight"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_left"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_normal"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_highlight"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_highlight_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_right"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_normal"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_empty_listpage"), ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_empty_listpage_night"));
        // The jrtt_btn_back triple is separate from the jrtt_btn_back_detail triple registered
        // earlier. The map does no prefix matching, so mapping one group leaves the other
        // untouched. The jrtt_btn_common triple that follows is likewise independent.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_common"), ResourcesId.inst().getId("drawable", "jrtt_btn_common_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_common_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_common_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_common_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_common_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_bar_back"), ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_bar_back_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings"), ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_btn_publish"), ResourcesId.inst().getId("drawable", "jrtt_btn_publish_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_channel_discover"), ResourcesId.inst().getId("drawable", "jrtt_channel_discover_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_discover_btn"), ResourcesId.inst().getId("drawable", "jrtt_close_discover_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_discover_normal"), ResourcesId.inst().getId("drawable", "jrtt_close_discover_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_discover_pressed"), ResourcesId.inst().getId("drawable", "jrtt_close_discover_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_btn"), ResourcesId.inst().getId("drawable", "jrtt_comment_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_digg_btn"), ResourcesId.inst().getId("drawable", "jrtt_comment_digg_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_activity_forum_entrance_textview"), ResourcesId.inst().getId("drawable", "jrtt_detail_activity_forum_entrance_textview_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_ad_banner_bg"), ResourcesId.inst().getId("drawable", "jrtt_detail_ad_banner_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_custom_seek_bar"), ResourcesId.inst().getId("drawable", "jrtt_detail_custom_seek_bar_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_info_like_bkg"), ResourcesId.inst().getId("drawable", "jrtt_detail_info_like_bkg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_info_section_icon"), ResourcesId.inst().getId("drawable", "jrtt_detail_info_section_icon_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_more_cancel_btn"), ResourcesId.inst().getId("drawable", "jrtt_detail_more_cancel_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_clip"), ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_clip_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_progress"), ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_progress_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_titlebar_edit_bg"), ResourcesId.inst().getId("drawable", "jrtt_detail_titlebar_edit_bg_night"));
        // The name jrtt_detail_transform_mask was registered earlier as a color and appears here
        // as a drawable. The map key is only the id that getId returns, so the two stay separate
        // entries only if those ids differ. If they were equal, this put would replace the color's
        // night id with the drawable's.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_detail_transform_mask"), ResourcesId.inst().getId("drawable", "jrtt_detail_transform_mask_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_bg"), ResourcesId.inst().getId("drawable", "jrtt_dislike_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_line"), ResourcesId.inst().getId("drawable", "jrtt_dislike_line_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_detail_entry_bg"), ResourcesId.inst().getId("drawable", "jrtt_essay_detail_entry_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_essay_discover"), ResourcesId.inst().getId("drawable", "jrtt_essay_discover_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_hot_word_item"), ResourcesId.inst().getId("drawable", "jrtt_hot_word_item_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_ad"), ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_ad_night"));
        // The action icons come in groups of different sizes. Comment, repost and write each have
        // a bare, a _normal and a _pressed name. Favor has five names, and report has only the
        // bare one. A lookup on a report state id, if one exists, would return null, because no
        // pair for it is put here.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_normal_night"));
        // The favor icon's "on" state has its own _on_normal and _on_pressed names, next to the
        // plain _normal and _pressed ones. Each ends in "_night" after the full suffix, for
        // example jrtt_ic_action_favor_on_pressed_night, and each is a key apart from the plain
        // states.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_report"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_report_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_write"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_bright_detail"), ResourcesId.inst().getId("drawable", "jrtt_ic_bright_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_close_history"), ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_font_detail"), ResourcesId.inst().getId("drawable", "jrtt_ic_font_detail_night"));
        // The suffix is appended even when the day name already contains "night":
        // jrtt_ic_night_detail pairs with jrtt_ic_night_detail_night. The pairing comes from
        // string concatenation, and nothing here checks whether a name already looks like a night
        // name.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_night_detail"), ResourcesId.inst().getId("drawable", "jrtt_ic_night_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ic_no_result"), ResourcesId.inst().getId("drawable", "jrtt_ic_no_result_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_failed"), ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_failed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_loading"), ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_loading_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage"), ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_night"));
        // The _normal and _pressed names of the left back button are registered here and
        // registered again near the end of the method. Per key the map keeps one value, so the
        // second set of puts adds no entries when getId returns the same ids.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_normal"), ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_pressed"), ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details"), ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details_press"), ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details_press_night"));
        // Of the more-menu icons, bad and good each have a bare, _normal, _pressed and _selected
        // name, while close, delete and review have no _selected. get on a _selected id for the
        // last three would return null, since no pair for it exists.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_selected"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_selected"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_pgc_discover"), ResourcesId.inst().getId("drawable", "jrtt_pgc_discover_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_profile_follow_vyellow"), ResourcesId.inst().getId("drawable", "jrtt_profile_follow_vyellow_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_pyqicon_actionbar_details"), ResourcesId.inst().getId("drawable", "jrtt_pyqicon_actionbar_details_night"));
        // The read-title icon has five names: bare, _normal, _pressed, _selected and
        // _selected_pressed. The last one shows the same suffix rule again:
        // jrtt_read_title_details_selected_pressed pairs with
        // jrtt_read_title_details_selected_pressed_night.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected_pressed"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_report_edit_bg"), ResourcesId.inst().getId("drawable", "jrtt_report_edit_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_report_option"), ResourcesId.inst().getId("drawable", "jrtt_report_option_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_report_option_normal"), ResourcesId.inst().getId("drawable", "jrtt_report_option_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_report_option_selected"), ResourcesId.inst().getId("drawable", "jrtt_report_option_selected_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_search_leftback_btn"), ResourcesId.inst().getId("drawable", "jrtt_search_leftback_btn_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_show_title_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_show_title_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_show_title_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_show_title_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_failed"), ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_failed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_loading"), ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_loading_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage"), ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_small_loadpic_empty_listpage"), ResourcesId.inst().getId("drawable", "jrtt_small_loadpic_empty_listpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_sofa_layout_text_bg"), ResourcesId.inst().getId("drawable", "jrtt_sofa_layout_text_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_soft_comment"), ResourcesId.inst().getId("drawable", "jrtt_soft_comment_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_soft_details"), ResourcesId.inst().getId("drawable", "jrtt_soft_details_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_section_footer_bg"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_section_footer_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_suggestion_clear_history_bg"), ResourcesId.inst().getId("drawable", "jrtt_suggestion_clear_history_bg_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_suggestion_item_bg"), ResourcesId.inst().getId("drawable", "jrtt_suggestion_item_bg_night"));
        // The _cancel variant of the refresh icon is listed before its base name. The order of
        // puts does not matter for lookups. Both names are keys of their own, so mapping the base
        // icon does not map the cancel one.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail_cancel"), ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail_cancel_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail"), ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_toutiaoicon_loading_textpage"), ResourcesId.inst().getId("drawable", "jrtt_toutiaoicon_loading_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_discover"), ResourcesId.inst().getId("drawable", "jrtt_video_discover_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_weixinicon_actionbar_details"), ResourcesId.inst().getId("drawable", "jrtt_weixinicon_actionbar_details_night"));
        // The same two color names as earlier are put a second time. Trace: if the earlier put
        // stored K to V and getId again returns K and V, this put replaces V with V and returns V.
        // The size of the map is unchanged, and readers see the same value before and after.
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_video_player_text"), ResourcesId.inst().getId("color", "jrtt_video_player_text_night"));
        dayToNightIds.put(ResourcesId.inst().getId("color", "jrtt_video_time_color"), ResourcesId.inst().getId("color", "jrtt_video_time_color_night"));
        // The back-move names mix singular and plural: jrtt_back_move_detail, then
        // jrtt_back_move_details_normal and jrtt_back_move_details_pressed. Each string goes to
        // getId exactly as written. The close-move group below follows the same spelling.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_back_move_detail"), ResourcesId.inst().getId("drawable", "jrtt_back_move_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_back_move_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_back_move_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_back_move_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_back_move_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_move_detail"), ResourcesId.inst().getId("drawable", "jrtt_close_move_detail_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_move_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_close_move_details_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_close_move_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_close_move_details_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_comment_video_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_comment_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_comment_video_pressed_night"));
        // These two drawable names were registered before, near the other titlebar names.
        // Repeating a put with an existing key replaces the stored value rather than adding an
        // entry, so the map still holds one pair per key.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_normal"), ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_pressed"), ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_pressed_night"));
        // The magnify, refreshing and shrink icons each come as a bare, _normal and _pressed
        // triple. The play and stop icons have only a bare name, and the big play icon has only
        // _normal and _pressed. Ids with no line here get null from the map.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage"), ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_play_movebar_textpage"), ResourcesId.inst().getId("drawable", "jrtt_play_movebar_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_playbig_move_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_playbig_move_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_playbig_move_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_playbig_move_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_refreshing_video_textpage"), ResourcesId.inst().getId("drawable", "jrtt_refreshing_video_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_refreshing_video_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_refreshing_video_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_refreshing_video_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_refreshing_video_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_repost_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_repost_video_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_repost_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_repost_video_pressed_night"));
        // The seek thumb uses a _press suffix rather than _pressed: jrtt_seek_thumb_press pairs
        // with jrtt_seek_thumb_press_night. Names are matched as written, so a caller holding a
        // different suffix's id would find no pair here.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_seek_progress"), ResourcesId.inst().getId("drawable", "jrtt_seek_progress_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_seek_thumb"), ResourcesId.inst().getId("drawable", "jrtt_seek_thumb_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_seek_thumb_normal"), ResourcesId.inst().getId("drawable", "jrtt_seek_thumb_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_seek_thumb_press"), ResourcesId.inst().getId("drawable", "jrtt_seek_thumb_press_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_shrink_movebar_textpage"), ResourcesId.inst().getId("drawable", "jrtt_shrink_movebar_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_shrink_movebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_shrink_movebar_textpage_normal_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_shrink_movebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_shrink_movebar_textpage_pressed_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_stop_movebar_textpage"), ResourcesId.inst().getId("drawable", "jrtt_stop_movebar_textpage_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count_night"));
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost_night"));
        // This is the last put. Once it completes without an exception, every pair of the method
        // is in the map. Callers that read the map after registerNightModeIds returns see all of
        // these entries, plus any they added themselves through the returned reference.
        dayToNightIds.put(ResourcesId.inst().getId("drawable", "jrtt_video_progress"), ResourcesId.inst().getId("drawable", "jrtt_video_progress_night"));
    }

    /**
     * Returns the shared map itself, not a copy, so any put or remove a caller makes is seen by
     * every other caller and by later registration. Called before registerNightModeIds, it returns
     * an empty map. Called during registration, it returns a map that is still being filled. get
     * on an id with no pair returns null.
     */
    public static ConcurrentHashMap<Integer, Integer> getDayToNightIds() {
        // Because the field is final and static, every call returns the same object. A caller may
        // keep the reference and still see entries added later, since the map is never replaced.
        return dayToNightIds;
    }
}

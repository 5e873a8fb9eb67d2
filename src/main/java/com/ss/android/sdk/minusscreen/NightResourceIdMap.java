/*
 * Builds one process-wide table that turns a day-mode resource id into the id of its night-mode
 * counterpart, then hands that table to NightModeSwitcher. populateNightIdMap resolves each pair
 * by name through ResourcesId.inst().getId. Both lookups in a row use the same resource type, and
 * the night name is the day name with "_night" appended. The day id is stored as the key and the
 * night id as the value. The table is a single static ConcurrentHashMap that getDayToNightIdMap
 * returns directly, so the thread that fills it and every reader share one object. The map stays
 * empty until populateNightIdMap runs, and NightModeSwitcher.registerIdMap is called only after
 * all of that method's puts.
 */
package com.ss.android.sdk.minusscreen;

import android.annotation.SuppressLint;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.minusscreen.user.NightModeSwitcher;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static, so callers never need an instance. The table is created once when the
 * class loads. Its initial capacity of 718 is larger than the number of put calls in
 * populateNightIdMap, so filling it does not make the table grow, and later extra entries still
 * fit because the map resizes on its own. The lint suppression turns off the check that recommends
 * SparseArray for Integer keys. SparseArray gives no guarantees under concurrent access, and
 * ConcurrentHashMap does.
 */
public class NightResourceIdMap {

    // Day-mode resource id -> matching "_night" resource id.
    @SuppressLint({"UseSparseArrays"})
    private static final ConcurrentHashMap<Integer, Integer> dayToNightIdMap = new ConcurrentHashMap<>(718);

    /**
     * Returns the live static map itself, so a caller sees entries as populateNightIdMap adds
     * them, and any put or remove by a caller changes the same object later given to
     * NightModeSwitcher. Before populateNightIdMap runs the map is empty. For an id with no row,
     * get returns null, and unboxing that null into an int throws NullPointerException, so callers
     * must null-check before using the result as a primitive id.
     */
    public static ConcurrentHashMap<Integer, Integer> getDayToNightIdMap() {
        return dayToNightIdMap;
    }

    /**
     * Fills the shared table and then registers it. Nothing guards against repeated calls: each
     * call redoes every lookup and put and calls registerIdMap again. ConcurrentHashMap.put
     * replaces the value for a key that is already present, so a repeat call leaves the size
     * unchanged as long as getId returns the same ids. Each put becomes visible to other threads
     * on its own, not the whole batch at once, so a reader running while this method is partway
     * through can find some pairs present and later ones still missing.
     */
    public static void populateNightIdMap() {

        // Java evaluates put's arguments left to right, so getId("color", "jrtt_accent_color")
        // runs first, then getId("color", "jrtt_accent_color_night"), and only then is the pair
        // stored. Both ids are autoboxed to Integer. Keys are compared with equals, so a caller
        // that boxes the same int value later finds this entry even though its Integer is a
        // different object. Swapping the two arguments would store a night-to-day entry instead.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_accent_color"), ResourcesId.inst().getId("color", "jrtt_accent_color_night"));
        // Each row in this run passes "color" to both getId calls. The type string has to match
        // the way the resource is declared. Resolving "jrtt_action_comment_bg" under "drawable"
        // would name a different resource, or none, and the stored key would then not be the id a
        // view holds for this color.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_action_comment_bg"), ResourcesId.inst().getId("color", "jrtt_action_comment_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_action_comment_text"), ResourcesId.inst().getId("color", "jrtt_action_comment_text_night"));
        // Entries point one way only. Looking up the id of jrtt_activity_bg_color returns the id
        // of jrtt_activity_bg_color_night, but nothing maps the night id back. Translating a night
        // id back to its day id would need a scan of the map's values.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), ResourcesId.inst().getId("color", "jrtt_activity_bg_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ad_action_btn_begin_text_color"), ResourcesId.inst().getId("color", "jrtt_ad_action_btn_begin_text_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_anim_increase_text"), ResourcesId.inst().getId("color", "jrtt_anim_increase_text_night"));
        // Names are matched exactly, digits included. The suffix goes at the very end, so
        // jrtt_appad_v18_action_text pairs with jrtt_appad_v18_action_text_night, not with a name
        // that has "_night" inserted before "v18".
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_action_text"), ResourcesId.inst().getId("color", "jrtt_appad_v18_action_text_night"));
        // Normal and pressed, background and stroke, are four separate keys here. Mapping the
        // normal background does nothing for the pressed one. A caller holding the id of
        // jrtt_appad_v18_button_pressed_stroke gets a night id only because that exact name has
        // its own row below.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_bg"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_stroke"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_normal_stroke_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_bg"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_stroke"), ResourcesId.inst().getId("color", "jrtt_appad_v18_button_pressed_stroke_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_desc"), ResourcesId.inst().getId("color", "jrtt_appad_v18_desc_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_download_text"), ResourcesId.inst().getId("color", "jrtt_appad_v18_download_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_appad_v18_hot_text"), ResourcesId.inst().getId("color", "jrtt_appad_v18_hot_text_night"));
        // The suffix is appended even when the day name already ends in a word such as "color", so
        // jrtt_article_detail_color pairs with jrtt_article_detail_color_night. The rule is plain
        // concatenation, not a replacement of any part of the name.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_article_detail_color"), ResourcesId.inst().getId("color", "jrtt_article_detail_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_article_video_cover_txt_color"), ResourcesId.inst().getId("color", "jrtt_article_video_cover_txt_color_night"));
        // The jrtt_bg_option_* colors are split into border, highlight start/center/end and normal
        // start/center/end, and each is its own key. If one of these rows were removed, a lookup
        // for that single color would return null while its neighbours still translated.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_option_border"), ResourcesId.inst().getId("color", "jrtt_bg_option_border_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_center"), ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_center_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_end"), ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_end_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_start"), ResourcesId.inst().getId("color", "jrtt_bg_option_highlight_start_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_option_normal_center"), ResourcesId.inst().getId("color", "jrtt_bg_option_normal_center_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_option_normal_end"), ResourcesId.inst().getId("color", "jrtt_bg_option_normal_end_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_option_normal_start"), ResourcesId.inst().getId("color", "jrtt_bg_option_normal_start_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_relate_video"), ResourcesId.inst().getId("color", "jrtt_bg_relate_video_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_bg_update_user_name_pressed"), ResourcesId.inst().getId("color", "jrtt_bg_update_user_name_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg"), ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_btn_common_text"), ResourcesId.inst().getId("color", "jrtt_btn_common_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_btn_publish_text"), ResourcesId.inst().getId("color", "jrtt_btn_publish_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_category_tab_highlight_text"), ResourcesId.inst().getId("color", "jrtt_category_tab_highlight_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_category_tab_text"), ResourcesId.inst().getId("color", "jrtt_category_tab_text_night"));
        // Each jrtt_comment_dlg_* entry is resolved by name at runtime, not through a generated R
        // constant. A misspelled name does not fail at build time. It only shows up through
        // whatever getId returns for that name.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_bg"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_bottom_hint"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_bottom_hint_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_repost_label"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_repost_label_night"));
        // Rows are not strictly alphabetical ("text_hint" comes before "text" here). The order has
        // no effect on lookups in a hash map. It matters only when the same key is put twice,
        // because the later put replaces the earlier value.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_hint"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_hint_night"));
        // jrtt_comment_dlg_text and jrtt_comment_dlg_text_hint share a prefix but resolve to
        // unrelated ids. A lookup never falls back from a longer name to a shorter one or the
        // reverse, because the map only ever sees the two integers.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_comment_dlg_text"), ResourcesId.inst().getId("color", "jrtt_comment_dlg_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_comment_line"), ResourcesId.inst().getId("color", "jrtt_comment_line_night"));
        // The jrtt_default_* rows cover the desc and text colors and the window background. Each
        // is a single day-to-night pair with no pressed or selected variant listed, so these ids
        // translate the same way whatever state a view is in.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_default_desc"), ResourcesId.inst().getId("color", "jrtt_default_desc_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_default_text"), ResourcesId.inst().getId("color", "jrtt_default_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_default_window_bg"), ResourcesId.inst().getId("color", "jrtt_default_window_bg_night"));
        // The jrtt_detail_action_* rows give three text colors: count, desc and write_comment. A
        // view showing all three needs three lookups, one per id.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_action_count_text"), ResourcesId.inst().getId("color", "jrtt_detail_action_count_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_action_desc_text"), ResourcesId.inst().getId("color", "jrtt_detail_action_desc_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_action_write_comment_text"), ResourcesId.inst().getId("color", "jrtt_detail_action_write_comment_text_night"));
        // The length of a resource name has no effect on storage. Only the int id resolved from
        // "jrtt_detail_activity_forum_entrance_textview_color" is kept, so long and short names
        // cost the same per entry.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_activity_forum_entrance_textview_color"), ResourcesId.inst().getId("color", "jrtt_detail_activity_forum_entrance_textview_color_night"));
        // The detail ad banner, label and text-link colors follow the same pattern. For example,
        // the id of jrtt_detail_ad_banner_title becomes the key and the id of
        // jrtt_detail_ad_banner_title_night becomes the value.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_desc"), ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_desc_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_title"), ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_title_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_label_bg"), ResourcesId.inst().getId("color", "jrtt_detail_ad_label_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_ad_textlink_title"), ResourcesId.inst().getId("color", "jrtt_detail_ad_textlink_title_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_divider"), ResourcesId.inst().getId("color", "jrtt_detail_divider_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_label_text"), ResourcesId.inst().getId("color", "jrtt_detail_label_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_bg"), ResourcesId.inst().getId("color", "jrtt_detail_more_bg_night"));
        // The cancel button of jrtt_detail_more_* has separate rows for normal background, pressed
        // background, stroke and text. The stroke of the title cancel button, two rows further
        // down, is yet another key under a different name.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_normal"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_bg_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_stroke"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_stroke_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_text"), ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_cancel_btn_stroke"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_cancel_btn_stroke_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_item_text"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_item_text_night"));
        // The seek bar's background and progress colors are listed as two entries, so each can be
        // translated on its own when a caller looks up the id it actually uses.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_bg"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_progress"), ResourcesId.inst().getId("color", "jrtt_detail_more_title_seekbar_progress_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_tag"), ResourcesId.inst().getId("color", "jrtt_detail_tag_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_title_bar_back"), ResourcesId.inst().getId("color", "jrtt_detail_title_bar_back_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_title_bar_url"), ResourcesId.inst().getId("color", "jrtt_detail_title_bar_url_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_title_text_color"), ResourcesId.inst().getId("color", "jrtt_detail_title_text_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_transform_loading"), ResourcesId.inst().getId("color", "jrtt_detail_transform_loading_night"));
        // jrtt_detail_transform_mask is resolved here as a color, and the same name appears again
        // later as a drawable. The two lookups return different ids, so both entries live in the
        // map side by side and neither put replaces the other.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detail_transform_mask"), ResourcesId.inst().getId("color", "jrtt_detail_transform_mask_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_detailactivity_comment_delete_text_color"), ResourcesId.inst().getId("color", "jrtt_detailactivity_comment_delete_text_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_dialog_listpage_text"), ResourcesId.inst().getId("color", "jrtt_dialog_listpage_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_discover_titlebar_old_bg"), ResourcesId.inst().getId("color", "jrtt_discover_titlebar_old_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_dislike_bg_normal"), ResourcesId.inst().getId("color", "jrtt_dislike_bg_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_dislike_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_dislike_bg_pressed_night"));
        // jrtt_dislike_item_text_selector is still resolved under the "color" type like its
        // neighbours. The map does not care what kind of color resource the name points to, only
        // which int id getId gives for it.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_dislike_item_text_selector"), ResourcesId.inst().getId("color", "jrtt_dislike_item_text_selector_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_dislike_line_color"), ResourcesId.inst().getId("color", "jrtt_dislike_line_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_divider"), ResourcesId.inst().getId("color", "jrtt_divider_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_drawer_right_logout_bg"), ResourcesId.inst().getId("color", "jrtt_drawer_right_logout_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_empty_comment_hint"), ResourcesId.inst().getId("color", "jrtt_empty_comment_hint_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_essay_content"), ResourcesId.inst().getId("color", "jrtt_essay_content_night"));
        // jrtt_essay_image_list_btn, its _normal form and its _selected form are three keys.
        // Holding the base id translates only the base; the normal and selected ids each need
        // their own row, and they have one here.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_normal"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_selected"), ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_bottom_text"), ResourcesId.inst().getId("color", "jrtt_feed_bottom_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_card_button_text"), ResourcesId.inst().getId("color", "jrtt_feed_card_button_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_card_footer_text"), ResourcesId.inst().getId("color", "jrtt_feed_card_footer_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_card_user_text"), ResourcesId.inst().getId("color", "jrtt_feed_card_user_text_night"));
        // jrtt_feed_comment_username_text and jrtt_feed_comment_username_text_normal resolve to
        // different ids. The "_normal" part belongs to the day name, so the night partner is
        // jrtt_feed_comment_username_text_normal_night.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text"), ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_normal"), ResourcesId.inst().getId("color", "jrtt_feed_comment_username_text_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_hint_normal"), ResourcesId.inst().getId("color", "jrtt_feed_hint_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_hint_pressed"), ResourcesId.inst().getId("color", "jrtt_feed_hint_pressed_night"));
        // The four jrtt_feed_last_read_* rows map description, divider, layout background and
        // refresh colors. Between them they cover every feed_last_read color this table knows
        // about; any other feed_last_read id returns null.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_des"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_des_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_divider"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_divider_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_layout_bg"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_layout_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_feed_last_read_refresh"), ResourcesId.inst().getId("color", "jrtt_feed_last_read_refresh_night"));
        // Rows are independent of one another. Adding, removing or reordering one of these
        // jrtt_god_comment_* pairs does not change how any other id translates, unless the change
        // repeats an existing key.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_god_comment_divider"), ResourcesId.inst().getId("color", "jrtt_god_comment_divider_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_god_comment_username"), ResourcesId.inst().getId("color", "jrtt_god_comment_username_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_hotword_text"), ResourcesId.inst().getId("color", "jrtt_hotword_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_image_loading_bg"), ResourcesId.inst().getId("color", "jrtt_image_loading_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_item_secondary_text"), ResourcesId.inst().getId("color", "jrtt_item_secondary_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_item_text"), ResourcesId.inst().getId("color", "jrtt_item_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_item_title_disabled"), ResourcesId.inst().getId("color", "jrtt_item_title_disabled_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_item_title_normal"), ResourcesId.inst().getId("color", "jrtt_item_title_normal_night"));
        // Each jrtt_label_bg_* name is used exactly as written. Every one is paired with the same
        // string plus "_night", so the label background rows act as separate one-to-one mappings.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_difang"), ResourcesId.inst().getId("color", "jrtt_label_bg_difang_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_duanzi"), ResourcesId.inst().getId("color", "jrtt_label_bg_duanzi_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_gif"), ResourcesId.inst().getId("color", "jrtt_label_bg_gif_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_manhua"), ResourcesId.inst().getId("color", "jrtt_label_bg_manhua_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_meitu"), ResourcesId.inst().getId("color", "jrtt_label_bg_meitu_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_tuiguang"), ResourcesId.inst().getId("color", "jrtt_label_bg_tuiguang_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_yaowen"), ResourcesId.inst().getId("color", "jrtt_label_bg_yaowen_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti"), ResourcesId.inst().getId("color", "jrtt_label_bg_zhuanti_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_label_text"), ResourcesId.inst().getId("color", "jrtt_label_text_night"));
        // jrtt_large_image_video_duration_color pairs with
        // jrtt_large_image_video_duration_color_night. As with every color row, the key is the
        // resolved id and not the name string, so renaming a resource means editing both string
        // literals in its row.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_large_image_video_duration_color"), ResourcesId.inst().getId("color", "jrtt_large_image_video_duration_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_light_accent_color"), ResourcesId.inst().getId("color", "jrtt_light_accent_color_night"));
        // The jrtt_list_* color rows cover hint, tip, footer, loading, essay content, search,
        // notify and section text. Each of those texts or backgrounds has its own key, even where
        // two names differ only in the last word.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_city_category_hint_text"), ResourcesId.inst().getId("color", "jrtt_list_city_category_hint_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_city_category_tip_text"), ResourcesId.inst().getId("color", "jrtt_list_city_category_tip_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_foot_loading"), ResourcesId.inst().getId("color", "jrtt_list_foot_loading_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_footer_more_text"), ResourcesId.inst().getId("color", "jrtt_list_footer_more_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_footer_text"), ResourcesId.inst().getId("color", "jrtt_list_footer_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_item_essay_content"), ResourcesId.inst().getId("color", "jrtt_list_item_essay_content_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_item_search_text"), ResourcesId.inst().getId("color", "jrtt_list_item_search_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_notify_text"), ResourcesId.inst().getId("color", "jrtt_list_notify_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_list_section_text_color"), ResourcesId.inst().getId("color", "jrtt_list_section_text_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_no_result_text"), ResourcesId.inst().getId("color", "jrtt_no_result_text_night"));
        // The notify view's text color, background and divider are three entries. A lookup for
        // jrtt_notify_view_bg returns the id of jrtt_notify_view_bg_night and nothing else.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_notify_text_color"), ResourcesId.inst().getId("color", "jrtt_notify_text_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_notify_view_bg"), ResourcesId.inst().getId("color", "jrtt_notify_view_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_notify_view_divider"), ResourcesId.inst().getId("color", "jrtt_notify_view_divider_night"));
        // The pull-list header text and the pull-load panel background are separate colors with
        // their own night partners. Neither inherits the other's night value.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_pull_list_head_text"), ResourcesId.inst().getId("color", "jrtt_pull_list_head_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_pull_load_view_panel_bg"), ResourcesId.inst().getId("color", "jrtt_pull_load_view_panel_bg_night"));
        // The jrtt_report_* color rows run from the activity background through to the item text
        // color. To translate a new report color, add one more row of the same shape: the day name
        // first and the "_night" name second, both under "color".
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_report_activity_bg"), ResourcesId.inst().getId("color", "jrtt_report_activity_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_report_btn_text"), ResourcesId.inst().getId("color", "jrtt_report_btn_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_report_contact"), ResourcesId.inst().getId("color", "jrtt_report_contact_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_report_edit_hint_color"), ResourcesId.inst().getId("color", "jrtt_report_edit_hint_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_report_edit_text_color"), ResourcesId.inst().getId("color", "jrtt_report_edit_text_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_report_item_text_color"), ResourcesId.inst().getId("color", "jrtt_report_item_text_color_night"));
        // In the search colors, jrtt_search_text, jrtt_search_text_hint and
        // jrtt_search_text_layout_bg are three unrelated keys despite the shared prefix. The tip
        // divider and tip text that follow are two more.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_cancel_text"), ResourcesId.inst().getId("color", "jrtt_search_cancel_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_keyword_highlight"), ResourcesId.inst().getId("color", "jrtt_search_keyword_highlight_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_list_bg"), ResourcesId.inst().getId("color", "jrtt_search_list_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_text_hint"), ResourcesId.inst().getId("color", "jrtt_search_text_hint_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_text_layout_bg"), ResourcesId.inst().getId("color", "jrtt_search_text_layout_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_text"), ResourcesId.inst().getId("color", "jrtt_search_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_tip_divider"), ResourcesId.inst().getId("color", "jrtt_search_tip_divider_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_search_tip_text"), ResourcesId.inst().getId("color", "jrtt_search_tip_text_night"));
        // jrtt_setting_option_text appears as a base name, a _highlight form and a _normal form.
        // Each is resolved and stored on its own, so any of the three ids translates directly.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_setting_option_text_highlight"), ResourcesId.inst().getId("color", "jrtt_setting_option_text_highlight_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_setting_option_text"), ResourcesId.inst().getId("color", "jrtt_setting_option_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_setting_option_text_normal"), ResourcesId.inst().getId("color", "jrtt_setting_option_text_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_sofa_view_hint"), ResourcesId.inst().getId("color", "jrtt_sofa_view_hint_night"));
        // The jrtt_ss_comment_* colors cover content, digg text in three forms, source, nickname,
        // section, time, the triple-section background and text, and the window background. Each
        // one that a view uses needs its row here, or its lookup returns null.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_content"), ResourcesId.inst().getId("color", "jrtt_ss_comment_content_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_highlight"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_highlight_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_normal"), ResourcesId.inst().getId("color", "jrtt_ss_comment_digg_text_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_from"), ResourcesId.inst().getId("color", "jrtt_ss_comment_from_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname"), ResourcesId.inst().getId("color", "jrtt_ss_comment_nickname_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_section_footer_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_ss_comment_section_footer_bg_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_section"), ResourcesId.inst().getId("color", "jrtt_ss_comment_section_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_time"), ResourcesId.inst().getId("color", "jrtt_ss_comment_time_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_bg"), ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_text"), ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg"), ResourcesId.inst().getId("color", "jrtt_ss_comment_window_bg_night"));
        // Names are compared as whole strings, so jrtt_ssxinmian10 and jrtt_ssxinmian1 are
        // different resources even though one starts with the other. The numbered names are not in
        // numeric order (10 to 14 come before 1); that order has no effect on lookups.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian10"), ResourcesId.inst().getId("color", "jrtt_ssxinmian10_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian10_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian10_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian11"), ResourcesId.inst().getId("color", "jrtt_ssxinmian11_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian11_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian11_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian12"), ResourcesId.inst().getId("color", "jrtt_ssxinmian12_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian12_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian12_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian13"), ResourcesId.inst().getId("color", "jrtt_ssxinmian13_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian13_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian13_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian14"), ResourcesId.inst().getId("color", "jrtt_ssxinmian14_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian14_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian14_press_night"));
        // A _disable form such as jrtt_ssxinmian1_disable is one more separate key. Its night
        // partner is built by the same rule, giving jrtt_ssxinmian1_disable_night.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_disable_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian1_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian1_selected_night"));
        // From here on, each numbered jrtt_ssxinmian name appears with a _press form, and some
        // also have a _selected form. Each form is resolved and stored on its own.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian2"), ResourcesId.inst().getId("color", "jrtt_ssxinmian2_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian2_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian2_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian2_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian2_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian3"), ResourcesId.inst().getId("color", "jrtt_ssxinmian3_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian3_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian3_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian3_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian3_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian4"), ResourcesId.inst().getId("color", "jrtt_ssxinmian4_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian4_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian4_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian4_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinmian4_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian5"), ResourcesId.inst().getId("color", "jrtt_ssxinmian5_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian5_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian5_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian6"), ResourcesId.inst().getId("color", "jrtt_ssxinmian6_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian6_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian6_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian7"), ResourcesId.inst().getId("color", "jrtt_ssxinmian7_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian7_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian7_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian8"), ResourcesId.inst().getId("color", "jrtt_ssxinmian8_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian8_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian8_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian9"), ResourcesId.inst().getId("color", "jrtt_ssxinmian9_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinmian9_press"), ResourcesId.inst().getId("color", "jrtt_ssxinmian9_press_night"));
        // The jrtt_ssxinxian rows repeat the same layout: a numbered base name plus _press, and
        // for the lower numbers also _disable or _selected forms. Each one maps to the same string
        // with "_night" appended.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_disable_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian1_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian1_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian2"), ResourcesId.inst().getId("color", "jrtt_ssxinxian2_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian2_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian2_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian2_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian2_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian3"), ResourcesId.inst().getId("color", "jrtt_ssxinxian3_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian3_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian3_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian3_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian3_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian4"), ResourcesId.inst().getId("color", "jrtt_ssxinxian4_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian4_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian4_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian4_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian4_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian5"), ResourcesId.inst().getId("color", "jrtt_ssxinxian5_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian5_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian5_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian5_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinxian5_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian6"), ResourcesId.inst().getId("color", "jrtt_ssxinxian6_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinxian6_press"), ResourcesId.inst().getId("color", "jrtt_ssxinxian6_press_night"));
        // The jrtt_ssxinzi rows follow the same scheme again. jrtt_ssxinzi1_disable,
        // jrtt_ssxinzi1, jrtt_ssxinzi1_press and jrtt_ssxinzi1_selected give four keys and four
        // night values, one pair per row.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_disable_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi1_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi1_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2_disable"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_disable_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi2_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi2_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi3"), ResourcesId.inst().getId("color", "jrtt_ssxinzi3_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi3_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi3_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi3_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi3_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi4"), ResourcesId.inst().getId("color", "jrtt_ssxinzi4_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi4_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi4_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi4_selected"), ResourcesId.inst().getId("color", "jrtt_ssxinzi4_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi5"), ResourcesId.inst().getId("color", "jrtt_ssxinzi5_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi5_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi5_press_night"));
        // jrtt_ssxinzi6 and jrtt_ssxinzi6_press, like the other higher numbers, have only base and
        // press forms listed. A selected or disabled form with that number would return null from
        // a lookup.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi6"), ResourcesId.inst().getId("color", "jrtt_ssxinzi6_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi6_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi6_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi7"), ResourcesId.inst().getId("color", "jrtt_ssxinzi7_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi7_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi7_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi8"), ResourcesId.inst().getId("color", "jrtt_ssxinzi8_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi8_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi8_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi9"), ResourcesId.inst().getId("color", "jrtt_ssxinzi9_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_ssxinzi9_press"), ResourcesId.inst().getId("color", "jrtt_ssxinzi9_press_night"));
        // The subscribe category bar background, the button background in normal and pressed
        // forms, and the category text are four color keys. The button states are kept apart, so a
        // pressed lookup and a normal lookup give different night ids.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_bar_bg"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_bar_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_normal"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_btn_bg_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_subscribe_category_text"), ResourcesId.inst().getId("color", "jrtt_subscribe_category_text_night"));
        // The jrtt_suggestion_* colors include clear-history background in two states,
        // clear-history text, item background in two states, divider and text. A matching
        // suggestion drawable pair appears later under the "drawable" type.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_bg"), ResourcesId.inst().getId("color", "jrtt_suggestion_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_normal"), ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_bg_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_text"), ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_divider"), ResourcesId.inst().getId("color", "jrtt_suggestion_divider_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_normal"), ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_pressed"), ResourcesId.inst().getId("color", "jrtt_suggestion_item_bg_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_suggestion_text"), ResourcesId.inst().getId("color", "jrtt_suggestion_text_night"));
        // The title text, toolbar background, toolbar separator and top category bar background
        // are mapped one to one. Each night id comes from the same name plus "_night" under
        // "color".
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_title_text_color"), ResourcesId.inst().getId("color", "jrtt_title_text_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_toolbar_bg"), ResourcesId.inst().getId("color", "jrtt_toolbar_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_toolbar_separator"), ResourcesId.inst().getId("color", "jrtt_toolbar_separator_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_top_category_bar_background"), ResourcesId.inst().getId("color", "jrtt_top_category_bar_background_night"));
        // The update comment dialog has separate keys for hint text, text, and text in normal and
        // pressed forms. The comment more-text selector, comment text, content text and divider
        // that follow are four more independent entries.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_hint_text"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_hint_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_normal"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_pressed"), ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_text_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_comment_more_text_selector"), ResourcesId.inst().getId("color", "jrtt_update_comment_more_text_selector_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_comment_text"), ResourcesId.inst().getId("color", "jrtt_update_comment_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_content_text"), ResourcesId.inst().getId("color", "jrtt_update_content_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_update_divider"), ResourcesId.inst().getId("color", "jrtt_update_divider_night"));
        // The video comment info, player text and time colors come last among the video-related
        // color rows. Each one translates only its own id.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_video_comments_info"), ResourcesId.inst().getId("color", "jrtt_video_comments_info_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_video_player_text"), ResourcesId.inst().getId("color", "jrtt_video_player_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_video_time_color"), ResourcesId.inst().getId("color", "jrtt_video_time_color_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_view_bg_color"), ResourcesId.inst().getId("color", "jrtt_view_bg_color_night"));
        // This is the last row of the color-only run. The rows after it switch the type string to
        // "drawable" for both lookups, and the same map goes on receiving entries.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_write_comment_hint_text"), ResourcesId.inst().getId("color", "jrtt_write_comment_hint_text_night"));
        // Drawables go into the same map as colors. This works because Android resource ids carry
        // the resource type in their bits, so a drawable id and a color id never coincide, and the
        // map does not need to store the type at all.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg"), ResourcesId.inst().getId("drawable", "jrtt_ad_action_btn_begin_bg_night"));
        // jrtt_ad_download_progress_bar_horizontal is a drawable key like the rest. Note the
        // generic jrtt_download_progress_bar_horizontal further down: it is a different name,
        // resolves to a different id, and has its own row.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal"), ResourcesId.inst().getId("drawable", "jrtt_ad_download_progress_bar_horizontal_night"));
        // The normal and pressed forms of jrtt_add_textpage are separate drawable ids, each with a
        // matching _night drawable. Both lookups in each row use "drawable".
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_add_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_add_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_add_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_add_textpage_pressed_night"));
        // jrtt_addred_channel_titlbar is used exactly as spelled, and its night partner repeats
        // that spelling plus "_night". If the spelling in either literal differs from the real
        // resource name, the lookup for that name does not find the intended resource.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_addred_channel_titlbar"), ResourcesId.inst().getId("drawable", "jrtt_addred_channel_titlbar_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_addred_channel_titlbar_press"), ResourcesId.inst().getId("drawable", "jrtt_addred_channel_titlbar_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg"), ResourcesId.inst().getId("drawable", "jrtt_appadv18_action_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_appointment_ad_textpage"), ResourcesId.inst().getId("drawable", "jrtt_appointment_ad_textpage_night"));
        // The arrow drawables (all normal and pressed, channel, popup down and up, theme) are
        // one-to-one pairs. The popup arrows are two keys, not one shared entry.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_all_normal"), ResourcesId.inst().getId("drawable", "jrtt_arrow_all_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_all_pressed"), ResourcesId.inst().getId("drawable", "jrtt_arrow_all_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_channel"), ResourcesId.inst().getId("drawable", "jrtt_arrow_channel_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_down_popup_textpage"), ResourcesId.inst().getId("drawable", "jrtt_arrow_down_popup_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_theme_textpage"), ResourcesId.inst().getId("drawable", "jrtt_arrow_theme_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_arrow_up_popup_textpage"), ResourcesId.inst().getId("drawable", "jrtt_arrow_up_popup_textpage_night"));
        // jrtt_back_discover_btn, jrtt_back_discover_normal and jrtt_back_discover_pressed are
        // three drawable ids. A view that sets the button drawable and a view that sets the
        // pressed image directly look up different keys.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_back_discover_btn"), ResourcesId.inst().getId("drawable", "jrtt_back_discover_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_back_discover_normal"), ResourcesId.inst().getId("drawable", "jrtt_back_discover_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_back_discover_pressed"), ResourcesId.inst().getId("drawable", "jrtt_back_discover_pressed_night"));
        // The bad jokebar textpage drawable has normal, pressed and selected forms, each mapped to
        // its own _night drawable. The good, love, review and share jokebar families later in the
        // list follow the same pattern with slightly different sets of states.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_selected"), ResourcesId.inst().getId("drawable", "jrtt_bad_jokebar_textpage_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_base_discover_new_input"), ResourcesId.inst().getId("drawable", "jrtt_base_discover_new_input_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_base_discover_old_input"), ResourcesId.inst().getId("drawable", "jrtt_base_discover_old_input_night"));
        // jrtt_bg_category_bar_dark is a day-mode name in its own right. Its partner is
        // jrtt_bg_category_bar_dark_night, and it is unrelated to the plain jrtt_bg_category_bar
        // row below it.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_category_bar_dark"), ResourcesId.inst().getId("drawable", "jrtt_bg_category_bar_dark_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_category_bar"), ResourcesId.inst().getId("drawable", "jrtt_bg_category_bar_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_date"), ResourcesId.inst().getId("drawable", "jrtt_bg_date_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_detail_action"), ResourcesId.inst().getId("drawable", "jrtt_bg_detail_action_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_info_tag"), ResourcesId.inst().getId("drawable", "jrtt_bg_info_tag_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_notify"), ResourcesId.inst().getId("drawable", "jrtt_bg_notify_night"));
        // The option background drawables come in three positions (left, center, right), each as a
        // base name plus highlight and normal forms. These drawable names put the position before
        // "highlight", while the earlier color rows put "highlight" first, so both spellings
        // appear as distinct names.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_highlight"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_highlight_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_center"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_normal"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_center_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_highlight"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_highlight_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_left"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_normal"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_left_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_highlight"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_highlight_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_right"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_normal"), ResourcesId.inst().getId("drawable", "jrtt_bg_option_right_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_search_bar_fake"), ResourcesId.inst().getId("drawable", "jrtt_bg_search_bar_fake_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text"), ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar"), ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar_night"));
        // The big loadpic empty and full list-page drawables are two keys. Each translates to the
        // same name plus "_night".
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_empty_listpage"), ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_empty_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_full_listpage"), ResourcesId.inst().getId("drawable", "jrtt_big_loadpic_full_listpage_night"));
        // jrtt_btn_back_detail and jrtt_btn_back each come with _normal and _pressed forms, giving
        // six rows here. Keeping them separate lets a caller holding any one of the six ids get
        // its night id in a single lookup.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_detail_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_back_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_back_pressed_night"));
        // The drawable jrtt_btn_common and its states are different resources from the color
        // jrtt_btn_common_text mapped earlier. A shared prefix across types never merges entries,
        // because each name resolves to its own id.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_common"), ResourcesId.inst().getId("drawable", "jrtt_btn_common_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_common_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_common_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_common_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_common_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_bar_back"), ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_bar_back_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings"), ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_normal"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_pressed"), ResourcesId.inst().getId("drawable", "jrtt_btn_more_title_detail_pressed_night"));
        // The play-gif, publish and stop button drawables are single entries with no state forms
        // listed. Looking up a pressed or normal form of these ids returns null.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_play_gif"), ResourcesId.inst().getId("drawable", "jrtt_btn_play_gif_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_publish"), ResourcesId.inst().getId("drawable", "jrtt_btn_publish_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_stop"), ResourcesId.inst().getId("drawable", "jrtt_btn_stop_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_callicon_ad_textpage"), ResourcesId.inst().getId("drawable", "jrtt_callicon_ad_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_card_user_placeholder_bg"), ResourcesId.inst().getId("drawable", "jrtt_card_user_placeholder_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_channel_discover"), ResourcesId.inst().getId("drawable", "jrtt_channel_discover_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"), ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_close_all_webpage_icon"), ResourcesId.inst().getId("drawable", "jrtt_close_all_webpage_icon_night"));
        // The close-discover drawable comes as a button, a normal form and a pressed form. The
        // close-title-details drawable that follows has only normal and pressed forms, with no
        // base name.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_close_discover_btn"), ResourcesId.inst().getId("drawable", "jrtt_close_discover_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_close_discover_normal"), ResourcesId.inst().getId("drawable", "jrtt_close_discover_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_close_discover_pressed"), ResourcesId.inst().getId("drawable", "jrtt_close_discover_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_close_title_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_close_title_details_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_close_title_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_close_title_details_pressed_night"));
        // The jrtt_comment_* drawables cover buttons, content backgrounds in three forms, the digg
        // button, vertical line, video icons, and the write background, icon and input background.
        // Each id a view sets needs its own row.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_btn"), ResourcesId.inst().getId("drawable", "jrtt_comment_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg"), ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_normal"), ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_pressed"), ResourcesId.inst().getId("drawable", "jrtt_comment_content_bg_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_digg_btn"), ResourcesId.inst().getId("drawable", "jrtt_comment_digg_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_vertical_line"), ResourcesId.inst().getId("drawable", "jrtt_comment_vertical_line_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_comment_video_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_comment_video_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_write_bg"), ResourcesId.inst().getId("drawable", "jrtt_comment_write_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_write_icon"), ResourcesId.inst().getId("drawable", "jrtt_comment_write_icon_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_comment_write_input_bg"), ResourcesId.inst().getId("drawable", "jrtt_comment_write_input_bg_night"));
        // The comment list-page background and the comment-details comment icon in normal and
        // pressed forms are independent entries. Their night partners are found purely by
        // appending "_night" to the full name.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_commentbg_listpage"), ResourcesId.inst().getId("drawable", "jrtt_commentbg_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_commenticon_comment_details_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_crop_mark"), ResourcesId.inst().getId("drawable", "jrtt_crop_mark_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_default_ptr_flip"), ResourcesId.inst().getId("drawable", "jrtt_default_ptr_flip_night"));
        // The detail drawables here include the forum entrance textview, ad banner background,
        // title bar background, seek bar, like background, section icon, loading, cancel button,
        // title bar clip and progress, edit background, and transform mask. Most pair with a color
        // row of a similar name earlier, but different names and types give different ids.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_activity_forum_entrance_textview"), ResourcesId.inst().getId("drawable", "jrtt_detail_activity_forum_entrance_textview_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_ad_banner_bg"), ResourcesId.inst().getId("drawable", "jrtt_detail_ad_banner_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_bg_titlebar"), ResourcesId.inst().getId("drawable", "jrtt_detail_bg_titlebar_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_custom_seek_bar"), ResourcesId.inst().getId("drawable", "jrtt_detail_custom_seek_bar_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_info_like_bkg"), ResourcesId.inst().getId("drawable", "jrtt_detail_info_like_bkg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_info_section_icon"), ResourcesId.inst().getId("drawable", "jrtt_detail_info_section_icon_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_loading"), ResourcesId.inst().getId("drawable", "jrtt_detail_loading_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_more_cancel_btn"), ResourcesId.inst().getId("drawable", "jrtt_detail_more_cancel_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_clip"), ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_clip_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_progress"), ResourcesId.inst().getId("drawable", "jrtt_detail_title_bar_progress_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_titlebar_edit_bg"), ResourcesId.inst().getId("drawable", "jrtt_detail_titlebar_edit_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_detail_transform_mask"), ResourcesId.inst().getId("drawable", "jrtt_detail_transform_mask_night"));
        // The dig-down and dig-up video icons each have normal and pressed forms. After them, the
        // comment-details dig-up icon adds two more rows, so all six ids translate on their own.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_digdown_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_digdown_video_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_digdown_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_digdown_video_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_digup_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_digup_video_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_digup_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_digup_video_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_digupicon_comment_details_pressed_night"));
        // The drawable jrtt_dislike_bg is a different resource from the color rows
        // jrtt_dislike_bg_normal and jrtt_dislike_bg_pressed, so they are stored under different
        // ids. The dialog background, item selector, line, title button selector and textpage icon
        // complete the drawable side.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_bg"), ResourcesId.inst().getId("drawable", "jrtt_dislike_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_dialog_bg"), ResourcesId.inst().getId("drawable", "jrtt_dislike_dialog_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_item_selector"), ResourcesId.inst().getId("drawable", "jrtt_dislike_item_selector_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_line"), ResourcesId.inst().getId("drawable", "jrtt_dislike_line_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_dislike_title_btn_background_selector"), ResourcesId.inst().getId("drawable", "jrtt_dislike_title_btn_background_selector_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_dislikeicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_dislikeicon_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment"), ResourcesId.inst().getId("drawable", "jrtt_doubleline_comment_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment"), ResourcesId.inst().getId("drawable", "jrtt_down_commentlistbg_comment_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_download_progress_bar_horizontal"), ResourcesId.inst().getId("drawable", "jrtt_download_progress_bar_horizontal_night"));
        // The essay detail entry background and the essay discover drawable come first. They are
        // followed by the essay image list icons for bury, comment, digg, favor and repost, each a
        // separate key.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_essay_detail_entry_bg"), ResourcesId.inst().getId("drawable", "jrtt_essay_detail_entry_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_essay_discover"), ResourcesId.inst().getId("drawable", "jrtt_essay_discover_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_bury_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_bury_icon_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_comment_btn"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_comment_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_digg_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_digg_icon_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_favor_icon"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_favor_icon_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_repost_btn"), ResourcesId.inst().getId("drawable", "jrtt_essay_image_list_repost_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_favoriteicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_favoriteicon_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_feed_card_action_btn_bg"), ResourcesId.inst().getId("drawable", "jrtt_feed_card_action_btn_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_feed_card_title_bg"), ResourcesId.inst().getId("drawable", "jrtt_feed_card_title_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_feed_user"), ResourcesId.inst().getId("drawable", "jrtt_feed_user_night"));
        // The gif move textpage drawable has normal and pressed rows. After it, the good jokebar
        // drawable has normal, pressed and selected_normal rows.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_gif_move_textpage_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_pressed_night"));
        // For a compound state such as selected_normal the suffix still goes last:
        // jrtt_good_jokebar_textpage_selected_normal pairs with
        // jrtt_good_jokebar_textpage_selected_normal_night. It is never placed between "selected"
        // and "normal".
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_selected_normal"), ResourcesId.inst().getId("drawable", "jrtt_good_jokebar_textpage_selected_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_hot_word_item"), ResourcesId.inst().getId("drawable", "jrtt_hot_word_item_night"));
        // jrtt_hoticon_textpage_ad and jrtt_hoticon_textpage are two keys. The "_ad" ending
        // belongs to the day name, so its partner ends in "_ad_night".
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_ad"), ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_ad_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_hoticon_textpage_night"));
        // The action comment, favor, report, repost and write icons each appear as a base name,
        // and most also with normal and pressed forms. The favor icon additionally has on_normal
        // and on_pressed forms, so it has five keys in total.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_on_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_report"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_report_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_write"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_action_write_pressed_night"));
        // The detail bright, category expand, city native, close history (in three forms) and font
        // detail icons are listed one after another, each as a day id mapped to its night drawable
        // id.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_bright_detail"), ResourcesId.inst().getId("drawable", "jrtt_ic_bright_detail_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand"), ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_city_native"), ResourcesId.inst().getId("drawable", "jrtt_ic_city_native_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_close_history"), ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_close_history_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_font_detail"), ResourcesId.inst().getId("drawable", "jrtt_ic_font_detail_night"));
        // jrtt_ic_new_category_tip_dark and jrtt_ic_new_category_tip are separate drawables, and
        // each has its own "_night" partner.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_new_category_tip_dark"), ResourcesId.inst().getId("drawable", "jrtt_ic_new_category_tip_dark_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_new_category_tip"), ResourcesId.inst().getId("drawable", "jrtt_ic_new_category_tip_night"));
        // The suffix is appended even when the day name already contains "night":
        // jrtt_ic_night_detail pairs with jrtt_ic_night_detail_night. The name is never checked
        // for an existing night marker.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_night_detail"), ResourcesId.inst().getId("drawable", "jrtt_ic_night_detail_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_no_result"), ResourcesId.inst().getId("drawable", "jrtt_ic_no_result_night"));
        // jrtt_ic_subscibe_search is used exactly as spelled, in base, normal and pressed forms.
        // Each night partner keeps that spelling and adds "_night".
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_subscibe_search"), ResourcesId.inst().getId("drawable", "jrtt_ic_subscibe_search_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_subscibe_search_normal"), ResourcesId.inst().getId("drawable", "jrtt_ic_subscibe_search_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_subscibe_search_pressed"), ResourcesId.inst().getId("drawable", "jrtt_ic_subscibe_search_pressed_night"));
        // The image holder list-page drawable has base, failed and loading forms, each mapped
        // separately. A caller switching from the loading placeholder to the failed one does a new
        // lookup for the new id.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_failed"), ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_failed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_loading"), ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_loading_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage"), ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_jagicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_jagicon_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_large_image_ad_info_layout_bg"), ResourcesId.inst().getId("drawable", "jrtt_large_image_ad_info_layout_bg_night"));
        // The left back button has normal and pressed forms, and the like action-bar icon has base
        // and press forms. Note that this row family ends in "_press", not "_pressed", and each
        // literal is used as written.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_normal"), ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_pressed"), ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details"), ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details_press"), ResourcesId.inst().getId("drawable", "jrtt_likeicon_actionbar_details_press_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg"), ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg_night"));
        // The list-page "more" drawables come in bad, close, delete, good and review families.
        // Each has a base name plus normal and pressed forms, and bad and good also have
        // _selected, so many separate keys come from these few families.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_selected"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_bad_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_close_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_delete_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_selected"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_good_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_normal"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_pressed"), ResourcesId.inst().getId("drawable", "jrtt_listpage_more_review_pressed_night"));
        // The love jokebar drawable has normal, pressed, selected_normal and selected_pressed
        // rows. For the last of these, the key is jrtt_love_jokebar_textpage_selected_pressed and
        // the value is jrtt_love_jokebar_textpage_selected_pressed_night.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_normal"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_pressed"), ResourcesId.inst().getId("drawable", "jrtt_love_jokebar_textpage_selected_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_loveicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_loveicon_textpage_night"));
        // The middle comment-list background, middle top bar, news list-page background, pgc
        // discover, pop icon and profile follow drawables are one-to-one entries without state
        // forms.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment"), ResourcesId.inst().getId("drawable", "jrtt_middle_commentlistbg_comment_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment"), ResourcesId.inst().getId("drawable", "jrtt_middle_topbar_comment_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_pgc_discover"), ResourcesId.inst().getId("drawable", "jrtt_pgc_discover_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage"), ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_profile_follow_vyellow"), ResourcesId.inst().getId("drawable", "jrtt_profile_follow_vyellow_night"));
        // jrtt_ptr_progress and jrtt_ptr_progress_raw resolve to two ids. The raw form's partner
        // is jrtt_ptr_progress_raw_night, not a raw form of jrtt_ptr_progress_night.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ptr_progress"), ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_raw"), ResourcesId.inst().getId("drawable", "jrtt_ptr_progress_raw_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_pyqicon_actionbar_details"), ResourcesId.inst().getId("drawable", "jrtt_pyqicon_actionbar_details_night"));
        // The read-title-details drawable has base, normal, pressed, selected and selected_pressed
        // rows, so it has five keys. Each translates only the exact id it was resolved from.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected_pressed"), ResourcesId.inst().getId("drawable", "jrtt_read_title_details_selected_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_recommenticon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_recommenticon_textpage_night"));
        // The red theme textpage, refresh close, report edit background and report option
        // drawables are mapped next. The report option also gets normal and selected rows right
        // after its base row.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_red_theme_textpage"), ResourcesId.inst().getId("drawable", "jrtt_red_theme_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_refresh_close"), ResourcesId.inst().getId("drawable", "jrtt_refresh_close_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_report_edit_bg"), ResourcesId.inst().getId("drawable", "jrtt_report_edit_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_report_option"), ResourcesId.inst().getId("drawable", "jrtt_report_option_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_report_option_normal"), ResourcesId.inst().getId("drawable", "jrtt_report_option_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_report_option_selected"), ResourcesId.inst().getId("drawable", "jrtt_report_option_selected_night"));
        // The report tool details and repost video icons each have normal and pressed forms, and
        // both forms are stored.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_report_tool_details_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_repost_video_normal"), ResourcesId.inst().getId("drawable", "jrtt_repost_video_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_repost_video_pressed"), ResourcesId.inst().getId("drawable", "jrtt_repost_video_pressed_night"));
        // The review jokebar textpage drawable has normal and pressed forms, and the plain review
        // textpage icon after it is a single entry.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_review_jokebar_textpage_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_reviewicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_reviewicon_textpage_night"));
        // The search discover, search left-back, search-bar icon, add-older title bar shadow,
        // share jokebar (normal and pressed) and show title details (normal and pressed) drawables
        // are all mapped here under "drawable".
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_search_discover_normal"), ResourcesId.inst().getId("drawable", "jrtt_search_discover_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_search_leftback_btn"), ResourcesId.inst().getId("drawable", "jrtt_search_leftback_btn_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_searchicon_searchbar"), ResourcesId.inst().getId("drawable", "jrtt_searchicon_searchbar_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_shadow_addolder_titlebar"), ResourcesId.inst().getId("drawable", "jrtt_shadow_addolder_titlebar_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_share_jokebar_textpage_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_show_title_details_normal"), ResourcesId.inst().getId("drawable", "jrtt_show_title_details_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_show_title_details_pressed"), ResourcesId.inst().getId("drawable", "jrtt_show_title_details_pressed_night"));
        // The simple and small image holders have list-page placeholders in several forms (base,
        // failed, loading, and the small empty loadpic). A placeholder swapped by a caller needs
        // its own id looked up each time.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"), ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_failed"), ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_failed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_loading"), ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_loading_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage"), ResourcesId.inst().getId("drawable", "jrtt_small_image_holder_listpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_small_loadpic_empty_listpage"), ResourcesId.inst().getId("drawable", "jrtt_small_loadpic_empty_listpage_night"));
        // The sofa text background, soft comment and soft details drawables are plain pairs. The
        // ss comment digg drawables that follow appear in base, highlight and normal forms.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_sofa_layout_text_bg"), ResourcesId.inst().getId("drawable", "jrtt_sofa_layout_text_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_soft_comment"), ResourcesId.inst().getId("drawable", "jrtt_soft_comment_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_soft_details"), ResourcesId.inst().getId("drawable", "jrtt_soft_details_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_highlight"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_highlight_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_normal"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_digg_normal_night"));
        // The section footer background drawable is a different resource from the color
        // jrtt_ss_comment_section_footer_bg_pressed, so the two ids never replace each other in
        // the map.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ss_comment_section_footer_bg"), ResourcesId.inst().getId("drawable", "jrtt_ss_comment_section_footer_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ss_textfield_bg"), ResourcesId.inst().getId("drawable", "jrtt_ss_textfield_bg_night"));
        // The stop-gif textpage drawable has normal and pressed rows. The two suggestion
        // background drawables after it are the drawable counterparts of the suggestion colors
        // mapped earlier.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_stop_gif_textpage_pressed_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_suggestion_clear_history_bg"), ResourcesId.inst().getId("drawable", "jrtt_suggestion_clear_history_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_suggestion_item_bg"), ResourcesId.inst().getId("drawable", "jrtt_suggestion_item_bg_night"));
        // jrtt_titlebar_refresh_detail_cancel and jrtt_titlebar_refresh_detail are separate keys
        // even though one name extends the other. The loading textpage icon and the undertone
        // review normal and pressed forms follow.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail_cancel"), ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail_cancel_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail"), ResourcesId.inst().getId("drawable", "jrtt_titlebar_refresh_detail_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_toutiaoicon_loading_textpage"), ResourcesId.inst().getId("drawable", "jrtt_toutiaoicon_loading_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_normal"), ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_normal_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_pressed"), ResourcesId.inst().getId("drawable", "jrtt_undertone_review_textpage_pressed_night"));
        // The up top bar comment and review textpage icons are single drawable pairs. The video
        // cover icons after them (bury, count, dig, repost) are four separate keys.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_up_topbar_comment"), ResourcesId.inst().getId("drawable", "jrtt_up_topbar_comment_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_vicon_review_textpage"), ResourcesId.inst().getId("drawable", "jrtt_vicon_review_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_bury"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_bury_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_count_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_dig"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_dig_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost"), ResourcesId.inst().getId("drawable", "jrtt_video_cover_comm_repost_night"));
        // The video discover, video time-length background, video textpage icon and the action-bar
        // details icon are the last rows of the drawable-only run.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_video_discover"), ResourcesId.inst().getId("drawable", "jrtt_video_discover_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg"), ResourcesId.inst().getId("drawable", "jrtt_video_time_length_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage"), ResourcesId.inst().getId("drawable", "jrtt_videoicon_textpage_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_weixinicon_actionbar_details"), ResourcesId.inst().getId("drawable", "jrtt_weixinicon_actionbar_details_night"));
        // From here on, color and drawable rows are interleaved. Each row still uses one type
        // string for both of its lookups, so a color key always gets a color night id and a
        // drawable key a drawable night id.
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_category_edit_background"), ResourcesId.inst().getId("color", "jrtt_category_edit_background_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_category_edit_close"), ResourcesId.inst().getId("drawable", "jrtt_category_edit_close_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_category_hint_text"), ResourcesId.inst().getId("color", "jrtt_category_hint_text_night"));
        // The order button and the category edit item background are drawable pairs added next to
        // the category edit color rows. Position in the method does not change how they are looked
        // up.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_btn_order"), ResourcesId.inst().getId("drawable", "jrtt_btn_order_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg"), ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_add_channels_close_small"), ResourcesId.inst().getId("drawable", "jrtt_add_channels_close_small_night"));

        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand"), ResourcesId.inst().getId("drawable", "jrtt_ic_category_expand_night"));

        // The pop item background is a drawable and the pop text is a color. They share the
        // jrtt_base_pop prefix but are resolved under different types, so they become two
        // unrelated entries.
        dayToNightIdMap.put(ResourcesId.inst().getId("drawable", "jrtt_base_pop_item_bg"), ResourcesId.inst().getId("drawable", "jrtt_base_pop_item_bg_night"));
        dayToNightIdMap.put(ResourcesId.inst().getId("color", "jrtt_base_pop_text"), ResourcesId.inst().getId("color", "jrtt_base_pop_text_night"));

        // Registration comes after every put, so at this point the map passed in already holds
        // every pair. The same static object is passed, which means later changes made through
        // getDayToNightIdMap also reach it. If populateNightIdMap is never called, this
        // registration never happens and the map stays empty.
        NightModeSwitcher.registerIdMap(dayToNightIdMap);
    }
}

/*
 * Backs a two-section drag-sort grid for managing feed channels: subscribed categories first, then
 * the remaining ones followed by empty filler cells. Categories come from the CategoryManager
 * singleton and are split by their selected flag into myCategories and moreCategories. allItems,
 * the list the grid reads, is their concatenation and is rebuilt on every notifyDataSetChanged, so
 * any change to the two section lists must be followed by that call. Clicks move items between
 * sections and drags reorder within the subscribed section; each move snapshots the old layout so
 * the DragGridView can animate cells from old to new positions. Edit mode is toggled from the
 * first header, and user actions are reported through EventLogger under "channel_manage".
 */
package com.ss.android.sdk.minusscreen.feed.category;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.feed.view.CategoryTabStrip;
import com.ss.android.sdk.minusscreen.feed.view.DragSortGridView.DragGridView;
import com.ss.android.sdk.minusscreen.feed.view.DragSortGridView.DragSortAdapter;
import com.ss.android.sdk.minusscreen.feed.view.DragSortGridView.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both the grid's cell views and its sticky headers; header ids 1 and 2 map to the
 * subscribed and remaining sections, with the split point always at myCategories.size().
 */
public class ChannelCategoryAdapter extends BaseAdapter implements StickyHeaderAdapter, DragSortAdapter {
    /**
     * Flattened view of myCategories followed by moreCategories; every position argument in this
     * adapter indexes this list, so positions below myCategories.size() are subscribed items.
     */
    private final List<CategoryItem> allItems = new ArrayList<>();
    private final List<CategoryItem> myCategories = new ArrayList<>();
    private final List<CategoryItem> moreCategories = new ArrayList<>();
    /**
     * Target lists read by applyPendingChanges; they are cleared after being copied into the live
     * sections.
     */
    private final List<CategoryItem> pendingMyCategories = new ArrayList<>();
    private final List<CategoryItem> pendingMoreCategories = new ArrayList<>();
    private CategoryItem allCategoryItem;
    private Context context;
    private Resources resources;
    private AppData categoryHost;
    private CategoryManager categoryManager;
    /**
     * Category key of the most recent item added from the more section; cleared if that same item
     * is removed again in edit mode.
     */
    private String lastAddedCategory;
    /**
     * Category accented in normal mode; stays "__all__" when the host has no activity.
     */
    private String currentCategory;
    private DragGridView gridView;
    private LayoutInflater inflater;
    private boolean editMode;
    private boolean pendingChanges;
    private boolean nightMode;
    private CategoryTabStrip.Style tabStyle = CategoryTabStrip.Style.Light;
    /**
     * Position drawn invisible to leave a gap while dragging; -1 matches no cell.
     */
    private int hiddenPosition = -1;
    /**
     * Ensures the open_list event is sent only on the first successful load of this adapter
     * instance.
     */
    private boolean firstLoad = true;
    /**
     * Set by moveItem whenever a valid reorder happens; nothing in this class resets it.
     */
    public boolean orderChanged = false;

    /**
     * Rebinds all cells because edit mode changes enabled state, colors and remove icons in
     * getView, as well as the header button label.
     */
    public void setEditMode(boolean enable) {
        this.editMode = enable;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public boolean hasPendingChanges() {
        return this.pendingChanges;
    }

    /**
     * When the context, grid or host is null, every field stays unset and nothing is loaded, so
     * the adapter reports zero items.
     */
    public ChannelCategoryAdapter(Context context, DragGridView dragGridView, boolean isNight, AppData channelModel) {
        if (context != null && dragGridView != null && channelModel != null) {
            this.context = context;
            this.gridView = dragGridView;
            this.nightMode = isNight;
            this.resources = context.getResources();
            this.inflater = LayoutInflater.from(context);
            this.categoryHost = channelModel;
            this.categoryManager = CategoryManager.getInstance();
            this.currentCategory = "__all__";
            if (this.categoryHost.getAppActivity() != null) {
                this.currentCategory = this.categoryHost.getAppActivity().getCategory();
            }
            loadCategories();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding allItems here keeps the flattened list in step with the section lists;
        // callers change the sections and then call this, never editing allItems directly.
        this.allItems.clear();
        this.allItems.addAll(this.myCategories);
        this.allItems.addAll(this.moreCategories);
        super.notifyDataSetChanged();
    }

    /**
     * Leaves the current sections untouched when the manager returns null or an empty list, and
     * only logs init_empty in that case.
     */
    private void loadCategories() {
        List<CategoryItem> categoryItemList = this.categoryManager.getAllItems();
        if (categoryItemList != null && categoryItemList.size() >= 1) {
            this.myCategories.clear();
            this.moreCategories.clear();
            boolean hasCategoryAll = false;
            // A synthetic "__all__" entry is created on every load but inserted only when the
            // manager's list lacks one; it is forced to the front of the subscribed section even
            // though its selected flag is false.
            allCategoryItem = new CategoryItem("__all__", this.context.getString(ResourcesId.inst().getId("string", "jrtt_category_all")));
            for (CategoryItem item : categoryItemList) {
                if (item != null && "__all__".equals(item.category)) {
                    hasCategoryAll = true;
                    break;
                }
            }
            if (!hasCategoryAll && allCategoryItem != null) {
                allCategoryItem.selected = false;
                this.myCategories.add(0, allCategoryItem);
            }
            // Items are partitioned by their selected flag, so manager order is kept within each
            // section; null entries are dropped.
            for (CategoryItem item : categoryItemList) {
                if (item != null) {
                    if (item.selected) {
                        this.myCategories.add(item);
                    } else {
                        this.moreCategories.add(item);
                    }
                }
            }
            // Empty placeholders appended to the more-categories section
            for (int i = 0; i < 8; i++) {
                // Each filler has an empty category key, which getView uses to hide its content;
                // fillers sit at the end of the more section and count toward getCount.
                CategoryItem defaultPosition = new CategoryItem("", "");
                this.moreCategories.add(defaultPosition);
            }
            this.allItems.clear();
            this.allItems.addAll(this.myCategories);
            this.allItems.addAll(this.moreCategories);
            // The subscribed keys are sent as a JSON array serialized to a string under the
            // subcribed_list key; JSON errors are swallowed and the flag is still cleared.
            if (this.firstLoad) {
                try {
                    JSONArray subscribedList = new JSONArray();
                    for (CategoryItem item : this.myCategories) {
                        subscribedList.put(item != null ? item.category : null);
                    }
                    JSONObject v3Params = new JSONObject();
                    v3Params.put("subcribed_list", subscribedList.toString());
                    EventLogger.onEventWithExtras(this.context, "channel_manage", "open_list", 0L, 0L, v3Params);
                } catch (Exception e) {
                }
                this.firstLoad = false;
            }
            return;
        }
        logEvent("init_empty");
    }

    /**
     * Counts the filler cells too, since they are part of allItems.
     */
    public int getCount() {
        return this.allItems.size();
    }

    /**
     * Returns null for out-of-range positions instead of throwing, which getItem relies on.
     */
    public CategoryItem getCategoryItem(int position) {
        if (position < 0 || position >= this.allItems.size()) {
            return null;
        }
        return this.allItems.get(position);
    }

    /**
     * Ids are plain positions, so they do not follow an item when it moves between sections.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for out-of-range positions or null items. Visibility, enabled and selected
     * state, text color, background and the remove icon are reset before the mode-specific
     * branches so a recycled cell does not keep them from its previous item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < 0 || position >= this.allItems.size()) {
            return null;
        }
        CategoryItem category = this.allItems.get(position);
        if (category == null) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_subscribe_category_item"), parent, false);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_root_view"));
            holder.newFlag = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_new_flag"));
            holder.dotView = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_category_dot"));
            holder.textView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_text_item"));
            holder.removeIcon = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_icon_remove"));
            convertView.setTag(holder);
            // Theme drawables are applied only when a cell is first inflated, and only in night
            // mode; recycled cells keep what they received at inflation.
            if (this.nightMode) {
                applyTheme(holder, this.nightMode);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int visibility;
        // The new flag appears when the item itself is marked tip_new or the manager lists its key
        // in tipNewItems.
        if (category.tip_new || this.categoryManager.tipNewItems.containsKey(category.category)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        holder.newFlag.setVisibility(visibility);
        if (holder.newFlag.getVisibility() != View.VISIBLE) {
            // The dot is only shown when the "new" flag is not visible.
            holder.dotView.setVisibility(this.categoryManager.subNewItems.containsKey(category.category) ? View.VISIBLE : View.GONE);
        } else {
            holder.dotView.setVisibility(View.GONE);
        }
        holder.removeIcon.setVisibility(View.GONE);
        setCategoryText(holder.textView, category.getDisplayName());
        convertView.setVisibility(View.VISIBLE);
        convertView.setEnabled(true);
        convertView.setSelected(false);
        holder.textView.setTextColor(this.resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi1"), this.nightMode)));
        // The "__more__" entry gets its own background drawable; every other item uses the
        // standard edit background.
        if ("__more__".equals(category.category)) {
            holder.textView.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_more_bg"), this.nightMode));
        } else {
            holder.textView.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg"), this.nightMode));
        }
        // In edit mode "__more__" and "__all__" are disabled with their own text colors, and only
        // subscribed items show the remove icon, with the flag and dot made INVISIBLE so the
        // layout keeps their space.
        if (this.editMode) {
            if ("__more__".equals(category.category)) {
                convertView.setEnabled(false);
                holder.textView.setTextColor(this.resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi4"), this.nightMode)));
            } else if ("__all__".equals(category.category)) {
                convertView.setEnabled(false);
                holder.textView.setTextColor(this.resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi1_disable"), this.nightMode)));
            } else if (category.selected) {
                convertView.setSelected(true);
                holder.dotView.setVisibility(View.INVISIBLE);
                holder.newFlag.setVisibility(View.INVISIBLE);
                holder.removeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            convertView.setSelected(false);
            // The accent color marks the current category when it is "__all__" or a subscribed
            // item, and always marks "__more__". For example, with currentCategory "news" a
            // subscribed "news" cell is accented while an unsubscribed one is not.
            if (("__all__".equals(category.category) || category.selected || "__more__".equals(category.category)) && (TextUtils.equals(category.category, this.currentCategory) || "__more__".equals(category.category))) {
                holder.textView.setTextColor(this.resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi4"), this.nightMode)));
            }
        }
        // Applied after the resets above so the drag gap overrides the normal VISIBLE state.
        if (position == this.hiddenPosition) {
            convertView.setVisibility(View.INVISIBLE);
        }
        // Filler cells from loadCategories have an empty key, and hiding the inner root leaves an
        // empty slot in the grid; a null key would throw here.
        if (category.category.equals("")) {
            holder.rootView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only reorders within the subscribed section; a move whose source or target falls outside it
     * still rebinds but changes nothing. Example: with [A,B,C,D], moveItem(1,3) removes B to give
     * [A,C,D] and inserts at 3, giving [A,C,D,B].
     */
    public void moveItem(int originalPosition, int newPosition) {
        if (originalPosition >= 0 && newPosition >= 0 && originalPosition < this.myCategories.size() && newPosition < this.myCategories.size()) {
            this.orderChanged = true;
            this.myCategories.add(newPosition, this.myCategories.remove(originalPosition));
            notifyDataSetChanged();
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Called with the dragged cell's position to leave a gap; any value that matches no cell, such
     * as -1, shows all cells again.
     */
    public void setHiddenPosition(int position) {
        this.hiddenPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returning false tells the grid that items can differ in enabled state, so it checks each
     * position rather than assuming all are clickable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Header 1 carries the edit button and hint, header 2 only its title. The header id comes from
     * getHeaderId, so the result depends on the current subscribed count.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_category_grid_header"), parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_category_header_text"));
        textView.setTextColor(this.resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi1"), this.nightMode)));
        TextView hint = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_my_category_hint"));
        TextView editBtn = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_edit_btn"));
        long headerId = getHeaderId(position);
        if (headerId == 1) {
            textView.setText(ResourcesId.inst().getId("string", "jrtt_subscribe_my_category"));
            editBtn.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind; it logs for the current state before
            // flipping it, so "edit" is logged when entering edit mode and "finish" when leaving.
            editBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ChannelCategoryAdapter.this.editMode) {
                        ChannelCategoryAdapter.this.logEvent("finish");
                    } else {
                        ChannelCategoryAdapter.this.logEvent("edit");
                    }
                    ChannelCategoryAdapter.this.editMode = !ChannelCategoryAdapter.this.editMode;
                    // setEditMode stores the already flipped value again and rebinds, which also
                    // refreshes this header's button text.
                    ChannelCategoryAdapter.this.setEditMode(ChannelCategoryAdapter.this.editMode);
                }
            });
            // Night colors for the hint and button are set only in night mode; day mode keeps the
            // layout's own values.
            if (this.nightMode) {
                hint.setTextColor(this.context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_category_hint_text"), this.nightMode)));
                ViewUtils.setBackgroundResource(editBtn, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_order"), this.nightMode));
                editBtn.setTextColor(this.context.getResources().getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi4"), this.nightMode)));
            }
            if (this.editMode) {
                editBtn.setText(ResourcesId.inst().getId("string", "jrtt_complete"));
                hint.setVisibility(View.VISIBLE);
            } else {
                editBtn.setText(ResourcesId.inst().getId("string", "jrtt_edit_order"));
                hint.setVisibility(View.INVISIBLE);
            }
        } else if (headerId == 2) {
            textView.setText(ResourcesId.inst().getId("string", "jrtt_subscribe_more_category"));
            editBtn.setVisibility(View.INVISIBLE);
            hint.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    // Header 1 holds the subscribed categories, header 2 the remaining ones
    public long getHeaderId(int position) {
        // Example: with five subscribed items, positions 0 to 4 get header 1 and position 5 onward
        // header 2.
        return position < this.myCategories.size() ? 1 : 2;
    }

    /**
     * Unknown header ids report zero items.
     */
    public int getHeaderItemCount(long headerId) {
        return headerId == 1 ? this.myCategories.size() : headerId == 2 ? this.moreCategories.size() : 0;
    }

    /**
     * Returns copies, so callers cannot change the sections through them; unknown ids give null.
     */
    public List<CategoryItem> getHeaderItems(long headerId) {
        List<CategoryItem> result = null;
        if (headerId == 1) {
            result = new ArrayList<>(this.myCategories);
        } else if (headerId == 2) {
            result = new ArrayList<>(this.moreCategories);
        }
        return result;
    }

    /**
     * Looks the key up in the manager on each call, so the result reflects the manager's current
     * item; null when nothing has been added.
     */
    public CategoryItem getLastAddedCategory() {
        return StringUtils.isEmpty(this.lastAddedCategory) ? null : this.categoryManager.getCategory(this.lastAddedCategory);
    }

    /**
     * Clicking a more-section item subscribes it at the end of the subscribed list; clicking a
     * subscribed item moves it to the front of the more list, but only in edit mode. Any other
     * click, or an out-of-range or null item, changes nothing.
     */
    public void onItemClick(int position) {
        if (position >= 0 && position < this.allItems.size()) {
            boolean modifySelect = false;
            // Snapshots of both sections taken before mutation give the old layout for the move
            // animation.
            List<CategoryItem> oldMyList = new ArrayList<>(this.myCategories);
            List<CategoryItem> oldMoreList = new ArrayList<>(this.moreCategories);
            CategoryItem categoryItem = this.allItems.get(position);
            if (categoryItem == null) {
                return;
            }
            if (position >= this.myCategories.size()) {
                categoryItem.selected = true;
                // The more-section index is the grid position minus the subscribed count; with six
                // subscribed items, position 8 removes moreCategories[2].
                this.moreCategories.remove(position - this.myCategories.size());
                this.myCategories.add(categoryItem);
                this.gridView.setOrderDesc(true);
                logEvent("click_more", categoryItem.category);
                modifySelect = true;
                this.lastAddedCategory = categoryItem.category;
            } else if (this.editMode) {
                categoryItem.selected = false;
                this.myCategories.remove(position);
                this.moreCategories.add(0, categoryItem);
                this.gridView.setOrderDesc(false);
                logEvent("remove", categoryItem.category);
                modifySelect = true;
                if (!StringUtils.isEmpty(categoryItem.category) && categoryItem.category.equals(this.lastAddedCategory)) {
                    this.lastAddedCategory = null;
                }
            }
            if (modifySelect) {
                // A direct click clears the pending flag, so a later applyPendingChanges does
                // nothing until the flag is set again.
                this.pendingChanges = false;
                List<CategoryItem> oldList = buildAnimationList(oldMyList, 1);
                oldList.addAll(buildAnimationList(oldMoreList, 2));
                List<CategoryItem> newList = buildAnimationList(this.myCategories, 1);
                // icon_offset is the index where the more section's four header slots begin, and
                // adding 4 gives the first real more item. Example: five subscribed items build 4
                // + 5 + 3 padding = 12 entries, so the boundary passed on is 16.
                int icon_offset = newList.size();
                newList.addAll(buildAnimationList(this.moreCategories, 2));
                animateChanges(oldList, newList, icon_offset + 4);
                notifyDataSetChanged();
            }
        }
    }

    // Adds header slots and row padding so list indices line up with grid positions
    private List<CategoryItem> buildAnimationList(List<CategoryItem> lst, int type) {
        // Empty or null input yields an empty list with no header slots, so an empty section adds
        // nothing to the offsets.
        List<CategoryItem> list = new ArrayList<>();
        if (lst == null || lst.size() < 1) {
            return list;
        }
        list.addAll(lst);
        if (type == 1) {
            // Inserting at index 0 each time reverses the order, so the subscribed prefix reads
            // "-13", "-12", "-11", "-10"; the more section gets "-23" to "-20" the same way.
            for (int i = 0; i < 4; i++) {
                list.add(0, new CategoryItem(String.valueOf(-10 - i), ""));
            }
            // Fills the last row with "-3" entries: seven items give 7 % 4 = 3, so one filler is
            // added; a multiple of four adds none.
            if (lst.size() % 4 > 0) {
                int paddingCount = 4 - (lst.size() % 4);
                for (int j = 0; j < paddingCount; j++) {
                    list.add(new CategoryItem(String.valueOf(-3), ""));
                }
            }
        } else if (type == 2) {
            for (int i = 0; i < 4; i++) {
                list.add(0, new CategoryItem(String.valueOf(-20 - i), ""));
            }
        }
        return list;
    }

    /**
     * Does nothing unless the pending flag is set. animateToLists must run before the sections are
     * replaced, because it builds the old layout from the live lists.
     */
    public void applyPendingChanges() {
        if (this.pendingChanges) {
            this.pendingChanges = false;
            animateToLists(this.pendingMyCategories, this.pendingMoreCategories);
            this.myCategories.clear();
            this.myCategories.addAll(this.pendingMyCategories);
            this.moreCategories.clear();
            this.moreCategories.addAll(this.pendingMoreCategories);
            this.pendingMyCategories.clear();
            this.pendingMoreCategories.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The first list becomes the new subscribed section with every item marked selected, the
     * second becomes the more section with every item deselected; these flags are written onto the
     * item objects before any animation runs. Without a grid nothing is marked or animated.
     */
    private void animateToLists(List<CategoryItem> mChangedItems, List<CategoryItem> mOriginalItems) {
        if (this.gridView == null) {
            return;
        }
        if (mChangedItems != null) {
            for (CategoryItem item : mChangedItems) {
                if (item != null) {
                    item.selected = true;
                }
            }
        }
        if (mOriginalItems != null) {
            for (CategoryItem item : mOriginalItems) {
                if (item != null) {
                    item.selected = false;
                }
            }
        }
        List<CategoryItem> oldOriginalList = buildAnimationList(this.myCategories, 1);
        oldOriginalList.addAll(buildAnimationList(this.moreCategories, 2));
        List<CategoryItem> newChangedList = buildAnimationList(mChangedItems, 1);
        // Same boundary arithmetic as onItemClick: the size of the built subscribed list plus the
        // four more-section header slots.
        int adapterOffset = newChangedList.size();
        newChangedList.addAll(buildAnimationList(mOriginalItems, 2));
        animateChanges(oldOriginalList, newChangedList, adapterOffset + 4);
    }

    /**
     * For each entry of the new layout, finds its old index with indexOf and asks the grid to
     * animate a move when the index changed. Entries missing from the old layout and "-3" row
     * fillers are skipped. The last argument is 1 for targets before insertBeginIndex and 2 from
     * there on.
     */
    private void animateChanges(List<CategoryItem> oldList, List<CategoryItem> newList, int insertBeginIndex) {
        if (oldList != null && newList != null && this.gridView != null) {
            // An existing animation is cleared only when none is running; while one runs, the
            // clear is skipped.
            if (!this.gridView.isAnimationRunning()) {
                this.gridView.clearAnimation();
            }
            for (int newIndex = 0; newIndex < newList.size(); newIndex++) {
                CategoryItem item = newList.get(newIndex);
                if (!(item == null || String.valueOf(-3).equals(item.category))) {
                    int index = oldList.indexOf(item);
                    if (index > -1 && index != newIndex) {
                        if (this.gridView != null) {
                            this.gridView.animateMove(index, newIndex, newIndex < insertBeginIndex ? 1 : 2);
                        }
                    }
                }
            }
        }
    }

    private void setCategoryText(TextView tv, String text) {
        if (tv != null && !StringUtils.isEmpty(text)) {
            int len = text.length();
            // Sizes are in sp. Up to 4 characters use 14, 5 use 12, and 6 or more use 10.
            // Empty or null text leaves the view unchanged.
            if (len <= 4) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            } else if (len == 5) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            } else if (len >= 6) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            }
            tv.setText(text, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Applies night variants of the cell background, text color and icons; the dot drawable
     * depends on tabStyle, which stays Light in this class.
     */
    private void applyTheme(ViewHolder holder, boolean isNightMode) {
        if (holder != null) {
            holder.textView.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_category_edit_item_bg"), isNightMode));
            holder.textView.setTextColor(this.resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi1"), isNightMode)));
            holder.removeIcon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_add_channels_close_small"), isNightMode));
            ViewUtils.setBackgroundResource(holder.newFlag, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_add_channels_new"), isNightMode));
            holder.dotView.setImageResource(NightModeManager.resolveColor(this.tabStyle == CategoryTabStrip.Style.Light ? ResourcesId.inst().getId("drawable", "jrtt_main_tab_dot_bg") : ResourcesId.inst().getId("drawable", "jrtt_ic_new_category_tip_dark"), isNightMode));
        }
    }

    /**
     * Sends a plain event under channel_manage; skipped without a context or a non-empty tag.
     */
    private void logEvent(String tag) {
        if (this.context != null && !StringUtils.isEmpty(tag)) {
            EventLogger.onEventSimple(this.context, "channel_manage", tag);
        }
    }

    /**
     * Unlike the one-argument form, this logs nothing at all when the category is empty instead of
     * sending the event without it; JSON errors are swallowed.
     */
    private void logEvent(String tag, String category) {
        if (this.context != null && !StringUtils.isEmpty(tag)) {
            if (!StringUtils.isEmpty(category)) {
                try {
                    JSONObject v3Params = new JSONObject();
                    v3Params.put("channel_name", category);
                    EventLogger.onEventWithExtras(this.context, "channel_manage", tag, 0L, 0L, v3Params);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * loadCategories rebuilds allItems itself, and the notify then tells the grid to redraw. With
     * an empty manager list the previous sections stay and only init_empty is logged.
     */
    public void refresh() {
        if (this.context != null) {
            loadCategories();
            notifyDataSetChanged();
        }
    }

    /**
     * Delegates to getCategoryItem, so out-of-range positions yield null.
     */
    public Object getItem(int position) {
        return getCategoryItem(position);
    }

    /**
     * Cached child views of one inflated cell, stored as the cell's tag and read back when the
     * cell is recycled.
     */
    private static class ViewHolder {
        View rootView;
        TextView textView;
        TextView newFlag;
        ImageView dotView;
        ImageView removeIcon;
    }
}

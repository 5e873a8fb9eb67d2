/*
 * Feeds the suggestion list below the search box. Its Filter loads up to five saved history
 * entries when the typed prefix is empty, or server suggestions for a non-empty prefix, and
 * publishes the list on the UI thread. A history list gets an extra empty string at the end, which
 * is drawn as the clear-history row (view type 1). Other rows show the text and, for history only,
 * a delete button. Clicks, deletions and clearing are reported through OnSuggestionListener.
 * setTheme must be called before rows are bound in night mode, because theming reads the stored
 * Resources.
 */
package com.ss.android.sdk.minusscreen.detail.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;

import java.util.Arrays;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {
    /**
     * Length in milliseconds of the row collapse played before a history entry is deleted.
     */
    private final int ANIMATION_DURATION = 200;
    /**
     * Largest number of history entries the filter asks the store for.
     */
    private final int maxHistory = 5;

    private Context context = null;
    private LayoutInflater inflater;
    private int searchType = 0;
    private SuggestionFilter filter;
    private List<String> suggestions;
    private OnSuggestionListener listener;
    /**
     * True while the last non-empty result came from an empty prefix. It controls the delete
     * button and which tracking tag a click sends.
     */
    private boolean showingHistory = true;
    private boolean nightMode = false;
    private Resources resources = null;

    public SuggestionAdapter(Context context, int search_type, OnSuggestionListener listener) {
        this.context = context;
        this.searchType = search_type;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (Logger.debug()) {
            if (suggestions == null) {
                Logger.d("suggestion", "getCount = " + 0);
            } else {
                Logger.d("suggestion", "getCount = " + suggestions.size());
            }
        }

        // A null list and an empty list both count as zero rows.
        return (suggestions != null && suggestions.size() > 0) ? suggestions.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the clear-history row, and only when its text is the empty
        // sentinel. For ["a", "b", ""], position 2 is type 1 and the others are type 0.
        if (position < suggestions.size() - 1) {
            return 0;
        } else {
            return "".equals(getItem(position)) ? 1 : 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle suggestion rows and the clear row separately, so
        // convertView always fits the branch taken in getView.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_suggestion_item"), null);
                holder.row = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_suggestion_layout"));
                holder.suggestionText = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_suggestion"));
                holder.deleteButton = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_delete"));
                holder.divider = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));

                // The delete button carries its row so the click handler can animate that row
                // away.
                holder.deleteButton.setTag(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row may still have the collapsed height left by a delete animation,
                // so it is reset to WRAP_CONTENT before reuse.
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                if (layoutParams != null && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    convertView.setLayoutParams(layoutParams);
                }
            }

            if (Logger.debug()) {
                Logger.d("suggestion", "getView position = " + position + " suggestion = " + suggestions.get(position));
            }

            // Listeners are set on every bind because they capture this call's position; a
            // recycled row would otherwise act on its old position.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (showingHistory) {
                            listener.onTrackEvent("click_history");
                        } else {
                            // Suggestion clicks are tagged with their index, for example
                            // "clicksug_3" for the fourth row.
                            listener.onTrackEvent("clicksug_" + position);
                        }
                        listener.onSuggestionClick(suggestions.get(position));
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        if (listener != null) {
                            listener.onTrackEvent("delete_history");
                        }
                        View row = (View) v.getTag();
                        // Uses the position that was bound when this row was drawn.
                        animateRemove(row, position);
                    }
                }
            });

            if (!showingHistory) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            holder.suggestionText.setText(suggestions.get(position));
            holder.divider.setVisibility(View.VISIBLE);
            // holder.lastPosition records the mode the row was last themed in, and colors are
            // applied only when it differs from nightMode. A fresh holder starts at false, so in
            // day mode new rows keep the layout's own colors and resources is not read.
            if (holder.lastPosition != nightMode) {
                ViewUtils.setViewBackground(holder.row, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_suggestion_item_bg"), nightMode));
                holder.suggestionText.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_suggestion_text"), nightMode)));
                holder.deleteButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_close_history"), nightMode));
                holder.divider.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_suggestion_divider"), nightMode)));
            }
            holder.lastPosition = nightMode;

        } else {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_suggestion_clear_item"), null);
                holder.row = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_clear_history_layout"));
                holder.suggestionText = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_content"));
                holder.divider = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_divider"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The clear row only reports to the listener; the adapter deletes nothing itself here.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTrackEvent("clear_history");
                        listener.onClearHistory();
                    }
                }
            });

            if (holder.lastPosition != nightMode) {
                ViewUtils.setViewBackground(holder.row, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_suggestion_clear_history_bg"), nightMode));
                holder.suggestionText.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_suggestion_clear_history_text"), nightMode)));
                holder.divider.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_suggestion_divider"), nightMode)));
            }
            holder.lastPosition = nightMode;

        }
        return convertView;
    }

    public void animateRemove(final View view, final int position) {
        // Shrinks the row from its current height to 1 pixel over 200 ms. The end listener then
        // sets the height to 0 and deletes the entry.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(ANIMATION_DURATION);
        animator.addListener(new DeleteAnimationListener(view, position));
        animator.addUpdateListener(new HeightAnimatorUpdater(view));
        animator.start();
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards.
        if (filter == null)
            filter = new SuggestionFilter();
        return filter;
    }

    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Runs on the Filter's worker thread, which is why the blocking server request can be
            // made here.
            FilterResults results = new FilterResults();
            List<String> suggestionList = null;
            if (Logger.debug()) {
                Logger.d("suggestion", "prefix = " + (prefix == null ? "null" : prefix.toString()));
            }
            if (prefix == null || prefix.length() == 0) {
                // The sentinel is added only to a non-empty history, so no history means no clear
                // row. The add goes into the list the store returned.
                suggestionList = ArticleStatsStore.getInstance(context).getHistory(searchType, maxHistory);
                if (suggestionList != null && suggestionList.size() > 0) {
                    suggestionList.add("");
                }
            } else {
                suggestionList = SearchSuggestionFetcher.getSuggestions(prefix.toString(), searchType);
            }

            if (Logger.debug()) {
                Logger.d("suggestion", "suggestionList = " + (suggestionList == null ? "null" : Arrays.toString(suggestionList.toArray())));
            }

            results.values = suggestionList;
            results.count = suggestionList == null ? 0 : suggestionList.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread with the list built in performFiltering.
            suggestions = (List<String>) results.values;
            if (Logger.debug()) {
                Logger.d("suggestion", "publishResults");
            }
            // The field is replaced even by a null or empty result. The mode flag changes only for
            // a non-empty list, so an empty result keeps the previous mode.
            if (suggestions != null && suggestions.size() > 0) {
                showingHistory = constraint == null || constraint.length() == 0;
                if (Logger.debug()) {
                    Logger.d("suggestion", "notifyDataSetChanged");
                }
                // history_explore is tracked each time a non-empty history list is published.
                if (showingHistory && listener != null) {
                    listener.onTrackEvent("history_explore");
                }
            }
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        boolean lastPosition = false;//false 是日间模式
        TextView suggestionText;
        ImageView deleteButton;
        View row;
        View divider;
    }

    /**
     * Caches the row's layout params once and writes each animated int into their height, so the
     * row shrinks frame by frame.
     */
    private class HeightAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
        private final View itemView;
        private final ViewGroup.LayoutParams layoutParams;

        public HeightAnimatorUpdater(View itemView) {
            this.itemView = itemView;
            this.layoutParams = itemView.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layoutParams.height = (Integer) animation.getAnimatedValue();
            itemView.setLayoutParams(layoutParams);
        }
    }

    private class DeleteAnimationListener implements Animator.AnimatorListener {
        private final View itemView;
        private final int position;

        public DeleteAnimationListener(View view, int itemPosition) {
            this.itemView = view;
            this.position = itemPosition;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Height 0 hides the row completely, since the animation stops at 1.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = 0;
            itemView.setLayoutParams(layoutParams);
            // A newer filter result may have replaced or shortened the list during the animation,
            // so an out-of-range position is skipped.
            if (suggestions == null || suggestions.size() <= position) {
                return;
            }
            String key = suggestions.get(position);
            // The empty sentinel is never deleted from the store.
            if (!StringUtils.isEmpty(key)) {
                ArticleStatsStore.getInstance(context).deleteHistory(searchType, key);
                suggestions.remove(position);
                // only the trailing "clear history" entry is left
                if (suggestions.size() == 1) {
                    // For ["a", ""], deleting "a" leaves [""]. That entry is removed too, leaving
                    // an empty list, and the listener is told history is gone.
                    suggestions.remove(0);
                    if (listener != null) {
                        listener.onHistoryCleared();
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Only stores the values and redraws nothing. Rows pick up the new theme as they are next
     * bound.
     */
    public void setTheme(Resources resources, boolean nightMode) {
        this.resources = resources;
        this.nightMode = nightMode;
    }

    /**
     * onClearHistory comes from the clear row, and onHistoryCleared comes after the last entry is
     * deleted one at a time. onTrackEvent receives the tracking tags used above.
     */
    public interface OnSuggestionListener {
        void onHistoryCleared();

        void onSuggestionClick(String suggestions);

        void onClearHistory();

        void onTrackEvent(String tag);
    }
}

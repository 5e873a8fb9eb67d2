/*
 * Renders one feed card from a FeedItem: a header, a container filled with article rows and
 * recommendation cells, and a footer. bindCellRef drives the work. It takes child views from a
 * shared CardViewPool by view type (1 for article rows, 0 for recommendation cells), or inflates
 * new ones when the pool gives none. It then reuses or creates the per-child holders kept as view
 * tags, and sets up the header, footer and click listeners. Header and footer clicks log card and
 * ad events and open the card URL with list parameters added; article-row clicks open the article
 * through an ArticleOpener or its open_url and mark it read. setCallbacks and setCellConfig must
 * run before bindCellRef, which builds cells from their values, and bindViews must run before any
 * binding. release() returns tagged children to the pool and clears the bound flag, which
 * reloadImages also reads together with the shared scrolling flag.
 */
package com.ss.android.sdk.minusscreen.feed.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.ToastPopup;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.control.ForumManager;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.feed.FeedState;
import com.ss.android.sdk.minusscreen.common.model.feed.Recommendation;
import com.ss.android.sdk.minusscreen.common.model.forum.Forum;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.FeedItemClickHandler;
import com.ss.android.sdk.minusscreen.feed.ui.item.FeedItemViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardViewHolder extends BaseCommentHolder implements ArticleListAdapter.ScrollAwareHolder, ArticleListAdapter.Recyclable {

    private static final String TAG = "CardViewHolder";
    private ItemContext itemContext;
    private ItemListener cellActionListener;
    private DiggBuryController diggBuryController;
    private RelativeTimeFormatter timeFormatter;
    private AvatarLoader avatarLoader;
    private AvatarLoader sourceIconLoader;
    private ToastPopup toastPopup;
    /**
     * Three styles passed unchanged to every new LargeImageCardCell; styleA also goes to each new
     * SmallCardCell.
     */
    private CellStyle cellStyleA;
    private CellStyle cellStyleB;
    private CellStyle cellStyleC;
    private int listType;
    private int position;  // position in cell list
    /**
     * Four ints copied in setCellConfig and forwarded unchanged to each new LargeImageCardCell;
     * nothing else here reads them.
     */
    private int cellParamA;
    private int cellParamB;
    private int cellParamC;
    private int cellParamD;
    /**
     * The card currently bound; it stays null until the first bindCellRef with non-null data, and
     * the listeners return early while it is null.
     */
    public FeedItem cellRef;

    /**
     * Rebuilt on every bind and on every header or footer click with card_id and card_position;
     * the click handler appends it to the target URL as gd_ext_json. bindCellRef sets it to null
     * if building it throws.
     */
    private JSONObject extraJson;

    private Context context;

    private ForumManager forumManager;

    /**
     * Pool keyed by view type; only release() hands children back to it, while bindCellRef clears
     * the container without doing so.
     */
    private CardViewPool<ViewGroup> viewPool;
    private AppData settingsManager;
    /**
     * True after bindCellRef; it also serves as the pending-images flag that hasPendingImages
     * reads and that reloadImages and release clear.
     */
    private boolean bound;
    private LayoutInflater inflater;
    private ViewGroup parentGroup;
    /**
     * Shared with every child cell; while it is true, reloadImages does nothing.
     */
    private AtomicBoolean scrolling;
    private Resources resources;
    /**
     * Mode last applied by setNightMode, starting as false, so a first call with false changes
     * nothing; bindHeader also reads it to choose colors.
     */
    private boolean nightMode = false;
    /**
     * Static, so all instances share it: the position of the last card whose header or footer
     * click reached the URL open; it starts at -1.
     */
    public static int lastClickedPosition = -1;

    public String category;
    public View rootView;
    public TextView headerView;
    public TextView subTitleView;
    public TextView footerView;
    public ImageView popIcon;
    public RelativeLayout headerLayout;
    public LinearLayout containerLayout;  // card container
    public LinearLayout footerLayout;
    public View topPaddingView;
    public View bottomPaddingView;
    private WeakHandler handler;
    public ImageView footerArrow;
    public View dividerView;

    // callback listener for forumManager
    private final ForumManager.ForumListener forumListener = new ForumManager.ForumListener() {

        // Copies the participant and talk counts of the loaded forum into the entry of the bound
        // card's forumList that has the same forumId. Only the first match is updated, and nothing
        // happens when no card is bound, the card has no forum list or the manager returns no
        // forum for groupId.
        @Override
        public void onForumLoaded(long groupId) {
            if (cellRef == null) {
                return;
            }
            List<Forum> forums = cellRef.forumList;
            Forum loadedForum = forumManager.getForum(groupId);
            if (forums == null || loadedForum == null) {
                return;
            }
            for (Forum forum : forums) {
                if (forum.forumId == loadedForum.forumId) {
                    forum.participantCount = loadedForum.participantCount;
                    forum.talkCount = loadedForum.talkCount;
                    break;
                }
            }
        }
    };

    // click listener for (title) header and footer in cardCell
    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        // The header and the footer share this listener and are told apart by view id: the header
        // sends event_type 4 and card_position 0, the footer event_type 5 and card_position -1.
        // Each click first logs a card event named after the URL host; for example, a topUrl with
        // host my_forums gives click_top_my_forums. Then, when the card has ads, it logs an
        // embeded_ad click, all before the URL is checked.
        @Override
        public void onClick(View v) {
            if (cellRef == null) {
                return;
            }
            try {
                String tag = null;
                String url = null;
                boolean hasAdFoeTrack = false;
                int adPosition = 0;
                // event_type is 4 for the header, 5 for the footer
                int eventType = 4;

                hasAdFoeTrack = (cellRef.cardAds != null && cellRef.cardAds.size() > 0);
                if (v.getId() == ResourcesId.inst().getId("id", "jrtt_header_layout")) {
                    // header
                    if (!StringUtils.isEmpty(cellRef.topUrl)) {      // card top url
                        url = cellRef.topUrl;
                        tag = getUrlHost(url);
                        String label = "click_top_" + tag;
                        sendCardEvent(label);
                    }

                } else {
                    // footer
                    eventType = 5;
                    if (!StringUtils.isEmpty(cellRef.bottomUrl)) {       // card bottom url
                        url = cellRef.bottomUrl;
                        tag = getUrlHost(url);
                        String label = "click_bottom_" + tag;
                        sendCardEvent(label);
                    }
                    adPosition = -1;
                }
                if (hasAdFoeTrack) {
                    JSONObject jsonObject = new JSONObject();
                    long adId;
                    try {
                        // The ad id comes from the first card ad only; if adId is not numeric the
                        // inner catch skips only this ad event.
                        adId = Long.valueOf(cellRef.cardAds.get(0).adId);
                        jsonObject.put("event_type", eventType);
                        jsonObject.put("card_position", adPosition);
                        jsonObject.put("card_id", cellRef.getCardId());
                        EventLogger.onEventWithExtras(context, "embeded_ad", "click", adId, 0, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Opening needs both a URL and a host; without a host the events above are still
                // logged but nothing opens.
                if (context == null || StringUtils.isEmpty(url)) {
                    return;
                }

                if (StringUtils.isEmpty(tag)) {
                    return;
                }

                try {
                    // Rebuilt with this click's card_position and replaces the object set in
                    // bindCellRef, so a category_id added at bind time is not part of this click's
                    // gd_ext_json.
                    extraJson = new JSONObject();
                    extraJson.put("card_position", adPosition);
                    extraJson.put("card_id", cellRef.getCardId());
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // Category events depend on the URL host: my_forums and all_category each log
                // click_<categoryTag> under their own event name. Other hosts log nothing here,
                // and an empty categoryTag skips both.
                String categoryTag = LabelStyler.resolveCategoryKey(listType, category);
                if (!StringUtils.isEmpty(categoryTag)) {
                    if ("forum".equals(tag)) {
                    }
                    if ("my_forums".equals(tag)) {
                        String label = "click_" + categoryTag;
                        EventLogger.onEventWithExtras(context, "my_forums", label, 0, 0, extraJson);
                    } else if ("all_category".equals(tag)) {
                        String label = "click_" + categoryTag;
                        EventLogger.onEventWithExtras(context, "all_category", label, 0, 0, extraJson);
                    }
                }

                // Example: with listType 1 and category news, the card URL gains list_type 1,
                // from_category news and gd_ext_json holding card_position and card_id.
                UrlBuilder builder = new UrlBuilder(url);
                builder.addParam("list_type", listType);
                builder.addParam("from_category", category);
                if (extraJson != null) {
                    builder.addParam("gd_ext_json", extraJson.toString());
                }
                String finalUrl = builder.build();

                AppUtil.startActivityForUrl(context, finalUrl);
                // The slide transition runs only when the context is an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                            ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
                }

                // Set only after the activity start returns; a throw before this point is caught
                // below and leaves the static unchanged.
                lastClickedPosition = position;
            } catch (Throwable throwable) {
                // Catching Throwable keeps any failure in event logging or in the activity start
                // inside this click.
                Logger.e(TAG, "error occurs in CardViewHodler, "+throwable.toString());
            }
        }
    };

    private final View.OnClickListener popClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards the pop icon tap to the cell listener, when one is set, with this card's
            // position, the tapped view and a constant third argument.
            if (cellActionListener != null) {
                cellActionListener.onPopIconClick(position, v, 0x00000011);
            }
        }
    };

    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bindCellRef gives this listener to every article row it builds; the row's keyed tags
            // carry its index and its FeedItem.
            handleArticleItemClick(v);
        }
    };

    public CardViewHolder(Context context,
                          ViewGroup parent,
                          String category,
                          CardViewPool<ViewGroup> viewPool,
                          WeakHandler handler,
                          AtomicBoolean scrolling) {
        // The inflater and resources come from this context, so it must not be null. parent is
        // used only as the inflation parent for child layouts, and forumListener is registered
        // with the shared ForumManager here.
        this.context = context;
        this.scrolling = scrolling;
        parentGroup = parent;
        this.category = category;
        settingsManager = AppData.getInstance();
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
        forumManager = ForumManager.getInstance(context);
        forumManager.addListener(forumListener);
        this.viewPool = viewPool;
        this.handler = handler;
    }

    /**
     * The avatar loader goes to each new SmallCardCell and the toast popup to each new
     * LargeImageCardCell; call this before bindCellRef, which reads both when it creates cells.
     */
    public void setCallbacks(AvatarLoader avatarLoader, ToastPopup toastPopup) {
        this.avatarLoader = avatarLoader;
        this.toastPopup = toastPopup;
    }

    public void setCellConfig(ItemContext context, ItemListener listener,
                              DiggBuryController controller, CellStyle styleA, CellStyle styleB, CellStyle styleC,
                              AvatarLoader sourceIconLoader, int listType, RelativeTimeFormatter timeFormatter,
                              int paramA, int paramB, int paramC, int paramD) {
        // These values pass unchanged into newly created LargeImageCardCell objects; listType is
        // also used for click URLs and category keys. Cells that are reused keep the values they
        // were built with.
        this.itemContext = context;
        this.cellActionListener = listener;
        this.diggBuryController = controller;
        this.cellStyleA = styleA;
        this.cellStyleB = styleB;
        this.cellStyleC = styleC;
        this.sourceIconLoader = sourceIconLoader;
        this.listType = listType;
        this.timeFormatter = timeFormatter;
        this.cellParamA = paramA;
        this.cellParamB = paramB;
        this.cellParamC = paramC;
        this.cellParamD = paramD;
    }

    public void bindViews(View convertView) {
        // Looks up every card view by resource name through ResourcesId; bindCellRef, setNightMode
        // and the click binding use these fields directly, so this must run first.
        rootView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_root"));
        topPaddingView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_top_padding"));
        headerView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_header"));
        subTitleView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_sub_title"));
        headerLayout = (RelativeLayout) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_header_layout"));
        containerLayout = (LinearLayout) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_container"));
        footerView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_footer"));
        footerLayout = (LinearLayout) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_footer_layout"));
        bottomPaddingView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_padding"));
        popIcon = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_feed_card_pop_icon"));
        footerArrow = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_footer_arrow"));
        dividerView = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));
    }

    private void bindClickListeners() {
        // The header is clickable only when the card has a topUrl; the footer always gets the
        // listener, and the click handler itself ignores an empty bottomUrl.
        if (!StringUtils.isEmpty(cellRef.topUrl)) {
            headerLayout.setOnClickListener(headerClickListener);
        } else {
            headerLayout.setClickable(false);
        }
        footerLayout.setOnClickListener(headerClickListener);
        popIcon.setOnClickListener(popClickListener);
    }

    public void bindCellRef(FeedItem data, int position, boolean isFirst, boolean isLast,
                            boolean isOnly) {
        // Rebuilds the card content for data at position; null data or a negative position returns
        // with nothing changed. Of the flags, only isFirst and isOnly are read, for the bottom
        // padding.
        if (data == null || position < 0) {
            return;
        }

        // Read from settings on each bind and passed to each recommendation cell; this local hides
        // the nightMode field, which bindHeader still uses.
        boolean nightMode = settingsManager.isNightMode();

        cellRef = data;
        this.position = position;
        ViewGroup smallCardLayout;

        try {
            // Default gd_ext_json for the card: card_id, card_position -1 and, when bottomUrl has
            // a host, its category query parameter as category_id. For example, a bottomUrl ending
            // in ?category=news adds category_id news.
            extraJson = new JSONObject();
            extraJson.put("card_id", cellRef.getCardId());
            extraJson.put("card_position", -1);
            String url = null;
            if (cellRef != null && !StringUtils.isEmpty(cellRef.bottomUrl)) {      // card bottom url
                url = cellRef.bottomUrl;
            }
            if (context != null && !StringUtils.isEmpty(url) && !StringUtils.isEmpty
                    (getUrlHost(url))) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String categoryId = uri.getQueryParameter("category");
                    if (!StringUtils.isEmpty(categoryId)) {
                        extraJson.put("category_id", categoryId);
                    }
                }
            }
        } catch (Exception e) {
            extraJson = null;
            Logger.e(TAG, "exception in bindCellRef : "+e.toString());
        }
        // Drops the previous children without returning them to the pool; release() is the path
        // that recycles them.
        containerLayout.removeAllViewsInLayout();
        int numArticles = data.articleList != null ? data.articleList.size() : 0;
        LargeImageCardCell bigImageCell;

        // 1. generate Big Image Cells
        for (int i = 0; i < numArticles; i++) {
            FeedItem article = data.articleList.get(i);
            // Type 1 views hold article rows. A pooled view is reused only when its tag is null or
            // a FeedItemViewHolder; otherwise a fresh jrtt_feed_item layout is inflated in its
            // place.
            View bigImageLayout = getRecycledView(1); // view type 1: article item

            FeedItemViewHolder holder = null;
            if (bigImageLayout != null && (bigImageLayout.getTag() == null || bigImageLayout.getTag() instanceof FeedItemViewHolder)) {
                holder = (FeedItemViewHolder) bigImageLayout.getTag();
            } else {
                bigImageLayout = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_feed_item"), parentGroup, false);
            }

            // Three cases: a LargeImageCardCell tag is reused as it is; any other
            // FeedItemViewHolder tag is carried over through reuseFrom; with no tag, a new cell
            // binds the view's children. A new cell becomes the view's tag, so the next pool round
            // finds it.
            if (holder == null || !(holder instanceof LargeImageCardCell)) {
                bigImageCell = new LargeImageCardCell(context, itemContext, cellActionListener,
                        diggBuryController, cellStyleA, cellStyleB, cellStyleC, sourceIconLoader, listType,
                        timeFormatter, cellParamA, cellParamB, cellParamC, cellParamD, scrolling,
                        toastPopup, 1);
                if (holder == null) {
                    bigImageCell.bindViews(bigImageLayout);
                } else {
                    bigImageCell.reuseFrom(holder);
                }

                bigImageCell.setItemClickListener(cellClickListener);
                bigImageLayout.setTag(bigImageCell);
            } else {
                bigImageCell = (LargeImageCardCell) holder;
            }

            // Each article row gets the card's list position, not its own index; the index goes
            // into a separate keyed tag.
            bigImageCell.bindItem(article, position);
            // hide divider
            ViewUtils.setViewVisibility(bigImageCell.divider, View.GONE);

            // These two keyed tags let handleArticleItemClick recover the row index and article
            // from the clicked view, apart from the holder tag.
            bigImageLayout.setTag(ResourcesId.inst().getId("id","jrtt_card_article_position"), i);  //article index
            bigImageLayout.setTag(ResourcesId.inst().getId("id","jrtt_card_article_view_holder_data"), article);  // article data
            containerLayout.addView(bigImageLayout);
        }

        // 2. generate Small card cells
        int numCards = data.recommendationList != null ? data.recommendationList.size() : 0;
        SmallCardCell smallCardCell;
        for (int i = 0; i < numCards; i++) {
            Recommendation card = data.recommendationList.get(i);
            // Type 0 views hold recommendation cells. A pooled view tagged with a SmallCardCell
            // keeps it and only has its card id and index refreshed; any other holder, or none, is
            // passed to bind on a new SmallCardCell.
            smallCardLayout = getRecycledView(0); // view type 0: recommendation card

            BaseCardHolder cardHolder = null;
            if (smallCardLayout == null) {
                smallCardLayout = (ViewGroup) inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_feed_card_cell_layout"), parentGroup, false);
            } else {
                cardHolder = (BaseCardHolder) smallCardLayout.getTag();
            }

            if (cardHolder instanceof SmallCardCell) {
                smallCardCell = (SmallCardCell) cardHolder;
                smallCardCell.setCardInfo(data.getCardId(), i);
            } else {
                smallCardCell = new SmallCardCell(context, category, listType, cellStyleA, avatarLoader, data.getCardId(), i, scrolling);
                smallCardCell.bind(smallCardLayout, cardHolder);
                smallCardLayout.setTag(smallCardCell);
            }

            smallCardCell.bindCard(i, card);
            // Applies the mode read at the start of this bind, so every recommendation cell
            // matches the current setting.
            smallCardCell.applyNightMode(nightMode);
            containerLayout.addView(smallCardLayout);
        }

        // Bottom padding hides only for the first of several cards unless the data asks to keep
        // it. Example: isFirst true, isOnly false and keepBottomPadding false give GONE; any other
        // combination gives VISIBLE.
        boolean hideBottomPadding = isFirst && !isOnly && !data.keepBottomPadding;
        ViewUtils.setViewVisibility(bottomPaddingView, hideBottomPadding ? View.GONE : View.VISIBLE);

        // Header and footer are bound after the children are added, because bindFooter hides the
        // last child's divider when no footer shows.
        bindHeader(cellRef);
        bindFooter(cellRef);
        bindClickListeners();
        // Marks images as pending, so the next reloadImages call can refresh them.
        bound = true;
    }

    private ViewGroup getRecycledView(int viewType) {
        // With no pool this returns null, and the callers then inflate a new layout.
        if (viewPool == null) return null;
        return viewPool.acquire(viewType);
    }

    /**
     * Finds a child row's divider from its tag, either a recommendation holder's or an article
     * holder's; any other tag, or a null view, gives null.
     */
    private View getTaggedView(View rootView) {
        if (rootView == null) {
            return null;
        }

        Object tag = rootView.getTag();

        if (tag instanceof BaseCardHolder) {
            return ((BaseCardHolder) tag).views.divider;
        } else if (tag instanceof FeedItemViewHolder) {
            return ((FeedItemViewHolder) tag).divider;
        }

        return null;
    }

    public void setNightMode(boolean nightMode) {
        // With the same mode as before this returns at once, so title and subtitle styling for a
        // new cardType comes from bindHeader instead. Only the card's own header, footer, padding,
        // divider and icon views are recolored here; the children are not.
        if (this.nightMode == nightMode) return; // shortcut
        this.nightMode = nightMode;

        Resources res = context.getResources();

        ViewUtils.setViewBackground(headerLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), nightMode));
        ViewUtils.setViewBackground(footerLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), nightMode));

        footerView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi1"), nightMode)));
        popIcon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable","jrtt_popicon_listpage"), nightMode));
        ViewUtils.setViewBackground(topPaddingView, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinmian2"), nightMode));
        ViewUtils.setViewBackground(bottomPaddingView, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinmian2"), nightMode));

        ViewUtils.setViewBackground(dividerView, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), nightMode));

        footerArrow.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_arrow_theme_textpage"), nightMode));

        headerView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi7"), nightMode)));

        // cardType 1 selects the title background drawable and the ssxinzi1 subtitle color; other
        // types use the red theme drawable and ssxinzi3, the same choice bindHeader makes.
        boolean isRecentOrInterest = (cellRef != null && cellRef.cardType == 1);

        ViewUtils.setViewBackground(headerView, NightModeManager.resolveColor(isRecentOrInterest ? ResourcesId.inst().getId("drawable", "jrtt_feed_card_title_bg") : ResourcesId.inst().getId("drawable", "jrtt_red_theme_textpage"), nightMode));

        subTitleView.setTextColor(res.getColor(NightModeManager.resolveColor(isRecentOrInterest ? ResourcesId.inst().getId("color", "jrtt_ssxinzi1") : ResourcesId.inst().getId("color", "jrtt_ssxinzi3"), nightMode)));
    }

    private void bindFooter(FeedItem cellRef) {
        if (cellRef == null) {
            return;
        }
        // The footer shows only when showBottom is set and both bottomText and bottomUrl are
        // non-empty. Otherwise the footer hides and so does the last child's divider, which
        // release() shows again before pooling.
        if (cellRef.showBottom && !StringUtils.isEmpty(cellRef.bottomText) && !StringUtils.isEmpty(cellRef.bottomUrl)) {
            footerView.setText(cellRef.bottomText);
            ViewUtils.setViewVisibility(footerLayout, View.VISIBLE);
            return;
        }
        // hide footer(title)
        ViewUtils.setViewVisibility(footerLayout, View.GONE);

        // hide divider
        if (containerLayout != null) {
            // With no children the index is -1; getChildAt returns null for an out-of-range index,
            // and getTaggedView then returns null.
            View lastArticleView = containerLayout.getChildAt(containerLayout.getChildCount() - 1);
            View dividerView = getTaggedView(lastArticleView);
            ViewUtils.setViewVisibility(dividerView, View.GONE);
        }
    }

    private void bindHeader(FeedItem cellRef) {
        if (cellRef == null) {
            return;
        }
        ViewUtils.setTextViewText(headerView, cellRef.title);
        subTitleView.setText(cellRef.subTitle);

        // cardType 1 gets a visible divider, a 15sp subtitle and 8dp of top and bottom header
        // padding; other types hide the divider and use 12sp with no vertical padding.
        boolean isRecommendRecentCard = cellRef.cardType == 1;

        ViewUtils.setViewVisibility(dividerView, isRecommendRecentCard ? View.VISIBLE : View.GONE);
        // Colors use the nightMode field as setNightMode last set it, not the settings value read
        // in bindCellRef.
        subTitleView.setTextColor(resources.getColor(NightModeManager.resolveColor(isRecommendRecentCard ? ResourcesId.inst().getId("color", "jrtt_ssxinzi1") : ResourcesId.inst().getId("color", "jrtt_ssxinzi3"), nightMode)));
        subTitleView.setTextSize(isRecommendRecentCard ? 15 : 12);
        int paddingTop = isRecommendRecentCard ? (int) ViewUtils.dip2Px(context, 8) : 0;

        headerLayout.setPadding(headerLayout.getPaddingLeft(), paddingTop, headerLayout.getPaddingRight(), paddingTop);

        ViewUtils.setViewBackground(headerView, NightModeManager.resolveColor(isRecommendRecentCard ? ResourcesId.inst().getId("drawable", "jrtt_feed_card_title_bg") : ResourcesId.inst().getId("drawable", "jrtt_red_theme_textpage"), nightMode));

        boolean isContentEmpty = StringUtils.isEmpty(cellRef.subTitle) && StringUtils.isEmpty(cellRef.title);
        // The whole header hides only when both title and subtitle are empty.
        ViewUtils.setViewVisibility(headerLayout, isContentEmpty ? View.GONE : View.VISIBLE);
    }

    private void handleArticleItemClick(View view) {
        // Opens a clicked article row. It handles only rows tagged with a FeedItem whose cellType
        // is 0 and that carries an Article. Three routes are tried in order, and each ends the
        // method on success: a web view open through the ArticleOpener, an activity start for a
        // non-empty open_url, and the opener with list extras after caching the list state. An
        // exception in either of the first two routes is logged and falls through to the next
        // route.
        if (view == null || context == null) {
            return;
        }
        Object tag = view.getTag(ResourcesId.inst().getId("id", "jrtt_card_article_view_holder_data"));
        if (tag == null || !(tag instanceof FeedItem)) {
            return;
        }
        // index stays 0 when the position tag is missing or is not an Integer; card events use
        // index + 1, so the first row logs click_article_1.
        int index = 0;
        try {
            index = (int) view.getTag(ResourcesId.inst().getId("id", "jrtt_card_article_position"));
        } catch (Exception e) {
            Logger.e(TAG, "exception in handleArticleItemClick : "+e.toString());
        }

        FeedItem articleItem = (FeedItem) tag;
        int articleType = articleItem.cellType;
        if (articleType != 0) {
            return;
        }

        Article article = articleItem.article;
        if (article == null) {
            return;
        }
        // The label is built before category defaults to "__all__" below. An empty category
        // therefore yields an empty label here but "__all__" in putItemCache and the extras.
        String from_label = buildClickLabel(category);
        // card_position counts from one here, unlike the -1 and 0 used for footer and header
        // clicks.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("card_id", cellRef.getCardId());
            jsonObject.put("card_position", index + 1);
        } catch (Exception e) {
            jsonObject = null;
        }
        // Ad rows fire their track URLs before any open attempt, whichever route follows.
        if (articleItem.adId > 0) {
            AppUtil.sendTrackUrls(articleItem.trackUrls, context, true);
        }

        if (StringUtils.isEmpty(category)) {
            category = "__all__";
        }
        boolean viewComments = false;
        ArticleOpener opener = null;

        // Web view route: it logs go_detail with item_id and aggr_type added to the card JSON, and
        // its return skips list caching and read marking.
        if (article.shouldOpenWithWebView()) { //open mobile site with webview
            try {
                opener = AppData.getInstance().getArticleOpener();
                if (opener != null) {
                    opener.openArticle(context, null, article, articleItem.adId > 0);
                }
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                            ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
                }

                String label = "click_article_" + (index + 1);
                sendCardEvent(label);
                if(jsonObject == null)
                    jsonObject = new JSONObject();
                try {
                    jsonObject.put("item_id", article.mItemId);
                    jsonObject.put("aggr_type", article.mAggrType);
                } catch (JSONException ex) {
                }
                EventLogger.onEventWithExtras(context, "go_detail",from_label, article.mGroupId, articleItem.adId, jsonObject);
                return;
            } catch (Exception ex) {
                Logger.d("ArticleListFragment", "open article for natant_level=4 exception: " + ex);
            }
        }

        String article_url = null;
        // open_url route: only the card event is logged before the start; it sends no go_detail
        // event and marks nothing read.
        if (!StringUtils.isEmpty(article.mOpenUrl)) { //open article with open_url
            article_url = ActivityHelper.replaceScheme(article.mOpenUrl);
            try {
                String label = "click_article_" + (index + 1);
                sendCardEvent(label);

                AppUtil.startActivityForUrl(context, article_url);
                return;
            } catch (Exception ex) {
                Logger.d("ArticleListFragment", "open article with open_url " + article.mOpenUrl + " " + ex);
            }
        }

        if (article.getDisplayType() != 0) {
            viewComments = false;
        }

        // Caches the card's article list and the clicked index under list type 1 and the category
        // before opening, so the opened page can read the list state.
        FeedState feedState = new FeedState();
        feedState.position = (Integer) view.getTag(ResourcesId.inst().getId("id", "jrtt_card_article_position"));
        feedState.items = cellRef.articleList;
        // record current list state
        settingsManager.putItemCache(feedState, 1, category);

        // go_detail is logged here only when the opener is a FeedItemClickHandler, with JSON
        // holding just item_id and aggr_type; the card JSON travels separately in the extras as
        // gd_ext_json.
        opener = AppData.getInstance().getArticleOpener();
        if (opener != null) {
            if(opener instanceof FeedItemClickHandler) {
                long item_id = article.mItemId;
                int aggr_type = article.mAggrType;
                JSONObject newJson = null;
                try {
                    newJson = new JSONObject();
                    if(!newJson.has("item_id")) {
                        newJson.put("item_id", item_id);
                    }
                    if(!newJson.has("aggr_type")) {
                        newJson.put("aggr_type", aggr_type);
                    }
                } catch (Exception e) {

                }
                EventLogger.onEventWithExtras(context, "go_detail",from_label, article.mGroupId, articleItem.adId, newJson);
            }
            // viewComments is always false at this point, so both comment flags are sent as false.
            HashMap<String, Object> extra = new HashMap<String, Object>();
            extra.put("list_type", 1);
            extra.put("category", category);
            extra.put("view_comments", viewComments);
            extra.put("is_jump_comment", viewComments);
            if (jsonObject != null) {
                String json = jsonObject.toString();
                extra.put("gd_ext_json", json);
            }
            opener.openArticle(context, extra, article, articleItem.adId > 0);
        }
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                    ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        }
        // Only this route marks the article read, using the row index into cellRef.articleList.
        markArticleRead(context, cellRef, index);
        String label = "click_article_" + (index + 1);
        sendCardEvent(label);
    }

    private String getUrlHost(String url) {
        // An empty URL gives null; otherwise this returns whatever Uri.getHost yields, which is
        // null for a URL without an authority.
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return uri.getHost();
        }
        return null;
    }

    protected void sendCardEvent(String label) {
        EventLogger.onEventSimple(context, "card", label);
    }

    protected String buildClickLabel(String category) {
        // Maps the category to the go_detail label: empty gives an empty string, __all__ gives
        // click_headline, and any other value gives click_<category>, for example click_news for
        // news.
        if (StringUtils.isEmpty(category)) {
            return "";
        }
        String resultLabel = "";
        if ("__all__".equals(category)) {
            resultLabel = "click_headline";
        } else if (!StringUtils.isEmpty(category)) {
            resultLabel = "click_" + category;
        }
        return resultLabel;
    }

    public static void markArticleRead(Context context, FeedItem cellRef, int position) {
        // Records the first read of the article at position in a card, both in memory and in the
        // stored card JSON. It needs a card FeedItem with non-empty cellData and a position inside
        // articleList; a row whose readTimestamp is already set is left alone. The same position
        // indexes both articleList and the data array in cellData.
        if (context == null || cellRef == null || !cellRef.isCard() || StringUtils.isEmpty(cellRef.cellData)) {
            return;
        }

        if (position < 0 || position >= cellRef.articleList.size()) {
            return;
        }
        ArticleStatsStore storeupdator = ArticleStatsStore.getInstance(context);
        if (storeupdator == null) {
            return;
        }

        try {
            FeedItem article = cellRef.articleList.get(position);
            if (article.readTimestamp > 0) {
                return;
            }
            // The in-memory timestamp is set before the JSON work, so it stays set even if parsing
            // below throws and the exception is swallowed.
            article.readTimestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject(cellRef.cellData);
            JSONArray arrayJson = json.optJSONArray("data");
            JSONObject articleJson = arrayJson.optJSONObject(position);
            articleJson.put("read_time_stamp", System.currentTimeMillis());
            arrayJson.put(position, articleJson);
            json.put("data", arrayJson);
            cellRef.cellData = json.toString();
            // The card is stored again with the updated cellData before the group_id check, so a
            // row with no positive group_id still has its read time saved in the card.
            storeupdator.updateCellRef(cellRef);

            long groupId = articleJson.optLong("group_id");
            long itemId = articleJson.optLong("item_id");
            int aggrType = articleJson.optInt("aggr_type");
            if (groupId <= 0) {
                return;
            }
            // A positive group_id lets a standalone Article be built from the row JSON and stored
            // with a read time.
            Article mArticle = new Article(groupId, itemId, aggrType);
            mArticle.extractFields(articleJson);
            mArticle.mReadTimestamp = System.currentTimeMillis();
            storeupdator.updateArticle(mArticle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void release() {
        if (viewPool == null || containerLayout == null) {
            return;
        }

        int count = containerLayout.getChildCount();
        if (count == 0) {
            return;
        }

        for (int i = count - 1; i >= 0; i--) {
            View child = containerLayout.getChildAt(i);

            // show last cell's divider view again
            if (i == count - 1) {
                View dividerView = getTaggedView(child);
                ViewUtils.setViewVisibility(dividerView, View.VISIBLE);
            }

            Object tag = child.getTag();
            // Only ViewGroup children tagged with a CardViewType are pooled. The type is read
            // before release() so the view is released under the type it was bound as.
            if (child instanceof ViewGroup && tag instanceof CardViewType) {
                CardViewType cell = (CardViewType) tag;
                int type = cell.getViewType();
                cell.release();
                viewPool.release(type, (ViewGroup) child);
            }
        }

        containerLayout.removeAllViewsInLayout();
        bound = false;
    }

    @Override
    public boolean hasPendingImages() {
        // The pending-images state and the bound state share one flag.
        return bound;
    }

    @Override
    public void setPendingImages(boolean pending) {
        // Lets the adapter re-arm reloadImages without a rebind.
        bound = pending;
    }

    @Override
    public void reloadImages() {
        // Reloads only while bound and while scrolling is false. Clearing bound first makes
        // repeat calls no-ops until a rebind or setPendingImages(true).
        if (!bound || scrolling.get()) {
            return;
        }

        bound = false;
        if (containerLayout == null) {
            return;
        }

        int count = containerLayout.getChildCount();
        if (count == 0) {
            return;
        }

        // Forwards the reload to each child whose tag implements ScrollAwareHolder; other children
        // are skipped.
        for (int i = 0; i < count; i++) {
            Object tag = containerLayout.getChildAt(i).getTag();
            if (tag instanceof ArticleListAdapter.ScrollAwareHolder) {
                ((ArticleListAdapter.ScrollAwareHolder) tag).reloadImages();
            }
        }
    }

}

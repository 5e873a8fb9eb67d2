/*
 * Binds a feed article to a list cell that has two layouts: a compact one with source, comment
 * count, publish time, pop icon and one quoted comment, and a full one with digg and bury, comment
 * count, favorite and repost actions plus a stack of comment rows. bindViews looks up every child
 * view by resource name, builds the digg and bury controller and wires click listeners, so it must
 * run before bindData. bindData stores the item, binds it through bindArticle, picks the layout
 * from listType and mode, fills the chosen views and ends with applyTheme, which repaints only
 * when the night-mode flag differs from the last one applied. Comment rows are GodCommentHolder
 * objects kept as view tags and reused across binds. Clicks go to the action controller, the item
 * listener or the article opener from AppData, and comment clicks also log an event.
 */
package com.ss.android.sdk.minusscreen.common.ui.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.ui.ActionAnimView;
import com.ss.android.sdk.minusscreen.common.control.ArticleActionController;
import com.ss.android.sdk.minusscreen.common.control.DiggBuryController;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoRequester;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.feed.Reply;
import com.ss.android.sdk.minusscreen.common.model.post.User;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;
import com.ss.android.sdk.minusscreen.common.ui.view.ResourceImageSpan;
import com.ss.android.sdk.minusscreen.common.ui.view.UsernameSpan;
import com.ss.android.sdk.minusscreen.common.ui.view.UsernameSpan.PressHighlightMovement;
import com.ss.android.sdk.minusscreen.common.ui.view.UsernameSpan.UserClickListener;

public class ActionPanel extends ImageItemHolder implements UserClickListener {


    public TextView essayTitle;
    final UserClickListener userClickListener;
    public TextView infoSource;
    public ImageView popIcon;
    public TextView commentContent;
    final ItemListener itemListener;
    public LinearLayout commentLayout;
    public View divider;
    public ImageView altMarkView;
    public TextView infoCommentCount;
    public TextView infoPublishTime;
    /**
     * Turns the item's publish time into relative text in updatePublishTime; built once per panel
     * in the constructor.
     */
    final RelativeTimeFormatter timeFormatter;
    public View deleteView;
    /** 列表类型 */
    private int listType;
    /**
     * Compared with "__all__" to decide whether the label shows and which log label is used; also
     * passed to the article opener.
     */
    private String category;
    private int mode;

    /**
     * Stays null until bindViews runs, which is why bindArticle checks it before binding.
     */
    private DiggBuryController diggBuryController;

    /**
     * Essay action button
     */
    public TextView digg;
    public TextView bury;
    public ActionAnimView diggAnim;
    public ActionAnimView buryAnim;
    public TextView actionCommentCount;
    public ImageButton favoriteButton;
    public ImageButton repostButton;

    public View infoLayout;

    public View actionDivider;

    public View actionLayout;

    public TextView labelView;

    /**
     * List position handed to the item listener on pop icon clicks; stays -1 until bindData runs,
     * and bindData stores it even when the item is null.
     */
    private int position = -1;

    public interface ActionListener{
        public void openDetail(FeedArticle newsItem);

        void shareBySms(FeedArticle newsItem);

        void share(FeedArticle newsItem);

        void dispatchItem(FeedItem data, boolean listScrolling);

        void logListAction(int action);

        void setListType(int listType);

        void setChannelName(String channelName);
    }

    /**
     * One comment row inside commentLayout, stored as that row's view tag so bindComments,
     * applyCommentTheme and onTextSizeChanged can find it again; it keeps its own night flag,
     * starting at false, separate from the panel's.
     */
    private static class GodCommentHolder {
        TextView textView;
        View divider;
        Context context;
        UserClickListener clickListener;
        AppData appData;
        Reply reply;
        boolean nightMode = false;

        public GodCommentHolder(Context context, UserClickListener listener) {
            this.context = context;
            this.clickListener = listener;
            this.appData = AppData.getInstance();
        }

        public void bindViews(View view) {
            textView = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_text"));
            divider = view.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));
        }

        /**
         * Keeps the reply so applyTheme can rebuild the text later, because the username span and
         * the press movement both capture nightMode when they are created.
         */
        public void bind(Reply reply) {
            this.reply = reply;

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(buildUserName(reply.user)).append(": ").append(reply.content);
            textView.setText(ssb, TextView.BufferType.SPANNABLE);
            textView.setMovementMethod(new PressHighlightMovement(context, nightMode));

            int textSize = appData.getFontSizePref();
            // Anything outside 0..3 falls back to 0 so setTextSize never indexes
            // TEXT_SIZE_LEVELS_4 out of range; for example a stored value of 5 becomes 0.
            if (textSize < 0 || textSize > 3) {
                textSize = 0;
            }
            setTextSize(textSize);
        }

        /**
         * An unread article (unread true) gets the normal title color, a read one the disabled
         * color, each resolved for the holder's current night flag.
         */
        public void applyTitleColor(boolean unread) {
            textView.setTextColor(context.getResources().getColor(unread ? NightModeManager
                    .resolveColor(ResourcesId.inst().getId("color", "jrtt_item_title_normal"),
                    nightMode) : NightModeManager.resolveColor(ResourcesId.inst()
                    .getId("color", "jrtt_item_title_disabled"), nightMode)));
        }

        /**
         * Returns an empty builder when the user is null or has no screen name, so the row then
         * reads ": content" with no clickable name.
         */
        private CharSequence buildUserName(User user) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (user != null && !TextUtils.isEmpty(user.screenName)) {
                ssb.append(user.screenName);
                // For a verified user a placeholder character is appended and later covered by the
                // badge image; for "Ann" the text becomes "Annv", the username span covers 0..3
                // and the image span covers 3..4.
                if (user.verified) {
                    ssb.append("v");
                    ssb.setSpan(new UsernameSpan(context, clickListener, user, nightMode), 0, ssb
                            .length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Image
                    ResourceImageSpan span = new ResourceImageSpan(context, NightModeManager
                            .resolveColor(ResourcesId.inst().getId("drawable",
                            "jrtt_vicon_review_textpage"), nightMode), ImageSpan.ALIGN_BASELINE);
                    ssb.setSpan(span, ssb.length() - 1, ssb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ssb.setSpan(new UsernameSpan(context, clickListener, user, nightMode), 0, ssb
                            .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return ssb;
        }

        public void applyTheme(Resources res, boolean isNightMode) {
            // Skips the work when the flag has not changed; since the holder starts at false, a
            // first call with false changes nothing.
            if (isNightMode == nightMode) {
                return;
            }
            nightMode = isNightMode;
            ViewUtils.setBackgroundRes(divider, NightModeManager.resolveColor(ResourcesId.inst()
                    .getId("color", "jrtt_god_comment_divider"), isNightMode));
            textView.setTextColor(res.getColorStateList(NightModeManager.resolveColor(ResourcesId
                    .inst().getId("color", "jrtt_item_text"), isNightMode)));
            ViewUtils.setBackgroundRes(textView, NightModeManager.resolveColor(ResourcesId.inst()
                    .getId("drawable", "jrtt_commentbg_listpage"), isNightMode));
            // Rebinding rebuilds the spans and the movement method so the name colors follow the
            // new night flag.
            bind(reply);
        }

        public void setTextSize(int textSize) {
            // size must be a valid index into TEXT_SIZE_LEVELS_4; bind clamps it to 0..3, while
            // onTextSizeChanged passes its value straight through.
            textView.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_4[textSize]);
        }
    }


    public ActionPanel(Context context, ItemContext controller,
                          ItemListener itemListener, ImageInfoRequester imageInfoRequester,
                          ArticleActionController actionController,
                          CellStyle cellStyle, CellStyle subCellStyle, int listType, String category, int mode, int orientation) {
        // The parent receives the controllers and styles; this class only keeps the item listener,
        // list type, category, mode and a time formatter.
        super(context, controller, imageInfoRequester, actionController, cellStyle, subCellStyle, orientation);
        this.timeFormatter = new RelativeTimeFormatter(context);
        this.itemListener = itemListener;
        this.listType = listType;
        this.category = category;
        this.mode = mode;

        // Sets the inherited clickable field to false; clicks are handled by the listeners
        // installed in bindClickListeners.
        clickable = false;

        // The panel itself receives username clicks from comment rows, which are also built with
        // this as their listener.
        userClickListener = this;
    }

    @Override
    public void bindViews(View rootView) {
        // The parent binds its own views first; every lookup below resolves the id by name through
        // ResourcesId at run time.
        super.bindViews(rootView);

        this.altMarkView = (ImageView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_alt_mark"));

        this.essayTitle = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_essay_title"));

        this.labelView = (TextView) rootView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_info_label"));
        this.commentContent = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_comment_content"));

        this.commentLayout = (LinearLayout) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_comment_layout"));

        this.divider = rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_divider"));

        this.deleteView = rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_delete"));

        this.infoLayout = rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_info_layout"));

        this.infoSource = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_info_source"));
        this.infoCommentCount = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_info_comment_count"));

        this.popIcon = (ImageView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_info_popicon"));

        this.infoPublishTime = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_info_publish_time"));

        this.actionLayout = rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_layout"));

        this.digg = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_digg"));
        this.bury = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_bury"));
        this.diggAnim = (ActionAnimView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_digg_anim"));
        this.buryAnim = (ActionAnimView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_bury_anim"));
        this.actionCommentCount = (TextView) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_comment_count"));
        this.favoriteButton = (ImageButton) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_favorite"));
        this.repostButton = (ImageButton) rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_repost"));
        this.actionDivider = rootView.findViewById(ResourcesId.inst().getId(
                "id", "jrtt_action_divider"));
        // Created only after digg, bury and both anim views are found, since it is handed those
        // views.
        diggBuryController = new DiggBuryController(
                context, digg, bury, diggAnim, buryAnim, actionController
        );

        // Runs last because it attaches listeners to views looked up above, so it needs all of
        // them to be non-null.
        bindClickListeners();
    }

    protected void updateListPadding() {
        // In pop style the info row gets no right padding; otherwise it takes the
        // jrtt_list_item_vertical_outside_padding dimension.
        int paddingRight = isPopStyle() ? 0 : (int) context.getResources()
                .getDimension(ResourcesId.inst().getId("dimen", "jrtt_list_item_vertical_outside_padding"));
        infoLayout.setPadding(0, 0, paddingRight, 0);
    }

    @Override
    public void applyTheme() {
        boolean isNightMode = appSettings.isNightMode();
        // Repaints only on a change of night mode; bindData calls this on every bind, so a rebind
        // in the same mode leaves colors as they are.
        if (nightMode == isNightMode) {
            return;
        }
        // The parent's theme runs before the nightMode field takes the new value.
        super.applyTheme();
        nightMode = isNightMode;

        Resources res = context.getResources();
        // info
        int titleColorId = ResourcesId.inst().getId("color", "jrtt_item_secondary_text");
        // Source, comment count and publish time in the info row all share the secondary text
        // color.
        infoSource.setTextColor(res.getColor(NightModeManager.resolveColor(titleColorId,
                nightMode)));
        int popIconId = ResourcesId.inst().getId("drawable", "jrtt_popicon_listpage");
        popIcon.setImageResource(NightModeManager.resolveColor(popIconId, nightMode));
        infoCommentCount.setTextColor(res.getColor(NightModeManager.resolveColor(titleColorId,
                nightMode)));
        int reviewIconId = ResourcesId.inst().getId("drawable", "jrtt_reviewicon_textpage");
        infoCommentCount.setCompoundDrawablesWithIntrinsicBounds(NightModeManager
                .resolveColor(reviewIconId, nightMode), 0, 0, 0);
        int commentContentId = ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg");
        ViewUtils.setBackgroundRes(commentContent, NightModeManager.resolveColor(
                commentContentId, nightMode));
        infoPublishTime.setTextColor(res.getColor(NightModeManager.resolveColor(titleColorId, nightMode)));

        // action
        int actionBtnColor = ResourcesId.inst().getId("color", "jrtt_essay_image_list_btn");
        digg.setTextColor(res.getColorStateList(NightModeManager.resolveColor(actionBtnColor, nightMode)));
        bury.setTextColor(res.getColorStateList(NightModeManager.resolveColor(actionBtnColor, nightMode)));
        // resolveColor is called for drawable ids as well as color ids, giving the icon that
        // matches the current flag.
        digg.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(ResourcesId.inst()
                .getId("drawable", "jrtt_essay_image_list_digg_icon"), nightMode), 0,
                0, 0);
        bury.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(
                ResourcesId.inst().getId(
                        "drawable",
                        "jrtt_essay_image_list_bury_icon"
                ),
                nightMode
        ), 0, 0, 0);
        // The digg and bury anim views share the selected button color, while the plain buttons
        // use the unselected one.
        int diggAnimBtnColor = ResourcesId.inst().getId("color",
                "jrtt_essay_image_list_btn_selected");
        diggAnim.setTextColor(res.getColorStateList(NightModeManager.resolveColor(diggAnimBtnColor,
                nightMode)));
        buryAnim.setTextColor(res.getColorStateList(NightModeManager.resolveColor(diggAnimBtnColor,
                nightMode)));
        actionCommentCount.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst()
                .getId("color", "jrtt_essay_image_list_btn"), nightMode)));
        actionCommentCount.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(
                ResourcesId.inst().getId(
                        "drawable",
                        "jrtt_essay_image_list_comment_btn"
                ),
                nightMode
        ), 0, 0, 0);

        actionDivider.setBackgroundColor(context.getResources().getColor(NightModeManager
                .resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), nightMode)));
        favoriteButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId(
                "drawable", "jrtt_essay_image_list_favor_icon"), nightMode));
        repostButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId(
                "drawable", "jrtt_essay_image_list_repost_btn"), nightMode));
        divider.setBackgroundColor(context.getResources().getColor(NightModeManager
                .resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), nightMode)));
        // These three also run from bindData, but are run again here because the spans and icons
        // they set depend on the night flag.
        updateAltMark();

        updateCommentLabel();

        updateCommentContent();

        // Passes the new flag, not the field, although both hold the same value after the
        // assignment above.
        applyCommentTheme(res, isNightMode);
    }

    private void applyCommentTheme(Resources res, boolean nightMode) {
        // Comment rows are rethemed only while the layout is visible; bindComments makes it
        // visible before calling this.
        if (res == null || commentLayout == null || commentLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        int commentBg = ResourcesId.inst().getId("drawable", "jrtt_list_essay_comment_bg");
        ViewUtils.setBackgroundRes(commentLayout, NightModeManager.resolveColor(commentBg,
                nightMode));
        int childCount = commentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = commentLayout.getChildAt(i);
            if (child != null) {
                // The cast expects every tagged child to be a GodCommentHolder; children without a
                // tag are skipped.
                GodCommentHolder holder = (GodCommentHolder) child.getTag();
                if (holder != null) {
                    holder.applyTheme(res, nightMode);
                    if (newsItem != null) {
                        // A read timestamp of 0 or less counts as unread.
                        holder.applyTitleColor(newsItem.mReadTimestamp <= 0L);
                    }
                }
            }
        }
    }

    /**
     * Extends the parent binding with the digg and bury state of the same article.
     */
    @Override
    public void bindArticle(FeedArticle newsItem) {
        super.bindArticle(newsItem);

        if (diggBuryController != null) {
            diggBuryController.bind(newsItem);
        }
    }

    public void bindData(FeedItem itemData, int position) {
        this.position = position;
        if (itemData == null) {
            return;
        }
        // itemData and newsItem are stored before any update runs, because the update methods
        // below read these fields, not parameters.
        this.itemData = itemData;
        this.newsItem = itemData.feedArticle;

        if (newsItem == null) {
            return;
        }

        // Binds the new article, which through the override above also binds the digg and bury
        // controller.
        bindArticle(newsItem);

        updateAltMark();
        updateTitleVisibility();

        // Update visibility
        boolean show = isFullMode();
        ViewUtils.setViewVisibility(actionLayout, show ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(commentLayout, show ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(infoLayout, show ? View.GONE : View.VISIBLE);

        ViewUtils.setViewVisibility(commentContent, show ? View.GONE : View.VISIBLE);
        // The favorite button is hidden in both layouts, while full mode still updates its
        // selected state.
        ViewUtils.setViewVisibility(favoriteButton, View.GONE);
        if (show) {
            // Detail
            bindEssayPlaceholder();
            updateFavorite();
            updateActionCommentCount();
            bindComments();
        } else {
            // Compact path: label, source, comment count, time, pop icon, padding and the one
            // quoted comment.
            updateCommentLabel();
            hideSource();
            updateInfoCommentCount();
            updatePublishTime();
            updatePopIconVisibility();
            updateListPadding();
            updateCommentContent();
        }

        // Last step, so colors apply to the views whose visibility was just chosen; it does
        // nothing if the night flag matches the last one applied.
        applyTheme();
    }

    private void bindEssayPlaceholder() {

    }

    private void updateTitleVisibility() {
        // The title is hidden when isValidMode(mode) holds and shown otherwise.
        ViewUtils.setViewVisibility(essayTitle, isValidMode(mode) ? View.GONE : View.VISIBLE);
    }

    private void updateCommentLabel() {
        // Hidden first, so any category other than "__all__", or an item without a label key,
        // leaves it hidden.
        labelView.setVisibility(View.GONE);
        if (!"__all__".equals(category)) {
            return;
        }

        if (itemData != null && !StringUtils.isEmpty(itemData.labelKey)) {
            labelView.setVisibility(View.VISIBLE);
            LabelStyler.bindLabel(context, labelView, itemData.labelStyle, itemData.labelKey);
        }
    }

    private void hideSource() {
        infoSource.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        rootView.setOnClickListener(openClickListener);
        // Passing null removes any long-click handler from the root view.
        rootView.setOnLongClickListener(null);
        // The single comment text and the action comment count share one listener, which opens the
        // detail and logs a click.
        commentContent.setOnClickListener(commentClickListener);
        deleteView.setOnClickListener(deleteClickListener);
        popIcon.setOnClickListener(popIconClickListener);

        // Action
        actionCommentCount.setOnClickListener(commentClickListener);
        favoriteButton.setOnClickListener(favoriteClickListener);
        repostButton.setOnClickListener(repostClickListener);
    }

    private void updatePopIconVisibility() {
        popIcon.setVisibility(isPopStyle() ? View.VISIBLE : View.GONE);
    }

    private boolean isPopStyle() {
        // Pop style covers list types 1 and 3; it shows the pop icon and drops the info row's
        // right padding.
        return listType == 1 || listType == 3;
    }

    private boolean isFullMode() {
        // Full mode needs list type 1 and a valid mode; type 3 is pop style but never full.
        return listType == 1 && isValidMode(mode);
    }

    @Override
    protected void onTextSizeChanged(int size) {
        // size indexes TEXT_SIZE_LEVELS_4 directly, and each comment row is looked up through its
        // view tag to resize it too.
        commentContent.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_4[size]);
        int childCount = commentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((GodCommentHolder) commentLayout.getChildAt(i).getTag()).setTextSize(size);
        }
    }

    /**
     * Shows up to 20 comment rows, reusing existing children; with none, the layout is hidden and
     * nothing else changes.
     */
    public void bindComments() {
        FeedArticle article = this.newsItem;
        if (article == null || article.godComments == null || article.godComments.size() == 0) {
            commentLayout.setVisibility(View.GONE);
            return;
        }
        boolean unread = article.mReadTimestamp <= 0L;
        commentLayout.setVisibility(View.VISIBLE);
        // The single quoted comment is hidden whenever comment rows are shown.
        commentContent.setVisibility(View.GONE);
        applyCommentTheme(context.getResources(), nightMode);
        int size = article.godComments.size();
        int childCount = commentLayout.getChildCount();
        // At most 20 rows; existing child views are reused
        int count = Math.min(Math.max(childCount, size), 20);
        // Index of the last visible row, whose divider is hidden; with 2 comments and count 3 it
        // is 1, and with 25 comments it is 19.
        int lastIndex = Math.min(size, count) - 1;
        LayoutInflater inflater = LayoutInflater.from(commentLayout.getContext());
        for (int i = 0; i < count; i++) {
            // Extra children past the comment count are hidden, not removed, so later binds can
            // reuse them.
            if (i >= size) {
                View child = commentLayout.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.GONE);
                }
                continue;
            }
            View view = null;
            if (i < childCount) {
                view = commentLayout.getChildAt(i);
            }
            GodCommentHolder holder;
            // A new row is inflated, added, given a holder whose text opens the detail on click,
            // and tagged with that holder.
            if (view == null) {
                view = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_god_comment_item"),
                        commentLayout, false);
                commentLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder = new GodCommentHolder(context, this);
                holder.bindViews(view);
                holder.textView.setOnClickListener(commentClickListener);
                view.setTag(holder);
            } else {
                holder = (GodCommentHolder) view.getTag();
            }
            view.setVisibility(View.VISIBLE);
            if (holder != null) {
                // Binding before applyTheme means a theme change rebuilds the text of the new
                // reply.
                holder.bind(article.godComments.get(i));
                holder.applyTheme(context.getResources(), nightMode);
                holder.applyTitleColor(unread);
                if (i == lastIndex) {
                    ViewUtils.setViewVisibility(holder.divider, View.GONE);
                } else {
                    ViewUtils.setViewVisibility(holder.divider, View.VISIBLE);
                }
            }
        }
    }

    private final View.OnClickListener repostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newsItem == null || actionController == null) {
                return;
            }
            // The repost button passes the article to the controller's shareBySms.
            actionController.shareBySms(newsItem);
        }
    };

    private final View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newsItem == null || actionController == null) {
                return;
            }

            // The favorite button passes the item to dispatchItem with true, then shows the
            // article's repin flag as the button's selected state.
            actionController.dispatchItem(itemData, true);

            favoriteButton.setSelected(newsItem.mUserRepin);
        }
    };


    private final View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newsItem == null || actionController == null) {
                return;
            }
            actionController.openDetail(newsItem);
        }
    };

    final View.OnClickListener popIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the stored position, the clicked view and the literal 3 to the item listener.
            itemListener.onPopIconClick(position, v, 3);
        }
    };

    final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openItemDetail();

            // Logs with the same group id and phony checks as openItemDetail, but also when that
            // method returned for lack of an article opener.
            if (newsItem != null && newsItem.mGroupId > 0 && !newsItem.phony && context != null) {
                String label = getLogLabel();
                EventLogger.onEvent(context, "click_list_comment", label, newsItem
                        .mGroupId, 0L);
            }
        }
    };
    /**
     * "__all__" gives "click_headline", a category "tech" gives "click_tech", and a null or empty
     * category gives null.
     */
    protected String getLogLabel() {
        String label = null;
        if ("__all__".equals(category)) {
            label = "click_headline";
        } else if (!StringUtils.isEmpty(category)) {
            label = "click_" + category;
        }
        return label;
    }

    final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionController == null) {
                return;
            }
            // The delete view passes the item to dispatchItem with false, without checking
            // newsItem.
            actionController.dispatchItem(itemData, false);
        }
    };

    public void openItemDetail() {
        // Only a real article with a positive group id is opened, and only when AppData provides
        // an article opener.
        if (newsItem == null || newsItem.mGroupId <= 0 || newsItem.phony || context == null) {
            return;
        }
        ArticleOpener articleOpener = AppData.getInstance().getArticleOpener();
        if (articleOpener == null) {
            return;
        }
        articleOpener.openEssay(context, newsItem, true, category);
    }

    private void updateActionCommentCount() {
        // Hidden first, so a null item leaves the count hidden; otherwise the count text comes
        // from the article's comment count.
        ViewUtils.setViewVisibility(actionCommentCount, View.GONE);
        if (itemData == null) {
            return;
        }

        ViewUtils.setViewVisibility(actionCommentCount, View.VISIBLE);
        LabelStyler.setCountText(actionCommentCount, newsItem.mCommentCount);
    }

    private void updateInfoCommentCount() {
        // Same pattern as the action count, applied to the compact info row.
        ViewUtils.setViewVisibility(infoCommentCount, View.GONE);
        if (itemData == null) {
            return;
        }

        ViewUtils.setViewVisibility(infoCommentCount, View.VISIBLE);
        LabelStyler.setCountText(infoCommentCount, newsItem.mCommentCount);
    }

    private void updatePublishTime() {
        infoPublishTime.setVisibility(View.GONE);
        if (itemData == null) {
            return;
        }
        infoPublishTime.setVisibility(View.VISIBLE);
        // The 1000L factor turns seconds into milliseconds in long arithmetic; a publish time of
        // 1,000 seconds becomes 1,000,000 ms.
        infoPublishTime.setText(timeFormatter.formatRelativeTime(itemData.publishTime * 1000L));
    }
    /**
     * Builds "name: text", with a space after the name when spaceAfterName is set; with no comment
     * the view is hidden.
     */
    private void updateCommentContent() {
        if(newsItem == null || newsItem.comment == null) {
            commentContent.setVisibility(View.GONE);
            return;
        }
        commentContent.setVisibility(View.VISIBLE);
        CommentItem commentItem = newsItem.comment;
        StringBuilder sb = new StringBuilder();
        int namePos = 0, nameEndPos = 0;
        if (!StringUtils.isEmpty(commentItem.userName)) {
            namePos = sb.length();
            sb.append(commentItem.userName);
            nameEndPos = sb.length();
            if (commentItem.spaceAfterName)
                sb.append(" ");
            sb.append(": ");
        }

        if (commentItem.text != null)
            sb.append(commentItem.text);


        // With name "Bo", spaceAfterName true and text "hi", the string is "Bo : hi": the name
        // color covers 0..2 and the badge image replaces the space at 2..3.
        if (nameEndPos > 0 && commentItem.spaceAfterName) {
            SpannableString spannableString = new SpannableString(sb.toString());
            boolean nightMode = appSettings.isNightMode();
            ForegroundColorSpan span = new ForegroundColorSpan(contentView.getResources()
                    .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId(
                            "color", "jrtt_feed_comment_username_text"), nightMode)));
            spannableString.setSpan(span, namePos, nameEndPos, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            ResourceImageSpan imageSpan = new ResourceImageSpan(context, NightModeManager
                    .resolveColor(ResourcesId.inst().getId("drawable", "jrtt_vicon_review_textpage"),
                            nightMode), ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, nameEndPos, nameEndPos+1, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            commentContent.setText(spannableString);
        } else {
            // Without a name, nameEndPos stays 0, so the text is set plain, with no color or
            // badge.
            commentContent.setText(sb.toString());
        }

    }
    private void updateAltMark() {

        boolean showAltMark = true;
        // Only list type 2 hides the alt mark; every other type falls through to the icon choice.
        switch (listType) {
        case 2:
            showAltMark = false;
            break;
        default:
            break;
        }
        if (!showAltMark) {
            ViewUtils.setViewVisibility(altMarkView, View.GONE);
            return;
        }

        // Outside type 2 this method never changes the view's visibility, only its image.
        if (altMarkView == null || itemData == null) {
            return;
        }

        boolean nightMode = appSettings.isNightMode();
        int resId = 0;
        // Priority: a repinned article shows the favorite icon, then recommended, then hot; with
        // none of these resId stays 0 and the image is cleared.
        if (itemData.feedArticle != null && itemData.feedArticle.mUserRepin) {
            resId = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
                    "jrtt_favoriteicon_textpage"), nightMode);
        } else if (itemData.isRecommend()) {
            resId = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
                    "jrtt_recommenticon_textpage"), nightMode);
        } else if (itemData.isHot()) {
            resId = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
                    "jrtt_hoticon_textpage"), nightMode);
        }
        if (resId > 0) {
            altMarkView.setImageResource(resId);
        } else {
            altMarkView.setImageDrawable(null);
        }
    }

    public void updateFavorite() {
        if (newsItem == null) {
            return;
        }
        // The button's selected state mirrors the article's repin flag.
        favoriteButton.setSelected(newsItem.mUserRepin);
    }


    /**
     * Username clicks from comment rows arrive here; null input and non-positive user ids return
     * at once.
     */
    public void onUserClick(User user) {
        if (context == null || user == null) {
            return;
        }

        if (user.userId <= 0) {
            return;
        }

    }

}

/*
 * Shows one essay full-screen with its image and text, a digg/bury row and the inherited comment
 * list below them, plus a toolbar for writing, viewing, reporting and sharing. Callers launch it
 * through the two static starters. These hand over the essay, or only its group id, through
 * AppData and SpipeData rather than through the intent. init reads that shared state, clears it,
 * binds the header views and starts the comment load. When the essay has no body text, an
 * AsyncLoader fetches the full essay and onEssayLoaded rebinds the headers. Per-comment actions go
 * through a small popup whose buttons act on selectedComment, and image taps open a reused
 * full-image dialog.
 */
package com.ss.android.sdk.minusscreen.detail.ui.essay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.BrightnessUtils;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.CommentActivity;
import com.ss.android.sdk.article.base.app.AvatarImageProvider;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.LoadImagePolicy;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.comment.CommentLoadRequest;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoCallback;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoRequester;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.ui.item.ImageItemHolder;
import com.ss.android.sdk.minusscreen.detail.article.CommentDialog;
import com.ss.android.sdk.minusscreen.detail.article.MoreTitleDialog;
import com.ss.android.sdk.minusscreen.detail.article.ArticleCommentAdapter.CommentActionListener;
import com.ss.android.sdk.minusscreen.detail.helper.CommentManager;
import com.ss.android.sdk.minusscreen.detail.helper.DetailActionHelper;
import com.ss.android.sdk.minusscreen.detail.helper.DetailImageLoader;
import com.ss.android.sdk.minusscreen.detail.helper.EssayClickController;
import com.ss.android.sdk.minusscreen.detail.helper.LargeImageLoader2;
import com.ss.android.sdk.minusscreen.detail.task.EssayLoader;
import com.ss.android.sdk.minusscreen.detail.ui.CommentBar;

import java.lang.ref.WeakReference;

/**
 * Implements ImageInfoRequester so image taps in the header open the full-image dialog,
 * ItemProvider so DetailActionHelper can ask for the current essay, and CommentActionListener for
 * actions raised from comment rows.
 */
public class EssayDetailActivity extends CommentActivity implements ImageInfoRequester, DetailActionHelper.ItemProvider, CommentActionListener
{
  /**
   * Launches the screen for an essay object already in hand, and does nothing for a null context,
   * a null essay or one flagged phony. The essay travels through AppData.setCurrentItemFeed and
   * its group id through setLastSyncTime, which init reads back, so both are set before the intent
   * starts. context must be an Activity, because it is cast to apply the slide transition.
   */
  public static void startWithEssay(Context context, FeedArticle essay, boolean viewComments, String category)
  {
    if ((essay == null) || (essay.phony) || (context == null)) {
      return;
    }
    AppData appData = AppData.getInstance();
    boolean allowNetworkImage = appData.isImageLoadAllowed(context);
    appData.setLastSyncTime(essay.mGroupId);
    appData.setCurrentItemFeed(essay);
    SpipeData.getInstance().setCurrentItem(essay);
    Intent intent = new Intent(context, EssayDetailActivity.class);
    // Of these extras, this class itself reads back only view_comments and category in init.
    intent.putExtra("allow_network_image", allowNetworkImage);
    intent.putExtra("use_swipe", true);
    intent.putExtra("use_anim", true);
    intent.putExtra("view_comments", viewComments);
    intent.putExtra("category", category);
    ActivityHelper.startIntentSafely(context, intent);
    ((Activity)context).overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
        ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
  }

  /**
   * Launches with only a group id, and ignores ids of zero or below. The current item is set to
   * null, so init builds a bare FeedArticle from the id and calls loadEssay if its content is
   * empty. No category extra is written here, so category stays null in init.
   */
  public static void startWithId(Context context, long groupId, boolean viewComments)
  {
    if ((groupId <= 0L) || (context == null)) {
      return;
    }
    AppData appData = AppData.getInstance();
    boolean allowNetworkImage = appData.isImageLoadAllowed(context);
    appData.setLastSyncTime(groupId);
    appData.setCurrentItemFeed(null);
    SpipeData.getInstance().setCurrentItem(null);
    Intent intent = new Intent(context, EssayDetailActivity.class);
    intent.putExtra("allow_network_image", allowNetworkImage);
    intent.putExtra("use_swipe", true);
    intent.putExtra("use_anim", true);
    intent.putExtra("view_comments", viewComments);
    ActivityHelper.startIntentSafely(context, intent);
    ((Activity)context).overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
        ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
  }

  /**
   * The popup is held only weakly, so it may already be gone. The reference is cleared either way,
   * which makes a second call do nothing.
   */
  private void dismissPopup()
  {
    if (this.popupWindowRef == null) {
      return;
    }
    PopupWindow popupWindow = this.popupWindowRef.get();
    if ((popupWindow != null) && (popupWindow.isShowing())) {
      popupWindow.dismiss();
    }
    this.popupWindowRef = null;
  }

  @Override
  protected int getLayout()
  {
    return ResourcesId.inst().getId("layout", "jrtt_essay_detail_activity");
  }

  /**
   * After the base class adds the comment, scrolls with mode 2 to the end of the hot comment
   * section and reloads the essay, so its headers are rebound from freshly loaded data.
   */
  @Override
  public void addNewComment(CommentItem comment)
  {
    super.addNewComment(comment);
    scrollToPosition(2);
    loadEssay();
  }

  /**
   * Creates the AppData settings, the digg/bury controller and the action helper. init reads
   * this.settings and this.presenter without null checks, so this hook must have run before it.
   */
  @Override
  protected void onCreateHook()
  {
    super.onCreateHook();
    this.settings = AppData.getInstance();
    this.diggBuryHandler = new DiggBuryController(this, this.settings, null, null);
    this.presenter = new DetailActionHelper(this, ItemType.ESSAY, this.handler, this.diggBuryHandler, "essay_detail");
    this.presenter.onCreate();
  }

  /**
   * Wires the whole screen, and the order of steps matters. The essay is resolved before any view
   * is bound to it. The image loader is created before updateImageLoadPolicy and ImageItemHolder
   * use it. Both headers are built before super.init runs, and mRightBtn is only touched after it.
   */
  @Override
  protected void init()
  {
    this.context = this;
    this.stateHolder = new DownloadSettings();
    this.imageConfig = new AvatarImageProvider(this.context);
    this.networkMonitor = new ItemContext(this.context);
    Intent intent = getIntent();
    if (intent != null)
    {
      this.viewComments = intent.getBooleanExtra("view_comments", false);
      this.category = intent.getStringExtra("category");
    }
    // Takes the essay handed over by startWithEssay. If there is none, it falls back to the group
    // id stored by setLastSyncTime, and finishes when that id is zero or less.
    this.essay = this.settings.getCurrentItemFeed();
    if (this.essay == null)
    {
      if (this.settings.getLastSyncTime() <= 0L)
      {
        finish();
        return;
      }
      this.essay = new FeedArticle(this.settings.getLastSyncTime());
      SpipeData.getInstance().setCurrentItem(this.essay);
    }
    markAsRead(this.essay);
    // The shared hand-over state is reset once read, so the next launch starts from whatever its
    // own starter sets.
    this.settings.setCurrentItemFeed(null);
    this.settings.setCurrentItemType(null);
    this.settings.setLastSyncTime(0L);
    this.presenter.initViews();
    this.listView = ((ListView)findViewById(ResourcesId.inst().getId("id", "jrtt_ss_list")));
    Resources resources = getResources();
    // Width available to the essay image: screen width minus the total horizontal padding, e.g.
    // 1080 - 60 = 1020 pixels. The image loader and updateLayerType both scale against it.
    this.contentWidth = (resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_essay_image_item_total_padding")));
    LayoutInflater inflater = LayoutInflater.from(this.context);
    this.firstHeaderView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_essay_detail_first_header"), this.listView, false);
    this.topPaddingView = this.firstHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_top_padding"));
    this.bottomPaddingView = this.firstHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_padding"));
    this.bottomDividerView = this.firstHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_divider"));
    this.mTitleBar = findViewById(ResourcesId.inst().getId("id", "jrtt_title_bar"));
    this.secondHeaderView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_detail_info_second_header_essay"), this.listView, false);
    this.diggBuryDividerView = this.secondHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_digg_bury_divider"));
    this.emptyView = this.secondHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_layout"));
    View sofaLayout = this.emptyView.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_layout"));
    this.sofaImage = ((ImageView)sofaLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_image")));
    this.sofaText = ((TextView)sofaLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_text")));
    this.imageLoader = new DetailImageLoader(this.context, this.stateHolder, 4, 8, 2, this.imageConfig, this.contentWidth, -1, ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"));
    this.repostHandler = new EssayClickController(this, this, 0, false, true);
    this.repostHandler.setChannelName(this.category);
    // Must come after the image loader is created, since the policy is applied to it and skipped
    // while it is null.
    updateImageLoadPolicy();
    this.imageHolder = new ImageItemHolder(this.context, this.networkMonitor, (ImageInfoRequester)this.context, this.repostHandler, this.imageLoader, this.imageLoader, 0);
    this.imageHolder.bindViews(this.firstHeaderView);
    this.imageHolder.bindArticle(this.essay);
    applyTextSize();
    this.diggView = this.secondHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_digg"));
    this.buryView = this.secondHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_bury"));
    this.diggCountText = ((TextView)this.secondHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_digg_text")));
    this.buryCountText = ((TextView)this.secondHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_bury_text")));
    this.diggView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EssayDetailActivity.this.onDiggBury(true);
      }
    });
    this.buryView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EssayDetailActivity.this.onDiggBury(false);
      }
    });
    // Shows the essay's current digg and bury counts and which side the user already chose.
    bindDiggBuryState();
    super.init();
    if (this.mRightBtn != null)
    {
      this.mRightBtn.setVisibility(View.VISIBLE);
      this.mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings"), 0);
      this.mRightBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          EssayDetailActivity.this.showSettingsDialog();
        }
      });
    }
    setSofaClickListener(this.sofaView);
    setSofaClickListener(this.sofaImage);
    // List rows get no click handler; comment actions arrive instead through onPopIconClick and
    // the other listener callbacks.
    this.listView.setOnItemClickListener(null);
    this.commentPoster = new CommentDialog(this, true);
    this.commentPoster.setSuccessListener(this);
    // Loads the full essay keyed by group id and item type; the result comes back through
    // loaderCallback.
    this.essayLoader = new AsyncLoader<>(6, 2, this.loaderCallback);
    this.toolBar = findViewById(ResourcesId.inst().getId("id", "jrtt_tool_bar"));
    this.toolbarDivider = this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_toolbar_divider"));
    this.toolbarSeparator = this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_toolbar_seperator"));
    this.commentCountText = ((TextView)this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_action_comment_count")));
    this.favorLayout = this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_favor_layout"));
    this.favorIcon = ((ImageView)this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_action_favor")));
    // The favorite state mirrors mUserRepin, although the layout is set to GONE just below.
    this.favorLayout.setSelected(this.essay.mUserRepin);
    this.favorLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EssayDetailActivity.this.refreshFavorState();
      }
    });
    this.favorLayout.setVisibility(View.GONE);
    this.writeCommentLayout = this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_write_comment_layout"));
    this.writeCommentText = ((TextView)this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_action_write_comment")));
    this.writeCommentLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EssayDetailActivity.this.onWriteCommentClick();
      }
    });
    // The write-comment entry is shown only when the action helper reports login as available.
    this.writeCommentLayout.setVisibility(this.presenter.isLoginAvailable() ? View.VISIBLE : View.GONE);
    // Tapping the empty-state sofa text opens the same comment composer as the toolbar.
    this.sofaText.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EssayDetailActivity.this.onWriteCommentClick();
      }
    });
    this.viewCommentLayout = this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_view_comment_layout"));
    this.viewCommentIcon = ((ImageView)this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_action_view_comment")));
    this.viewCommentLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        EssayDetailActivity.this.scrollToComments();
      }
    });
    this.reportLayout = this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_report_layout"));
    this.reportIcon = ((ImageView)this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_action_report")));
    this.reportLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (EssayDetailActivity.this.presenter != null) {
          EssayDetailActivity.this.presenter.report();
        }
      }
    });
    this.repostLayout = this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_repost_layout"));
    this.repostIcon = ((ImageView)this.toolBar.findViewById(ResourcesId.inst().getId("id", "jrtt_action_repost")));
    this.repostLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (EssayDetailActivity.this.repostHandler != null) {
          EssayDetailActivity.this.repostHandler.share(EssayDetailActivity.this.essay);
        }
      }
    });
    // At zero the badge becomes INVISIBLE rather than GONE, so it still takes its space in the
    // toolbar.
    int commentCount = this.essay.mCommentCount;
    if (commentCount > 0)
    {
      this.commentCountText.setVisibility(View.VISIBLE);
      this.commentCountText.setText(String.valueOf(commentCount));
    }
    else
    {
      this.commentCountText.setVisibility(View.INVISIBLE);
    }
    // Starts the first comment load. When it completes, onCommentsLoaded scrolls to the comments
    // if the launch asked for that.
    loadMoreComments();
    updateLayerType();
    // Only an essay without body text is fetched again, for example one built from a bare id
    // through startWithId.
    if (StringUtils.isEmpty(this.essay.content)) {
      loadEssay();
    }
  }

  /**
   * Switches the list to a software layer when the essay's large image stays very tall after
   * scaling. The width is halved while it is at least twice contentWidth and at least 4000.
   * Example: width 9000, height 20000, contentWidth 1020 goes 9000 -> 4500 -> 2250, stopping
   * because 2250 < 4000. The scaled height is then 2250*20000/9000 = 5000 > 2000, so the software
   * layer is set. A zero width returns early, which also avoids a division by zero.
   */
  public void updateLayerType()
  {
    if (this.essay == null) {
      return;
    }
    ImageInfo largeImage = this.essay.largeImage;
    if (largeImage == null) {
      return;
    }
    if (largeImage.mWidth == 0) {
      return;
    }
    int width;
    // Halve the width while it is still far wider than the content area
    for (width = largeImage.mWidth; (width >= this.contentWidth * 2) && (width >= 4000); width /= 2) {}
    // Very tall scaled images are drawn with a software layer
    if (width * largeImage.mHeight / largeImage.mWidth > 2000) {
      ViewCompat.setLayerType(this.listView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
    }
  }

  /**
   * Toolbar comment button. Mode 1 toggles between the top of the list and position 1, so a second
   * tap jumps back up.
   */
  public void scrollToComments()
  {
    scrollToPosition(1);
  }

  @Override
  protected void onWriteCommentClick()
  {
    // Cleared so no comment left over from the popup stays selected when the user writes about the
    // essay itself.
    this.selectedComment = null;
    if (this.essay == null) {
      return;
    }
    // Nothing opens while commenting is banned.
    if (this.isCommentBanned) {
      return;
    }
    if (this.presenter != null) {
      this.presenter.showCommentPopup(null, 0L, true);
    }
  }

  /**
   * Re-skins every themed view for day or night. Each color or drawable id is passed through
   * NightModeManager.resolveColor together with the mode, and the result is applied. The header
   * image gets AppData's night color filter in night mode and no filter by day.
   */
  @Override
  protected void onDayNightThemeChanged()
  {
    // Read before super runs and then used for every view below.
    boolean nightMode = this.settings.isNightMode();
    super.onDayNightThemeChanged();
    this.mRootView.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), nightMode));
    Resources resources = getResources();
    this.mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings"), nightMode), 0);
    this.mTitleBar.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_bg_titlebar"), nightMode));
    this.toolBar.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_toolbar_bg"), nightMode)));
    this.toolbarDivider.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_divider"), nightMode)));
    this.toolbarSeparator.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), nightMode)));
    this.commentCountText.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_action_comment_bg"), nightMode)));
    this.commentCountText.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_action_comment_text"), nightMode)));
    this.writeCommentText.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_action_write_comment_text"), nightMode)));
    this.writeCommentText.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_action_write"), nightMode), 0, 0, 0);
    this.viewCommentIcon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_action_comment"), nightMode));
    this.favorIcon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_action_favor"), nightMode));
    this.repostIcon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_action_repost"), nightMode));
    this.reportIcon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_action_report"), nightMode));
    int actionBackground = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_detail_action"), nightMode);
    this.diggView.setBackgroundResource(actionBackground);
    this.buryView.setBackgroundResource(actionBackground);
    ColorStateList countTextColor = getResources().getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_action_count_text"), nightMode));
    this.diggCountText.setTextColor(countTextColor);
    this.buryCountText.setTextColor(countTextColor);
    ColorFilter nightFilter = AppData.getNightColorFilter();
    this.imageHolder.imageView.setColorFilter(nightMode ? nightFilter : null);
    ViewUtils.setViewBackground(this.firstHeaderView, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_view_bg_color"), nightMode));
    this.imageHolder.contentView.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_essay_content"), nightMode)));
    ViewUtils.setViewBackground(this.imageHolder.cropMark, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_crop_mark"), nightMode));
    int dividerColor = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), nightMode);
    ViewUtils.setViewBackground(this.bottomDividerView, dividerColor);
    ViewUtils.setViewBackground(this.diggBuryDividerView, dividerColor);
    // One background resource is shared by the padding views, the text, the image area and the
    // second header, so they all match.
    int backgroundColor = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), nightMode);
    this.topPaddingView.setBackgroundResource(backgroundColor);
    this.bottomPaddingView.setBackgroundResource(backgroundColor);
    this.imageHolder.contentView.setBackgroundResource(backgroundColor);
    this.imageHolder.imageLayout.setBackgroundResource(backgroundColor);
    this.secondHeaderView.setBackgroundResource(backgroundColor);
    ViewUtils.setViewBackground(this.imageHolder.imageView, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_image_holder_listpage"), nightMode));
    if (this.sofaImage != null) {
      this.sofaImage.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_soft_details"), nightMode));
    }
    if (this.sofaText != null)
    {
      this.sofaText.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_sofa_view_hint"), nightMode)));
      ViewUtils.setViewBackground(this.sofaText, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_sofa_layout_text_bg"), nightMode));
    }
  }

  /**
   * Passes emptyView, the sofa layout found in the second header, to the comment component built
   * by CommentBar.
   */
  @Override
  protected CommentActivity.CommentComponentFactory createCommentFactory()
  {
    return new CommentBar(true, this.emptyView);
  }

  /**
   * Chooses NEVER only when there is a connection that is neither WIFI nor NONE and the load-image
   * preference is 2. Every other case, including no connection at all, gets ALWAYS. It runs from
   * init and on every resume, so a change of network is picked up.
   */
  private void updateImageLoadPolicy()
  {
    if (this.networkMonitor == null) {
      return;
    }
    BaseNetworkUtils.NetworkType networkType = this.networkMonitor.getNetworkType();
    int loadImageMode = this.settings.getLoadImagePref();
    LoadImagePolicy policy = LoadImagePolicy.ALWAYS;
    if ((networkType != BaseNetworkUtils.NetworkType.NONE) && (networkType != BaseNetworkUtils.NetworkType.WIFI) && (loadImageMode == 2)) {
      policy = LoadImagePolicy.NEVER;
    }
    if (this.imageLoader != null) {
      this.imageLoader.setLoadImagePolicy(policy);
    }
  }

  /**
   * Restarts the loaders paused in onStop and recomputes the image policy for the current network.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if (this.networkMonitor != null) {
      this.networkMonitor.onResume();
    }
    updateImageLoadPolicy();
    if (this.essayLoader != null) {
      this.essayLoader.resume();
    }
    if (this.imageLoader != null) {
      this.imageLoader.resume();
    }
  }

  /**
   * Pauses both loaders while the screen is hidden; onResume restarts them.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.essayLoader != null) {
      this.essayLoader.pause();
    }
    if (this.imageLoader != null) {
      this.imageLoader.pause();
    }
  }

  /**
   * Releases what init created. Each member is null-checked because init can finish early, before
   * the image holder and loaders exist.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.networkMonitor != null) {
      this.networkMonitor.onDestroy();
    }
    if (this.imageHolder != null) {
      this.imageHolder.recycle();
    }
    if (this.stateHolder != null) {
      this.stateHolder.release();
    }
    if (this.imageLoader != null) {
      this.imageLoader.stop();
    }
    if (this.essayLoader != null) {
      this.essayLoader.stop();
    }
  }

  /**
   * Adds the essay header before the digg/bury and empty-state header. scrollToPosition mode 2
   * counts every header through getHeaderViewsCount.
   */
  @Override
  public void onSectionsReady()
  {
    this.listView.addHeaderView(this.firstHeaderView);
    this.listView.addHeaderView(this.secondHeaderView);
  }

  public FeedArticle getEssay()
  {
    return this.essay;
  }

  /**
   * Always returns zero.
   */
  public long getOffset()
  {
    return 0L;
  }

  /**
   * Opens the full-image dialog for an image tapped in the header. It ignores null input, a
   * destroyed activity, and a dialog that is already showing. The dialog and its LargeImageLoader2
   * are built once and then reused. The callback is held weakly together with the image, so
   * onImageDialogDismissed can report back; a null callback clears any earlier pair.
   */
  public void requestImageInfo(ImageInfo imageInfo, ImageInfoCallback callback)
  {
    if (imageInfo == null) {
      return;
    }
    if (isDestroyed2()) {
      return;
    }
    if ((this.imageDialog != null) && (this.imageDialog.isShowing())) {
      return;
    }
    if (this.imageDialog == null)
    {
      this.imageDialog = new FullImageDialog(this.context, this.imageConfig);
      this.imageDialog.setLoader(new LargeImageLoader2(this.context, this.stateHolder, this.imageConfig, this.imageDialog, this.imageDialog));
      this.imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        public void onDismiss(DialogInterface dialog)
        {
          EssayDetailActivity.this.onImageDialogDismissed();
        }
      });
    }
    if (callback != null)
    {
      this.listenerRef = new WeakReference<>(callback);
      this.pendingImage = imageInfo;
    }
    else
    {
      this.listenerRef = null;
      this.pendingImage = null;
    }
    // The image is set on the dialog before it is shown.
    this.imageDialog.showImage(imageInfo, null);
    this.imageDialog.show();
    this.imageDialog.onLoadFinished();
    EventLogger.onEventSimple(this, "image", "enter_essay_detail");
  }

  /**
   * Runs when the dialog closes and hands the stored image to the callback if it is still
   * reachable. The pair is not cleared here; the next requestImageInfo replaces it.
   */
  void onImageDialogDismissed()
  {
    if ((isDestroyed2()) || (this.listenerRef == null) || (this.pendingImage == null)) {
      return;
    }
    ImageInfoCallback callback = this.listenerRef.get();
    if (callback != null) {
      callback.onImageInfoReady(this.pendingImage);
    }
  }

  /**
   * Remembers the comment so the inherited repost menu acts on it.
   */
  public void onCommentCountClick(CommentItem comment)
  {
    if ((!isViewValid()) || (comment == null)) {
      return;
    }
    this.selectedComment = comment;
    onRepostMenu();
  }

  /**
   * Shows the digg/bury/reply popup next to a comment's icon, using the night or day layout. The
   * popup is measured first to learn its width, then placed to the anchor's left at x = anchorX -
   * popupWidth + 2dp. Example: 700 - 400 + 6 (2dp at density 3) = 306. Negative coordinates are
   * clamped to 0. selectedComment is set so the listener fields below work on this comment.
   */
  @Override
  @SuppressLint("InflateParams")
  public void onPopIconClick(CommentItem comment, View anchor, int position)
  {
    if ((!isViewValid()) || (comment == null) || (anchor == null) || (position < 0)) {
      return;
    }
    EventLogger.onEventSimple(this, "comment", "click_comment");
    LayoutInflater inflater = LayoutInflater.from(this);
    View popupView;
    if (this.settings.isNightMode()) {
      popupView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_update_comment_dialog_night"), null);
    } else {
      popupView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_update_comment_dialog"), null);
    }
    PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    View diggLayout = popupView.findViewById(ResourcesId.inst().getId("id", "jrtt_digg_layout"));
    View buryLayout = popupView.findViewById(ResourcesId.inst().getId("id", "jrtt_bury_layout"));
    View commentLayout = popupView.findViewById(ResourcesId.inst().getId("id", "jrtt_comment_layout"));
    View closeButton = popupView.findViewById(ResourcesId.inst().getId("id", "jrtt_close_btn"));
    diggLayout.setOnClickListener(this.commentDiggListener);
    buryLayout.setOnClickListener(this.commentBuryListener);
    commentLayout.setOnClickListener(this.commentOpenListener);
    closeButton.setOnClickListener(this.commentCloseListener);
    TextView diggText = (TextView)popupView.findViewById(ResourcesId.inst().getId("id", "jrtt_digg"));
    TextView buryText = (TextView)popupView.findViewById(ResourcesId.inst().getId("id", "jrtt_bury"));
    // Shows the comment's own counts and which side the user already picked.
    diggLayout.setSelected(comment.userDigg);
    buryLayout.setSelected(comment.userBury);
    diggText.setText(String.valueOf(comment.diggCount));
    buryText.setText(String.valueOf(comment.buryCount));
    popupView.measure(-2, -2);
    int popupWidth = popupView.getMeasuredWidth();
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    int x = location[0] - popupWidth + (int)ViewUtils.dip2Px(this, 2.0F);
    int y = location[1];
    if (x < 0) {
      x = 0;
    }
    if (y < 0) {
      y = 0;
    }
    // The slide-in animation is loaded once and reused for later popups.
    if (this.popAnimation == null) {
      this.popAnimation = AnimationUtils.loadAnimation(this, ResourcesId.inst().getId("anim", "jrtt_dislike_pop_slide_in"));
    }
    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    if (this.popAnimation != null) {
      popupView.startAnimation(this.popAnimation);
    }
    this.popupWindowRef = new WeakReference<>(popupWindow);
    this.selectedComment = comment;
  }

  /**
   * Copies the essay's counts onto the digg and bury texts; the selected state marks the side the
   * user already chose.
   */
  private void bindDiggBuryState() {
    if (this.essay == null) {
      return;
    }
    this.diggCountText.setSelected(this.essay.mUserDigg);
    this.buryCountText.setSelected(this.essay.mUserBury);
    this.diggCountText.setText(String.valueOf(this.essay.mDiggCount));
    this.buryCountText.setText(String.valueOf(this.essay.mBuryCount));
  }

  /**
   * Allows one vote per essay. If either digg or bury is already set, the views are rebound and a
   * hint toast is shown, and nothing is sent. Otherwise the vote is logged, applied and the views
   * refreshed.
   */
  void onDiggBury(boolean digg)
  {
    if (this.essay == null) {
      return;
    }
    if (this.essay.mUserDigg)
    {
      bindDiggBuryState();
      showToast(0, ResourcesId.inst().getId("string", "jrtt_ss_hint_digg"));
      return;
    }
    if (this.essay.mUserBury)
    {
      bindDiggBuryState();
      showToast(0, ResourcesId.inst().getId("string", "jrtt_ss_hint_bury"));
      return;
    }
    if (digg) {
      EventLogger.onEventSimple(this, "xiangping", "digg");
    } else {
      EventLogger.onEventSimple(this, "xiangping", "bury");
    }
    applyDiggBury(this.essay, 0L, digg);
    bindDiggBuryState();
  }
  
  /**
   * Updates the item locally before sending, so the count changes on screen at once. Digg sends
   * action 1 and raises mDiggCount, for example 10 becomes 11; bury sends action 2 and raises
   * mBuryCount. The local change stays even when no controller exists.
   */
  private void applyDiggBury(SpipeItem item, long adId, boolean digg) {
    int action = 2;
    if (digg) {
      action = 1;
      item.mUserDigg = true;
      item.mDiggCount += 1;
    } else {
      item.mUserBury = true;
      item.mBuryCount += 1;
    }
    if (this.diggBuryHandler != null) {
      this.diggBuryHandler.sendAction(action, item, adId);
    }
  }

  /**
   * Moves the list to a stored target. Mode 1 toggles scrollTarget between 0 and 1. Mode 2 sets it
   * to the header count plus the end of the hot comment section, e.g. 2 headers and a section
   * ending at 5 gives 7. Any other mode reuses the last target. The logged event says the drawer
   * opened for a target above 0 and closed for 0.
   */
  private void scrollToPosition(int mode)
  {
    if (isDestroyed2()) {
      return;
    }
    int headerCount = this.listView.getHeaderViewsCount();
    switch (mode)
    {
      case 1:
        this.scrollTarget = this.scrollTarget != 0 ? 0 : 1;
        break;
      case 2:
        this.scrollTarget = headerCount + this.commentAdapter.getHotSectionEnd();
        break;
      default:
        break;
    }
    // Any exception from the adapter refresh, the selection or the logging is caught and dropped.
    try
    {
      this.commentAdapter.notifyDataSetChanged();
      this.listView.setSelection(this.scrollTarget);
      EventLogger.onEventSimple(this.context, "detail", this.scrollTarget > 0 ? "handle_open_drawer" : "handle_close_drawer");
    }
    catch (Exception e) {}
  }

  /**
   * Receives the loader's result. A null result, which comes back for a failed load or a
   * non-positive id, leaves the current essay in place. Otherwise the essay is replaced, the
   * header and digg/bury views are rebound, and the read time is stored again.
   */
  private void onEssayLoaded(FeedArticle loadedEssay) {
    if (loadedEssay == null) {
      return;
    }
    this.essay = loadedEssay;
    if (this.imageHolder != null) {
      this.imageHolder.bindArticle(loadedEssay);
    }
    bindDiggBuryState();
    markAsRead(loadedEssay);
  }

  /**
   * Stamps the current time as the read time and saves the essay to the stats store. The timestamp
   * is set even when no store is available.
   */
  void markAsRead(FeedArticle essay)
  {
    if (essay == null) {
      return;
    }
    essay.mReadTimestamp = System.currentTimeMillis();
    ArticleStatsStore statsStore = ArticleStatsStore.getInstance(this.context);
    if (statsStore == null) {
      return;
    }
    statsStore.saveItem(essay);
  }

  /**
   * Queues a load keyed by the essay's group id and item type. It dereferences this.essay, so it
   * must only run after init has resolved one.
   */
  private void loadEssay()
  {
    if (this.essayLoader == null) {
      return;
    }
    this.essayLoader.loadData(Long.valueOf(this.essay.mGroupId), this.essay.mItemType, null, null);
  }

  /**
   * Opens the title-bar settings dialog for night mode, font size and brightness; each change is
   * applied at once and logged.
   */
  void showSettingsDialog()
  {
    if (this.essay == null) {
      return;
    }
    logEvent("preferences");
    MoreTitleDialog moreTitleDialog = new MoreTitleDialog(this, this.settings, new MoreTitleDialog.MoreTitleListener()
    {
      public void onNightModeChanged(boolean nightMode)
      {
        // The preference is saved before the theme refresh so the refresh can read the new mode.
        EssayDetailActivity.this.settings.setNightMode(nightMode);
        EssayDetailActivity.this.tryRefreshTheme();
        if (nightMode) {
          EssayDetailActivity.this.logEvent("click_to_night");
        } else {
          EssayDetailActivity.this.logEvent("click_to_day");
        }
      }

      // Levels map as 0 middle, 1 small, 2 big and 3 ultra big. Each of those logs exactly one
      // event, and any other value logs none.
      public void onFontSizeChanged(int fontSize)
      {
        EssayDetailActivity.this.onFontSizeChanged(fontSize);
        if (fontSize == 0) {
          EssayDetailActivity.this.logEvent("font_middle");
        }
        if (fontSize == 1) {
          EssayDetailActivity.this.logEvent("font_small");
        } else if (fontSize == 2) {
          EssayDetailActivity.this.logEvent("font_big");
        } else if (fontSize == 3) {
          EssayDetailActivity.this.logEvent("font_ultra_big");
        }
      }

      // Compares the new value, scaled to 0..1, with the current brightness to log up or down,
      // then applies it. For example, 128 gives about 0.50, so against a current 0.40 it logs
      // intensity_up.
      public void onBrightnessChanged(int brightness)
      {
        // 0.003921569F is 1/255: brightness scaled to the 0..1 range
        if (brightness * 0.003921569F >= BrightnessUtils.getBrightness(EssayDetailActivity.this)) {
          EssayDetailActivity.this.logEvent("intensity_up");
        } else {
          EssayDetailActivity.this.logEvent("intensity_down");
        }
        BrightnessUtils.setBrightness(EssayDetailActivity.this, brightness);
      }
    });
    moreTitleDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    moreTitleDialog.show();
  }

  /**
   * Reapplies the essay text size and refreshes the comment adapter so its rows are rebuilt.
   */
  public void onFontSizeChanged(int fontSize)
  {
    applyTextSize();
    this.commentAdapter.notifyDataSetChanged();
  }

  /**
   * Turns the stored font level into a text size. Levels outside 0..3 fall back to 0, so a stored
   * 5 uses TEXT_SIZE_LEVELS_6[0].
   */
  private void applyTextSize() {
    int fontSizeLevel = this.settings.getFontSizePref();
    if ((fontSizeLevel < 0) || (fontSizeLevel > 3)) {
      fontSizeLevel = 0;
    }
    int textSize = ApiUrls.TEXT_SIZE_LEVELS_6[fontSizeLevel];
    this.imageHolder.contentView.setTextSize(textSize);
  }

  /**
   * The action helper gets the first chance at each message; only messages it does not handle
   * reach the base class.
   */
  @Override
  public void handleMsg(Message message)
  {
    if ((this.presenter != null) && (this.presenter.handleMessage(message))) {
      return;
    }
    super.handleMsg(message);
  }

  @Override
  protected String getEventTag()
  {
    return "essay_detail";
  }

  /**
   * Only re-syncs the favorite layout's selected state from mUserRepin and changes no data.
   */
  private void refreshFavorState() {
    if (this.essay == null) {
      return;
    }
    this.favorLayout.setSelected(this.essay.mUserRepin);
  }

  /**
   * After each comment load, scrolls to the comments once if the launch asked for that.
   */
  @Override
  public void onCommentsLoaded(boolean success, CommentLoadRequest request)
  {
    super.onCommentsLoaded(success, request);
    scrollToCommentsIfPending(1);
  }

  /**
   * Works once only: the flag is cleared before scrolling, so later loads leave the position
   * alone. With mode 1, a list at the top moves to position 1.
   */
  private void scrollToCommentsIfPending(int mode) {
    if (!this.viewComments) {
      return;
    }
    this.viewComments = false;
    scrollToPosition(mode);
  }

  /**
   * Asks CommentManager to delete by the essay's group id and the comment's id; the list itself is
   * not changed here.
   */
  public void onDeleteClick(CommentItem comment)
  {
    if (comment == null) {
      return;
    }
    CommentManager.getInstance(this).deleteComment(this.essay.mGroupId, comment.id);
  }

  /**
   * Serves DetailActionHelper's item lookup with the current essay.
   */
  public SpipeItem getItem()
  {
    return getEssay();
  }

  private Context context;
  private ItemContext networkMonitor;
  private FeedArticle essay;
  private ImageItemHolder imageHolder;
  private DownloadSettings stateHolder;
  private DetailImageLoader imageLoader;
  private AvatarImageProvider imageConfig;
  private FullImageDialog imageDialog;
  /**
   * Pixel width for the essay image, set in init and used both for image loading and for the layer
   * check.
   */
  private int contentWidth;
  private EssayClickController repostHandler;
  /**
   * The open comment popup, held weakly; null when none is open or after dismissPopup.
   */
  private WeakReference<PopupWindow> popupWindowRef;
  private Animation popAnimation;
  private View firstHeaderView;
  private View topPaddingView;
  private View bottomPaddingView;
  private View bottomDividerView;
  private View secondHeaderView;
  private View diggBuryDividerView;
  private ImageView sofaImage;
  private TextView sofaText;
  private View diggView;
  private View buryView;
  private TextView diggCountText;
  private TextView buryCountText;
  private View toolBar;
  private View toolbarDivider;
  private View toolbarSeparator;
  private TextView commentCountText;
  private View favorLayout;
  private ImageView favorIcon;
  private View writeCommentLayout;
  private TextView writeCommentText;
  private View viewCommentLayout;
  private ImageView viewCommentIcon;
  private View repostLayout;
  private ImageView repostIcon;
  private View reportLayout;
  private ImageView reportIcon;
  /**
   * Callback and image from the latest requestImageInfo, reported back when the dialog closes; the
   * callback is held weakly.
   */
  private WeakReference<ImageInfoCallback> listenerRef;
  private ImageInfo pendingImage;
  private DetailActionHelper presenter;
  private DiggBuryController diggBuryHandler;
  private AppData settings;
  /**
   * Taken from the launch intent. True means scroll to the comments after the first comment load;
   * the flag is then cleared.
   */
  private boolean viewComments = false;
  private String category;
  /**
   * Loader for the full essay: created in init, paused in onStop, resumed in onResume and stopped
   * in onDestroy.
   */
  AsyncLoader<Long, ItemType, Void, Void, FeedArticle> essayLoader;
  /**
   * Fetches the essay by group id through EssayLoader. Non-positive ids return null, and so does
   * any thrown error after it is logged; onEssayLoaded ignores a null result.
   */
  AsyncLoader.LoaderCallback<Long, ItemType, Void, Void, FeedArticle> loaderCallback = new AsyncLoader.LoaderCallback<Long, ItemType, Void, Void, FeedArticle>()
  {
    public FeedArticle doInBackground(Long groupId, ItemType itemType, Void unused)
    {
      if (groupId <= 0L) {
        return null;
      }
      try
      {
        return EssayLoader.loadEssay(EssayDetailActivity.this.context, groupId.longValue(), itemType);
      }
      catch (Throwable throwable)
      {
        Logger.d("EssayDetailActivity", "get essay exception: " + throwable);
        return null;
      }
    }

    public void onLoaded(Long groupId, ItemType itemType, Void unused1, Void unused2, FeedArticle loadedEssay)
    {
      EssayDetailActivity.this.onEssayLoaded(loadedEssay);
    }
  };
  /**
   * Each of the four popup listeners dismisses the popup first. The digg, bury and open listeners
   * then call inherited handlers, with selectedComment already set to the popup's comment by
   * onPopIconClick.
   */
  private final View.OnClickListener commentDiggListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      EssayDetailActivity.this.dismissPopup();
      EssayDetailActivity.this.onDiggOrBuryMenu(true);
    }
  };
  private final View.OnClickListener commentBuryListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      EssayDetailActivity.this.dismissPopup();
      EssayDetailActivity.this.onDiggOrBuryMenu(false);
    }
  };
  private final View.OnClickListener commentOpenListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      EssayDetailActivity.this.dismissPopup();
      EssayDetailActivity.this.onRepostMenu();
    }
  };
  private final View.OnClickListener commentCloseListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      EssayDetailActivity.this.dismissPopup();
    }
  };
  /**
   * List position used by scrollToPosition: 0 is the top, and mode 1 flips it between 0 and 1.
   */
  private int scrollTarget = 0;
}

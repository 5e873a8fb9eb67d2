/*
 * Binds one article's detail state into an existing view tree: the like and share bar, related
 * articles, tag chips, ad blocks, a cover-video entry and the sofa area. The constructor looks up
 * every view once, by resource name, from the root and header views and caches them in fields.
 * bindData stores the FeedState and shows or hides each section from it. The tap handlers,
 * refreshLikeState and hasAdContent later read that stored model. applyTheme restyles the same
 * cached views when night mode changes, and the nightMode field it keeps also sets the colours of
 * tag chips that bindData creates.
 */
package com.ss.android.sdk.minusscreen.detail.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.ui.view.WrapLineFlowLayout;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.model.BaseCell;
import com.ss.android.sdk.article.base.model.AdActions;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.app.comment.CommentAdapter.SectionHolder;
import com.ss.android.sdk.minusscreen.common.data.CountFormatter;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.cell.FeedState;
import com.ss.android.sdk.minusscreen.common.model.cell.StringPair;
import com.ss.android.sdk.minusscreen.common.model.RatedAdItem;
import com.ss.android.sdk.minusscreen.common.model.cell.TextImageListCell;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;
import com.ss.android.sdk.minusscreen.detail.ui.search.SearchActivity;
import com.ss.android.sdk.minusscreen.detail.ui.view.FitWidthImageView;
import com.ss.android.sdk.applog.event.EventLogger;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Holds the views of an article detail page and fills them from a FeedState; all methods touch
 * views, so it is meant for the UI thread.
 */
public class ArticleInfoHolder {
  final Activity activity;
  final AppData settings;
  final ItemContext actionHelper;
  final LayoutInflater inflater;
  final View rootView;
  final View headerView;
  /**
   * Used only to load the text-image ad banner picture in bindData.
   */
  final AvatarLoader articleCallback;
  public final CellStyle imageLoader;
  /**
   * Passed on to each RelatedArticleItem created for the related-news list.
   */
  CellStyle relatedImageLoader;
  CellStyle adImageLoader;
  /**
   * Pixel width that image and video heights are scaled against to keep an image's aspect ratio.
   */
  public final int contentWidth;
  /**
   * itemCount, itemTextSize, itemStyle and titleTextSize are not read here except to build each
   * RelatedArticleItem.
   */
  public final int itemCount;
  public final int itemTextSize;
  public final int itemStyle;
  public final int titleTextSize;
  /**
   * Size picked from ApiUrls.TEXT_SIZE_LEVELS_1 by the clamped font-size preference when the
   * holder is built.
   */
  final int textSize;
  /**
   * Last model given to bindData; null until then, and the tap handlers read it when a tap
   * happens, not when bound.
   */
  public FeedState articleModel;
  public Article article;
  public View likeShareLayout;
  public View likeLayout;
  public TextView likeText;
  public TextView friendsLikeText;
  public View weixinShareLayout;
  public TextView weixinText;
  public View momentShareLayout;
  public TextView momentText;
  /**
   * Mode last applied by applyTheme; it starts false, so bindData colours new tag chips in day
   * mode until applyTheme switches.
   */
  boolean nightMode = false;

  public TextView actionDesc;

  public View adLayout;
  public View adImageLayout;
  public ImageView adImage;
  public TextView adImageLabel;
  public View adBannerLayout;
  public ImageView adBannerImage;
  public TextView adBannerTitle;
  public TextView adBannerDesc;
  public TextView adBannerLabel;
  public View adTextlinkLayout;
  public TextView adTextlinkLabel;
  public TextView adTextlinkTitle;
  public View adTaobaoLayout;
  public FitWidthImageView adTaobaoImage;
  public TextView adTaobaoLabel;
  public View adAppLayout;
  public AppAdBinder appAdHolder;
  public ViewGroup relatedNewsLayout;
  public LinearLayout relatedNewsList;

  public View tagLayout;
  public WrapLineFlowLayout tagContainer;
  /**
   * Pool of tag TextViews taken out of tagContainer; it lives across bindData calls so chips are
   * reused instead of inflated again.
   */
  LinkedList<TextView> recycledTagViews = new LinkedList<TextView>();

  public ImageView videoImage;

  public TextView videoTitle;

  public TextView videoSectionText;

  public ImageView videoSectionAvatar;
  public RelativeLayout videoLayout;
  public RelativeLayout videoContent;

  public View sofaLayout;
  public TextView sofaText;
  public ImageView sofaImage;

  public View diggBuryDivider;
  public TextView forumEntranceText;

  public SectionHolder relatedSection;

  public View adTopUpDivider;
  public View adTopDownDivider;
  public View adBottomDivider;
  public View relatedNewsDivider;
  public View tagDivider;
  public View footerDivider;
  public View videoTopDivider;
  public View videoBottomDivider;

  String userCountFormat;

  /**
   * Attached only to newly inflated tag views; views taken from the pool keep the listener they
   * already have.
   */
  final View.OnClickListener tagClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onTagClick(v);
    }
  };

  ColorFilter shadowFilter;

  /**
   * Every view is found by resource name through ResourcesId at runtime, so a layout without one
   * of these ids gives a null field. The sofa views and forum entrance come from headerView, the
   * rest from rootView.
   */
  public ArticleInfoHolder(Activity activity, ItemContext actionHelper, LayoutInflater inflater,
                           View rootView, View headerView,
                           AvatarLoader articleCallback, CellStyle imageLoader,
                           CellStyle adImageLoader, CellStyle relatedImageLoader,
                           int itemCount, int itemTextSize, int itemStyle,
                           int titleTextSize, int contentWidth) {
    this.activity = activity;
    settings = AppData.getInstance();
    this.inflater = inflater;
    this.rootView = rootView;
    this.headerView = headerView;
    this.articleCallback = articleCallback;
    this.imageLoader = imageLoader;
    this.contentWidth = contentWidth;
    this.itemCount = itemCount;
    this.itemTextSize = itemTextSize;
    this.itemStyle = itemStyle;
    this.titleTextSize = titleTextSize;
    this.adImageLoader = adImageLoader;
    this.relatedImageLoader = relatedImageLoader;
    this.shadowFilter = AppData.getNightColorFilter();
    this.actionHelper = actionHelper;

    likeShareLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_like_share_layout"));
    likeLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_like_ll"));
    weixinShareLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_share_weixin_ll"));
    momentShareLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_share_moment_ll"));

    likeText = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_like_text"));
    friendsLikeText = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_like_friends_text"));
    weixinText = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_share_weixin_text"));
    momentText = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_share_moment_text"));

    actionDesc = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_action_desc"));

    tagLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_tag_layout"));
    tagContainer = (WrapLineFlowLayout) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_tag_container"));

    adLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_layout"));
    adImageLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_image_layout"));
    adImage = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_image"));
    adImageLabel = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_image_label"));
    adBannerLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_banner_layout"));
    adBannerImage = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_banner_image"));
    adBannerTitle = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_banner_title"));
    adBannerDesc = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_banner_desc"));
    adBannerLabel = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_banner_label"));
    adTextlinkLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_textlink_layout"));
    adTextlinkLabel = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_textlink_label"));
    adTextlinkTitle = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_textlink_title"));
    adTaobaoLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_taobao_layout"));
    adTaobaoImage = (FitWidthImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_taobao_image"));
    adTaobaoLabel = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_taobao_label"));
    adAppLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_app_layout"));

    relatedNewsLayout = (ViewGroup) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_related_news_layout"));
    relatedNewsList = (LinearLayout) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_related_news"));

    videoSectionAvatar = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_section_avatar"));
    videoLayout = (RelativeLayout) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_layout"));
    videoContent = (RelativeLayout) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_content"));
    videoImage = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_image"));
    videoSectionText = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_section_text"));
    videoTitle = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_title"));

    relatedSection = new SectionHolder();
    // Looked up inside relatedNewsLayout, so that layout must exist by now or this call throws.
    relatedSection.mTitle = (TextView) relatedNewsLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_related_section_text"));
    relatedSection.mAvatar = (ImageView) relatedNewsLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_related_section_avatar"));

    adTopUpDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_top_up_divider"));
    adTopDownDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_top_down_divider"));
    adBottomDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_ad_bottom_divider"));
    relatedNewsDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_related_news_divider"));
    tagDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_tag_divider"));
    footerDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_footer_divider"));
    videoTopDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_top_divider"));
    videoBottomDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_bottom_divider"));
    //sofa
    sofaLayout = headerView.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_layout"));
    // sofaText and sofaImage are searched under sofaLayout, which must be present in headerView.
    sofaText = (TextView) sofaLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_text"));
    sofaImage = (ImageView) sofaLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_image"));
    
    userCountFormat = activity.getString(ResourcesId.inst().getId("string", "jrtt_detail_user_count"));

    diggBuryDivider = headerView.findViewById(ResourcesId.inst().getId("id", "jrtt_digg_bury_divider"));
    forumEntranceText = (TextView) headerView.findViewById(ResourcesId.inst().getId("id", "jrtt_forum_entrance_textview"));

    // font size level from the settings, out-of-range levels fall back to 0
    int level = settings.getFontSizePref();
    if (level < 0 || level > 3) {
      level = 0;
    }
    // With the clamp above, the index is always 0 to 3; a stored level of 7, for example, reads
    // entry 0.
    textSize = ApiUrls.TEXT_SIZE_LEVELS_1[level];
  }

  /**
   * When the bound model is missing or belongs to another group (feedId differs from mGroupId),
   * the related, sofa and tag sections are hidden so the previous article's content does not show
   * under this one. A matching model leaves them as they are.
   */
  public void setArticle(Article article) {
    this.article = article;
    if (articleModel == null || article == null || articleModel.feedId != article.mGroupId) {
      relatedNewsLayout.setVisibility(View.GONE);
      sofaLayout.setVisibility(View.GONE);
      tagLayout.setVisibility(View.GONE);
    }
    // Does nothing if bindData has not yet stored a model.
    refreshLikeState();
  }

  public void showSofa(boolean show) {
    Log.d("ArticleInfoHolder", String.valueOf(show));
    sofaLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * bindData calls this with the model's shareUrl.
   */
  public void setActionDesc(String desc) {
    actionDesc.setText(desc);
    actionDesc.setVisibility(View.VISIBLE);
    // swallow clicks on the description
    actionDesc.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  /**
   * The like button's selected state follows userLike. A count above zero goes through
   * CountFormatter, and zero or a negative count shows the literal "0".
   */
  public void refreshLikeState() {
    FeedState articleModel = this.articleModel;
    if (articleModel == null) {
      return;
    }
    likeText.setSelected(articleModel.userLike);
    int likeCount = articleModel.likeCount;
    likeText.setText(likeCount > 0 ? CountFormatter.formatCount(articleModel.likeCount) : "0");
    friendsLikeText.setText(articleModel.likeFriendsText);
  }

  /**
   * Like visibility follows showLike. The container is hidden only when all three children are
   * GONE, and the two share layouts are set GONE just before the check, so in practice
   * likeShareLayout is visible exactly when showLike is true.
   */
  private void bindActionState() {
    FeedState articleModel = this.articleModel;
    if (articleModel == null) {
      return;
    }
    refreshLikeState();
    boolean showLike = articleModel.showLike;
    boolean showWeixinShare = articleModel.showWeixinShare;
    boolean showMomentShare = articleModel.showMomentShare;
    weixinShareLayout.setVisibility(View.GONE);
    momentShareLayout.setVisibility(View.GONE);
    likeLayout.setVisibility(showLike ? View.VISIBLE : View.GONE);
    friendsLikeText.setVisibility(showLike ? View.VISIBLE : View.GONE);
    if (likeLayout.getVisibility() == View.GONE && weixinShareLayout.getVisibility() == View.GONE
        && momentShareLayout.getVisibility() == View.GONE) {
      likeShareLayout.setVisibility(View.GONE);
    } else {
      likeShareLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Clamps the level as the constructor does, then applies the matching size to the title of each
   * related item whose view carries a RelatedArticleItem tag. Views without such a tag are
   * skipped.
   */
  public void updateTextSize(int level) {
    if (relatedNewsList == null) {
      return;
    }
    if (level < 0 || level > 3) {
      level = 0;
    }
    for (int i = 0; i < relatedNewsList.getChildCount(); ++i) {
      RelatedArticleItem holder = (RelatedArticleItem) relatedNewsList.getChildAt(i).getTag();
      if (holder != null) {
        holder.mTitle.setTextSize(ApiUrls.TEXT_SIZE_LEVELS_1[level]);
      }
    }
  }

  /**
   * The model is stored before anything else so refreshLikeState and later taps see it. Related
   * news, tags and the shared ad container are hidden first, so a null model leaves them
   * collapsed. Each section below then turns itself back on only if the model has data for it.
   */
  public void bindData(final FeedState articleModel) {
    this.articleModel = articleModel;

    setRelatedVisible(false);
    ViewUtils.setVisibility(tagLayout, View.GONE);
    setAdDividersVisible(false);

    if (articleModel == null) {
      return;
    }
    bindActionState();

    Resources resources = activity.getResources();

    // 渲染相关文章
    {
      // Existing child views are reused by position. With 5 children and 3 articles, children 0 to
      // 2 are rebound and 3 to 4 set GONE. With 2 children and 4 articles, 0 to 1 are rebound and
      // 2 to 3 inflated. With no articles the loop is skipped and the whole section stays hidden.
      int lastRelatedCount = relatedNewsList.getChildCount();
      int currentRelatedCount = articleModel.articles.size();
      if (currentRelatedCount > 0) {
        setRelatedVisible(true);

        for (int i = 0, N = Math.max(lastRelatedCount, currentRelatedCount); i < N; ++ i) {

          if (i < currentRelatedCount) {
            RelatedArticleItem holder = null;

            if (i < lastRelatedCount) {
              View view = relatedNewsList.getChildAt(i);
              // A child hidden by an earlier bind with fewer articles must be shown again before
              // reuse.
              view.setVisibility(View.VISIBLE);
              holder = (RelatedArticleItem) view.getTag();
            } else {
              View view = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_related_news_item"), relatedNewsList, false);
              // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
              relatedNewsList.addView(view, -1, -2);
              holder = new RelatedArticleItem(
                  activity, actionHelper, adImageLoader, relatedImageLoader, itemCount,
                  itemTextSize, itemStyle, titleTextSize);
              holder.bindViews(view);
              // The holder is stored as the view tag; updateTextSize, applyTheme and the reuse
              // branch above all read it back from there.
              view.setTag(holder);
            }

            if (holder != null) {
              holder.bindArticle(articleModel.articles.get(i));
            }
          } else {
            View view = relatedNewsList.getChildAt(i);
            view.setVisibility(View.GONE);
          }
        }
      }
    }

    // 渲染tag
    int tagCount = articleModel.cells.size();
    if (tagCount > 0) {
      tagLayout.setVisibility(View.VISIBLE);

      // Every current chip goes into the pool before removeAllViews, so old chips are reused
      // instead of discarded. removeLast takes them in reverse order, and pooled views not needed
      // this time stay for a later bind.
      int tCount = tagContainer.getChildCount();
      for (int i = 0; i < tCount; ++ i) {
        View v = tagContainer.getChildAt(i);
        if (v instanceof TextView) {
          recycledTagViews.add((TextView) v);
        }
      }
      tagContainer.removeAllViews();

      // Colours come from the holder's nightMode field, so chips match whatever applyTheme last
      // applied.
      int tagColor   = resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_tag"), nightMode));
      int tagBgResId = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_info_tag"), nightMode);
      for (int i = 0; i < tagCount; ++i) {
        StringPair tag = articleModel.cells.get(i);
        TextView tv;
        if (recycledTagViews.size() > 0) {
          tv = recycledTagViews.removeLast();
        } else {
          tv = (TextView) inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_tag_item"), tagContainer, false);
          tv.setOnClickListener(tagClickListener);
        }

        tv.setTextColor(tagColor);
        ViewUtils.setBackgroundRes(tv, tagBgResId);
        tv.setText(tag.key);
        // onTagClick reads this String back from the view tag as the search keyword.
        tv.setTag(tag.value);
        // -2, -2 makes each chip wrap its content; WrapLineFlowLayout does the line wrapping.
        tagContainer.addView(tv, -2, -2);
      }
    }

    // An empty or missing shareUrl hides the description line.
    if (!StringUtils.isEmpty(articleModel.shareUrl)) {
      setActionDesc(articleModel.shareUrl);
    } else {
      actionDesc.setVisibility(View.GONE);
    }

    // 渲染广告
    RatedAdItem item = articleModel.extraData;

    // The app ad is shown when the item is valid, unless its package is installed and the item
    // reports it can be opened. A new AppAdBinder is made on every bind and kept in appAdHolder
    // for pauseAppAd.
    if (item != null && item.isValid() &&
        !(PackageUtils.isPackageInstalled(activity, item.packageName)
            && item.isOpenable(activity))) {
      appAdHolder = new AppAdBinder(activity, actionHelper, imageLoader);
      appAdHolder.bind(adAppLayout);
      appAdHolder.bindData(item);

      JSONObject extra = null;
      // If logExtra is empty no JSON is built; any exception while building leaves extra null.
      try {
        String logExtra = item.logExtra;
        if (!StringUtils.isEmpty(logExtra)) {
          extra = new JSONObject();
          extra.put("log_extra", logExtra);
        }
      } catch (Exception e) {
        extra = null;
      }

      AppUtil.sendDownloadBannedStat(activity, item.downloadBanStats);
      
      // Each ad type that shows calls this, so the shared container and top dividers end up
      // visible only if at least one ad was bound.
      setAdDividersVisible(true);
      adAppLayout.setVisibility(View.VISIBLE);
    } else {
      adAppLayout.setVisibility(View.GONE);
    }

    // The taobao block is hidden on every bind.
    adTaobaoLayout.setVisibility(View.GONE);
    if (articleModel.multiImageCell != null && articleModel.multiImageCell.isValid()) {
      setAdDividersVisible(true);

      // Scales the cell's image to contentWidth; for example 720 wide with a 640 by 360 image
      // gives 720 * 360 / 640 = 405.
      int height = calcVideoHeight(articleModel.multiImageCell);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
      if (lp != null) {
        lp.height = height;
        adImage.setLayoutParams(lp);
      }

      if (imageLoader != null) {
        ImageInfo imageInfo = new ImageInfo(articleModel.multiImageCell.imageUrl, null, articleModel.multiImageCell.imageWidth, articleModel.multiImageCell.imageHeight);
        imageLoader.bindImage(adImage, imageInfo, false);
      }

      adImageLabel.setText(articleModel.multiImageCell.label);
      adImageLayout.setVisibility(View.VISIBLE);
      // The listener reads the holder's current model when tapped, so after a later bindData it
      // opens that model's cell.
      adImageLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ArticleInfoHolder.this.articleModel == null) {
            return;
          }
          openAdDetail(activity, ArticleInfoHolder.this.articleModel.multiImageCell);
        }
      });
    } else {
      adImageLayout.setVisibility(View.GONE);
    }

    if (articleModel.textImageCell != null && articleModel.textImageCell.isValid()) {
      setAdDividersVisible(true);

      adBannerDesc.setText(articleModel.textImageCell.description);
      // This banner image goes through the AvatarLoader, not the CellStyle image loader used for
      // the other ad image.
      articleCallback.loadAvatar(adBannerImage, articleModel.textImageCell.imageUrl);
      adBannerLabel.setText(articleModel.textImageCell.label);
      adBannerTitle.setText(articleModel.textImageCell.title);
      adBannerLayout.setVisibility(View.VISIBLE);
      adBannerLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ArticleInfoHolder.this.articleModel == null) {
            return;
          }
          openAdDetail(activity, ArticleInfoHolder.this.articleModel.textImageCell);
        }
      });
    } else {
      adBannerLayout.setVisibility(View.GONE);
    }

    if (articleModel.mediaInfo != null && articleModel.mediaInfo.isValid()) {
      setAdDividersVisible(true);
      adTextlinkLabel.setText(articleModel.mediaInfo.label);
      adTextlinkTitle.setText(articleModel.mediaInfo.title);
      adTextlinkLayout.setVisibility(View.VISIBLE);
      // Only the title text is tappable here, not the whole textlink layout.
      adTextlinkTitle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ArticleInfoHolder.this.articleModel == null) {
            return;
          }
          openAdDetail(activity, ArticleInfoHolder.this.articleModel.mediaInfo);
        }
      });
    } else {
      adTextlinkLayout.setVisibility(View.GONE);
    }
    //小视频
    if (articleModel.coverImage != null && articleModel.coverImage.isValid()) {
      ViewUtils.setVisibility(videoLayout, View.VISIBLE);
      // calcImageHeight returns -1 for an invalid image, so the layout height is changed only for
      // a positive result.
      int height = calcImageHeight(articleModel.coverImage);
      if (height > 0) {
        ViewGroup.LayoutParams lp = videoImage.getLayoutParams();
        if (lp != null) {
          lp.height = height;
          videoImage.setLayoutParams(lp);
        }
      }
      if (imageLoader != null) {
        imageLoader.bindImage(videoImage, articleModel.coverImage, false);
      }
      // The title shows the model's moreUrl field.
      videoTitle.setText(articleModel.moreUrl);
      // With an empty extra, the section text keeps whatever it showed before.
      if(!StringUtils.isEmpty(articleModel.extra)){
        videoSectionText.setText(articleModel.extra);
      }
      // Unlike the ad listeners, this one captures the articleModel parameter, so it keeps opening
      // the item of the model bound here even if the holder is rebound later.
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (articleModel == null) {
            return;
          }
          openRelatedItem(articleModel.startTime, articleModel.endTime,
              articleModel.sortType,
              articleModel.feedId, articleModel.openUrl, articleModel.tag);
        }
      };
      videoLayout.setOnClickListener(listener);
    } else {
      ViewUtils.setVisibility(videoLayout, View.GONE);
    }
    // The forum entrance is hidden on every bind.
    ViewUtils.setVisibility(forumEntranceText, View.GONE);
  }

  /**
   * Returns -1 when there is no video view or the image is missing or fails isValid. Otherwise it
   * scales height to contentWidth with integer math, multiplying before dividing to keep
   * precision, for example 1080 * 300 / 400 = 810.
   */
  private int calcImageHeight(ImageInfo imageInfo) {
    if (videoImage == null || imageInfo == null || !imageInfo.isValid()) {
      return -1;
    }
    int height = this.contentWidth * imageInfo.mHeight / imageInfo.mWidth;
    return height;
  }

  /**
   * The whole body is inside a catch of Throwable, so a failure only prints a stack trace and the
   * tap does nothing.
   */
  private void openRelatedItem(
      long startTime, long endTime,
                        int sortType, long gid,
                        String openUrl, String tag) {
    try {
      // A non-positive startTime or gid ends the call before the click is logged.
      if (startTime <= 0 || gid <= 0) {
        return;
      }
      logEvent("click_large_video");
      // A non-empty tag that AppUtil.canOpenUrl accepts for the "com.youku.phone" package is
      // opened directly and logged as enter_youku; it takes priority over openUrl.
      if (!StringUtils.isEmpty(tag) && AppUtil.canOpenUrl(activity, "com.youku.phone", tag)) {
        AppUtil.startActivityForUrl(activity, tag);
        EventLogger.onEventSimple(activity,"detail","enter_youku");
        return;
      }
      if (!StringUtils.isEmpty(openUrl)) {
        // openUrl goes through ActivityHelper.replaceScheme before launch, and the in-app detail
        // screen below is not opened.
        AppUtil.startActivityForUrl(activity, ActivityHelper.replaceScheme(openUrl));
        return;
      }
      Intent intent = new Intent(activity, DetailActivity.class);
      intent.putExtra("view_single_id", true);
      // startTime is passed as group_id and endTime as item_id, with gid as from_gid.
      intent.putExtra("group_id", startTime);
      intent.putExtra("item_id", endTime);
      intent.putExtra("aggr_type", sortType);
      intent.putExtra("detail_source","click_related");
      if (gid > 0) {
        intent.putExtra("from_gid", gid);
      }
      ActivityHelper.startIntentSafely(activity, intent);
      // The slide animation is requested only on the path that starts DetailActivity.
      activity.overridePendingTransition(
                  ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                  ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Returns 0 for a null cell. Otherwise height is contentWidth * imageHeight / imageWidth in
   * integer math, so the cell's width must not be 0.
   */
  private int calcVideoHeight(TextImageListCell multiImageCell) {
    int height = 0;
    if (multiImageCell != null) {
      height = this.contentWidth * multiImageCell.imageHeight / multiImageCell.imageWidth;
    }
    return height;
  }

  /**
   * Checks the same four ad types bindData renders, plus shopItem, which bindData does not
   * display. It returns true as soon as one is present and valid, and false when no model is
   * bound.
   */
  public boolean hasAdContent() {
    if (articleModel == null)
      return false;

    if (articleModel.mediaInfo != null && articleModel.mediaInfo.isValid()) {
      return true;
    } else if (articleModel.textImageCell != null && articleModel.textImageCell.isValid()) {
      return true;
    } else if (articleModel.multiImageCell != null && articleModel.multiImageCell.isValid()) {
      return true;
    } else if (articleModel.extraData != null && articleModel.extraData.isValid()) {
      return true;
    } else if (articleModel.shopItem != null && articleModel.shopItem.isValid()) {
      return true;
    }
    return false;
  }

  /**
   * Forwards to the app-ad binder only when the current model still has a valid app ad and a
   * binder was created by bindData.
   */
  public void pauseAppAd() {
    if (articleModel == null || articleModel.extraData == null
        || !articleModel.extraData.isValid()) 
      return;
    if (appAdHolder != null) {
      appAdHolder.updateContent();
    }
  }

  /**
   * Returns early when the mode has not changed, which includes a first call in day mode, since
   * the field starts false. Each resource id goes through NightModeManager.resolveColor with the
   * new mode, whether it names a colour or a drawable.
   */
  public void applyTheme() {
    Resources res = activity.getResources();
    boolean nightMode = settings.isNightMode();
    if (this.nightMode == nightMode) {
      return;
    }
    this.nightMode = nightMode;
    rootView.setBackgroundResource(
        NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_view_bg_color"), nightMode));
    headerView.setBackgroundResource(
        NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), nightMode));
    actionDesc.setBackgroundResource(
        NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), nightMode));
    adLayout.setBackgroundResource(
        NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), nightMode));
    relatedNewsLayout.setBackgroundResource(
        NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), nightMode));

    int detailActionBkgResId = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_detail_action"), nightMode);
    // The like bar's container gets a solid colour, while the three action cells share one
    // drawable background.
    likeShareLayout.setBackgroundColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_article_detail_color"), nightMode)));
    likeLayout.setBackgroundResource(detailActionBkgResId);
    weixinShareLayout.setBackgroundResource(detailActionBkgResId);
    momentShareLayout.setBackgroundResource(detailActionBkgResId);

    ColorStateList detailActionTextColor = res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_action_count_text"), nightMode));
    likeText.setTextColor(detailActionTextColor);
    friendsLikeText.setTextColor(detailActionTextColor);
    weixinText.setTextColor(detailActionTextColor);
    momentText.setTextColor(detailActionTextColor);

    {

      int likeDrawble = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_info_like_bkg"), nightMode);
      likeText.setCompoundDrawablesWithIntrinsicBounds(likeDrawble, 0, 0, 0);
      int shareWeixinDrawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_weixinicon_actionbar_details"), nightMode);
      weixinText.setCompoundDrawablesWithIntrinsicBounds(shareWeixinDrawable, 0, 0, 0);
      int shareMomentDrawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_pyqicon_actionbar_details"), nightMode);
      momentText.setCompoundDrawablesWithIntrinsicBounds(shareMomentDrawable, 0, 0, 0);

    }
    sofaText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_sofa_view_hint"), nightMode)));
    ViewUtils.setBackgroundRes(sofaText,NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_sofa_layout_text_bg"), nightMode));

    sofaImage.setImageDrawable(res.getDrawable(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_soft_details"), nightMode)));

    Drawable section_avatar = res.getDrawable(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_info_section_icon"), nightMode));

    relatedSection.mAvatar.setImageDrawable(section_avatar);
    relatedSection.mTitle.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_default_text"), nightMode)));

    ViewUtils.setBackgroundRes(adImageLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_ad_banner_bg"), nightMode));
    // Night mode darkens ad images with the shared night color filter; a null filter removes it in
    // day mode.
    adImage.setColorFilter(nightMode ? AppData.getNightColorFilter() : null);

    ViewUtils.setBackgroundRes(adBannerLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_ad_banner_bg"), nightMode));
    adBannerImage.setColorFilter(nightMode ? AppData.getNightColorFilter() : null);

    adBannerTitle.setTextColor(res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_title"), nightMode)));
    adBannerDesc.setTextColor(res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_ad_banner_desc"), nightMode)));

    int labelTextColor = res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_label_text"), nightMode));
    adImageLabel.setTextColor(labelTextColor);
    adBannerLabel.setTextColor(labelTextColor);
    adTextlinkLabel.setTextColor(labelTextColor);

    // Only the banner and textlink labels get this background; the image ad label keeps its own.
    int labelBgReleased = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_ad_label_bg"), nightMode);
    ViewUtils.setBackgroundRes(adBannerLabel, labelBgReleased);
    ViewUtils.setBackgroundRes(adTextlinkLabel, labelBgReleased);

    adTextlinkTitle.setTextColor(res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_ad_textlink_title"), nightMode)));

    {
      // Every related-news child must carry a RelatedArticleItem tag; bindData sets one on every
      // child it adds.
      int childCount = relatedNewsList.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        RelatedArticleItem holder = (RelatedArticleItem) relatedNewsList.getChildAt(i).getTag();
        holder.applyTheme();
      }
    }

    {
      // Restyles the chips already in the container; chips waiting in the pool are restyled when
      // bindData reuses them.
      int tagColor = res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_tag"), nightMode));
      int tagCount = tagContainer.getChildCount();
      for (int i = 0; i < tagCount; ++i) {
        View v = tagContainer.getChildAt(i);
        if (v instanceof TextView) {
          TextView tv = (TextView) v;
          tv.setTextColor(tagColor);
          ViewUtils.setBackgroundRes(tv, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_info_tag"), nightMode));
        }
      }
    }

    videoLayout.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), nightMode));
    videoContent.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_bg_relate_video"), nightMode));
    videoSectionText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_default_text"), nightMode)));
    videoSectionAvatar.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_info_section_icon"), nightMode));
    
    // forumEntranceText is the only view here checked for null before styling.
    if (forumEntranceText != null) {
      forumEntranceText.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_activity_forum_entrance_textview"), nightMode));
      forumEntranceText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_activity_forum_entrance_textview_color"), nightMode)));
    }

    int dividerColorResId = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), nightMode);
    ViewUtils.setBackgroundRes(adTopUpDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(adTopDownDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(adBottomDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(relatedNewsDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(tagDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(footerDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(diggBuryDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(videoTopDivider, dividerColorResId);
    ViewUtils.setBackgroundRes(videoBottomDivider, dividerColorResId);
  }

  /**
   * Toggles the ad container and its two top dividers together; adBottomDivider is not changed
   * here.
   */
  private void setAdDividersVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    ViewUtils.setVisibility(adLayout, visibility);
    ViewUtils.setVisibility(adTopUpDivider, visibility);
    ViewUtils.setVisibility(adTopDownDivider, visibility);
  }

  private void setRelatedVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    ViewUtils.setVisibility(relatedNewsLayout, visibility);
    ViewUtils.setVisibility(relatedNewsDivider, visibility);
  }

  /**
   * Sends a simple event under the "detail" category with the given tag as its label.
   */
  void logEvent(String tag) {
     EventLogger.onEventSimple(activity, "detail", tag);
  }

  /**
   * Ignores views whose tag is not a non-empty String. The logged event names the chip's position
   * in the container, so tapping the third chip sends click_tag_2.
   */
  void onTagClick(View view) {
    if (view == null) {
      return;
    }
    String tag = null;
    Object tagObj = view.getTag();
    if (tagObj instanceof String) {
      tag = (String) tagObj;
    }
    if (StringUtils.isEmpty(tag)) {
      return;
    }

    int pos = tagContainer.indexOfChild(view);
    logEvent("click_tag_" + pos);

    Intent intent = new Intent(activity, SearchActivity.class);
    intent.putExtra("keyword", tag);
    intent.putExtra("from", "tag");
    // Without a current article the search opens with group_id 0, item_id 0 and aggr_type 0.
    intent.putExtra("group_id", article == null ? 0L : article.mGroupId);
    intent.putExtra("item_id", article == null ? 0L : article.mItemId);
    intent.putExtra("aggr_type", article == null ? 0 : article.mItemType.getValue());
    ActivityHelper.startIntentSafely(activity, intent);
    if (activity instanceof Activity) {
      activity.overridePendingTransition(
          ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
          ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
    }
  }

  /**
   * actionType 1 takes the download-style path with URL, package and app name. Type 2 takes the
   * open or web path with schema and web URLs. Any other value does nothing. Both paths tag the
   * event source as "detail_ad".
   */
  protected void openAdDetail(Context context, BaseCell model) {
    String tag = "detail_ad";
    if (model == null) {
      return;
    }
    if (model.actionType == 1) {
      AdActions.handleAdClick(
          context, model.downloadUrl, model.appPackage, model.appName,
          model.openUrl, model.adId, model.extra, true,
          true, tag, null, "download_confirm", model.extra, "",
          model.logExtra, true, model.adExtra);
    } else if (model.actionType == 2) {
      AdActions.handleAdClick(
          context, model.openUrl, model.schemaUrl, model.adId, model.webUrl,
          true, true, tag, null, model.adExtra);
    }
  }
  
  /**
   * Adds the measured heights of the root and header views; before layout both are 0, and a null
   * view adds nothing.
   */
  public int getHeaderHeight() {
    int height = 0;
    if (this.rootView != null) {
      height += this.rootView.getHeight();
    }
    if (this.headerView != null) {
      height += this.headerView.getHeight();
    }
    return height;
  }
}

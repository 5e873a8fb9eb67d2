/*
 * Supplies CommentActivity with its comment adapter and comment dialog, and restyles the comment
 * bar and empty-comment views for day or night mode. bindActivity must run before applyNightMode:
 * it records the context and finds the views, and applyNightMode does nothing until the context is
 * set. There are two layouts. In sofa style the empty view comes from the constructor, and its
 * sofa layout, text and image are used. Otherwise the empty view is found in the activity, and a
 * section holder is built for it; applyNightMode refreshes that holder through the adapter that
 * createCommentAdapter stored.
 */
package com.ss.android.sdk.minusscreen.detail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.activity.CommentActivity;
import com.ss.android.sdk.article.base.app.LoadStatusView;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.comment.CommentAdapter;
import com.ss.android.sdk.article.base.app.comment.CommentDialog;
import com.ss.android.sdk.article.base.app.comment.CommentMode;
import com.ss.android.sdk.article.base.app.comment.ThemedCommentDialog;
import com.ss.android.sdk.minusscreen.detail.article.ArticleCommentAdapter;

public class CommentBar
  implements CommentActivity.CommentComponentFactory
{
  Context context = null;

  View emptyView;

  ImageView bottomLine;
  boolean isSofaStyle = false;

  ArticleCommentAdapter commentManager;

  ImageView verticalLine;

  ImageView writeIcon;

  View writeLayout;

  TextView writeComment;

  CommentAdapter.SectionHolder sofaSection;

  TextView sofaText;

  View sofaLayout;

  ImageView sofaImage;

  public CommentBar()
  {
  }

  /**
   * With sofaStyle true, emptyView must be non-null, because bindActivity looks up the sofa layout
   * inside it. The no-argument constructor leaves sofa style off, so bindActivity finds the empty
   * view itself.
   */
  public CommentBar(boolean sofaStyle, View emptyView)
  {
    this.emptyView = emptyView;
    this.isSofaStyle = sofaStyle;
  }

  public CommentAdapter createCommentAdapter(Context context, CommentMode commentMode, CommentAdapter.OnPopIconClickListener popIconClickListener)
  {
    // Kept so that applyNightMode can re-bind the sofa section through this adapter.
    this.commentManager = new ArticleCommentAdapter(context, commentMode, popIconClickListener);
    return this.commentManager;
  }

  public CommentDialog createCommentPoster(Activity activity)
  {
    return new ThemedCommentDialog(activity, false);
  }

  public void bindActivity(Activity activity)
  {
    // Setting the context here is what lets applyNightMode proceed past its null check.
    this.context = activity;
    this.verticalLine = ((ImageView)activity.findViewById(ResourcesId.inst().getId("id", "jrtt_comment_vertical_line")));
    this.bottomLine = ((ImageView)activity.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_vertical_line")));
    this.writeIcon = ((ImageView)activity.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_write_icon")));
    this.writeLayout = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_write_comment_layout"));
    this.writeComment = ((TextView)activity.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_write_comment")));
    // The non-sofa branch replaces any emptyView from the constructor and is the only place
    // sofaSection is created; a missing section view throws NullPointerException.
    if (!this.isSofaStyle)
    {
      this.emptyView = activity.findViewById(ResourcesId.inst().getId("id", "jrtt_empty_view"));
      View sectionView = this.emptyView.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_section"));
      this.sofaSection = new CommentAdapter.SectionHolder();
      this.sofaSection.mTitle = ((TextView)sectionView.findViewById(ResourcesId.inst().getId("id", "jrtt_section_text")));
      this.sofaSection.mAvatar = ((ImageView)sectionView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_avatar")));
      this.sofaText = ((TextView)this.emptyView.findViewById(ResourcesId.inst().getId("id", "jrtt_empty_sofa_view")));
      return;
    }
    // The sofa branch leaves sofaSection null, so applyNightMode never re-binds a section in this
    // style.
    this.sofaLayout = this.emptyView.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_layout"));
    this.sofaText = ((TextView)this.sofaLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_text")));
    this.sofaImage = ((ImageView)this.sofaLayout.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_image")));
  }

  public void applyNightMode(boolean nightMode, TextView sectionView)
  {
    if (this.context == null)
      return;
    LoadStatusView footerHolder = null;
    // The footer dividers are restyled only when the bound activity is a CommentActivity.
    if ((this.context instanceof CommentActivity))
      footerHolder = ((CommentActivity)this.context).getFooterHolder();
    Resources resources = this.context.getResources();
    // resolveColor is called with color and drawable ids alike, and its result is used as a
    // resource id for setBackgroundResource, setImageResource and getColor.
    int lineColor = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_comment_line"), nightMode);
    int writeBg = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_comment_write_bg"), nightMode);
    int writeInputBg = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_comment_write_input_bg"), nightMode);
    int writeIconRes = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_comment_write_icon"), nightMode);
    int hintColor = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_write_comment_hint_text"), nightMode);
    if (this.verticalLine != null)
      this.verticalLine.setBackgroundResource(lineColor);
    if (this.bottomLine != null)
      this.bottomLine.setBackgroundResource(lineColor);
    if (this.writeLayout != null)
      ViewUtils.setBackgroundResource(this.writeLayout, writeBg);
    if (this.writeIcon != null)
      this.writeIcon.setImageResource(writeIconRes);
    if (this.writeComment != null)
    {
      ViewUtils.setBackgroundResource((View)this.writeComment, writeInputBg);
      this.writeComment.setTextColor(resources.getColor(hintColor));
    }
    // Skipped in sofa style and before createCommentAdapter has run, since one of the two is then
    // null.
    if ((this.commentManager != null) && (this.sofaSection != null))
    {
      this.sofaSection.mNightMode = nightMode;
      this.commentManager.onSectionBound(this.sofaSection);
    }
    // sofaText and sofaImage are used without null checks; they are set whenever bindActivity
    // completed, which the context check above implies.
    if (!this.isSofaStyle)
    {
      int sofaDrawable = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_soft_comment"), nightMode);
      int emptyHintColor = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_empty_comment_hint"), nightMode);
      // Places the drawable above the text, with no drawables on the other three sides.
      this.sofaText.setCompoundDrawablesWithIntrinsicBounds(0, sofaDrawable, 0, 0);
      this.sofaText.setTextColor(resources.getColor(emptyHintColor));
    }
    else
    {
      this.sofaText.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_sofa_view_hint"), nightMode)));
      int sofaTextBg = NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_sofa_layout_text_bg"), nightMode);
      ViewUtils.setBackgroundResource((View)this.sofaText, sofaTextBg);
      this.sofaImage.setImageDrawable(resources.getDrawable(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_soft_details"), nightMode)));
    }
    if (footerHolder != null)
    {
      if (footerHolder.footerTopDivider != null)
        footerHolder.footerTopDivider.setBackgroundResource(lineColor);
      if (footerHolder.footerBottomDivider != null)
        footerHolder.footerBottomDivider.setBackgroundResource(lineColor);
    }
    // The section header view is optional; null leaves it unstyled.
    int sectionBg = NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ss_comment_triple_section_bg"), nightMode);
    if (sectionView != null)
      sectionView.setBackgroundResource(sectionBg);
  }
}

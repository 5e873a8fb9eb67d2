/*
 * On click, builds a PopupMenu anchored at the activity's settings button, stores it in
 * activity.popupMenu, and shows the normally hidden group. The favor and dislike entries are
 * rebuilt so their titles match the item's current state, and each chosen entry is sent to a
 * DetailActivity method. Any exception while building or showing the menu is swallowed, so the
 * click then does nothing.
 */
package com.ss.android.sdk.minusscreen.detail.ui;

import android.annotation.TargetApi;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.account.model.SpipeItem;

class FullMenuClickListener
  implements View.OnClickListener
{
  final SpipeItem item;
  final DetailActivity activity;

  FullMenuClickListener(DetailActivity activity, SpipeItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * PopupMenu is available from API level 11.
   */
  @TargetApi(11)
  public void onClick(View view)
  {
    try
    {
      this.activity.popupMenu = new PopupMenu(this.activity.appContext, this.activity.mSettingsButton);
      this.activity.popupMenu.getMenuInflater().inflate(ResourcesId.inst().getId("menu", "jrtt_menu_detail"), this.activity.popupMenu.getMenu());
      this.activity.popupMenu.getMenu().setGroupVisible(ResourcesId.inst().getId("id", "jrtt_group_invisible"), true);
      // Removing and re-adding the entry swaps its title by state: with mUserRepin true the entry
      // reads as unfavor. It goes back into the same group at order 1, and dislike at order 4.
      this.activity.popupMenu.getMenu().removeItem(ResourcesId.inst().getId("id", "jrtt_menu_favor"));
      this.activity.popupMenu.getMenu().add(ResourcesId.inst().getId("id", "jrtt_group_invisible"), ResourcesId.inst().getId("id", "jrtt_menu_favor"), 1,
          this.item.mUserRepin ? ResourcesId.inst().getId("string", "jrtt_detail_menu_unfavor") : ResourcesId.inst().getId("string", "jrtt_detail_menu_favor"));
      this.activity.popupMenu.getMenu().removeItem(ResourcesId.inst().getId("id", "jrtt_menu_dislike"));
      this.activity.popupMenu.getMenu().add(ResourcesId.inst().getId("id", "jrtt_group_invisible"), ResourcesId.inst().getId("id", "jrtt_menu_dislike"), 4,
          this.item.mUserDislike ? ResourcesId.inst().getId("string", "jrtt_detail_menu_undislike") : ResourcesId.inst().getId("string", "jrtt_detail_menu_dislike"));
      this.activity.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
      {
        public boolean onMenuItemClick(MenuItem menuItem)
        {
          int itemId = menuItem.getItemId();
          if (itemId == ResourcesId.inst().getId("id", "jrtt_menu_favor"))
            FullMenuClickListener.this.activity.handleFavorClick(null);
          else if (itemId == ResourcesId.inst().getId("id", "jrtt_menu_share"))
            FullMenuClickListener.this.activity.shareArticle();
          else if (itemId == ResourcesId.inst().getId("id", "jrtt_menu_setting"))
            FullMenuClickListener.this.activity.showPreferences();
          else if (itemId == ResourcesId.inst().getId("id", "jrtt_menu_dislike"))
          {
            // Dislike is ignored when the activity has no comment listener.
            if (FullMenuClickListener.this.activity.commentListener != null)
              FullMenuClickListener.this.activity.commentListener.dislike();
          }
          else if (itemId == ResourcesId.inst().getId("id", "jrtt_menu_report"))
            FullMenuClickListener.this.activity.reportArticle();
          // Reports every click as handled, including ids matched by no branch.
          return true;
        }
      });
      this.activity.popupMenu.show();
      return;
    }
    catch (Throwable ignored)
    {
    }
  }
}

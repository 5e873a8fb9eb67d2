/*
 * On click, builds and shows a PopupMenu anchored at the activity's settings button, with the lite
 * group visible, and stores it in activity.popupMenu. Copy-link and open-in-browser choices
 * receive the display URL of the item that is current at click time. Exceptions are swallowed, so
 * a failure shows no menu.
 */
package com.ss.android.sdk.minusscreen.detail.ui;

import android.annotation.TargetApi;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ss.android.common.util.ResourcesId;

class LinkMenuClickListener
  implements View.OnClickListener
{
  final DetailActivity activity;

  LinkMenuClickListener(DetailActivity activity)
  {
    this.activity = activity;
  }

  @TargetApi(11)
  public void onClick(View view)
  {
    try
    {
      this.activity.popupMenu = new PopupMenu(this.activity.appContext, this.activity.mSettingsButton);
      this.activity.popupMenu.getMenuInflater().inflate(ResourcesId.inst().getId("menu", "jrtt_menu_detail"), this.activity.popupMenu.getMenu());
      this.activity.popupMenu.getMenu().setGroupVisible(ResourcesId.inst().getId("id", "jrtt_group_lite"), true);
      this.activity.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
      {
        public boolean onMenuItemClick(MenuItem menuItem)
        {
          int itemId = menuItem.getItemId();
          // The URL is computed for every menu click, before the item id is checked, so it
          // reflects the current item rather than the one shown when the menu opened.
          String url = LinkMenuClickListener.this.activity.getDisplayUrl(LinkMenuClickListener.this.activity.getCurrentItem());
          if (itemId == ResourcesId.inst().getId("id", "jrtt_menu_copylink"))
            LinkMenuClickListener.this.activity.copyLink(url);
          else if (itemId == ResourcesId.inst().getId("id", "jrtt_menu_browser"))
            LinkMenuClickListener.this.activity.openInBrowser(url);
          // Every menu click is reported as handled, including ids matched by neither branch.
          return true;
        }
      });
      this.activity.popupMenu.show();
      return;
    }
    catch (Exception ignored)
    {
    }
  }
}

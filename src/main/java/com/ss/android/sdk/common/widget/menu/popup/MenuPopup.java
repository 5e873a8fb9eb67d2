package com.ss.android.sdk.common.widget.menu.popup;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A drop-down menu anchored to a view, filled from a menu resource. Items can be hidden through
 * getMenu() before show().
 */
public class MenuPopup {
    public interface OnMenuItemClickListener {
        /** Returns true when the click was handled. */
        boolean onMenuItemClick(MenuItem item);
    }

    private final PopupMenu mPopupMenu;

    private MenuPopup(Context context, View anchor) {
        mPopupMenu = new PopupMenu(context, anchor);
    }

    public static MenuPopup create(Context context, View anchor) {
        return new MenuPopup(context, anchor);
    }

    /** Adds the items of the menu resource. */
    public void inflate(int menuRes) {
        mPopupMenu.inflate(menuRes);
    }

    public Menu getMenu() {
        return mPopupMenu.getMenu();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        if (listener == null) {
            mPopupMenu.setOnMenuItemClickListener(null);
            return;
        }
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void show() {
        mPopupMenu.show();
    }
}

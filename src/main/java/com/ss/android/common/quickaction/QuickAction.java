package com.ss.android.common.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionPopup: its id, its title and an optional icon.
 */
public class QuickAction {
    private final int actionId;
    private String title;
    private final Drawable icon;

    public QuickAction(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String title) {
        this.title = title;
    }
}

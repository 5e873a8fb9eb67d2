/*
 * Contract for reading the current category and switching to a given CategoryItem, optionally with
 * a new channel.
 */
package com.ss.android.sdk.minusscreen.app;

import com.ss.android.sdk.minusscreen.common.model.CategoryItem;

/**
 * add for change category
 *
 */
public interface CategorySwitcher {
    String getCategory();
    void setSwitchCategory(CategoryItem item);
    void switchCategory(CategoryItem item, int newChannel);

    void switchCategory(CategoryItem item);
}

package com.ss.android.sdk.article.base.account.model;

/**
 * Kind of a feed item, with the int value it travels as in intents.
 */
public enum ItemType {
    ARTICLE(4), ESSAY(5), IMAGE(6);

    private final int mValue;

    ItemType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns null for a value that names no type, so callers can keep what they had.
     */
    public static ItemType fromValue(int value) {
        for (ItemType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}

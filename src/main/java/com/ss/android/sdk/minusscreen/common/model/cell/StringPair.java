/*
 * Immutable key and value pair; neither value is checked for null.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

public class StringPair {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

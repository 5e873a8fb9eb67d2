/*
 * Label with a level, valid only when the text is non-empty and the level is 0 or more.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import com.ss.android.common.util.StringUtils;

public class CellLabel {
    public int level;
    public String text;

    public boolean isValid() {
        if (StringUtils.isEmpty(text)) return  false;
        if (level < 0) return false;
        return true;
    }
}

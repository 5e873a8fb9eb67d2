/*
 * Base for cells tagged with a type number in cellType, which each subclass constructor sets, for
 * example 0 in PlainCell and 3 in ImageOnlyCell. parse adds label and title to BaseCell's fields,
 * and isValid depends on that number.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import com.ss.android.sdk.article.base.model.BaseCell;

import org.json.JSONObject;

/**
 * 文章描述。
 */
public class TypedCell extends BaseCell {

    /**
     * Separate from the type field inherited from BaseCell, which is the one AdCell tests.
     */
    public int cellType;

    public String label;

    public String title;

    public TypedCell(int type) {
        cellType = type;
    }

    @Override
    public void parse(JSONObject json) {
        if (json == null) return;
        super.parse(json);
        label = json.optString("label");
        title = json.optString("title");
    }

    @Override
    public boolean isValid() {
        // only cell types 0 to 3 are supported
        if (cellType == 0
                || cellType == 1
                || cellType == 2
                || cellType == 3
        ) {
            return super.isValid();
        }
        return false;
    }
}

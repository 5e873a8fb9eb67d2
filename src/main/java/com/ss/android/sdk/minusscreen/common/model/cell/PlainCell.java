/*
 * Cell of type 0 that carries only the fields TypedCell and BaseCell parse, with no data of its
 * own.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import org.json.JSONObject;

/**
 * 文章描述。
 */
public class PlainCell extends TypedCell {

    public PlainCell() {
        super(0);
    }

    @Override
    public void parse(JSONObject json) {
        if (json == null) return;
        super.parse(json);
    }
}

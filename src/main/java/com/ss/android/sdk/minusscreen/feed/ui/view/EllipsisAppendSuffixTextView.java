package com.ss.android.sdk.minusscreen.feed.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that keeps a suffix (e.g. a label) visible at the end of its text: when text and
 * suffix do not fit in maxLines, the text is cut and ends with "…" before the suffix.
 */
public class EllipsisAppendSuffixTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    /** The text as last set; no initializer, since TextView sets text before fields are set. */
    private CharSequence fullText;
    private CharSequence appendSuffix;
    private boolean fitting;

    public EllipsisAppendSuffixTextView(Context context) {
        super(context);
    }

    public EllipsisAppendSuffixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisAppendSuffixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The suffix to keep at the end; null or empty for none. */
    public void setAppendSuffix(CharSequence suffix) {
        appendSuffix = suffix;
        fit();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!fitting) {
            fullText = text != null ? text : "";
        }
        super.setText(text, type);
        if (!fitting) {
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    fit();
                }
            });
        }
    }

    /** Sets the shown text to the full text plus the suffix, cut to fit maxLines. */
    private void fit() {
        if (fullText == null) {
            return;
        }
        CharSequence suffix = appendSuffix != null ? appendSuffix : "";
        CharSequence shown = concat(fullText, suffix);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int maxLines = getMaxLines();
        if (width > 0 && maxLines > 0 && maxLines != Integer.MAX_VALUE
                && lineCount(shown, width) > maxLines) {
            // the longest prefix of the text that fits with the ellipsis and the suffix
            int low = 0;
            int high = fullText.length();
            while (low < high) {
                int mid = (low + high + 1) / 2;
                CharSequence candidate = concat(fullText.subSequence(0, mid), ELLIPSIS, suffix);
                if (lineCount(candidate, width) <= maxLines) {
                    low = mid;
                } else {
                    high = mid - 1;
                }
            }
            shown = concat(fullText.subSequence(0, low), ELLIPSIS, suffix);
        }
        if (!TextUtils.equals(shown, getText())) {
            fitting = true;
            setText(shown);
            fitting = false;
        }
    }

    private int lineCount(CharSequence text, int width) {
        Layout layout = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getLineCount();
    }

    private static CharSequence concat(CharSequence... parts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (CharSequence part : parts) {
            builder.append(part);
        }
        return builder;
    }
}

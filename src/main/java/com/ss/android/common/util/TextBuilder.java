package com.ss.android.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text: {@code new TextBuilder().append("a ").span(new ForegroundColorSpan(c))
 * .append("b").endSpan().build()} colors "b". Spans may nest; endSpan closes the latest open one.
 */
public class TextBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private final Deque<Object> spans = new ArrayDeque<Object>();
    private final Deque<Integer> starts = new ArrayDeque<Integer>();

    /** Appends the text; null appends nothing. */
    public TextBuilder append(CharSequence s) {
        if (s != null) {
            text.append(s);
        }
        return this;
    }

    /** Opens a span at the current end; the text appended until endSpan() gets it. */
    public TextBuilder span(Object what) {
        spans.push(what);
        starts.push(text.length());
        return this;
    }

    public TextBuilder endSpan() {
        if (!spans.isEmpty()) {
            Object what = spans.pop();
            int start = starts.pop();
            text.setSpan(what, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** The text built so far; spans still open are closed at its end. */
    public CharSequence build() {
        while (!spans.isEmpty()) {
            endSpan();
        }
        return text;
    }
}

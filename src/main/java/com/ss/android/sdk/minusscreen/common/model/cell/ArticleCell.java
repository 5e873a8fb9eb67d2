/*
 * Data holder for an article entry in a feed: ids, texts, times, image lists and the linked
 * Article. It has no parsing or checks of its own.
 */
package com.ss.android.sdk.minusscreen.common.model.cell;

import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.model.Article;

import java.util.List;

/**
 * 文章描述。
 */
public class ArticleCell {
    public int cellType;

    public long cellId;

    public long groupId;

    public String title;

    public String subtitle;

    public String source;

    public long publishTime;

    public long updateTime;

    public String url;

    /**
     * Starts empty rather than null.
     */
    public String label = "";

    public List<ImageInfo> images;

    public List<ImageInfo> coverImages;

    public boolean pinned;

    public Article article;
}

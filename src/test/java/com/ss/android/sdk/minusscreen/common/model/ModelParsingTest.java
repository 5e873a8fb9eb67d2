/*
 * Parses the SDK's model objects from JSON text without a network or activity. It covers article
 * cells in FeedItem, image and text-list cells, ad cells, comments, and essays with their replies,
 * and rebuilds a post as JSON. It also checks category equality and validity, the time ordering of
 * feed items, and duration formatting. Each test builds its input with json and reads the parsed
 * public fields directly.
 */
package com.ss.android.sdk.minusscreen.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.EssayItem;
import com.ss.android.sdk.minusscreen.common.model.cell.AdCell;
import com.ss.android.sdk.minusscreen.common.model.cell.ImageOnlyCell;
import com.ss.android.sdk.minusscreen.common.model.cell.TextImageListCell;
import com.ss.android.sdk.minusscreen.common.model.post.PostItem;
import com.ss.android.sdk.minusscreen.common.sort.SortComparator;
import com.ss.android.sdk.minusscreen.common.time.TimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {
    /**
     * Keeps the inputs as plain string literals; a malformed string throws JSONException, which
     * fails the test.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void articleCellBecomesAnArticleWithImagesAndCounts() throws Exception {
        FeedItem item = new FeedItem(0, "__all__", 1700000000L);
        // extractArticle fills item.article and reports success. Ids, title, source, counts, the
        // large image and the image list are copied across.
        boolean parsed = FeedItem.extractArticle(item, json("{\"group_id\":11,\"item_id\":12,\"aggr_type\":1,"
                + "\"title\":\"Rain\",\"source\":\"Daily\",\"comment_count\":5,\"digg_count\":3,"
                + "\"label\":\"hot\",\"large_image\":{\"uri\":\"img/1\",\"width\":640,\"height\":360,"
                + "\"url_list\":[{\"url\":\"http://img.example/1.jpg\"}]},"
                + "\"image_list\":[{\"uri\":\"img/2\",\"url_list\":[{\"url\":\"http://img.example/2.jpg\"}]}]}"));
        assertTrue(parsed);
        Article article = item.article;
        assertEquals(11, article.mGroupId);
        assertEquals("Rain", article.mTitle);
        assertEquals("Daily", article.mSource);
        assertEquals(5, article.mCommentCount);
        assertEquals(3, article.mDiggCount);
        assertEquals("img/1", article.mLargeImage.mUri);
        assertEquals(640, article.mLargeImage.mWidth);
        assertEquals(1, article.mImageInfoList.size());
        // The feed item takes its key from the parsed article.
        assertEquals(article.getItemKey(), item.key);

        assertFalse("a cell without a group id is no article",
                FeedItem.extractArticle(new FeedItem(0, "__all__", 1L), json("{\"title\":\"x\"}")));
    }

    @Test
    public void imageCellsKeepTheirImageAndSize() throws Exception {
        // A cell of type 3 labelled "ad" still parses as an image cell, with title, url and size
        // read from their own fields.
        ImageOnlyCell image = new ImageOnlyCell();
        image.parse(json("{\"type\":3,\"label\":\"ad\",\"title\":\"Sea\",\"image\":\"http://img.example/s.jpg\","
                + "\"image_width\":300,\"image_height\":200}"));
        assertTrue(image.isValid());
        assertEquals("http://img.example/s.jpg", image.imageUrl);
        assertEquals(300, image.imageWidth);
        assertEquals("Sea", image.title);

        TextImageListCell list = new TextImageListCell();
        // With no image_height in the input, imageHeight stays 0 and the cell is still valid.
        list.parse(json("{\"title\":\"Hills\",\"description\":\"walks\",\"image\":\"http://img.example/h.jpg\"}"));
        assertTrue(list.isValid());
        assertEquals("walks", list.description);
        assertEquals(0, list.imageHeight);
    }

    @Test
    public void adCellNeedsTypeThreeAndAnAdId() throws Exception {
        AdCell ad = new AdCell();
        // Validity needs type 3 and an ad_id together; each failing case below drops one of them.
        ad.parse(json("{\"type\":3,\"ad_id\":77}"));
        assertTrue(ad.isValid());
        assertEquals(77, ad.adId);

        AdCell wrongType = new AdCell();
        wrongType.parse(json("{\"type\":2,\"ad_id\":77}"));
        assertFalse(wrongType.isValid());
        AdCell noId = new AdCell();
        noId.parse(json("{\"type\":3}"));
        assertFalse(noId.isValid());
    }

    @Test
    public void commentAndPostCarryTheirUserAndReplies() throws Exception {
        CommentItem comment = new CommentItem();
        // Integer flags are read as booleans, so user_digg 1 gives userDigg true and is_blocking 1
        // makes hasBlockRelation true.
        comment.extractFields(json("{\"comment_id\":5,\"user_id\":9,\"user_name\":\"ann\",\"text\":\"hi\","
                + "\"digg_count\":2,\"reply_count\":1,\"user_digg\":1,\"is_blocking\":1}"));
        assertEquals(5, comment.id);
        assertEquals("ann", comment.userName);
        assertEquals("hi", comment.text);
        assertTrue(comment.userDigg);
        assertEquals(1, comment.replyCount);
        assertTrue(comment.hasBlockRelation());

        FeedArticle essay = new FeedArticle(3);
        // The nested comment object and the god_comments array become objects. A reply without a
        // user object is left out, so two input replies give one.
        essay.extractFields(json("{\"content\":\"essay text\",\"digg_count\":4,"
                + "\"comment\":{\"comment_id\":8,\"user_id\":4,\"user_name\":\"bo\",\"text\":\"ok\",\"is_blocked\":1},"
                + "\"god_comments\":[{\"content\":\"best reply\",\"user\":{\"user_id\":7,\"screen_name\":\"cy\",\"is_friend\":1}},"
                + "{\"content\":\"no user\"}]}"));
        assertEquals("essay text", essay.content);
        assertEquals(8, essay.comment.id);
        assertTrue(essay.comment.userInfo.isBlocked());
        assertEquals("a reply without a user is dropped", 1, essay.godComments.size());
        assertEquals("best reply", essay.godComments.get(0).content);
        assertEquals("cy", essay.godComments.get(0).user.screenName);
        assertTrue(essay.godComments.get(0).user.relation.isFriend());

        EssayItem source = new EssayItem();
        source.userId = 7;
        source.screenName = "cy";
        source.groupId = 30;
        source.itemId = 31;
        source.content = "post text";
        source.diggCount = 2;
        // Builds a post from the essay's fields; toJson nests user_id under "user" and group_id
        // under "group", while content and digg_count stay at the top level.
        JSONObject post = PostItem.fromArticle(source).toJson();
        assertEquals("post text", post.getString("content"));
        assertEquals(7, post.getJSONObject("user").getLong("user_id"));
        assertEquals(30, post.getJSONObject("group").getLong("group_id"));
        assertEquals(2, post.getInt("digg_count"));
    }

    @Test
    public void categoriesCompareByKeyAndSortAndTimeFollowTheCode() throws Exception {
        CategoryItem news = new CategoryItem("news", "News");
        // Categories are equal by key alone, whatever their names.
        assertEquals(news, new CategoryItem("news", "Other name"));
        assertFalse(news.equals(new CategoryItem("sport", "News")));
        // A web category stays invalid until web_url is set.
        CategoryItem web = new CategoryItem(5, "web", "Web", "", "");
        assertFalse("a web category needs a web url", web.isValid());
        web.web_url = "http://web.example/";
        assertTrue(web.isValid());

        FeedItem older = new FeedItem(0, "c", 100L);
        FeedItem newer = new FeedItem(0, "c", 200L);
        List<FeedItem> items = new ArrayList<>(Arrays.asList(older, newer));
        // SortComparator(0) puts the later time first, so 200 sorts ahead of 100.
        Collections.sort(items, new SortComparator(0));
        assertEquals(newer, items.get(0));

        // formatDuration takes seconds and writes two-digit minutes and seconds: 65 gives 01:05
        // and 720 gives 12:00.
        assertEquals("01:05", TimeFormatter.formatDuration(65));
        assertEquals("00:00", TimeFormatter.formatDuration(0));
        assertEquals("12:00", TimeFormatter.formatDuration(720));
    }
}

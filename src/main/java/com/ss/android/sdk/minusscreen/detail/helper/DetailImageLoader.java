/*
 * Handles image-load callbacks for detail-page images as a CellStyle subclass. Each callback finds
 * the holder stored on the ImageView under the jrtt_tag_image_holder tag, and ignores the event
 * unless the holder has a newsItem and a gifImage whose mKey matches the key of the event.
 * onImageReady can show the play button of an ActionPanel, onImageProgress shows and advances the
 * GIF progress indicator of an ImageItemHolder, and onGifLoaded hides that indicator, decodes the
 * GIF file and sizes the view to the image ratio. supportsProgress always returns true.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.ui.item.ActionPanel;
import com.ss.android.sdk.minusscreen.common.ui.item.ImageItemHolder;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 解析gif、显示gif进度、加载gif；
 */
public class DetailImageLoader extends CellStyle {

    public DetailImageLoader(Context context, DownloadSettings settings, int screenWidth, int width, int padding, BaseImageManager imageManager, int alphaPimmapId, int errorBitmapId, int secondPageAlphaMaskId) {
        super(context, settings, screenWidth, width, padding, imageManager, alphaPimmapId, errorBitmapId, secondPageAlphaMaskId, true);
    }

    /**
     * 图片就绪时显示浮层
     *
     * @param key
     * @param imageView
     * @param force
     */
    @Override
    protected void onImageReady(String key, ImageView imageView, boolean force) {
        // 校验holder缓存
        if (key == null || imageView == null)
            return;

        // This callback expects an ActionPanel holder; the progress and GIF callbacks expect an
        // ImageItemHolder.
        Object holder = imageView.getTag(ResourcesId.inst().getId("id", "jrtt_tag_image_holder"));

        ActionPanel imageHolder = null;
        if (holder instanceof ActionPanel)
            imageHolder = (ActionPanel) holder;

        if (imageHolder == null)
            return;

        if (imageHolder.newsItem == null)
            return;

        if (imageHolder.gifImage == null)
            return;

        ImageInfo largeImage = imageHolder.gifImage;

        View layer = imageHolder.playButton;
        // Nothing to do if the play button is already visible.
        if (layer.getVisibility() == View.VISIBLE)
            return;

        // 校验动图状态
        if (largeImage == null)
            return;

        if (!key.equals(largeImage.mKey))
            return;

        // With force false, a matching key still leaves the play button hidden.
        if (force)
            layer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示gif加载进度
     *
     * @param imageView
     * @param st
     * @param progress
     */
    @Override
    protected void onImageProgress(ImageView imageView, String st, int progress) {
        // 校验动图holder缓存状态
        if (st == null || imageView == null)
            return;

        Object holder = imageView.getTag(ResourcesId.inst().getId("id", "jrtt_tag_image_holder"));

        ImageItemHolder imageHolder = null;
        if (holder instanceof ImageItemHolder)
            imageHolder = (ImageItemHolder) holder;
        if (imageHolder == null)
            return;

        if (imageHolder.newsItem == null)
            return;

        if (imageHolder.gifImage == null)
            return;

        // Progress is shown only while the holder's image layout is visible.
        if (imageHolder.imageLayout.getVisibility() != View.VISIBLE)
            return;

        // A key for another image means the view has been rebound, so that progress is ignored.
        if (!st.equals(imageHolder.gifImage.mKey))
            return;

        // 不显示
        if (imageHolder.gifProgress.getVisibility() != View.VISIBLE)
            imageHolder.gifProgress.setVisibility(View.VISIBLE);

        // Drawable levels run from 0 to 10000, so multiplying by 100 maps progress 0 to 100 onto
        // the full range; 45 becomes 4500.
        Drawable progressDrawable = imageHolder.gifProgress.getDrawable();
        if (progressDrawable != null)
            progressDrawable.setLevel(progress * 100);
    }

    @Override
    protected boolean supportsProgress() {
        return true;
    }

    /**
     * 清空进度；
     * <p/>
     * 显示gif；
     * <p/>
     * 按gif的宽高调整显示大小；
     *
     * @param st
     * @param imageView
     * @param path
     */
    @Override
    protected void onGifLoaded(String st, ImageView imageView, String path) {
        // 校验动图holder缓存状态
        if (st == null || imageView == null)
            return;

        Object holder = imageView.getTag(ResourcesId.inst().getId("id", "jrtt_tag_image_holder"));

        ImageItemHolder imageHolder = null;
        if (holder instanceof ImageItemHolder)
            imageHolder = (ImageItemHolder) holder;
        if (imageHolder == null)
            return;

        if (imageHolder.newsItem == null)
            return;

        if (imageHolder.gifImage == null)
            return;

        if (imageHolder.imageLayout.getVisibility() != View.VISIBLE)
            return;

        // The indicator is hidden before the key checks, so a finished load never leaves it
        // showing, even when the view now shows another image.
        imageHolder.gifProgress.setVisibility(View.INVISIBLE);

        // The view's plain tag must match the key as well as gifImage.mKey; otherwise the view no
        // longer shows this image.
        if (!st.equals(imageView.getTag()))
            return;

        ImageInfo itemImage = imageHolder.gifImage;
        if (!st.equals(itemImage.mKey))
            return;

        GifDrawable drawable = null;

        // 解析gif
        if (path != null) {
            try {
                // A file that fails to decode leaves drawable null, and the view keeps its current
                // content.
                drawable = new GifDrawable(path);
            } catch (Throwable t) {
                drawable = null;
            }
        }

        ViewUtils.setViewVisibility(imageHolder.gifProgress, View.INVISIBLE);

        if (drawable != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null && itemImage.mWidth > 0) {
                int widthParam = this.imageWidth;
                // Height follows the image ratio at the cell width: with imageWidth 600 and a
                // 400x300 image, height is 600*300/400 = 450, truncated by integer division. The
                // mWidth > 0 check prevents division by zero.
                int heightParam = this.imageWidth * itemImage.mHeight / itemImage.mWidth;
                // The view is laid out again only when its size actually changes.
                if (layoutParams.width != widthParam || layoutParams.height != heightParam) {
                    layoutParams.height = heightParam;
                    layoutParams.width = widthParam;
                    imageView.setLayoutParams(layoutParams);
                }
            }
            imageView.setImageDrawable(drawable);
        }
    }
}

/*
 * Drives the on-screen chrome of a video player around a SurfaceView: it binds the player views,
 * forwards every user action and surface lifecycle event to a MediaViewCallback, and sizes the
 * surface and its container to the video's aspect ratio. The controller feeds state back through
 * setters such as setVideoDimensions, setContainerSize, updateProgress, showLoading and showRetry.
 * Two flags, fullScreen and hideCloseButtons, shape layout and control visibility throughout:
 * close/back buttons and a capped height apply only in the mini style (close buttons shown, not
 * full screen). A WeakHandler message hides the controls two seconds after scheduleAutoHide, and
 * showRecommendation swaps the player for an end-of-play cover or a related-video grid.
 */
package com.ss.android.sdk.minusscreen.detail.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.AvatarImageProvider;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.detail.video.controller.MediaViewCallback;
import com.ss.android.sdk.minusscreen.detail.video.controller.VideoController;
import com.ss.android.sdk.minusscreen.detail.video.controller.VideoPlayerView;

public class MediaViewLayout implements SurfaceHolder.Callback,
        WeakHandler.HandlerCallback, VideoPlayerView {
    Context context;

    MediaViewCallback callback;
    View rootView;
    private SurfaceView videoSurface;
    private ImageView backButton;
    private ImageView closeButton;
    private View topLayout;
    private ImageView fullscreenBackButton;
    private TextView titleText;
    private TextView topTitleText;
    private View bottomLayout;
    private ImageView playButton;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private TextView timeLeftText;
    private TextView timePlayText;
    private View loadingRetryLayout;

    private ImageView fullScreenButton;
    private View loadingProgress;
    private View loadingRetry;
    private ImageView retryButton;
    private TextView retryDesText;
    private final int relatedLimit = 3;
    private RelativeLayout coverContainer; // 结束播放推荐phtpto
    private ImageView coverImage;
    private TextView coverGoDetailText;
    private ImageView coverReplayButton;
    /**
     * Last mode passed to applyTheme; setPlayIcon and the full-screen icon swaps resolve their
     * drawables against it.
     */
    private boolean nightMode;
    /**
     * Layout values captured by enterFullScreen and written back by exitFullScreen; until the
     * first enterFullScreen they hold 0.
     */
    private int savedTopMargin = 0;
    private int savedLeftMargin = 0;
    private int savedWidth = 0;
    private int savedHeight = 0;
    /**
     * Anchor id of rootLayout's BELOW rule before full screen, so exitFullScreen can re-anchor it.
     */
    private int savedRuleAnchor = 0;
    /**
     * Image loader shared with RelatedVideoRunnable; attachTo resumes it and reset pauses it.
     */
    CellStyle cellStyle;

    /**
     * Screen size is read once here, so a later rotation does not update screenWidth and
     * screenHeight used by updateLayoutSize.
     */
    public MediaViewLayout(Context context, View rootView, boolean hideCloseButtons, boolean fullScreen) {
        this.context = context;
        this.rootView = rootView;
        this.hideCloseButtons = hideCloseButtons;
        this.fullScreen = fullScreen;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        cellStyle =
                new CellStyle(context, new DownloadSettings(), 16, 20, 2, new AvatarImageProvider(context), dm.widthPixels, dm.heightPixels);
        // Views must be bound before initListeners, which attaches listeners to them.
        bindViews(this.rootView);
        initListeners();
    }

    /**
     * Each view is looked up by resource name through ResourcesId, so a layout missing an id
     * leaves that field null.
     */
    private void bindViews(View rootView) {
        videoSurface = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video"));
        backButton = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_back"));
        closeButton = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_close"));
        topLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_top_layout"));
        fullscreenBackButton = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_fullscreen_back"));
        titleText = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_title"));
        topTitleText = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_top_title"));
        bottomLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_bottom_layout"));
        playButton = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_play"));
        seekBar = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_seekbar"));
        progressBar = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_progress"));
        timeLeftText = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_time_left_time"));
        timePlayText = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_time_play"));
        loadingRetryLayout = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_loading_retry_layout"));
        fullScreenButton = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_full_screen"));
        loadingProgress = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_loading_progress"));
        loadingRetry = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_loading_retry"));
        retryButton = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_retry"));
        retryDesText = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_retry_des"));
        coverContainer =
                rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_cover_container"));
        coverImage = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_cover_image"));
        coverGoDetailText =
                rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_cover_godetail"));
        coverReplayButton =
                rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_video_cover_replay"));
    }

    /**
     * Every text color and icon is passed through NightModeManager.resolveColor with the mode
     * flag, and the flag is stored for icons swapped later.
     */
    public void applyTheme(boolean isNightMode) {
        nightMode = isNightMode;
        titleText.setTextColor(context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_video_player_text"), isNightMode)));
        timePlayText.setTextColor(context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_video_player_text"), isNightMode)));
        timeLeftText.setTextColor(context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_video_player_text"), isNightMode)));
        playButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_play_movebar_textpage"), isNightMode));
        fullScreenButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage"), isNightMode));
        retryButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_refreshing_video_textpage"), isNightMode));
        retryDesText.setTextColor(context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_video_time_color"), isNightMode)));
        backButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_back_move_detail"), isNightMode));
        fullscreenBackButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_leftbackbutton_titlebar_photo_preview"), isNightMode));
        closeButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_close_move_detail"), isNightMode));
    }

    public void setCallback(MediaViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Guard used by every listener and surface callback: with no callback set, events are logged
     * and dropped rather than throwing.
     */
    final boolean hasCallback() {
        if (callback == null) {
            Logger.e("MediaViewLayout", "callback is null");
            return false;
        }
        return true;
    }

    /**
     * Registers this object as the surface callback, so surfaceCreated and surfaceChanged reach
     * the callback, then wires each control to its callback method.
     */
    public void initListeners() {
        SurfaceHolder surfaceHolder = videoSurface.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN toggles the controls; the visibility of bottomLayout decides
                // whether this tap hides or shows them.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    final boolean bottomVisible = bottomLayout.getVisibility() == View.VISIBLE;

                    if (bottomVisible) {
                        hideControls();
                        setTitleVisible(false);
                    } else {
                        // The play button may only appear when neither the loading spinner nor the
                        // retry prompt is on screen.
                        showControls(loadingRetryLayout.getVisibility() != View.VISIBLE);
                        setTitleVisible(hideCloseButtons && !fullScreen);
                    }

                    // The callback is told on every down event, whichever way the controls were
                    // toggled.
                    if (hasCallback()) {
                        callback.onPausePlayClick(MediaViewLayout.this, view);
                    }
                }

                // Consuming the touch only in full screen or the mini style; otherwise the event
                // is left for views underneath rootView.
                return fullScreen || !hideCloseButtons;
            }
        };

        rootView.setOnTouchListener(touchListener);
        // A clickable control bar consumes touches inside it, so taps on the bar never reach
        // rootView's toggle listener.
        bottomLayout.setClickable(true);

        // In the embedded style (hideCloseButtons true) close and back are never shown;
        // showControls and exitFullScreen also check the flag.
        closeButton.setVisibility(hideCloseButtons ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCallback()) {
                    callback.onCloseClick(MediaViewLayout.this, v);
                }
            }
        });

        backButton.setVisibility(hideCloseButtons ? View.GONE : View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is reset to its idle state before the callback handles the exit.
                reset();
                if (hasCallback()) {
                    callback.onExitFullscreenClick(MediaViewLayout.this, v);
                }
            }
        });
        fullscreenBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCallback()) {
                    callback.onFullscreenBackClick(MediaViewLayout.this, v);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback()) {
                    callback.onPlayToggle(MediaViewLayout.this, view);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the stop icon and swaps the retry prompt for the spinner before notifying,
                // so the UI already reflects a reload in progress.
                setPlayIcon(ResourcesId.inst().getId("drawable", "jrtt_stop_movebar_textpage"));
                hideRetry();
                showLoading();

                if (hasCallback()) {
                    callback.onRetryClick(MediaViewLayout.this, v);
                }

            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCallback()) {
                    callback.onFullscreenToggle(MediaViewLayout.this, v);
                }
            }
        });

        // All three seek events are forwarded unchanged; seeking logic lives in the callback.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (hasCallback()) {
                    callback.onSeekStop(MediaViewLayout.this, seekBar);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (hasCallback()) {
                    callback.onSeekStart(MediaViewLayout.this, seekBar);
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (hasCallback()) {
                    callback.onSeekProgressChanged(MediaViewLayout.this, seekBar, progress, fromUser);
                }
            }
        });
        coverGoDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cover actions hide the end-of-play cover before forwarding the click.
                coverContainer.setVisibility(View.GONE);
                if (hasCallback()) {
                    callback.onDetailClick(MediaViewLayout.this, v);
                }
            }
        });
        coverReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverContainer.setVisibility(View.GONE);
                if (hasCallback()) {
                    callback.onReplayClick(MediaViewLayout.this, v);
                }
            }
        });
    }

    /**
     * Removing any pending message first restarts the two-second timer, so repeated calls extend
     * rather than stack the hide.
     */
    public void scheduleAutoHide() {
        handler.removeMessages(AUTO_HIDE);
        Message msg = handler.obtainMessage(AUTO_HIDE);
        handler.sendMessageDelayed(msg, 2000);
    }

    public void cancelAutoHide() {
        handler.removeMessages(AUTO_HIDE);
    }

    /**
     * Fits the surface inside the available box keeping the video's aspect ratio, first by width,
     * then by height if that is too tall.
     */
    public void updateLayoutSize() {

        // In full screen the stored screen width and height are used swapped; otherwise the box is
        // the screen width by containerHeight.
        int maxWidth = isFullScreen() ? screenHeight : screenWidth;
        int maxHeight = isFullScreen() ? screenWidth : containerHeight;

        if (videoWidth <= 0 || videoHeight <= 0) { // video size invalid.
            return;
        }

        if (maxWidth <= 0) { // no container size set.
            return;
        }

        int finalWidth = maxWidth;
        int finalHeight = maxHeight;

        // In the mini style the height limit is replaced by the jrtt_video_container_maxheight
        // dimension.
        if (!isHideCloseButtons() && !isFullScreen()) { // maxHeight limited, miniplay style.
            maxHeight = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen",
                    "jrtt_video_container_maxheight"));
            finalHeight = maxHeight;
        }

        // Example: box 1080 by 608, video 1280x720: scale 0.84375 gives height 607, which fits.
        // Video 720x1280: height 1920 exceeds 608, so height becomes 608, scale 0.475 and width
        // 342.
        float scale = maxWidth * 1.0f / videoWidth;
        finalHeight = (int) (videoHeight * scale);
        if (finalHeight > maxHeight) { // video too narrow, set videoview size by height
            finalHeight = maxHeight;
            scale = maxHeight * 1.0f / videoHeight;
            finalWidth = (int) (videoWidth * scale);
        }
        ViewGroup.LayoutParams params = videoSurface.getLayoutParams();
        params.width = finalWidth;
        params.height = finalHeight;
        videoSurface.setLayoutParams(params);
    }

    public void setVideoSurfaceVisibility(int visibility) {
        if (videoSurface != null) {
            videoSurface.setVisibility(visibility);
        }
    }

    /**
     * Sets containerWidth and containerHeight and applies them to rootView; a width of -1 means
     * the display width, and other non-positive widths change nothing.
     */
    public void setContainerSize(int width, int height) {

        if (width == -1) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
        }
        if (width <= 0) { // invalid width, do nothing
            return;
        }

        containerWidth = width;
        // Outside the mini style the caller's height is used as given.
        if (isHideCloseButtons() || isFullScreen()) {
            // in non-mini state, height follows param
            containerHeight = height;
        } else {
            // The mini style derives the height from the video aspect ratio, so setVideoDimensions
            // must have been called first; otherwise this yields 0 and setLayoutSize keeps the old
            // height.
            containerHeight = calcContainerHeight(width);
        }
        setLayoutSize(containerWidth, containerHeight);
    }

    public void setPlayIcon(int resId) {
        if (playButton != null) {
            playButton.setImageResource(NightModeManager.resolveColor(resId, nightMode));
        }
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
        if (topTitleText != null) {
            topTitleText.setText(title);
        }
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    /**
     * Only MATCH_PARENT, WRAP_CONTENT or a positive size is written; 0 or any other negative value
     * leaves that dimension of the current params untouched.
     */
    public void setLayoutSize(int width, int height) {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0) {
            params.width = width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT || height > 0) {
            params.height = height;
        }

        rootView.setLayoutParams(params);
    }

    /**
     * Returns width scaled by the video aspect ratio, clamped between the min and max container
     * height dimensions, or 0 when video dimensions are unknown.
     */
    private int calcContainerHeight(int width) {

        if (videoWidth <= 0 || videoHeight <= 0) { // video size invalid.
            return 0;
        }

        int maxHeight = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen",
                "jrtt_video_container_maxheight"));
        int minHeight = context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen",
                "jrtt_video_container_minheight"));

        int finalHeight = 0;
        // Example: width 1080, video 640x480 gives scale 1.6875 and height 810 before clamping.
        float scale = width * 1.0f / videoWidth;
        finalHeight = (int) (videoHeight * scale);

        if (finalHeight > maxHeight) { // video too tall, set height to max
            finalHeight = maxHeight;
        } else if (finalHeight < minHeight) { // video too thin, set height to min
            finalHeight = minHeight;
        }
        return finalHeight;
    }

    /**
     * Only stores the size; updateLayoutSize or setContainerSize must run afterwards for it to
     * affect layout.
     */
    public void setVideoDimensions(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Keeps the seek bar and the thin progress bar shown while controls are hidden in step.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        progressBar.setProgress(progress);
    }

    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
        progressBar.setSecondaryProgress(progress);
    }

    /**
     * Sets both time labels and the seek bar; the thin progressBar is only moved through
     * setProgress.
     */
    public void updateProgress(long pos, long duration) {
        timeLeftText.setText(formatTime(duration));
        timePlayText.setText(formatTime(pos));

        // Example: pos 30000, duration 120000 gives 25, assuming the seek bar's maximum is 100.
        int progressPercent = calcProgressPercent(pos, duration);
        seekBar.setProgress(progressPercent);
    }

    /**
     * Carries the AUTO_HIDE message back to handleMsg on this object.
     */
    private WeakHandler handler = new WeakHandler(this);
    private static final int AUTO_HIDE = 1;

    /**
     * Moves rootView into layout and makes it visible with the cover hidden, undoing reset.
     */
    public void attachTo(ViewGroup layout) {
        // A view can have only one parent, so it is detached from any previous one before addView.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        layout.addView(rootView);
        rootView.setVisibility(View.VISIBLE);
        coverContainer.setVisibility(View.GONE);
        cellStyle.resume();
    }

    /**
     * Spinner and retry share loadingRetryLayout; showing the spinner hides the retry prompt and
     * the play button.
     */
    public void showLoading() {
        loadingRetryLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingRetry.setVisibility(View.GONE);
        if (playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        loadingRetryLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Replaces the spinner with the retry prompt inside the shared overlay.
     */
    public void showRetry() {
        loadingRetryLayout.setVisibility(View.VISIBLE);
        loadingRetry.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    public void hideRetry() {
        loadingRetryLayout.setVisibility(View.GONE);
        loadingRetry.setVisibility(View.GONE);
    }

    /**
     * Surface events go straight to the callback, which owns the player that draws on the surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (hasCallback()) {
            callback.onSurfaceCreated(this, surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (hasCallback()) {
            callback.onSurfaceChanged(this, surfaceHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // surface destroyed, do nothing
    }

    /**
     * Returns the view to an idle state: zero progress, 00:00 labels, everything hidden and image
     * loading paused.
     */
    public void reset() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        rootView.setVisibility(View.GONE);
        videoSurface.setVisibility(View.GONE);
        coverContainer.setVisibility(View.GONE);
        cellStyle.pause();
        timeLeftText.setText("00:00");
        timePlayText.setText("00:00");
    }

    /**
     * Field initializers run before the constructor body, so the constructor's values replace
     * these defaults.
     */
    private boolean fullScreen = false;
    private boolean hideCloseButtons = true;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isHideCloseButtons() {
        return hideCloseButtons;
    }

    /**
     * Makes rootView fill its parent with no margins, detaches rootLayout from the view it sat
     * below, then refits the surface.
     */
    public void enterFullScreen(ViewGroup rootLayout) {
        fullScreen = true;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        savedLeftMargin = params.leftMargin;
        savedTopMargin = params.topMargin;

        savedWidth = params.width;
        savedHeight = params.height;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.topMargin = 0;
        params.leftMargin = 0;
        rootView.setLayoutParams(params);

        // rootLayout's parent must be a RelativeLayout, and rootView's params must be margin
        // params, or these casts throw.
        RelativeLayout.LayoutParams relativeLayoutParams =
                (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        int[] rules = relativeLayoutParams.getRules();

        // The BELOW entry of the rules array holds the anchor view id; setting it to 0 removes the
        // rule.
        savedRuleAnchor = rules.length > 0 ? rules[RelativeLayout.BELOW] : 0;
        relativeLayoutParams.addRule(RelativeLayout.BELOW, 0);
        rootLayout.setLayoutParams(relativeLayoutParams);

        // Runs after fullScreen is set so updateLayoutSize uses the full-screen box.
        updateLayoutSize();
        fullScreenButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_shrink_movebar_textpage"), nightMode));
        topLayout.setVisibility(View.VISIBLE);
        // Close and back are hidden in full screen, where the top bar's back button takes over.
        if (!hideCloseButtons) {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the size, margins and BELOW anchor saved by enterFullScreen.
     */
    public void exitFullScreen(ViewGroup rootLayout) {
        fullScreen = false;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        params.width = savedWidth;
        params.height = savedHeight;

        params.leftMargin = savedLeftMargin;
        params.topMargin = savedTopMargin;
        rootView.setLayoutParams(params);

        RelativeLayout.LayoutParams relativeLayoutParams =
                (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // Re-adding the saved anchor puts rootLayout back below the view it followed before full
        // screen.
        relativeLayoutParams.addRule(RelativeLayout.BELOW, savedRuleAnchor);
        rootLayout.setLayoutParams(relativeLayoutParams);
        updateLayoutSize();
        fullScreenButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_magnify_movebar_textpage"), nightMode));
        topLayout.setVisibility(View.GONE);
        // Close and back come back only when the controls are currently shown, matching what
        // showControls would have done.
        if (!hideCloseButtons && bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Captured in the constructor; updateLayoutSize uses them swapped in full screen.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Set by setContainerSize; containerHeight is the height limit updateLayoutSize uses outside
     * full screen.
     */
    private int containerWidth;
    private int containerHeight;

    private int videoWidth;
    private int videoHeight;

    /**
     * setTitleVisible hides the title when this equals 2 in the embedded style.
     */
    private int playState = 3;

    /**
     * Integer percentage of pos within duration; a zero or negative duration gives 0.
     */
    private int calcProgressPercent(long pos, long duration) {
        int progress = 0;
        if (duration > 0) {
            progress = (int) (pos * 1.0 / duration * 100);
        }

        return progress;
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds; minutes are not wrapped into hours.
     */
    private String formatTime(long milli) {

        StringBuilder sb = new StringBuilder();
        long minutes = milli / (1000 * 60);
        // Example: 125000 ms gives 2 minutes and 5 seconds, "02:05"; 3725000 ms gives "62:05".
        long seconds = milli % 3600000 % 60000 / 1000;
        if (minutes >= 10) {
            sb.append(minutes);
        } else {
            if (minutes > 0) {
                sb.append(0);
                sb.append(minutes);
            } else {
                sb.append(0);
                sb.append(0);
            }
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(seconds);
        } else {
            if (seconds > 0) {
                sb.append(0);
                sb.append(seconds);
            } else {
                sb.append(0);
                sb.append(0);
            }
        }

        return sb.toString();
    }


    /**
     * AUTO_HIDE is the only message handled; anything else is ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        int what = msg.what;
        switch (what) {
            case AUTO_HIDE:

                hideControls();
                break;
        }

    }

    /**
     * isStop decides whether the play button is offered; it is also suppressed while the loading
     * or retry overlay is up.
     */
    public void showControls(boolean isStop) {
        if (fullScreen) {
            topLayout.setVisibility(View.VISIBLE);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        // The thin progress bar and the full control bar are never shown together.
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(
                isStop && (loadingRetryLayout.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
        if (!hideCloseButtons && !fullScreen) {
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every control and, outside full screen, leaves the thin progress bar as the only
     * indicator.
     */
    public void hideControls() {
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if (!fullScreen) {
            progressBar.setVisibility(View.VISIBLE);
        }
        playButton.setVisibility(View.GONE);
        if (!hideCloseButtons && !fullScreen) {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
        setTitleVisible(false);
    }

    /**
     * True when pos lies past the seek bar's secondary progress; false when seekBar is null.
     */
    public boolean isBufferedTo(int pos) {
        return seekBar != null && pos > seekBar.getSecondaryProgress();
    }

    /**
     * The show flag is overridden to hidden in the embedded style when playState is 2.
     */
    public void setTitleVisible(boolean show) {
        if (titleText != null) {
            if (hideCloseButtons && (playState == 2)) {
                titleText.setVisibility(View.GONE);
            } else
                titleText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Chooses the end-of-play screen: a related-video grid for display type 1 with a non-empty
     * list and a RelativeLayout container, or this layout's cover image for display type 0 with an
     * Article.
     */
    public void showRecommendation(VideoController.RelatedVideoResponse relatedVideoResponse,
                                   Object data, View coverContainer) {
        if (relatedVideoResponse != null
                && relatedVideoResponse.displayType == 1
                && relatedVideoResponse.relatedVideos != null
                && !relatedVideoResponse.relatedVideos.isEmpty()
                && coverContainer instanceof RelativeLayout) {
            RelativeLayout container = (RelativeLayout) coverContainer;
            EventLogger.onEvent(context, "video", "feed_display_related_video", 0, 0);
            container.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.GONE);
            // Building the grid is delayed so the container, just made visible, has been laid out
            // and reports a size to RelatedVideoRunnable.
            container.postDelayed(new RelatedVideoRunnable(this, container, relatedVideoResponse), 500);
        } else if (relatedVideoResponse != null
                && relatedVideoResponse.displayType == 0
                && data instanceof Article) {
            // The parameter shadows the field, so this explicitly shows the player's own cover
            // container.
            this.coverContainer.setVisibility(View.VISIBLE);
            Article article = (Article) data;
            this.cellStyle.bindImage(coverImage, article.mLargeImage, false);
        }

    }

}

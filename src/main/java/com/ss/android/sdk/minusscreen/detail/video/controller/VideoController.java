/*
 * Drives one inline video player. play() attaches a player view to a parent and resolves the
 * stream in one of two ways: from a given URL, which is URL-decoded first, or by fetching it by
 * video id through MediaTaskLoader. Player and loader results arrive as Messages on a WeakHandler,
 * and handleMsg dispatches them. User actions reach the controller through the view callbacks, and
 * a broadcast receiver registered per playback pauses on screen-off or when a non-WiFi connection
 * appears. releaseMedia tears the playback down, reports break statistics and resets per-play
 * state, so play must be called again before reuse.
 */
package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.common.activity.DestroyableActivity;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;
import com.ss.android.sdk.minusscreen.detail.ui.media.MediaViewLayout;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the handler callback for its own messages and as the callback target of the player view,
 * so every state change funnels through this one object and its shared fields.
 */
public class VideoController implements WeakHandler.HandlerCallback, VideoAdTracker.VideoViewCallback, MediaViewCallback, DetailPageController {
    /**
     * One entry of the related-video list shown over a feed item when its video ends; built only
     * through fromJson.
     */
    public static class RelatedVideo {

        public String title;
        public ImageInfo image;
        public long groupId;

        public String openUrl;


        /**
         * Returns null for null input, or when middle_image is missing or not an object, because
         * getJSONObject throws and the catch drops the whole entry. A missing title or open_url
         * becomes an empty string, and a missing group_id becomes 0, through the opt getters.
         */
        public static RelatedVideo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            RelatedVideo video = null;
            try {
                video = new RelatedVideo();
                video.title = json.optString("title");
                video.image = ImageInfo.fromJson(json.getJSONObject("middle_image"), false);
                video.groupId = json.optLong("group_id");
                video.openUrl = json.optString("open_url");
            } catch (Exception e) {
                video = null;
            }
            return video;
        }
    }

    /**
     * Parsed related-video payload; displayType defaults to 0 when the key is absent.
     */
    public static class RelatedVideoResponse {
        public int displayType = 0;
        public List<RelatedVideo> relatedVideos;

        /**
         * relatedVideos is never null: a missing related_videos array leaves it empty. Entries
         * whose fromJson returns null are skipped. An element that is not a JSON object throws out
         * of the loop, keeping only the entries parsed before it. For example, [valid, no
         * middle_image, valid] yields two videos, while [valid, 5, valid] yields one.
         */
        public static RelatedVideoResponse fromJson(JSONObject json) {
            RelatedVideoResponse response = new RelatedVideoResponse();
            response.displayType = json.optInt("displaytype");
            List<RelatedVideo> videos = new ArrayList<>();
            try {
                JSONArray array = json.getJSONArray("related_videos");
                for (int i = 0; i < array.length(); i++) {
                    RelatedVideo video = RelatedVideo.fromJson(array.getJSONObject(i));
                    if (video != null) {
                        videos.add(video);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            response.relatedVideos = videos;
            return response;
        }
    }

    /**
     * Called from releaseMedia, only outside feed mode. The flag is true when the close came from
     * onExitFullscreenClick while not fullscreen.
     */
    public interface PlaybackListener {
        void onStateChanged(boolean closedByUser);
    }

    /**
     * Player and loader messages are delivered through this handler to handleMsg. The retry,
     * progress and loading-hide runnables are posted on it too, so removeCallbacks on it is how
     * they are stopped.
     */
    private WeakHandler handler = new WeakHandler(this);

    private Context context;
    private ViewGroup parentView;
    public View rootView;
    private VideoPlayerView playerView;
    private MediaPlayerWrapper player;
    private MediaTaskLoader loader;

    /**
     * True for a player embedded in a list item. It selects feed_ rather than detail_ event names,
     * enables the ad tracker and the related-video overlay, and makes releaseMedia a no-op while
     * no view tag is bound.
     */
    public  boolean feedMode;
    private boolean fullscreen = false;
    /**
     * Set by MSG_ERROR. On completion it suppresses the recommendations and triggers a release
     * with an error toast.
     */
    private boolean playError = false;
    /**
     * Only the exit button outside fullscreen sets this; releaseMedia passes it to the playback
     * listener and then clears it.
     */
    private boolean closedByUser = false;
    /**
     * Stays false until MSG_PREPARED; while it is false, the retry runnable keeps trying backup
     * URLs.
     */
    private boolean prepared = false;

    /**
     * True on API 17 and above, where MediaPlayer reports MEDIA_INFO_VIDEO_RENDERING_START. Time
     * counting and progress updates then start on rendering start instead of on prepare.
     */
    private boolean supportsAdvancedPlayback = false;

    /**
     * Index of the next backup URL to try, from 0 to 2. It is reset on prepare, when retries give
     * up, and on release.
     */
    private int retryCount = 0;
    /**
     * Despite its name, marks that render start has already been reported to stats for the current
     * load or seek, so onRenderStart fires once per buffer cycle.
     */
    private boolean seeking = false;
    private String videoUrl;
    /**
     * Seek target in the player's time units, computed from the seek bar in onSeekProgressChanged
     * and applied only when the seek ends.
     */
    private int seekProgress = 0;
    /**
     * Milliseconds of actual playback accumulated across pause and buffer gaps, reported as
     * duration in the break and over events.
     */
    private long playedDuration = 0;
    /**
     * Wall-clock start of the current counting interval; 0 means time is not being counted. Every
     * stop point folds the elapsed time into playedDuration and zeroes this, so no interval is
     * counted twice.
     */
    private long playStartTime = 0;

    private boolean completed;
    /**
     * Result of the id-based fetch. Its backup URLs feed the retry runnable, which stops when this
     * is null.
     */
    private VideoUrlInfo videoInfo;
    private String videoId;
    private int videoSourceType;

    /**
     * Last duration and position reported by the player; they drive the progress bar and the
     * percent field of break and over events.
     */
    private int duration;
    private int progress;

    private ArticleItem article;
    private String category;
    private long adId;
    private VideoAdTracker adTracker;

    /**
     * Listeners are held weakly, so one collected elsewhere is silently skipped rather than kept
     * alive by the controller.
     */
    private WeakReference<PlaybackListener> playbackListenerRef;
    private WeakReference<FullscreenListener> fullscreenListenerRef;

    private WeakReference<View> cachedView;
    private int[] screenLocation = new int[2];
    private int[] tempLocation = new int[2];
    private WeakReference<View> overlayViewRef;
    /**
     * Identifies the list item this feed player belongs to. Null means nothing is bound, which
     * makes releaseMedia return early in feed mode.
     */
    private Object viewTag;
    /**
     * Set once a related video is opened. In feed mode it makes releaseMedia return early until
     * the next play clears it.
     */
    private boolean relatedClicked = false;

    /**
     * Shown by the end-of-video overlay on completion.
     */
    private RelatedVideoResponse relatedVideos;

    private long lastFullscreenExitTime = 0;

    private final VideoEventTracker eventTracker;
    /**
     * Created anew by each play, so it is null before the first play; hence the null checks
     * throughout.
     */
    private VideoStatistics stats;

    /**
     * Binds a feed player to its list item (tag) and to the view that shows the related videos
     * when the video ends.
     */
    public void bindFeedView(View overlayView, Object tag) {
        // Both references are cleared by releaseMedia, so a feed player must be bound again for
        // each playback in order to be released later.
        this.overlayViewRef = new WeakReference<>(overlayView);
        this.viewTag = tag;
    }

    /**
     * play clears this, and so does startPlayback in feed mode when the article has a group id.
     * Only a value set after playback starts survives until completion.
     */
    public void setRelatedVideos(RelatedVideoResponse relatedVideos) {
        this.relatedVideos = relatedVideos;
    }

    /**
     * The mobile-network prompt. The receiver checks it to avoid stacking prompts, and
     * releaseMedia dismisses it.
     */
    private Dialog dialog = null;

    /**
     * The dialog cannot be cancelled, so the user must choose. Allowing stores the setting
     * app-wide and resumes through startPlayback(false), which restarts time counting without
     * scheduling retries. Refusing releases the playback entirely.
     */
    private void showMobileNetDialog(final Context context) {
        AlertDialog.Builder builder = AppData.getInstance().createDialogBuilder(context);
        builder.setMessage(ResourcesId.inst().getId("string", "jrtt_video_mobile_play_dlg_content"));
        builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_video_mobile_play"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        AppData.getInstance().setMobilePlayAllowed(true);
                        startPlayback(false);
                    }
                });
        builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_video_mobile_stop"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseMedia();
                    }
                });
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Guards both directions, because a second registerReceiver adds a duplicate registration, and
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Registered only between play and releaseMedia.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                pauseVideo();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                BaseNetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType2(VideoController.this.context);
                // Prompts only when no prompt is already showing, mobile playback has not been
                // allowed, and the new network is neither WiFi nor absent. Losing the network
                // entirely therefore does not pause playback here.
                if ((dialog == null || !dialog.isShowing()) && !AppData.getInstance().isMobilePlayAllowed() && networkType != BaseNetworkUtils.NetworkType.WIFI && networkType != BaseNetworkUtils.NetworkType.NONE) {
                    pauseVideo();
                    showMobileNetDialog(VideoController.this.context);
                }
            }
        }
    };

    private void registerNetworkReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (!receiverRegistered) {
            return;
        }
        receiverRegistered = false;

        context.unregisterReceiver(networkReceiver);
    }

    /**
     * Returns false with no side effects only when both the id and the URL are empty. Otherwise it
     * resets per-play state, attaches the view, starts loading, sends the play events, registers
     * the receiver and returns true. A non-empty url takes precedence over videoId in loadVideo.
     */
    public boolean play(String url, String category, String videoTitle, long adId,
                        ArticleItem articleItem, String videoId, int videoSourceType, int width, int height, List<String> adTracks) {
        if (StringUtils.isEmpty(videoId) && StringUtils.isEmpty(url)) {
            Logger.e("VideoController", "No video info");
            return false;
        }
        this.adId = adId;
        this.article = articleItem;
        this.playedDuration = 0;
        this.playError = false;
        this.category = category;


        // Dimensions are set before attaching so the view can size itself. For id fetches,
        // MSG_FETCHED later replaces them with the fetched stream's width and height.
        playerView.setVideoDimensions(width, height);
        playerView.attachTo(parentView);

        // Recommendations and the related-click flag belong to a single playback, so they are
        // dropped before loading begins.
        relatedVideos = null;
        relatedClicked = false;
        playerView.setTitle(videoTitle);
        updateVideoSize(-1, height);
        // A fresh statistics object per play. handleMsg later drives it through
        // onVisibilityChanged, onRenderStart, onInfo and endBuffering.
        stats = new VideoStatistics(context, videoId);
        stats.pause();
        loadVideo(url, videoId, videoSourceType);

        if (article != null) {
            eventTracker.trackEvent("video", article, this.adId);
        }

        eventTracker.trackEvent(feedMode ? "feed_play" : "detail_play");

        // A positive adId marks the item as an ad. The ad event and the ad tracking URLs are sent
        // once per play call.
        if (this.adId > 0) {
            EventLogger.onEvent(context, "embeded_ad", feedMode ? "feed_play" : "detail_play", this.adId, 0);
            AppUtil.sendTrackUrls(adTracks, context);
        }

        String position = feedMode ? "list" : "detail";
        if (this.article != null) {
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.put("position", position);

                extraJson.put("item_id", this.article.mItemId);
                extraJson.put("aggr_type", this.article.mAggrType);

            } catch (JSONException e) {
                //ignore
            }
            // The label comes from buildEventName; with category "news", for example, it is
            // "click_news".
            EventLogger.onEventWithExtras(context, "video_play",
                    buildEventName("click"), article.mGroupId, this.adId, extraJson);
        }

        registerNetworkReceiver();

        return true;
    }

    /**
     * Appends the category to the prefix, with the all-items category mapped to a fixed suffix.
     * For prefix "click": "__all__" gives "click_headline", "video" gives "click_video", and a
     * null or empty category leaves "click".
     */
    private String buildEventName(String prefix) {
        String eventName = prefix;
        if ("__all__".equals(category)) {
            eventName += "_headline";
        } else if (!StringUtils.isEmpty(category)) {
            eventName += "_" + category;
        }
        return eventName;
    }

    /**
     * Consumes the key only while the player is visible. In fullscreen it returns to the inline
     * layout and notifies the fullscreen listener. Outside feed mode it releases the player. A
     * visible inline feed player returns false, so the host handles back.
     */
    public boolean onBackPressed() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            if (fullscreen) {
                fullscreen = !fullscreen;
                playerView.exitFullScreen(parentView);
                playerView.setTitleVisible(feedMode && completed);

                setFullscreen(false);

                eventTracker.trackEvent("fullscreen_exit_back_key");
                FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef.get() : null;
                if (listener != null) {
                    listener.onFullscreenChanged(fullscreen);
                }

                return true;
            } else if (!feedMode) {
                eventTracker.trackEvent("detail_video_close_key");
                releaseMedia();
                PlaybackListener listener = playbackListenerRef != null ? playbackListenerRef.get() : null;
                if (listener == null) {
                    Logger.e("VideoController", "close listenerRef is null or empty");
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Folds the elapsed time into playedDuration before pausing, then pins the controls visible
     * with the play icon. For example, counting from t=10000 ms and pausing at t=13500 ms adds
     * 3500 ms and zeroes playStartTime, so a second pause adds nothing.
     */
    public void pauseVideo() {
        Logger.debug("VideoController", "pauseVideo");
        if (playStartTime > 0) {
            playedDuration += (System.currentTimeMillis() - playStartTime);
            playStartTime = 0;
        }
        player.pause();
        playerView.cancelAutoHide();
        playerView.showControls(true);
        playerView.setPlayIcon(ResourcesId.inst().getId("drawable", "jrtt_play_movebar_textpage"));
    }

    /**
     * Inflates the layout with the parent only for its layout params. The view stays detached and
     * GONE until play attaches it.
     */
    public VideoController(Context context, ViewGroup parentView, boolean feedMode) {
        this.context = context;
        this.parentView = parentView;
        this.feedMode = feedMode;
        supportsAdvancedPlayback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

        rootView = LayoutInflater.from(context).inflate(ResourcesId.inst().getId("layout", "jrtt_media_play_layout"), parentView, false);
        rootView.setVisibility(View.GONE);
        playerView = new MediaViewLayout(context, rootView, feedMode, false);
        playerView.applyTheme(AppData.getInstance().isNightMode());
        playerView.setCallback(this);
        // The player wrapper receives the application context, so it does not hold the activity,
        // plus this controller's handler for its messages.
        player = new MediaPlayerWrapper(context.getApplicationContext(), handler);
        eventTracker = new VideoEventTracker(context);
    }

    /**
     * Pauses if playing. Otherwise it resumes with auto-hide and progress updates, logging play
     * after completion or continue after a pause, with a matching ad event for ads.
     */
    public void onPlayToggle(VideoPlayerView source, View v) {
        if (player.isPlaying()) {
            pauseVideo();
            eventTracker.trackEvent(feedMode ? "feed_pause" : "detail_pause");
            if (adId > 0) {
                String eventName = feedMode ? "feed_pause" : "detail_pause";
                EventLogger.onEvent(context, "embeded_ad", eventName, adId, 0);
            }
        } else {
            playerView.scheduleAutoHide();
            // Stopping before starting keeps at most one progress runnable pending, however often
            // the user toggles.
            stopProgressUpdates();
            startProgressUpdates();

            // The state is read before startPlayback, so a finished video is logged as a fresh
            // play rather than a continue.
            if (player.getPlayState() == MediaPlayerWrapper.STATE_COMPLETED) {
                eventTracker.trackEvent(feedMode ? "feed_play" : "detail_play");
            } else {
                eventTracker.trackEvent(feedMode ? "feed_continue" : "detail_continue");
            }

            startPlayback(false);
            if (adId > 0) {
                if (player.getPlayState() == MediaPlayerWrapper.STATE_COMPLETED) {
                    EventLogger.onEvent(context, "embeded_ad", feedMode ? "feed_play" : "detail_play", adId, 0);

                } else {
                    EventLogger.onEvent(context, "embeded_ad", feedMode ? "feed_continue" : "detail_continue", adId, 0);
                }

            }
        }
    }

    /**
     * The flag is true only from onSurfaceCreated, the initial start after a source is set, which
     * arms the backup-URL retry. User resumes pass false, which starts time counting instead; for
     * the initial start, counting begins at prepare or at rendering start.
     */
    private void startPlayback(boolean continuous) {
        playerView.setPlayIcon(ResourcesId.inst().getId("drawable", "jrtt_stop_movebar_textpage"));
        player.setPlayWhenReady(continuous);
        completed = false;

        // Each start in feed mode with a known group id replaces the ad tracker and drops stale
        // related videos.
        if (feedMode && article != null && article.mGroupId > 0) {
            this.relatedVideos = null;
            adTracker = new VideoAdTracker(this, article, adId);
            adTracker.start();
        }

        // The playStartTime check keeps an already running interval from being restarted and its
        // time lost.
        if (!continuous && playStartTime <= 0) {
            playStartTime = System.currentTimeMillis();
        }

        // A retry policy of 0 disables retries. Otherwise the first retry fires after the
        // configured interval in seconds, unless MSG_PREPARED removes it first.
        if (continuous && AppData.getInstance().getVideoPlayRetryPolicy() > 0) {
            handler.postDelayed(retryRunnable, AppData.getInstance().getVideoPlayRetryInterval() * 1000);
        }
    }

    /**
     * Runs only while the stream is unprepared and fetched URL info exists. It walks backupUrl1,
     * backupUrl2 and backupUrl3 by retryCount, up to the lesser of 3 and the retry policy, then
     * shows the retry view. With policy 2, for example, it tries backup 1, then backup 2, and on
     * the third run gives up.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!prepared) {
                if (videoInfo == null || videoInfo.urlInfo == null) {
                    return;
                }
                // retryCount + 1 <= policy caps the attempts at the configured count; retryCount <
                // 3 caps them at the three backup slots.
                if (retryCount < 3 && retryCount + 1 <= AppData.getInstance().getVideoPlayRetryPolicy()) {

                    String backupUrl = videoInfo.urlInfo.backupUrl1;
                    if (retryCount == 1) {
                        backupUrl = videoInfo.urlInfo.backupUrl2;
                    } else if (retryCount == 2) {
                        backupUrl = videoInfo.urlInfo.backupUrl3;
                    }

                    backupUrl = VideoUtils.prepareUrl(backupUrl);
                    if (!StringUtils.isEmpty(backupUrl)) {
                        Logger.debug("VideoController", "retry backup video url");
                        player.reset();
                        if (stats != null) {
                            stats.retryVideo(videoId, backupUrl);
                        }
                        player.setDataSource(backupUrl);
                        player.setPlayWhenReady(true);
                    }

                    retryCount++;
                    // An empty backup URL reschedules immediately to move on to the next slot. A
                    // real attempt waits the full interval to see whether it prepares.
                    handler.postDelayed(retryRunnable, StringUtils.isEmpty(backupUrl) ? 0 : AppData.getInstance().getVideoPlayRetryInterval() * 1000);
                } else {
                    // Resetting here lets a later retry cycle start again from the first backup.
                    retryCount = 0;

                    playerView.hideLoading();
                    playerView.showRetry();
                }

            }
        }
    };


    public void seekTo(int progress) {
        player.seekTo(progress);
    }

    /**
     * Delegates to the view's buffered range, so only a target inside already buffered data
     * counts.
     */
    private boolean canSeekTo(int progress) {
        return playerView.isBufferedTo(progress);
    }

    /**
     * Applies the target computed during dragging, not the bar's current position, then restarts
     * progress updates and auto-hide.
     */
    public void onSeekStop(VideoPlayerView source, SeekBar seekBar) {
        stopProgressUpdates();

        seekTo(seekProgress);
        startProgressUpdates();

        playerView.scheduleAutoHide();

        eventTracker.trackEvent(feedMode ? "feed_move_bar" : "detail_move_bar");

        // For a target inside the buffered range, it shows loading until MSG_SEEK_COMPLETE, stops
        // time counting, and clears the render-start marker so the next buffer update reports
        // again.
        if (canSeekTo(seekBar.getProgress())) {
            playerView.showLoading();
            if (playStartTime > 0) {
                playedDuration += System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
            }

            seeking = false;
            if (stats != null) {
                stats.switchVideo(videoId, videoUrl);
            }
        }
    }

    public void onSeekStart(VideoPlayerView source, SeekBar seekBar) {
        stopProgressUpdates();
        playerView.cancelAutoHide();
    }

    /**
     * Scales the bar position to the player's time units. With a bar maximum of 1000, a position
     * of 250 and a duration of 80000, the target is 20000. With no known duration the target stays
     * 0.
     */
    public void onSeekProgressChanged(VideoPlayerView source, SeekBar seekBar, int progress, boolean fromUser) {
        if (this.duration > 0) {
            this.seekProgress = (int) ((progress * 1.0f * this.duration) / this.context.getResources().getInteger(ResourcesId.inst().getId("integer", "jrtt_video_progress_max")));
        } else {
            this.seekProgress = 0;
        }
    }

    /**
     * Switches between inline and fullscreen, reporting the change to the fullscreen listener, and
     * sends a fullscreen ad event on entry for ads.
     */
    public void onFullscreenToggle(VideoPlayerView source, View v) {
        fullscreen = !fullscreen;

        if (!(context instanceof Activity)) {
            Logger.debug("VideoController", "context is not activity, not support this function.");
            return;
        }

        if (fullscreen) {
            playerView.enterFullScreen(parentView);
            playerView.setTitleVisible(false);
            setFullscreen(true);

            eventTracker.trackEvent(feedMode ? "feed_fullscreen" : "detail_fullscreen");
        } else {
            playerView.exitFullScreen(parentView);
            playerView.setTitleVisible(feedMode && completed);

            setFullscreen(false);

            eventTracker.trackEvent("fullscreen_exit_normal");
        }

        FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef.get() : null;
        if (listener != null) {
            listener.onFullscreenChanged(fullscreen);
        }

        if (fullscreen && adId > 0) {
            String eventName = feedMode ? "feed_fullscreen" : "detail_fullscreen";
            EventLogger.onEvent(context, "embeded_ad", eventName, adId, 0);

        }
    }

    /**
     * Requests landscape orientation and the window fullscreen flag on entry; on exit it returns
     * to portrait, clears the flag and records the exit time.
     */
    private void setFullscreen(boolean fullscreen) {
        Activity activity = (Activity) context;
        activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (fullscreen) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            lastFullscreenExitTime = System.currentTimeMillis();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Resets the view before releasing; releaseMedia resets it again as part of teardown.
     */
    public void onCloseClick(VideoPlayerView source, View v) {
        if (!feedMode) {
            eventTracker.trackEvent("detail_video_close_button");
        }
        playerView.reset();
        releaseMedia();
    }

    /**
     * Restarts the auto-hide countdown while playing, and keeps controls shown while paused.
     */
    public void onPausePlayClick(VideoPlayerView source, View v) {
        if (player.isPlaying()) {
            playerView.cancelAutoHide();
            playerView.scheduleAutoHide();
        } else {
            playerView.cancelAutoHide();
        }
    }

    /**
     * In fullscreen the button only leaves fullscreen. Inline it closes the player and marks the
     * close as the user's for the playback listener.
     */
    public void onExitFullscreenClick(VideoPlayerView source, View v) {
        if (fullscreen) {
            fullscreen = !fullscreen;

            playerView.exitFullScreen(parentView);
            setFullscreen(false);
        } else {
            closedByUser = true;
            releaseMedia();
        }
    }

    /**
     * Returns to inline mode from the fullscreen back button, notifies the fullscreen listener and
     * logs the exit with the article's ids.
     */
    public void onFullscreenBackClick(VideoPlayerView source, View v) {
        fullscreen = !fullscreen;

        if (!(context instanceof Activity)) {
            Logger.debug("VideoController", "context is not activity, not support this function.");
            return;
        }

        playerView.exitFullScreen(parentView);
        playerView.setTitleVisible(feedMode && completed);

        setFullscreen(false);

        FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef.get() : null;
        if (listener != null) {
            listener.onFullscreenChanged(fullscreen);
        }

        if (article != null) {
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.put("item_id", this.article.mItemId);
                extraJson.put("aggr_type", this.article.mAggrType);

            } catch (JSONException e) {
                //ignore
            }
           EventLogger.onEventWithExtras(context, "video", "fullscreen_exit_back_button", article.mGroupId, adId, extraJson);
        }
    }

    public void onRetryClick(VideoPlayerView source, View v) {
        player.reset();
        // videoUrl is kept decoded, so it is set again as it is rather than decoded a second time.
        if (StringUtils.isEmpty(videoUrl)) {
            // With no stored URL the video came from an id fetch that never yielded one, so
            // loadVideo fetches again with the stored id and source type.
            loadVideo(videoUrl, videoId, videoSourceType);
        } else {
            playerView.showLoading();
            setVideoSource("", videoUrl);
        }
    }

    /**
     * Attaching the display and starting with continuous true ties playback start, and the retry
     * timer, to each surface creation.
     */
    public void onSurfaceCreated(VideoPlayerView source, SurfaceHolder holder) {
        player.setDisplay(holder);
        this.startPlayback(true);
    }

    public void onSurfaceChanged(VideoPlayerView source, SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Logs an ad click for ads, then opens the article detail page when an article is bound.
     */
    public void onDetailClick(VideoPlayerView source, View view) {
        if (adId > 0) {
            EventLogger.onEventWithExtras(context, "embeded_ad", "click", adId, 0, null);
        }

        if (this.article != null) {
            DetailActivity.start(context, this.article.mGroupId, this.article.mItemId, this.article.mAggrType);
        }
    }

    /**
     * Replay reuses the play toggle, which after completion logs a new play instead of a continue.
     */
    public void onReplayClick(VideoPlayerView source, View view) {

        EventLogger.onEvent(view.getContext(), "video", "feed_replay", 0, 0);

        onPlayToggle(source, view);
    }

    /**
     * Related-video views carry their RelatedVideo as the view tag. Only an entry with an open URL
     * is opened, and opening it sets relatedClicked so a feed release does not tear down the
     * player behind it.
     */
    public void onRelatedVideoClick(VideoPlayerView source, View view) {

        Object tag = view.getTag();
        if (tag instanceof RelatedVideo) {
            RelatedVideo video = (RelatedVideo) tag;
            if (!StringUtils.isEmpty(video.openUrl)) {

                EventLogger.onEvent(view.getContext(), "video", "feed_click_related_video", 0, 0);


                ActivityHelper.openUrl(view.getContext(), video.openUrl, null);
                relatedClicked = true;
            }
        }
    }

    /**
     * Returns early in feed mode when no item is bound or a related video was opened. Otherwise it
     * stops loading and playback, leaves fullscreen, hides and unbinds the views, sends break or
     * completion statistics, notifies the playback listener, resets all per-play fields and
     * unregisters the receiver.
     */
    public void releaseMedia() {
        if (feedMode && viewTag == null) {
            return;
        }

        if (feedMode && relatedClicked) {
            return;
        }

        Logger.debug("VideoController", "releaseMedia");

        if (loader != null) {
            loader.cancel();
        }

        if (player != null) {
            player.release();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Fullscreen is undone before the view is reset, so the window flags and orientation are
        // restored. Only feed players notify the fullscreen listener here.
        if (fullscreen) {
            fullscreen = !fullscreen;
            playerView.exitFullScreen(parentView);
            setFullscreen(false);

            FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef.get() : null;
            if (feedMode && listener != null) {
                listener.onFullscreenChanged(fullscreen);
            }
        }

        if (feedMode && adTracker != null) {
            adTracker.stop();
        }

        playerView.reset();
        rootView.setVisibility(View.GONE);
        stopProgressUpdates();
        handler.removeCallbacks(retryRunnable);

        // Clearing the fetched info also stops any retry runnable that still runs, since it
        // returns when this is null.
        videoInfo = null;

        if (cachedView != null) {
            cachedView.clear();
        }

        // Only a RelativeLayout overlay is emptied and hidden; any other overlay type is only
        // unbound.
        if (overlayViewRef != null) {
            View overlayView = overlayViewRef.get();
            if (overlayView != null) {
                if (overlayView instanceof RelativeLayout) {
                    RelativeLayout overlayLayout = (RelativeLayout) overlayView;
                    overlayLayout.removeAllViews();
                    overlayView.setVisibility(View.GONE);
                }
            }
            overlayViewRef.clear();
        }
        // A null tag makes later feed releases return early until bindFeedView runs again.
        viewTag = null;

        // completed is still true here when release follows a normal end, so stats and the break
        // events below tell finished from abandoned playback.
        if (stats != null) {
            stats.endVideo(completed);
        }

        if (!completed) {
            eventTracker.trackEvent(feedMode ? "feed_break" : "detail_break");
        }

        // The open interval is folded in first, so duration covers playback up to this call.
        // percent comes from the last reported progress and duration.
        JSONObject extraJson = new JSONObject();
        try {
            if (playStartTime > 0) {
                playedDuration += System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
            }
            extraJson.put("duration", playedDuration);
            extraJson.put("percent", VideoUtils.calcPercent(progress, duration));

        } catch (JSONException e) {
            //ignore
        }

        if (!completed && adId > 0) {
            EventLogger.onEventWithExtras(context, "embeded_ad", feedMode ? "feed_break" : "detail_break", adId, 0, extraJson);
        }

        // The same JSON object gains position and the article ids, so the video_over event carries
        // all five fields, while the ad break event above had only duration and percent.
        if (!completed) {
            try {
                extraJson.put("position", feedMode ? "list" : "detail");

                if (this.article != null) {
                    extraJson.put("item_id", this.article.mItemId);
                    extraJson.put("aggr_type", this.article.mAggrType);
                }

            } catch (JSONException e) {
                //ignore
            }
            if (article != null) {
                EventLogger.onEventWithExtras(context, "video_over", buildEventName("click"), article.mGroupId, adId, extraJson);
            }
        }

        // Only detail players notify; the flag says whether the user closed the player with the
        // exit button.
        PlaybackListener listener = playbackListenerRef != null ? playbackListenerRef.get() : null;
        if (!feedMode && listener != null) {
            listener.onStateChanged(closedByUser);
        }

        // Resetting every per-play field makes the next play start from a clean state.
        category = null;
        playedDuration = 0;
        playStartTime = 0;
        progress = 0;
        duration = 0;
        completed = false;
        prepared = false;
        playError = false;
        seekProgress = 0;
        videoUrl = null;
        retryCount = 0;
        seeking = false;
        closedByUser = false;

        unregisterNetworkReceiver();
    }

    public void updateVideoSize(int width, int height) {
        if (playerView != null) {
            playerView.setContainerSize(width, height);
        }
    }

    /**
     * Shows loading, then either fetches the stream by id and source type when no URL is given, or
     * decodes and sets the URL directly. The fetch result arrives in handleMsg as MSG_FETCHED or
     * MSG_FAILED.
     */
    public void loadVideo(String url, String videoId, int videoSourceType) {
        this.videoId = videoId;
        this.videoSourceType = videoSourceType;
        playerView.showLoading();

        if (StringUtils.isEmpty(url)) {
            loader = new MediaTaskLoader(handler, videoSourceType, videoId);
            loader.start();
        } else {
            try {
                // The url is URL-decoded as UTF-8. If decoding throws, no source is set and the
                // retry view is shown.
                url = URLDecoder.decode(url, "UTF-8");
                setVideoSource("", url);
            } catch (Exception e) {
                playerView.hideLoading();
                playerView.showRetry();
            }
        }
    }

    /**
     * Stores the URL for retries, hands it to the player and resets the controls. The id argument
     * is not used here.
     */
    private void setVideoSource(String id, String url) {
        videoUrl = url;

        player.setDataSource(videoUrl);
        playerView.showControls(false);
        playerView.setTitleVisible(feedMode);
        playerView.updateLayoutSize();

        if (!StringUtils.isEmpty(videoUrl)) {
            Logger.debug("VideoController", "Get Video Source: " + videoUrl);
            playerView.setPlayIcon(ResourcesId.inst().getId("drawable", "jrtt_stop_movebar_textpage"));

            // Hiding and then showing the video surface makes it visible afresh. onSurfaceCreated
            // is where the display is attached and playback starts.
            playerView.setVideoSurfaceVisibility(View.GONE);
            playerView.setVideoSurfaceVisibility(View.VISIBLE);

            if (stats != null) {
                stats.setVideoUrl(videoUrl);
            }
        }
    }

    /**
     * The first tick comes 100 ms after the call, not immediately.
     */
    private void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 100);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Every 100 ms it asks the player wrapper, which holds the same handler, to report position
     * and buffer level, and reposts itself until stopProgressUpdates removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            player.reportProgress();
            player.reportBuffer();
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Passes the raw times to the view for its labels and the derived percent to the bar.
     */
    private void updateProgressPercent(int progress, int duration) {
        playerView.updateProgress(progress, duration);
        int percent = VideoUtils.calcPercent(progress, duration);
        playerView.setProgress(percent);
    }

    /**
     * Visible means play has shown the root view and no release has hidden it again.
     */
    @Override
    public boolean isPlayerVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getProgress() {
        if (playerView == null) {
            return 0;
        } else {
            return playerView.getContainerHeight();
        }
    }


    /* Returns null while in fullscreen */
    @Override
    public Object getViewTag() {
        return fullscreen ? null : viewTag;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListenerRef = new WeakReference<>(listener);
    }

    /**
     * Ignores every message unless the context is a DestroyableActivity that has not been
     * destroyed, so late results after the screen closes do not touch the view.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!(context instanceof DestroyableActivity) || playerView == null || msg == null) {
            return;
        }
        if (((DestroyableActivity) context).isDestroyed2()) {
            return;
        }

        switch (msg.what) {
            // A fetch result without a video_id in its data is dropped. A result carrying
            // VideoUrlInfo but no urlInfo is stored without setting any source.
            case MediaTaskLoader.MSG_FETCHED:
                String source = msg.getData().getString("video_id");
                if (StringUtils.isEmpty(source)) {
                    return;
                }
                if (stats != null) {
                    stats.onVisibilityChanged(true);
                }

                // videoInfo is kept even without urlInfo, but the retry runnable returns early in
                // that case.
                if (msg.obj instanceof VideoUrlInfo) {
                    videoInfo = (VideoUrlInfo) msg.obj;
                    if (videoInfo.urlInfo != null) {
                        playerView.setVideoDimensions(videoInfo.urlInfo.width, videoInfo.urlInfo.height);
                        setVideoSource(videoInfo.videoId, VideoUtils.prepareUrl(videoInfo.urlInfo.url));
                    }
                }

                break;
            // A failed fetch tells the user, shows the retry view and marks the stats as not
            // visible.
            case MediaTaskLoader.MSG_FAILED:
                Toast.makeText(context, context.getString(ResourcesId.inst().getId("string", "jrtt_video_fetch_url_fail")), Toast.LENGTH_LONG).show();
                playerView.hideLoading();
                playerView.showRetry();

                if (stats != null) {
                    stats.onVisibilityChanged(false);
                }

                break;
            // Redraws the progress with the stored position so the labels update at once.
            case MediaPlayerWrapper.MSG_DURATION:
                if (msg.obj instanceof Integer) {
                    int duration = ((Integer) msg.obj).intValue();
                    this.duration = duration;
                    updateProgressPercent(this.progress, duration);
                }
                break;
            case MediaPlayerWrapper.MSG_PROGRESS:
                if (msg.obj instanceof Integer) {
                    int progress = ((Integer) msg.obj).intValue();
                    this.progress = progress;
                    updateProgressPercent(progress, this.duration);
                }

                break;
            // The first buffer update after a load or a buffered seek reports render start once;
            // later ones only move the secondary progress.
            case MediaPlayerWrapper.MSG_BUFFER:
                if (!seeking) {
                    if (stats != null) {
                        seeking = true;
                        stats.onRenderStart();
                    }
                }

                if (msg.obj instanceof Integer) {
                    playerView.setSecondaryProgress(((Integer) msg.obj).intValue());
                }
                break;
            // Preparation cancels pending backup retries. Below API 17 it also starts time
            // counting and progress updates, and hides loading after 1 second; on newer versions
            // MEDIA_INFO_VIDEO_RENDERING_START does this.
            case MediaPlayerWrapper.MSG_PREPARED:
                prepared = true;

                if (handler != null) {
                    handler.removeCallbacks(retryRunnable);
                    retryCount = 0;

                    if (!supportsAdvancedPlayback) {
                        if (playStartTime <= 0) {
                            playStartTime = System.currentTimeMillis();
                        }

                        startProgressUpdates();
                        playerView.scheduleAutoHide();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (playerView != null) {
                                    playerView.hideLoading();
                                }
                            }
                        }, 1000);
                    }
                }
                break;
            // On completion it leaves fullscreen, freezes the bar at 100 percent with the full
            // duration, shows controls and title, and offers related videos for feed items without
            // an error. It then reports over statistics and resets the played time.
            case MediaPlayerWrapper.MSG_COMPLETED:
                Logger.debug("VideoController", "onVideoComplete");
                if (fullscreen) {
                    fullscreen = false;
                    playerView.exitFullScreen(parentView);
                    setFullscreen(false);


                    FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef.get() : null;
                    if (feedMode && listener != null) {
                        listener.onFullscreenChanged(fullscreen);
                    }
                }

                stopProgressUpdates();

                playerView.setPlayIcon(ResourcesId.inst().getId("drawable", "jrtt_play_movebar_textpage"));
                playerView.setProgress(100);
                playerView.updateProgress(this.duration, this.duration);
                playerView.cancelAutoHide();
                playerView.showControls(true);
                playerView.hideLoading();
                playerView.setTitleVisible(feedMode);

                // Fullscreen was left just above, so getViewTag returns the real tag to the
                // overlay here.
                if (!playError && feedMode && article != null && article.mGroupId > 0) {
                    View overlayView = overlayViewRef == null ? null : overlayViewRef.get();
                    playerView.showRecommendation(relatedVideos, getViewTag(), overlayView);
                }

                // Set before any release below, so an error release still sees the video as
                // completed and skips the break events.
                completed = true;

                if (stats != null) {
                    stats.endBuffering(playError);
                }

                // An error that ends playback shows a network message when offline and a codec
                // message otherwise, then releases the player.
                if (playError) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_network_unavailable"));
                    } else {
                        ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_video_mobile_codec_error"));
                    }
                    releaseMedia();
                }

                if (eventTracker != null) {
                    eventTracker.trackEvent(feedMode ? "feed_over" : "detail_over");
                }

                JSONObject extraJson = new JSONObject();
                try {
                    if (playStartTime > 0) {
                        playedDuration += System.currentTimeMillis() - playStartTime;
                        playStartTime = 0;
                    }
                    extraJson.put("duration", playedDuration);
                    extraJson.put("percent", VideoUtils.calcPercent(this.progress, this.duration));
                } catch (JSONException e) {
                    //ignore
                }
                if (adId > 0) {
                    EventLogger.onEventWithExtras(context, "embeded_ad", feedMode ? "feed_over" : "detail_over", adId, 0, extraJson);
                }

                // The over payload is built like the break payload in releaseMedia: duration and
                // percent for the ad event, then position and the article ids added for
                // video_over.
                try {
                    extraJson.put("position", feedMode ? "list" : "detail");

                } catch (JSONException e) {
                    //ignore
                }

                if (article != null) {
                    try {
                        extraJson.put("item_id", this.article.mItemId);
                        extraJson.put("aggr_type", this.article.mAggrType);

                    } catch (JSONException e) {
                        //ignore
                    }
                    EventLogger.onEventWithExtras(context, "video_over", buildEventName("click"), article.mGroupId, adId, extraJson);
                }

                // Zeroed after reporting so a replay counts its time from scratch.
                playedDuration = 0;
                break;
            // An error is logged with both codes into stats, then reported as a break with the
            // same payload fields as a release. playError stays set, so the completion that may
            // follow releases the player.
            case MediaPlayerWrapper.MSG_ERROR:
                int what = msg.arg1;
                int extra = msg.arg2;
                Logger.e("VideoController", "Error: (" + what + "," + extra + ")");

                playError = true;

                if (stats != null) {
                    stats.recordError("video_error_what", Integer.valueOf(what));
                    stats.recordError("video_error_extra", Integer.valueOf(extra));
                }
                playerView.hideLoading();

                if (eventTracker != null) {
                    eventTracker.trackEvent(feedMode ? "feed_break" : "detail_break");
                }

                JSONObject extraJsonError = new JSONObject();
                try {
                    if (playStartTime > 0) {
                        playedDuration += System.currentTimeMillis() - playStartTime;
                        playStartTime = 0;
                    }
                    extraJsonError.put("duration", playedDuration);
                    extraJsonError.put("percent", VideoUtils.calcPercent(this.progress, this.duration));
                } catch (JSONException e) {
                    //ignore
                }
                if (adId > 0) {
                    EventLogger.onEventWithExtras(context, "embeded_ad", feedMode ? "feed_break" : "detail_break", adId, 0, extraJsonError);
                }

                try {
                    extraJsonError.put("position", feedMode ? "list" : "detail");

                } catch (JSONException e) {
                    //ignore
                }

                if (article != null) {
                    try {
                        extraJsonError.put("item_id", this.article.mItemId);
                        extraJsonError.put("aggr_type", this.article.mAggrType);

                    } catch (JSONException e) {
                        //ignore
                    }
                   EventLogger.onEventWithExtras(context, "video_over", buildEventName("click"), article.mGroupId, adId, extraJsonError);
                }

                playedDuration = 0;
                break;
            // Buffering start stops time counting and shows loading; buffering end restarts
            // counting. Rendering start on API 17 and above also starts progress updates and
            // auto-hide. Every info code is passed on to stats.
            case MediaPlayerWrapper.MSG_INFO:
                int infoWhat = msg.arg1;
                int infoExtra = msg.arg2;


                if (infoWhat == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (playStartTime > 0) {
                        playedDuration += System.currentTimeMillis() - playStartTime;
                        playStartTime = 0;
                    }
                    playerView.showLoading();
                } else if (infoWhat == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (playStartTime <= 0) {
                        playStartTime = System.currentTimeMillis();
                    }
                    playerView.hideLoading();
                } else if (supportsAdvancedPlayback && infoWhat == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (playStartTime <= 0) {
                        playStartTime = System.currentTimeMillis();
                    }
                    playerView.hideLoading();

                    startProgressUpdates();
                    playerView.scheduleAutoHide();
                }

                if (stats != null) {
                    stats.onInfo(infoWhat, infoExtra);
                }
                break;
            // Clears the loading shown when a seek landed inside the buffered range.
            case MediaPlayerWrapper.MSG_SEEK_COMPLETE:
                playerView.hideLoading();
                break;
            default:
                break;
        }
    }
}

/*
 * Plays a video in an activity whose SurfaceView comes from a subclass, after working out a
 * playable address for it. VideoInfoLoader fetches a JSON list of sources on a background thread,
 * fills sources and videoId, and posts a message to messageHandler. processMessage then runs on
 * the main thread and starts VideoUrlFetcher for the source at sourceIndex. That fetcher follows
 * HTTP redirects through resolveVideoUrl and posts the final URL back. On a URL failure the next
 * source is tried, and failures are reported through FeedbackReporter. initPlayer must run before
 * any playback method, and the prepared flag set by onPrepared gates the playback controls and the
 * pause and resume handling.
 */
package com.ss.android.sdk.minusscreen.detail.ui.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.common.ApiThread;
import com.ss.android.common.http.HttpClient;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.activity.SSActivity;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放activity
 */
public abstract class BaseVideoActivity extends SSActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        WeakHandler.HandlerCallback {
    protected static final String TAG = "video_url";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    protected MediaPlayer mediaPlayer;
    private boolean resumeAfterPause = false; // 暂停时是否正在播放
    private boolean firstResume = true; // 首次onResume时不恢复播放
    /**
     * Rebinds the player to the holder each time the surface changes. Any Throwable is swallowed,
     * including the NullPointerException raised once onDestroy has set mediaPlayer to null.
     */
    protected final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
            surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                mediaPlayer.setDisplay(surfaceholder);
            } catch (Throwable e) {
            }
        }

        public void surfaceCreated(SurfaceHolder surfaceholder) {
        }

        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        }
    };

    /**
     * One playable candidate parsed from the info response; headers are extra HTTP request headers
     * used when resolving its url.
     */
    protected class VideoSource {
        public String url;
        public String format;
        public String site;
        HashMap<String, String> headers = new HashMap<String, String>();
    }

    protected WeakHandler messageHandler = new WeakHandler(this);
    protected boolean prepared = false;
    /**
     * Filled by VideoInfoLoader on its own thread before it posts MESSAGE_VIDEO_INFO_LOADED; it
     * holds only mp4 and 3gp entries, in response order.
     */
    protected List<VideoSource> sources = new ArrayList<VideoSource>();
    /**
     * Index into sources of the candidate being tried; it only grows, advancing by one on each
     * MESSAGE_VIDEO_URL_ERROR.
     */
    protected int sourceIndex = 0;
    /**
     * Stays -1 until the info response supplies video_id, and is sent as article_video_id in
     * feedback.
     */
    protected long videoId = -1;
    /**
     * Reported as the url in feedback when no source entry is available for the failure.
     */
    protected String sourceUrl;

    /**
     * Values of Message.what exchanged between the background threads and processMessage.
     */
    final protected static int MESSAGE_VIDEO_INFO_LOADED = 100;
    final protected static int MESSAGE_VIDEO_INFO_ERROR = 101;
    final protected static int MESSAGE_VIDEO_URL_LOADED = 102;
    final protected static int MESSAGE_VIDEO_URL_ERROR = 103;

    protected class VideoInfoLoader extends Thread {
        private String url;

        public VideoInfoLoader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // The message is obtained before the try so that exactly one message is sent whatever
            // happens; any exception, including a missing data array from getJSONArray, becomes
            // MESSAGE_VIDEO_INFO_ERROR.
            Message msg = messageHandler.obtainMessage();
            try {
                String result = NetworkUtils.executeGet(30 * 1024, url); // 30k
                if (StringUtils.isEmpty(result)) {
                    msg.what = MESSAGE_VIDEO_INFO_ERROR;
                } else {
                    JSONObject json = new JSONObject(result);
                    if (!"success".equals(json.optString("message"))) {
                        msg.what = MESSAGE_VIDEO_INFO_ERROR;
                    } else {
                        // videoId and sources are written from this worker thread; the main thread
                        // reads them only after the message below arrives.
                        videoId = json.optLong("video_id", -1);
                        JSONArray sourcesJson = json.getJSONArray("data");
                        int count = sourcesJson.length();
                        if (count <= 0) {
                            msg.what = MESSAGE_VIDEO_INFO_ERROR;
                        } else {
                            for (int i = 0; i < count; i++) {
                                JSONObject obj = sourcesJson.getJSONObject(i);
                                VideoSource source = new VideoSource();
                                source.url = obj.optString("url");
                                JSONObject headers = obj.optJSONObject("headers");
                                if (headers != null) {
                                    try {
                                        Iterator<?> keys = headers.keys();
                                        // A header whose value can't be read as a string ends the
                                        // loop, keeping the headers copied so far.
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            String var = headers.getString(key);
                                            source.headers.put(key, var);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                source.site = obj.optString("site", "");
                                String sourceFormat = obj.optString("format");
                                // Entries of any other format are dropped. If all of them are
                                // dropped, INFO_LOADED is still sent and processMessage treats the
                                // empty list as a data error.
                                if ("mp4".equals(sourceFormat) || "3gp".equals(sourceFormat)) {
                                    source.format = sourceFormat;
                                    sources.add(source);
                                }
                            }
                            msg.what = MESSAGE_VIDEO_INFO_LOADED;
                        }
                    }
                }
            } catch (Throwable e) {
                msg.what = MESSAGE_VIDEO_INFO_ERROR;
            }
            messageHandler.sendMessage(msg);
        }
    }

    protected static class FeedbackReporter extends ApiThread {
        private Context context;
        private long videoId;
        private String url;
        private String format;
        private String site;

        public FeedbackReporter(Context context, String url, String format, String site, long videoId) {
            super(null, Priority.NORMAL);
            // Holds the application context, so the queued request keeps no reference to the
            // activity.
            this.context = context.getApplicationContext();
            this.url = url;
            this.format = format;
            this.site = site;
            this.videoId = videoId;
        }

        @Override
        public void run() {
            try {
                String accessNetwork = NetworkUtils.getNetworkAccessType(context);
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("access", accessNetwork);
                requestParams.put("article_video_id", String.valueOf(videoId));
                requestParams.put("format", format);
                requestParams.put("url", url);
                requestParams.put("site", site);
                // Fire-and-forget report: the response is ignored and every error is swallowed.
                NetworkUtils.executePost(20 * 1024, // 20k
                        "http://api.example/feedback/1/article_video/", requestParams);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Static, so it takes the Handler explicitly instead of reaching into the activity; a null or
     * empty resolved URL is posted as MESSAGE_VIDEO_URL_ERROR.
     */
    protected static class VideoUrlFetcher extends Thread {
        private String url;
        private HashMap<String, String> headers;
        private final Handler handler;

        public VideoUrlFetcher(Handler h, String url, HashMap<String, String> headers) {
            this.handler = h;
            this.url = url;
            this.headers = headers;
        }

        @Override
        public void run() {
            Logger.d(TAG, "url=" + url);
            String newUrl = resolveVideoUrl(url, headers);
            Logger.d(TAG, "new_url=" + newUrl);
            Message msg = handler.obtainMessage();
            if (StringUtils.isEmpty(newUrl)) {
                msg.what = MESSAGE_VIDEO_URL_ERROR;
            } else {
                msg.what = MESSAGE_VIDEO_URL_LOADED;
                msg.obj = newUrl;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Follows up to 10 redirect hops by hand and returns the first URL that answers 200. A null
     * connection gives an empty string; any other status, a missing Location, an exception or
     * running out of hops gives null.
     */
    protected static String resolveVideoUrl(String url, HashMap<String, String> headers) {
        HttpURLConnection conn = null;
        String oldUrl = url;
        String referer = "";
        String ua = "";
        Map<String, String> headersMap = new HashMap<String, String>();
        if (headers != null) {
            // Referer and User-Agent are pulled out so they can be set on every hop with
            // setRequestProperty, while the remaining headers are added only on the first request.
            referer = headers.get("Referer");
            ua = headers.get("User-Agent");
            headersMap.putAll(headers);
            if (!StringUtils.isEmpty(referer)) {
                headersMap.remove("Referer");
            }
            if (!StringUtils.isEmpty(ua)) {
                headersMap.remove("User-Agent");
            }
        }
        int maxAttempts = 10;
        try {
            while (maxAttempts > 0) {
                conn = (HttpURLConnection) HttpClient.DefaultHttpClient.toUrl(url).openConnection();
                if (conn == null) {
                    return "";
                }
                conn.addRequestProperty("Cache-Control", "no-cache");
                if (!StringUtils.isEmpty(referer)) {
                    conn.setRequestProperty("Referer", referer);
                }
                if (!StringUtils.isEmpty(ua)) {
                    conn.setRequestProperty("User-Agent", ua);
                }
                // maxAttempts is still 10 only on the first request, so the custom headers reach
                // the original host and not the redirect targets.
                if (maxAttempts == 10) {
                    if (headersMap != null) {
                        Set<String> headerKeys = headersMap.keySet();
                        for (String key : headerKeys) {
                            conn.addRequestProperty(key, headersMap.get(key));
                        }
                    }
                }

                conn.setDefaultUseCaches(false);
                // Redirects are disabled so each Location can be inspected, made absolute and
                // counted against the hop limit.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                int code = conn.getResponseCode();
                if (code == 200) {
                    return url;
                }
                if (code == 301 || code == 302 || code == 307) {
                    oldUrl = url;
                    url = conn.getHeaderField("Location");
                    if (StringUtils.isEmpty(url)) {
                        return null;
                    }
                    // Relative Location values are resolved against the previous URL. A leading
                    // slash resolves from the host root through java.net.URL; otherwise the last
                    // path segment is replaced, so for example ".../v/x.mp4" with Location "y.mp4"
                    // becomes ".../v/y.mp4".
                    if (!AppUtil.isHttpUrl(url)) {
                        int pos = oldUrl.lastIndexOf('/');
                        if (url.startsWith("/")) {
                            url = new URL(new URL(oldUrl), url).toString();
                        } else if (pos >= 0) {
                            url = oldUrl.substring(0, pos + 1) + url;
                        } else {
                            url = oldUrl + '/' + url;
                        }
                    }
                } else {
                    return null;
                }
                // Each hop's connection is closed before the next one opens; the finally block
                // closes the one still open after a return or exception.
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
                --maxAttempts;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Must run before playVideo and the other playback methods, since they use mediaPlayer and
     * surfaceHolder directly. The display box starts at the full screen size.
     */
    protected void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // The subclass supplies the view, and it must already have layout params because
        // adjustVideoSize edits them.
        surfaceView = createSurfaceView();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        try {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (Exception exception) {
        }
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        displayWidth = screenWidth;
        displayHeight = screenHeight;
    }

    protected abstract SurfaceView createSurfaceView();

    protected void playVideo(String videoUrl) {
        prepared = false;
        if (videoUrl.startsWith("file://")) {
            videoUrl = videoUrl.substring(7);
        }
        prepareSource(videoUrl);
    }

    private void prepareSource(String videoUrl) {
        // reset returns the player to the idle state, which setDataSource requires whatever it was
        // doing before. If the data source is rejected, the method returns silently, prepared
        // stays false, and no message is sent.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(videoUrl);
        } catch (Exception e) {
            return;
        }
        // Preparation completes asynchronously in onPrepared; nothing here starts playback.
        mediaPlayer.prepareAsync();
    }

    protected void startPlayback() {
        if (!prepared) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    protected void pausePlayback() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    protected long getCurrentPosition() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    protected long getDuration() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    protected boolean isVideoPlaying() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * MediaPlayer.seekTo takes int milliseconds, so msec is narrowed by the cast.
     */
    protected void seekTo(long msec) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) msec);
        }
    }

    /**
     * true sets the target box to the screen dimensions and false swaps width and height; either
     * way the video is then re-fitted to the new box.
     */
    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            displayWidth = screenWidth;
            displayHeight = screenHeight;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            displayWidth = screenHeight;
            displayHeight = screenWidth;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        adjustVideoSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback only if it was playing at onPause. Otherwise it starts and pauses on
        // the next main-loop turn, so the video still ends up paused. The first resume, and one
        // before the player is prepared, do neither.
        if (prepared && mediaPlayer != null) {
            if (resumeAfterPause) {
                mediaPlayer.start();
                resumeAfterPause = false;
            } else {
                if (!firstResume) {
                    mediaPlayer.start();
                    surfaceView.post(new Runnable() {
                        public void run() {
                            mediaPlayer.pause();
                        }
                    });
                }
            }
        }
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes the getters return 0 or false after release rather than touching
        // a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (prepared && mediaPlayer != null) {
            // Stores whether the video was playing, so onResume only resumes playback that the
            // pause interrupted.
            resumeAfterPause = mediaPlayer.isPlaying();
            mediaPlayer.pause();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after isViewValid turns false are dropped; an obj that is not a
        // String reaches processMessage as null.
        if (!isViewValid()) {
            return;
        }
        if (msg.obj != null && msg.obj instanceof String) {
            processMessage(msg.what, (String) msg.obj);
        } else {
            processMessage(msg.what, null);
        }
    }

    protected void processMessage(int what, String url) {
        if (!isViewValid()) {
            return;
        }
        // The network check comes before the switch, so even a resolved URL is discarded and the
        // screen is closed when no network is available.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_media_network_error"));
            onBackPressed();
            return;
        }
        switch (what) {
            case MESSAGE_VIDEO_INFO_LOADED: {
                // With no usable source, for example when every entry had an unsupported format,
                // the failure is reported with empty format and site and the screen is closed.
                if (sources.size() > sourceIndex) {
                    VideoSource source = sources.get(sourceIndex);
                    new VideoUrlFetcher(messageHandler, source.url, source.headers).start();
                } else {
                    new FeedbackReporter(this, sourceUrl, "", "", videoId).enqueue();
                    ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_media_data_error"));
                    onBackPressed();
                }
                break;
            }
            case MESSAGE_VIDEO_INFO_ERROR: {
                new FeedbackReporter(this, sourceUrl, "", "", videoId).enqueue();
                ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_media_data_error"));
                onBackPressed();
                break;
            }
            case MESSAGE_VIDEO_URL_LOADED: {
                playVideo(url);
                break;
            }
            case MESSAGE_VIDEO_URL_ERROR: {
                // Reports the source that just failed, then advances to the next one; the screen
                // closes only when the list runs out. For example, with 2 sources a failure at
                // index 0 tries index 1, and a second failure moves to index 2 and closes.
                String urlInFeedback = sourceUrl;
                String formatInFeedback = "";
                String siteInFeedback = "";
                if (sources.size() > sourceIndex) {
                    VideoSource source = sources.get(sourceIndex);
                    urlInFeedback = source.url;
                    formatInFeedback = source.format;
                    siteInFeedback = source.site;
                }
                new FeedbackReporter(this, urlInFeedback, formatInFeedback, siteInFeedback, videoId).enqueue();
                ++sourceIndex;
                if (sources.size() <= sourceIndex) {
                    ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_media_data_error"));
                    onBackPressed();
                } else {
                    VideoSource source = sources.get(sourceIndex);
                    new VideoUrlFetcher(messageHandler, source.url, source.headers).start();
                }
                break;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        // Marks the player as ready for startPlayback and the other prepared-gated calls; playback
        // itself is left to the caller.
        prepared = true;
    }

    /**
     * videoWidth and videoHeight are the decoded size reported by the player and stay 0 until the
     * first size callback. The display box is what the video is fitted into, and the screen size
     * is read once in initPlayer.
     */
    private int videoWidth;
    private int videoHeight;
    private int displayWidth;
    private int displayHeight;
    private int screenWidth;
    private int screenHeight;

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        adjustVideoSize();
    }

    /**
     * Scales the video to the display box while keeping its aspect ratio. It does nothing until
     * the video size is known, which also avoids dividing by zero.
     */
    private void adjustVideoSize() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int left = 0;
        int top = 0;
        int width;
        int height;
        // For a 1080x1920 box and a 1280x720 video: width 1080, height 1080*720/1280 = 607, which
        // fits. A 640x480 video in a 1920x1080 box takes the else branch: height 1920*480/640 =
        // 1440 exceeds 1080, so height becomes 1080 and width 1080*640/480 = 1440.
        if (videoWidth >= displayWidth) {
            width = displayWidth;
            height = displayWidth * videoHeight / videoWidth;
            if (height > displayHeight) {
                height = displayHeight;
                width = displayHeight * videoWidth / videoHeight;
            }
        } else {
            height = displayWidth * videoHeight / videoWidth;
            if (height > displayHeight) {
                height = displayHeight;
                width = displayHeight * videoWidth / videoHeight;
            } else {
                width = displayWidth;
            }
        }
        // The surface buffer size and the view's layout size are both set, so the view is drawn at
        // the fitted size rather than stretched to its container.
        surfaceHolder.setFixedSize(width, height);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
        surfaceView.invalidate();
    }
}

/*
 * Plays one video from a URL passed in the launching intent, with half-screen and full-screen
 * control bars that share a single set of playback calls from the base activity. The static start
 * method packs the URL and request details into extras; onCreate reads them, binds views, prepares
 * the player and begins loading either through VideoInfoLoader or through VideoUrlFetcher. Once
 * the player is prepared it starts at once, and message 104 then redraws times and seek bars every
 * second until playback completes. Message 105 hides the controls four seconds after they are
 * shown, and onPause adds up viewing time for a play_done event sent when the activity finishes.
 */
package com.ss.android.sdk.minusscreen.detail.ui.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerActivity extends BaseVideoActivity {

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        mp.start();
        progressView.setVisibility(View.GONE);
    }

    public static void start(Context context, String url, String jsonStr, String refer,
                              String ua, Bundle param) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        // The caller's bundle is copied first, so if it holds any of the four keys written below,
        // the explicit arguments replace those values.
        if (param != null) {
            intent.putExtras(param);
        }
        intent.putExtra("play_url", (url));
        intent.putExtra("play_json", jsonStr);
        intent.putExtra("referer_url", refer);
        intent.putExtra("user_agent", ua);
        ActivityHelper.startIntentSafely(context, intent);
        // The slide animation can only be set on an Activity, so a plain Context such as a service
        // launches with the default transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(ResourcesId.inst().getId(
                    "anim", "jrtt_slide_in_right"), ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        }
    }

    /**
     * Starts true because the layout opens in the half-screen, portrait state; the full-screen
     * button flips it through setFullScreen.
     */
    private boolean isHalfScreen = true;
    /**
     * Set only by onCompletion and cleared by the play button; while true, message 104 stops
     * rescheduling itself, so the progress loop is idle.
     */
    private boolean isCompleted = false;
    /**
     * Zero means no group was passed, which turns off both the time accumulation and the play_done
     * event in onPause.
     */
    private long mGroupId = 0L;
    private long mItemId = 0L;
    private int mAggrType = 0;
    /**
     * Viewing time in milliseconds, summed over every resume-to-pause span until the activity
     * finishes.
     */
    private long mPlayedTime = 0L;
    private long mResumeTime = 0L;

    private TextView halfDurationView;
    private TextView halfRemainingView;
    private SeekBar halfSeekBar;
    private TextView fullDurationView;
    private TextView fullRemainingView;
    private SeekBar fullSeekBar;
    private View playButton;
    private View fullScreenButton;
    private View halfScreenLayout;
    private View fullScreenLayout;
    private View controlsView;
    private View progressView;

    private AppData settings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppData.getInstance();
        Intent intent = getIntent();
        if (intent == null) {
            ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_media_data_error"));
            finish();
            return;
        }

        sourceUrl = intent.getStringExtra("play_url");
        int withVInfo = 0;
        try {
            // play_json must hold the text of an integer; a missing or non-numeric value leaves
            // withVInfo at 0 and selects the URL fetcher branch below.
            withVInfo = Integer.parseInt(intent.getStringExtra("play_json"));
        } catch (Exception e) {

        }
        if (StringUtils.isEmpty(sourceUrl)) {
            ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_media_data_error"));
            finish();
            return;
        }

        mGroupId = intent.getLongExtra("group_id", 0);
        mItemId = intent.getLongExtra("item_id", 0);
        mAggrType = intent.getIntExtra("aggr_type", 0);

        setContentView(ResourcesId.inst().getId("layout", "jrtt_media_player_activity"));
        // Views are bound and listeners attached before initPlayer, so the surface and controls
        // exist by the time the player calls back.
        adjustVideoSize();

        initPlayer();

        // The network check comes after setup, so an offline start still builds the layout before
        // showing the toast and finishing.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_media_network_error"));
            finish();
            return;
        }

        if (withVInfo == 1) {
            new VideoInfoLoader(sourceUrl).start();
        } else {
            String refer = intent.getStringExtra("referer_url");
            String ua = intent.getStringExtra("user_agent");
            HashMap<String, String> headers = null;
            // The header map stays null unless a referer or user agent was given; each header is
            // added only when its own value is non-empty.
            if (!StringUtils.isEmpty(refer) || !StringUtils.isEmpty(ua)) {
                headers = new HashMap<String, String>();
                if (!StringUtils.isEmpty(refer)) {
                    headers.put("Referer", refer);
                }
                if (!StringUtils.isEmpty(ua)) {
                    headers.put("User-Agent", ua);
                }
            }
            new VideoUrlFetcher(messageHandler, sourceUrl, headers).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the once-a-second progress refresh, so the times and seek bars are current as
        // soon as the screen is visible again.
        messageHandler.sendEmptyMessage(104);
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Add up the time spent on screen and report it once the activity finishes
        if (mResumeTime > 0 && mGroupId > 0) {
            // For example, resuming at 10000 ms and pausing at 25000 ms adds 15000 ms; a
            // non-positive span, such as after a clock change, is skipped.
            long time = System.currentTimeMillis() - mResumeTime;
            if (time > 0) {
                mPlayedTime += time;
            }
        }
        if (isFinishing() && mGroupId > 0 && mPlayedTime > 0) {
            JSONObject extJson = new JSONObject();
            try {
                extJson.put("item_id", mItemId);
                extJson.put("aggr_type", mAggrType);
            } catch (JSONException e) {

            }
            EventLogger.onEventWithExtras(this, "video", "play_done", mGroupId, mPlayedTime, extJson);
        }
        // Clearing the resume time means a later onPause with no onResume in between adds nothing.
        mResumeTime = 0;
    }

    @Override
    protected void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            halfScreenLayout.setVisibility(View.VISIBLE);
            fullScreenLayout.setVisibility(View.GONE);
            isHalfScreen = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            halfScreenLayout.setVisibility(View.GONE);
            fullScreenLayout.setVisibility(View.VISIBLE);
            isHalfScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.setFullScreen(isFullScreen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap toggles the controls once loading is done and the player is prepared
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Taps are ignored while the loading indicator is visible or the player is not
            // prepared, so controls never appear over a source that has not loaded.
            if (progressView.getVisibility() == View.GONE) {
                if (prepared) {
                    // Dropping any pending hide first makes each tap that shows the controls
                    // restart the four-second countdown instead of inheriting an older one.
                    messageHandler.removeMessages(105);
                    if (controlsView.getVisibility() == View.GONE) {
                        controlsView.setVisibility(View.VISIBLE);
                        messageHandler.sendEmptyMessageDelayed(105, 4000L);
                    } else {
                        controlsView.setVisibility(View.GONE);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void adjustVideoSize() {
        halfDurationView = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_player_half_sum_length"));
        halfRemainingView = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_player_half_left_length"));
        halfSeekBar = (SeekBar) findViewById(ResourcesId.inst().getId("id", "jrtt_player_half_seekbar"));
        fullDurationView = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_player_full_sum_length"));
        fullRemainingView = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_player_full_left_length"));
        fullSeekBar = (SeekBar) findViewById(ResourcesId.inst().getId("id", "jrtt_player_full_seekbar"));

        halfSeekBar.setOnSeekBarChangeListener(seekBarListener);
        fullSeekBar.setOnSeekBarChangeListener(seekBarListener);

        playButton = findViewById(ResourcesId.inst().getId("id", "jrtt_player_player_btn"));
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // After completion a tap restarts the 104 refresh loop, which stopped when
                // isCompleted was set, before playback starts again.
                if (isCompleted) {
                    isCompleted = false;
                    messageHandler.sendEmptyMessage(104);
                    startPlayback();
                    playButton.setBackgroundResource(ResourcesId.inst().getId("drawable", "jrtt_media_pause_icon"));
                } else {
                    if (isVideoPlaying()) {
                        pausePlayback();
                        playButton.setBackgroundResource(ResourcesId.inst().getId("drawable", "jrtt_media_play_icon"));
                    } else {
                        startPlayback();
                        playButton.setBackgroundResource(ResourcesId.inst().getId("drawable", "jrtt_media_pause_icon"));
                    }
                }
            }

        });

        fullScreenButton = findViewById(ResourcesId.inst().getId("id", "jrtt_player_full_btn"));
        fullScreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon swaps first, then setFullScreen receives the negation of isHalfScreen:
                // from half-screen it passes false, which shows the full layout and requests
                // landscape.
                if (isHalfScreen) {
                    fullScreenButton.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_media_half_player_icon"), settings.isNightMode()));
                } else {
                    fullScreenButton.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_media_full_player_icon"), settings.isNightMode()));
                }
                setFullScreen(!isHalfScreen);
            }

        });

        halfScreenLayout = findViewById(ResourcesId.inst().getId("id", "jrtt_player_half_layout"));
        fullScreenLayout = findViewById(ResourcesId.inst().getId("id", "jrtt_player_full_layout"));
        controlsView = findViewById(ResourcesId.inst().getId("id", "jrtt_player_show"));
        progressView = findViewById(ResourcesId.inst().getId("id", "jrtt_player_progress"));

        findViewById(ResourcesId.inst().getId("id", "jrtt_player_back_btn")).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

    }

    /**
     * Turns milliseconds into a zero-padded minutes:seconds string; for example 125000 becomes 125
     * seconds, 2 minutes and 5 seconds, giving "02:05". Minutes are not capped, so 6000000 gives
     * "100:00".
     */
    private String formatTime(long mills) {
        long sec = mills / 1000;
        int min = (int) (sec / 60);
        int extraSec = (int) (sec % 60);
        String secstr = "";
        if (min > 9) {
            secstr = String.valueOf(min);
        } else {
            secstr = "0" + min;
        }
        String extrastr = "";
        if (extraSec > 9) {
            extrastr = String.valueOf(extraSec);
        } else {
            extrastr = "0" + extraSec;
        }
        return secstr + ":" + extrastr;
    }

    /**
     * Both control bars are kept in step, so switching layouts never shows stale times.
     */
    private void updateProgress() {
        long duration = getDuration();
        long current = getCurrentPosition();

        halfDurationView.setText(formatTime(duration));
        fullDurationView.setText(formatTime(duration));
        // The remaining time comes from duration minus position; at 90000 ms of 300000 ms it reads
        // "-03:30".
        halfRemainingView.setText("-" + formatTime(duration - current));
        fullRemainingView.setText("-" + formatTime(duration - current));

        // The seek bars run in milliseconds, so the long values are cast to int to match the
        // SeekBar range.
        halfSeekBar.setMax((int) duration);
        halfSeekBar.setProgress((int) current);
        fullSeekBar.setMax((int) duration);
        fullSeekBar.setProgress((int) current);
    }

    private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

        // True only while a finger is on a seek bar, so the setProgress calls in updateProgress
        // and onCompletion never trigger a seek.
        private boolean tracking = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (tracking) {
                seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
        }

    };

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the views are gone are dropped before the base class or the
        // switch can touch them.
        if (!isViewValid()) {
            return;
        }
        super.handleMsg(msg);
        switch (msg.what) {
            case 104:
                if (isCompleted) {
                    return;
                }
                updateProgress();
                // Each pass schedules the next one a second later, forming a loop that runs until
                // isCompleted is set.
                Message newMsg = messageHandler.obtainMessage(104);
                messageHandler.sendMessageDelayed(newMsg, 1000L);
                break;

            case 105:
                controlsView.setVisibility(View.GONE);
                break;
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error to MediaPlayer's default handling, which then calls
        // onCompletion.
        if (!isViewValid() || isFinishing()) {
            return false;
        }
        prepared = false;
        switch (what) {
            // Only a dead media server causes the player to be released and rebuilt; other error
            // codes keep the current instance and only mark it unprepared.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initPlayer();
                break;
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        processMessage(103, null);
        return true;
    }

    public void onCompletion(MediaPlayer mp) {
        isCompleted = true;
        playButton.setBackgroundResource(ResourcesId.inst().getId("drawable", "jrtt_media_play_icon"));
        long duration = getDuration();
        halfSeekBar.setMax((int) duration);
        fullSeekBar.setMax((int) duration);
        // Seek bars reset to zero with the max refreshed, so after completion they show the start
        // of the video, ready for a replay from the play button.
        halfSeekBar.setProgress(0);
        fullSeekBar.setProgress(0);

        messageHandler.removeMessages(105);
        // Controls become visible only when the player is still prepared, but the hide message is
        // queued either way, so any controls already shown disappear after four seconds.
        if (prepared) {
            controlsView.setVisibility(View.VISIBLE);
        }
        messageHandler.sendEmptyMessageDelayed(105, 4000L);
    }

    @Override
    protected SurfaceView createSurfaceView() {
        // Uses the surface already in the layout instead of creating one, so it depends on
        // setContentView having run first in onCreate.
        return (SurfaceView) findViewById(ResourcesId.inst().getId("id", "jrtt_player_surface"));
    }

    @Override
    public void onBackPressed() {
        // This transition reverses the one used in start.
        finish();
        overridePendingTransition(ResourcesId.inst().getId(
                "anim", "jrtt_slide_in_left"), ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
    }
}

package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;

/**
 * The inline player's android.media.MediaPlayer, with its state kept here so that calls made in
 * the wrong state are ignored instead of throwing. Player events are posted to the handler:
 * 108 duration and 109 position (obj Integer, milliseconds), 301 buffered percent (obj Integer),
 * 302 completed, 303 error and 304 info (what and extra in arg1 and arg2), 305 prepared and 306
 * seek completed.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    public static final int STATE_IDLE = 201;
    public static final int STATE_PREPARING = 202;
    public static final int STATE_PREPARED = 203;
    public static final int STATE_STARTED = 204;
    public static final int STATE_PAUSED = 205;
    public static final int STATE_ERROR = 207;
    public static final int STATE_RELEASED = 208;
    public static final int STATE_COMPLETED = 209;

    static final int MSG_DURATION = 108;
    static final int MSG_PROGRESS = 109;
    static final int MSG_BUFFER = 301;
    static final int MSG_COMPLETED = 302;
    static final int MSG_ERROR = 303;
    static final int MSG_INFO = 304;
    static final int MSG_PREPARED = 305;
    static final int MSG_SEEK_COMPLETE = 306;

    private final Context context;
    private final Handler handler;
    private MediaPlayer player;
    private SurfaceHolder display;
    private String dataSource;
    private int playState = STATE_RELEASED;
    /** Start as soon as preparing ends. */
    private boolean startWhenPrepared;
    private int bufferPercent;
    private int lastDuration = -1;

    public MediaPlayerWrapper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return player != null && playState == STATE_STARTED && player.isPlaying();
    }

    /**
     * Sets the URL to play next; the player is reset first. Nothing is loaded until
     * setPlayWhenReady(true).
     */
    public void setDataSource(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        reset();
        dataSource = url;
        try {
            player.setDataSource(context, android.net.Uri.parse(url));
        } catch (Exception e) {
            Logger.w("MediaPlayerWrapper", "setDataSource failed: " + e);
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (player != null) {
            try {
                player.setDisplay(holder);
            } catch (Exception e) {
                Logger.w("MediaPlayerWrapper", "setDisplay failed: " + e);
            }
        }
    }

    /**
     * prepareSource true loads the data source and starts once it is ready (a new source or a
     * retry). false resumes: a paused or prepared player starts at once, a completed one starts
     * again from the beginning, and one still preparing starts when ready.
     */
    public void setPlayWhenReady(boolean prepareSource) {
        if (player == null || StringUtils.isEmpty(dataSource)) {
            return;
        }
        if (prepareSource) {
            if (playState == STATE_IDLE) {
                startWhenPrepared = true;
                playState = STATE_PREPARING;
                try {
                    player.prepareAsync();
                } catch (Exception e) {
                    onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } else if (playState != STATE_PREPARING) {
                start();
            }
            return;
        }
        if (playState == STATE_PREPARING) {
            startWhenPrepared = true;
        } else if (playState == STATE_IDLE) {
            setPlayWhenReady(true);
        } else {
            start();
        }
    }

    private void start() {
        if (playState != STATE_PREPARED && playState != STATE_PAUSED && playState != STATE_COMPLETED
                && playState != STATE_STARTED) {
            return;
        }
        try {
            if (playState == STATE_COMPLETED) {
                player.seekTo(0);
            }
            player.start();
            playState = STATE_STARTED;
        } catch (IllegalStateException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && playState == STATE_STARTED) {
            try {
                player.pause();
                playState = STATE_PAUSED;
            } catch (IllegalStateException e) {
                // state was wrong; keep the last known one
            }
        }
    }

    /** Seeks to msec milliseconds once the player has a prepared source. */
    public void seekTo(int msec) {
        if (player == null) {
            return;
        }
        if (playState == STATE_PREPARED || playState == STATE_STARTED || playState == STATE_PAUSED
                || playState == STATE_COMPLETED) {
            try {
                player.seekTo(msec);
            } catch (IllegalStateException e) {
                // ignored, the position stays
            }
        }
    }

    /**
     * Back to an idle player without a source; a released player is created again, with the
     * display kept.
     */
    public void reset() {
        startWhenPrepared = false;
        bufferPercent = 0;
        lastDuration = -1;
        dataSource = null;
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
            if (display != null) {
                setDisplay(display);
            }
        } else {
            player.reset();
        }
        playState = STATE_IDLE;
    }

    /** Frees the platform player; the next setDataSource makes a new one. */
    public void release() {
        startWhenPrepared = false;
        dataSource = null;
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                // already gone
            }
            player = null;
        }
        playState = STATE_RELEASED;
    }

    /** Posts the position, and the duration when it changed. */
    public void reportProgress() {
        if (player == null || (playState != STATE_STARTED && playState != STATE_PAUSED)) {
            return;
        }
        try {
            reportDuration();
            handler.obtainMessage(MSG_PROGRESS, Integer.valueOf(player.getCurrentPosition())).sendToTarget();
        } catch (IllegalStateException e) {
            // not readable in this state
        }
    }

    /** Posts the buffered percent last reported by the platform player. */
    public void reportBuffer() {
        if (player == null || playState == STATE_IDLE || playState == STATE_RELEASED) {
            return;
        }
        handler.obtainMessage(MSG_BUFFER, Integer.valueOf(bufferPercent)).sendToTarget();
    }

    private void reportDuration() {
        int duration = player.getDuration();
        if (duration > 0 && duration != lastDuration) {
            lastDuration = duration;
            handler.obtainMessage(MSG_DURATION, Integer.valueOf(duration)).sendToTarget();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        playState = STATE_PREPARED;
        handler.sendEmptyMessage(MSG_PREPARED);
        try {
            reportDuration();
        } catch (IllegalStateException e) {
            // duration unknown
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player || playState == STATE_ERROR) {
            return;
        }
        playState = STATE_COMPLETED;
        handler.sendEmptyMessage(MSG_COMPLETED);
    }

    /**
     * An error is reported as 303 and then as completion, which is where the controller ends the
     * play.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != player) {
            return true;
        }
        playState = STATE_ERROR;
        startWhenPrepared = false;
        handler.obtainMessage(MSG_ERROR, what, extra).sendToTarget();
        handler.sendEmptyMessage(MSG_COMPLETED);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            handler.obtainMessage(MSG_INFO, what, extra).sendToTarget();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == player) {
            bufferPercent = percent;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mp == player) {
            handler.sendEmptyMessage(MSG_SEEK_COMPLETE);
        }
    }
}

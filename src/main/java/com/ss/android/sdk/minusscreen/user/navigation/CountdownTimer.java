package com.ss.android.sdk.minusscreen.user.navigation;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down, once a second on the main thread, to the moment a verification code may be sent
 * again: sentTime (wall-clock millis) plus resendTime seconds. The listener gets the seconds left,
 * rounded up, and a last tick of 0 once the time is up; ticking then stops.
 */
public class CountdownTimer {

    public interface Listener {
        void onTick(long remainTime);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private long sentTime;
    private int resendTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long remain = getRemainTime();
            listener.onTick(remain);
            if (remain > 0) {
                handler.postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    };

    public CountdownTimer(long sentTime, int resendTime, Listener listener) {
        this.sentTime = sentTime;
        this.resendTime = resendTime;
        this.listener = listener;
    }

    /** Seconds left, rounded up; 0 when the time is up or no resend time was given. */
    private long getRemainTime() {
        long left = sentTime + resendTime * 1000L - System.currentTimeMillis();
        return left > 0 ? (left + 999) / 1000 : 0;
    }

    /** Ticks at once and then every second until the time is up. */
    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        tick.run();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Counts down again from a new send. */
    public void restart(long sentTime, int resendTime) {
        this.sentTime = sentTime;
        this.resendTime = resendTime;
        start();
    }
}

/*
 * Stand-in for the gif library's GifDrawable, written from its callers: the served package needs
 * a native library that does not load under Robolectric. It decodes with android.graphics.Movie
 * and, where Movie cannot decode (as under Robolectric), shows the first frame from BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A GIF file as a drawable, scaled to its bounds. It plays from the start once created, looping;
 * pause() holds the current frame, start() goes on from it and reset() goes back to the first.
 */
public class GifDrawable extends Drawable {
    /** Time between redraws while playing, in ms. */
    private static final long FRAME_DELAY = 20;

    private final Movie movie;
    private final Bitmap firstFrame;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private boolean running = true;
    /** Uptime at which the current loop would have started, while running. */
    private long startTime = SystemClock.uptimeMillis();
    /** Position in ms, while paused. */
    private long position;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /**
     * @throws IOException when the file cannot be read or is not an image
     */
    public GifDrawable(String filePath) throws IOException {
        byte[] data = readAll(filePath);
        Movie decoded = null;
        try {
            decoded = Movie.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException | LinkageError e) {
            // Movie is native only; without its library the first frame is shown instead.
        }
        if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
            movie = decoded;
            firstFrame = null;
            width = decoded.width();
            height = decoded.height();
        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new IOException("not an image: " + filePath);
            }
            movie = null;
            firstFrame = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /** Plays on from the current frame. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis() - position;
        invalidateSelf();
    }

    /** Holds the current frame. */
    public void pause() {
        if (!running) {
            return;
        }
        position = SystemClock.uptimeMillis() - startTime;
        running = false;
        unscheduleSelf(nextFrame);
    }

    /** Goes back to the first frame, keeping the playing or paused state. */
    public void reset() {
        position = 0;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
        if (movie != null) {
            int duration = movie.duration();
            long now = running ? SystemClock.uptimeMillis() - startTime : position;
            movie.setTime(duration > 0 ? (int) (now % duration) : 0);
            movie.draw(canvas, 0, 0, paint);
            if (running && duration > 0) {
                scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        } else {
            canvas.drawBitmap(firstFrame, 0, 0, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

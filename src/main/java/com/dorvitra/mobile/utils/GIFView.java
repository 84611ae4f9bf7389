/*
 * Shows an animated GIF fetched from a URL, drawn in the view's bottom-right corner and looped
 * while the view keeps drawing. setGIFResource loads and decodes the whole file before it returns,
 * then resets the start time. onDraw fixes the start time on its first pass after that and
 * requests another draw after each frame.
 */
package com.dorvitra.mobile.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

public class GIFView extends View {

    private Movie mMovie;
    private String gifUrl;
    /**
     * Zero means the animation has not started yet; onDraw then sets this to the current uptime.
     */
    private long movieStart;

    public void setGIFResource(String url) {
        gifUrl = url;
        initializeView();
    }

    public String getGIFResource() {
        return gifUrl;
    }

    private void initializeView() {
        // no URL is set yet when called from the constructors
        if (gifUrl != null && gifUrl.length() != 0) {
            try {
                // The result of getContent() is cast to InputStream; any other content type throws
                // into the catch and leaves the previous movie in place.
                InputStream is = (InputStream) new URL(gifUrl).getContent();
                try {
                    mMovie = Movie.decodeStream(is);
                } finally {
                    is.close();
                }
                movieStart = 0;
                invalidate();
            } catch (Exception exception) {
                Log.e("GIFView", "Could not load GIF", exception);
            }
        }
    }

    public GIFView(Context context) {
        super(context);
        initializeView();
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        if (mMovie != null) {
            // Time modulo duration loops the animation; 2500 ms into a 1000 ms GIF shows frame
            // time 500. A duration of 0 shows the first frame.
            int duration = mMovie.duration();
            int relTime = duration > 0 ? (int)((now - movieStart) % duration) : 0;
            mMovie.setTime(relTime);
            // The offsets place the movie at the bottom right: a 300 px wide view showing a 100 px
            // GIF draws it at x 200.
            mMovie.draw(canvas, getWidth() - mMovie.width(), getHeight() - mMovie.height());
            // Requesting another draw after each frame keeps the animation running.
            invalidate();
        }
    }
}

/*
 * Decodes a GIF from a raw resource or a file path into a Movie. Each onDraw sets the movie's time
 * to the time elapsed since its first draw, wrapped to its duration, and stretches it to the
 * view's width and height. While the view is visible, onDraw invalidates itself, so it keeps
 * asking for the next frame. Setting a new movie resets the start time and redraws.
 */
package org.evnelia.callerscreen.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF (android.graphics.Movie), scaled to fill the view, looping while it is visible. */
public class MovieView extends View {

    private android.graphics.Movie movie;
    private long movieStart;

    public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android.graphics.Movie does not draw on hardware canvases
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        setMovie(android.graphics.Movie.decodeStream(getResources().openRawResource(resId)));
    }

    public void setMovieResource(String filePath) {
        setMovie(android.graphics.Movie.decodeFile(filePath));
    }

    private void setMovie(android.graphics.Movie movie) {
        this.movie = movie;
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A movie reporting no duration loops on a 1000 ms cycle, which also keeps the modulo away
        // from zero; 2500 ms after start with a 1000 ms duration gives time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        canvas.save();
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}

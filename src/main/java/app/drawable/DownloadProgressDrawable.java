/*
 * Draws a full track circle and, over it, an arc starting at twelve o'clock whose sweep is the
 * level as a share of 360 degrees. Both use one stroke width, derived from the bounds on each
 * draw.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring that fills clockwise with the download progress; the level is the percent, 0-100.
 */
public class DownloadProgressDrawable extends Drawable {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DownloadProgressDrawable() {
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidateSelf();
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For example, 48x48 bounds give a 6 px stroke; very small bounds still get at least 1 px.
        float stroke = Math.max(1f, Math.min(bounds.width(), bounds.height()) / 8f);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        oval.set(bounds);
        // The stroke is centred on the oval, so insetting by half its width keeps the whole ring
        // inside the bounds.
        oval.inset(stroke / 2, stroke / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // An angle of -90 starts at the top. Level 25 sweeps 90 degrees, and any level above 100
        // draws a full ring.
        canvas.drawArc(oval, -90, 360f * Math.min(getLevel(), 100) / 100, false, progressPaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true reports that the drawable's appearance changed with the level.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        trackPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported translucent because the ring has anti-aliased edges and an unpainted centre.
        return PixelFormat.TRANSLUCENT;
    }
}

package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.progress.ColorProgressDrawable;

/**
 * An indeterminate spinner: a three-quarter arc that turns while running. White unless a colour
 * is set. ProgressBar starts and stops it as an Animatable.
 */
public class SpinnerDrawable extends ColorProgressDrawable implements Animatable, Runnable {

    /**
     * About 60 frames a second; at 12 degrees a frame a full turn takes 30 frames, about 480 ms.
     */
    private static final long FRAME_MS = 16;

    private final RectF arc = new RectF();
    private float angle;
    private boolean running;

    public SpinnerDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        // For example, a 48 px spinner gets a 4.8 px stroke.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        // A centred square, inset so the stroke stays inside the bounds.
        arc.set(b.exactCenterX() - size / 2, b.exactCenterY() - size / 2,
                b.exactCenterX() + size / 2, b.exactCenterY() + size / 2);
        arc.inset(stroke, stroke);
        canvas.drawArc(arc, angle, 270, false, paint);
    }

    @Override
    public void start() {
        // Guards against double scheduling, since two pending frames would double the speed.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        // Cleared so that a frame already running does not schedule another.
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** One frame: turns the arc and schedules the next frame. */
    @Override
    public void run() {
        // The modulo keeps the angle at one of 0, 12, … 348.
        angle = (angle + 12) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }
}

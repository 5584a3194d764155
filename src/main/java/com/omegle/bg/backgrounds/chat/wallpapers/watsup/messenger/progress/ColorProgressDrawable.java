/*
 * Base for drawables that draw with one anti-aliased paint: colour, alpha and colour filter all go
 * onto that paint, and each setter calls invalidateSelf so the next draw uses the change.
 * Subclasses supply draw only.
 */
package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.progress;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A progress drawable drawn with one paint whose colour can be set.
 */
public abstract class ColorProgressDrawable extends Drawable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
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
        // Reported as translucent, since alpha and anti-aliased edges leave pixels partly
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}

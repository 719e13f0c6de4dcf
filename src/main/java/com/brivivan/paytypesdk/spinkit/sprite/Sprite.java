/*
 * A base Drawable whose ValueAnimator is built lazily on the first start(). Each animation frame
 * calls invalidateSelf(), so the host redraws, and draw() hands the canvas to the subclass's
 * onDraw. Child drawables that name it as their callback have their invalidate and schedule
 * requests passed up to its own callback.
 */
package com.brivivan.paytypesdk.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that animates itself with the ValueAnimator of createAnimator() (none when it is
 * null) and draws through onDraw. It is the Drawable.Callback of its children.
 */
public abstract class Sprite extends Drawable implements Drawable.Callback, Animatable {
    private ValueAnimator animator;

    public abstract void setColor(int color);

    public abstract ValueAnimator createAnimator();

    protected abstract void onDraw(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        onDraw(canvas);
    }

    @Override
    public void start() {
        if (animator == null) {
            // If createAnimator() gives null, start() does nothing now and asks again on the next
            // call.
            animator = createAnimator();
            if (animator == null) {
                return;
            }
            // Added after any listeners that createAnimator() attached, so a subclass updates its
            // values before this redraw request in the same frame.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidateSelf();
                }
            });
        }
        // Repeated start() calls do not restart a running animation; after stop() cancels it,
        // start() runs it again from the beginning.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}

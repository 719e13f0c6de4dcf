/*
 * Composite sprite that holds child sprites supplied by a subclass, registers itself as their
 * drawable callback, and forwards color, bounds, start and stop to each child. Drawing is left
 * entirely to the children, each in its own canvas save and restore, and the group has no animator
 * of its own. It counts as running if any child or its own base state is running.
 */
package com.brivivan.paytypesdk.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.brivivan.qzf.paytypesdk.spinkit.animation.AnimationUtils;

public abstract class SpriteGroup extends Sprite {
    public Sprite[] sprites;

    public SpriteGroup() {
        // createChildren runs inside the superclass constructor, before subclass field
        // initializers, so overrides must not rely on subclass fields.
        sprites = createChildren();
        attachChildren();
    }

    public abstract Sprite[] createChildren();

    /**
     * Number of child sprites
     *
     * @return child count, 0 when there are no children
     */
    public int getChildCount() {
        if (sprites == null) {
            return 0;
        }
        return sprites.length;
    }

    public final void attachChildren() {
        if (sprites != null) {
            for (Sprite child : sprites) {
                child.setCallback(this);
            }
        }
    }


    @Override
    public void setColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            sprites[i].setColor(color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (sprites == null) {
            return;
        }

        for (Sprite sprite : sprites) {
            // Saving and restoring around each child keeps one child's canvas transforms from
            // carrying into the next.
            int count = canvas.save();
            sprite.draw(canvas);
            canvas.restoreToCount(count);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Do nothing, sprites handle this
    }


    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        for (Sprite sprite : sprites) {
            sprite.setBounds(bounds);
        }
    }

    @Override
    public ValueAnimator createAnimator() {
        // Returning null leaves animation to the children, which start() starts one by one.
        return null;
    }


    @Override
    public boolean isRunning() {
        return AnimationUtils.isRunning(sprites) || super.isRunning();
    }


    @Override
    public void start() {
        super.start();
        for (Sprite sprite : sprites) {
            sprite.start();
        }
    }


    @Override
    public void stop() {
        super.stop();
        for (Sprite sprite : sprites) {
            sprite.stop();
        }
    }

}

/*
 * A group of three Dot sprites laid side by side across its bounds. Each Dot runs its own endless
 * 1.2-second animator and, a third of a cycle apart from its neighbour, shrinks to nothing and
 * grows back.
 */
package com.brivivan.qzf.paytypesdk.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivivan.paytypesdk.spinkit.sprite.Sprite;
import com.brivivan.paytypesdk.spinkit.sprite.SpriteGroup;

/**
 * 加载动画：三个依次缩放的圆点
 */
public class SpinKitStyle extends SpriteGroup {

    @Override
    public Sprite[] createChildren() {
        return new Sprite[]{new Dot(0), new Dot(1), new Dot(2)};
    }

    static class Dot extends Sprite {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int index;
        /**
         * scale multiplies the radius: 1 is full size and 0 hides the dot.
         */
        private float scale = 1f;

        Dot(int index) {
            this.index = index;
            // Keeps this default color until setColor replaces it.
            paint.setColor(Color.parseColor("#6F82C7"));
        }

        @Override
        public void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        public ValueAnimator createAnimator() {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // each dot is a third of a cycle behind the one before it
                    float phase = ((Float) animation.getAnimatedValue() + index / 3f) % 1f;
                    // This triangle wave is 1 at phase 0, 0 at phase 0.5 and back to 1 at phase 1;
                    // at an animated value of 0.5, dot 0 has scale 0 and dots 1 and 2 about 0.67.
                    scale = Math.abs(1f - 2f * phase);
                }
            });
            return animator;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect bounds = getBounds();
            // Three dots of diameter width/3 fill the width: for a width of 60 the radius is 10,
            // and the centres sit at left+10, +30 and +50.
            float radius = bounds.width() / 6f;
            canvas.drawCircle(bounds.left + radius * (2 * index + 1), bounds.exactCenterY(), radius * scale, paint);
        }
    }
}

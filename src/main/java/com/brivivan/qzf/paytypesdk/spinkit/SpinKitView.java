/*
 * An always-indeterminate ProgressBar whose getter returns the Sprite given through the Sprite
 * overload of setIndeterminateDrawable.
 */
package com.brivivan.qzf.paytypesdk.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.brivivan.paytypesdk.spinkit.sprite.Sprite;

/**
 * 以 Sprite 为动画的不确定进度条
 */
public class SpinKitView extends ProgressBar {
    private Sprite sprite;

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setIndeterminateDrawable(Sprite d) {
        super.setIndeterminateDrawable(d);
        sprite = d;
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        // Null until that overload runs, for instance while the superclass constructor is still
        // executing.
        return sprite;
    }
}

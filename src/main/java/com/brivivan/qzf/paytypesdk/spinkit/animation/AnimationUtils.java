/*
 * Reports whether any of several sprites is animating; passing no sprites gives false.
 */
package com.brivivan.qzf.paytypesdk.spinkit.animation;

import com.brivivan.paytypesdk.spinkit.sprite.Sprite;

public class AnimationUtils {
    /* 任一 sprite 在运行即为 true */
    public static boolean isRunning(Sprite... sprites) {
        for (Sprite sprite : sprites) {
            // A null element throws NullPointerException.
            if (sprite.isRunning()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Gives a view a short fade-in: it is reset to fully transparent, then animated to opaque over 300
 * ms with easing that slows near the end.
 */
package com.dornedor.barcode.utils;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Helper static class for the app's view animations.
 */

public class AnimationUtils {

    // duration of the fade in milliseconds
    private static final long FADE_IN_DURATION = 300;

    /**
     * Fades the view in from transparent, slowing down towards the end as material design does.
     *
     * @param view view to show
     */

    public static void materialDesignAnimationFadeIn(View view) {
        // Resetting alpha first makes the fade always start from invisible, even on a view that is
        // already showing.
        view.setAlpha(0f);
        // The view's animator starts on its own at the next frame, so no start call is needed.
        view.animate()
                .alpha(1f)
                .setDuration(FADE_IN_DURATION)
                .setInterpolator(new DecelerateInterpolator());
    }
}

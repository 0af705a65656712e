package com.pritatro.wordfillfree;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The app's controls animate by reposting themselves at once until a Scroller or an Animation
 * reports the end. On a device time passes between those runs; under Robolectric's paused clock it
 * would not, and the main looper would never go idle. So each read of the animation clock moves
 * the clock on by one frame.
 */
@Implements(AnimationUtils.class)
public class AnimationClockShadow {

    @Implementation
    protected static long currentAnimationTimeMillis() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        return SystemClock.uptimeMillis();
    }
}

package com.mivarex.prescreen.view.shortcut;

import android.animation.TimeInterpolator;

/**
 * Sine ease-out: fast at the start, slowing to a stop, sin(t * PI / 2).
 */
public class SineEaseOutInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(input * Math.PI / 2);
    }
}

/*
 * Fades a view in from fully transparent to opaque over dur milliseconds, restarting from
 * transparent for cnt extra repeats.
 */
package com.garretia.teo.baby.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class TeoAnimationUtils {

    public static void alpaha(View view, long dur, int cnt) {


        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(dur);
        animation.setRepeatCount(cnt);
        animation.setRepeatMode(Animation.RESTART);


        view.startAnimation(animation);

    }
}

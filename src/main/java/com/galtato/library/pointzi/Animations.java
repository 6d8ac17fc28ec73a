package com.galtato.library.pointzi;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Builds the entrance and exit animators of a tool's view.
 */
public class Animations {

    /**
     * @param in        true for the entrance, false for the exit
     * @param type      "fade" or "slide"; any other type has no animator
     * @param direction for "slide": "left", "right", "top" or "bottom", the side the view comes
     *                  from and leaves to
     * @return the animator, or null when the type has none
     */
    public static Animator getAnimator(View view, boolean in, String type, long duration, String direction) {
        ObjectAnimator animator;
        if ("fade".equals(type)) {
            animator = ObjectAnimator.ofFloat(view, View.ALPHA, in ? 0f : 1f, in ? 1f : 0f);
        } else if ("slide".equals(type)) {
            boolean vertical = "top".equals(direction) || "bottom".equals(direction);
            float distance = vertical ? view.getHeight() : view.getWidth();
            if ("left".equals(direction) || "top".equals(direction))
                distance = -distance;
            animator = ObjectAnimator.ofFloat(view, vertical ? View.TRANSLATION_Y : View.TRANSLATION_X,
                    in ? distance : 0f, in ? 0f : distance);
        } else {
            return null;
        }
        animator.setDuration(duration);
        return animator;
    }
}

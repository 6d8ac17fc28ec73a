package com.galtato.library.pointzi;

/**
 * The entrance and exit transitions of a tool, as the dashboard sends them ("none", "fade" or
 * "slide", a duration in ms and a direction).
 */
public class AnimationParse {

    /**
     * Delay in ms before the next tool shows: the exit duration of the last tool shown.
     */
    public static long backgroundDismissTime = 0L;

    private String transitionInType = "none";
    private long transitionInDuration;
    private String transitionInDirection;
    private String transitionOutType = "none";
    private long transitionOutDuration;
    private String transitionOutDirection;

    public String getTransitionInType() {
        return transitionInType;
    }

    public long getTransitionInDuration() {
        return transitionInDuration;
    }

    public String getTransitionInDirection() {
        return transitionInDirection;
    }

    public String getTransitionOutType() {
        return transitionOutType;
    }

    public long getTransitionOutDuration() {
        return transitionOutDuration;
    }

    public String getTransitionOutDirection() {
        return transitionOutDirection;
    }
}

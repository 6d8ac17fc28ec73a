package com.github.lordator.playstoreapi;

/**
 * Stand-in for the Play Store client's IteratorGooglePlayException: a page of results could not
 * be fetched; the cause tells why. Unchecked, so that it passes through Iterator.next().
 */
public class IteratorGooglePlayException extends RuntimeException {

    public IteratorGooglePlayException(Throwable cause) {
        super(cause);
    }
}

package com.github.lordator.playstoreapi;

import java.io.IOException;

/**
 * Stand-in for the Play Store client's GooglePlayException: the store refused a request, with the
 * HTTP status code of its answer.
 */
public class GooglePlayException extends IOException {

    private final int mCode;

    public GooglePlayException(String message, int code) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}

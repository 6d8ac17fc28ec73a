package com.welsafen.magis.task;

import java.io.IOException;

/**
 * The outcome of a Play Store login: the error, or null when it succeeded.
 */
public class LoginResult {

    private final IOException mError;

    public LoginResult(IOException error) {
        mError = error;
    }

    public IOException getError() {
        return mError;
    }
}

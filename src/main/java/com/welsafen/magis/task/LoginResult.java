package com.welsafen.magis.task;

/**
 * The outcome of a Play Store login: the error that stopped it, or null when it succeeded.
 */
public class LoginResult {

    private final Exception error;

    public LoginResult(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}

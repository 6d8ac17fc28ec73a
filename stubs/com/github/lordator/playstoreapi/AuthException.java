package com.github.lordator.playstoreapi;

/**
 * Stand-in for the Play Store client's AuthException: the store did not accept the credentials.
 */
public class AuthException extends GooglePlayException {

    public AuthException(String message, int code) {
        super(message, code);
    }
}

package com.welsafen.magis.rest;

/**
 * The server's error reply: its message is the text shown to the user.
 */
public class ApiError {

    private String message;

    public ApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

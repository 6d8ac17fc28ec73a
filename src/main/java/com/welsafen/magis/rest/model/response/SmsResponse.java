package com.welsafen.magis.rest.model.response;

/**
 * The server's plain answer to a request: whether it was done.
 */
public class SmsResponse {

    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}

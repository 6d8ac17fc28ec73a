package com.welsafen.magis.rest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Response;

/**
 * Reads the server's error body ({"message": ...}) of a failed response.
 */
public class ApiErrorParser {

    /**
     * Never null. Without a readable body the message is the HTTP status line.
     */
    public static ApiError parseError(Response<?> response) {
        ApiError error = null;
        try {
            if (response.errorBody() != null) {
                error = new Gson().fromJson(response.errorBody().string(), ApiError.class);
            }
        } catch (IOException | JsonParseException e) {
            error = null;
        }
        if (error == null || error.getMessage() == null) {
            error = new ApiError(response.code() + " " + response.message());
        }
        return error;
    }
}

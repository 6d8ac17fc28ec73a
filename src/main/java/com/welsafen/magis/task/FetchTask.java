package com.welsafen.magis.task;

import android.os.AsyncTask;

import com.welsafen.magis.googleApi.GoogleApiCallback;

import java.io.IOException;

/**
 * Logs in to the Play Store off the main thread; onPostExecute gets the result.
 */
public class FetchTask extends AsyncTask<Void, Void, LoginResult> {

    private final GoogleApiCallback mCallback;

    public FetchTask(GoogleApiCallback callback) {
        mCallback = callback;
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        try {
            mCallback.getApi();
            return new LoginResult(null);
        } catch (IOException e) {
            return new LoginResult(e);
        }
    }
}

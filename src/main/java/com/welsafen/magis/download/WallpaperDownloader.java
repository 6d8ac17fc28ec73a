package com.welsafen.magis.download;

import com.welsafen.magis.MagisApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the home screen wallpaper into the app's files folder, replacing the one before. It
 * blocks, so callers run it off the main thread.
 */
public class WallpaperDownloader {

    public static final String WALLPAPER_FILE_NAME = "wallpaper";

    /**
     * Throws when the server does not hand out the file.
     */
    public void downloadWallpaper(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Failed to download wallpaper: " + response);
            }
            File file = new File(MagisApplication.getAppContext().getFilesDir(), WALLPAPER_FILE_NAME);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
    }
}

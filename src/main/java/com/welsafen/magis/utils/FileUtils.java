package com.welsafen.magis.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and folders of the app in internal storage: temporary files for downloads and the users'
 * picture folders.
 */
public class FileUtils {

    /**
     * A file in the cache folder for a download in progress, such as a gallery archive.
     */
    public static File getUserTempZipFile(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName);
    }

    /**
     * The cache folder an archive is unpacked into, created if missing.
     */
    public static File getUserTempZipGalleryFolder(Context context) {
        return makeFolder(new File(context.getCacheDir(), "gallery"));
    }

    /**
     * The pictures folder of one user in internal storage, created if missing.
     */
    public static File getPicturesInternalFolder(Context context, long userId) {
        return makeFolder(new File(context.getFilesDir(), "pictures/" + userId));
    }

    /**
     * Puts the file into the folder under its own name. With deleteSource the file is moved,
     * otherwise copied.
     */
    public static File moveFileToInternalStorage(File folder, File file, boolean deleteSource) throws IOException {
        File target = new File(folder, file.getName());
        if (deleteSource && file.renameTo(target)) {
            return target;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        if (deleteSource) {
            file.delete();
        }
        return target;
    }

    private static File makeFolder(File folder) {
        folder.mkdirs();
        return folder;
    }
}

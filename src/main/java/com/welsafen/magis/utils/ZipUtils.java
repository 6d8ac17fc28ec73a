/*
 * Streams file contents through one reused 4 KB buffer per call. zip writes each regular file of a
 * single folder as an entry named by its file name, and unzip recreates the entries under a
 * destination folder. Both methods close their streams through try-with-resources and pass any
 * IOException to the caller.
 */
package com.welsafen.magis.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs and unpacks zip archives, such as the gallery backup.
 */
public class ZipUtils {

    /**
     * Packs the files of a folder (not its subfolders) into an archive at zipPath.
     */
    public void zip(File folder, String zipPath) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[4096];
            // Entry names carry no folder part, so subfolders and their contents are left out and
            // the archive holds no folder entries.
            for (File file : folder.listFiles()) {
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Extracts every entry of the archive at zipPath under destDir, keeping the entries' folders.
     */
    public void unzip(String zipPath, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            // getNextEntry positions the stream at that entry's data, and read returns -1 at the
            // entry's end, not at the archive's end.
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list a file before its
                // folder entry, or without one at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}

package com.welsafen.magis.rest.api.model;

/**
 * One file of a backup: its original name and where to download it.
 */
public class BackupFile {

    private OriginalFile originalFile;
    private String endpointUrl;

    public OriginalFile getOriginalFile() {
        return originalFile;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    /** The file as it was on the device. */
    public static class OriginalFile {

        private String fileName;

        public String getFileName() {
            return fileName;
        }
    }
}

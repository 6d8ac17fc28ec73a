package com.welsafen.magis.rest.api.model;

import java.util.List;

/**
 * The gallery files of the user's backup.
 */
public class BackupFilesResponse {

    private List<BackupFile> backupFiles;

    public List<BackupFile> getBackupFiles() {
        return backupFiles;
    }
}

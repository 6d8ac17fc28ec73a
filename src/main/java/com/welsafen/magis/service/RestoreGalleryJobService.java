/*
 * Restores a user's backed-up gallery as a scheduled job: it asks the REST API for the user's
 * backup files, picks the entry named gallery.zip, downloads it, unzips it and moves the pictures
 * into the user's internal pictures folder. Retrofit fetches the file list asynchronously, and the
 * blocking download and unzip run on a background HandlerThread through DownloadHandler, which
 * receives the URL in a message bundle. Every path ends with jobFinished and no reschedule, and a
 * toast posted to the main thread reports how the download ended. A static flag tells other code
 * whether a job is running between start and destroy.
 */
package com.welsafen.magis.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.api.model.BackupFile;
import com.welsafen.magis.rest.api.model.BackupFilesResponse;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.utils.ZipUtils;
import com.welsafen.magis.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestoreGalleryJobService extends JobService {
    private RestClient restClient;
    private JobParameters mJobParameters;
    private DownloadHandler jobHandler;
    /**
     * Static, so it is readable without an instance; set in onStartJob and cleared only in
     * onDestroy, not when jobFinished is called.
     */
    private static boolean jobInProgress;

    /**
     * Written by the Retrofit callback, then copied into the message bundle, so the handler thread
     * reads its own copy.
     */
    private String filesEndpointUrl;
    private static final String EXTRA_KEY_RESTORE_URL = "key_url";
    private static final int MESSAGE_DOWNLOAD_FILE = 0;


    public static boolean isJobInProgress(){
        return jobInProgress;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One background thread per service instance; its looper backs DownloadHandler so the
        // download never blocks the main thread, where job callbacks run.
        HandlerThread handlerThread = new HandlerThread("Background Handler",
                Process.THREAD_PRIORITY_BACKGROUND);

        handlerThread.start();
        jobHandler = new DownloadHandler(handlerThread.getLooper());
        restClient = MagisApplication.getRestClient();
        Log.d("zz", " job created");

    }

    @Override
    public void onDestroy() {
        Log.d("zz", " on destroy restore gallery");
        jobInProgress = false;
        // quitSafely lets messages that are already due be handled, then stops the thread started
        // in onCreate.
        jobHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobInProgress = true;
        Log.d("zz", " job started gallery restore");
        mJobParameters = params;

        // Returning true tells the scheduler that work continues after this method returns, so
        // jobFinished must be called later; each branch in the callback and the handler does so.
        getRestoreFiles();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("zz", " job stoped gallery restore");
        // False asks the system not to reschedule a stopped job; the running download is not
        // interrupted here.
        return false;
    }


    private void getRestoreFiles() {
        final Call<BackupFilesResponse> backupFilesCall;
        final String token = LoginManager.getmInstance().getMagisUser().getToken();

        backupFilesCall = restClient.getUrlService().restoreFiles(token);

        // Retrofit runs the request off the main thread and on Android delivers the callback on
        // the main thread, so the download is handed to jobHandler rather than run here.
        backupFilesCall.enqueue(new Callback<BackupFilesResponse>() {

            @Override
            public void onResponse(Call<BackupFilesResponse> call, Response<BackupFilesResponse> response) {
                try {
                    BackupFilesResponse filesResponse = response.body();
                    if (filesResponse == null) {
                        Log.d("zz", "onResponse: No response body!");
                        jobFinished(mJobParameters,false);
                    } else {
                        List<BackupFile> backupFiles = filesResponse.getBackupFiles();
                        if (backupFiles != null && !backupFiles.isEmpty()) {

                            // Only the entry named "gallery.zip" is used, and with several the
                            // last one wins. With none, the URL stays null, and the handler
                            // treats an empty value as nothing to restore.
                            filesEndpointUrl = null;
                            for (BackupFile backupFile : backupFiles) {
                                String fileName = backupFile.getOriginalFile().getFileName();
                                if (fileName.equals("gallery.zip")) {
                                    filesEndpointUrl = backupFile.getEndpointUrl();
                                }
                            }

                            // The message carries the chosen URL to the handler thread, where the
                            // blocking download can run.
                            final Message message = new Message();
                            final Bundle bundle = new Bundle();
                            bundle.putString(EXTRA_KEY_RESTORE_URL,filesEndpointUrl);
                            message.setData(bundle);
                            message.what = MESSAGE_DOWNLOAD_FILE;
                            jobHandler.sendMessage(message);

                        } else {
                            //fake restore finished
                            Log.d("zz", " no gallery for restore");
                            jobFinished(mJobParameters,false);
                        }

                    }

                }catch (Exception e){
                    Log.d("zz", "onResponse: "+ e.getStackTrace().toString());
                    jobFinished(mJobParameters,false);
                }

            }

            @Override
            public void onFailure(Call<BackupFilesResponse> call, Throwable t) {
                // A network failure ends the job without a reschedule and without a toast.
                jobFinished(mJobParameters,false);
            }
        });
    }

    private class DownloadHandler extends android.os.Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MESSAGE_DOWNLOAD_FILE is handled; other message codes are ignored.
            if (msg.what == MESSAGE_DOWNLOAD_FILE) {
                final Bundle data = msg.getData();
                final String url = data.getString(EXTRA_KEY_RESTORE_URL);
                if(TextUtils.isEmpty(url)){
                    Log.d("zz", " no gallery for restore");
                    jobFinished(mJobParameters,false);
                    return;
                }
                try {
                    // Any exception from the download, unzip or file moves becomes an error toast
                    // with its message, and the job still finishes.
                    downloadFileSync(url);
                    sendGalleryRestoreFinishedMessage("Gallery restore finished");
                    jobFinished(mJobParameters,false);

                } catch (Exception e) {
                    e.printStackTrace();
                    sendGalleryRestoreFinishedMessage("Gallery restore error " + e.getMessage());
                    jobFinished(mJobParameters,false);
                }
            }
        }
    }

    private void sendGalleryRestoreFinishedMessage(final String message) {
        // A toast needs a looper thread, so the message is posted to the main looper rather than
        // shown from the handler thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, so it must be called off the main thread, as
     * DownloadHandler does.
     */
    public void downloadFileSync(String url) throws Exception {
        Log.d("zz", "download started");
        final File userTempZipFile = FileUtils.getUserTempZipFile(getApplicationContext(),"gallery.zip");
        final File userTempZipGalleryFolder = FileUtils.getUserTempZipGalleryFolder(getApplicationContext());
        // A fresh client is built for each download, allowing only modern TLS connection specs and
        // 120-second connect, read and write timeouts.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();
        final okhttp3.Response response = client.newCall(request).execute();

        // On an HTTP failure the response is closed before throwing, which releases the
        // connection; the IOException text includes the response summary.
        if (!response.isSuccessful()) {
            Log.d("zz", "Failed to download file");
            response.close();
            throw new IOException("Failed to download file: " + response);
        }
        final InputStream is = response.body().byteStream();

        final BufferedInputStream input = new BufferedInputStream(is);
        final OutputStream output = new FileOutputStream(userTempZipFile);

        // Copies the body in 1024-byte chunks until read returns -1 at end of stream; the finally
        // block closes both streams and the body even if a write fails.
        byte[] data = new byte[1024];
        int count;

        try {
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
        } finally {
            output.close();
            input.close();
            response.body().close();
        }

        Log.d("zz", "unziping started ");
        final ZipUtils zipUtils = new ZipUtils();
        final long userId = LoginManager.getmInstance().getMagisUser().getId();
        // The archive is first extracted into a temporary gallery folder; each extracted entry is
        // then moved into the pictures folder for the logged-in user's id.
        zipUtils.unzip(userTempZipFile.getPath(),userTempZipGalleryFolder.getPath());

        final File magisAppPictureFolder = FileUtils.getPicturesInternalFolder(this,userId);
        final File[] extractedFiles = userTempZipGalleryFolder.listFiles();
        for(int i = 0; i < extractedFiles.length;i++){
            FileUtils.moveFileToInternalStorage(magisAppPictureFolder,extractedFiles[i],true);
        }
        Log.d("zz", "unziping finished ");

        //delete zip folder
        userTempZipFile.delete();

    }
}

package com.garnevo.skewer.backup;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.net.HttpClientProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Backup provides access to a user's main save data.
 * It is possible to download, upload and back up the save data.
 */
@Keep
public class Backup {

    private static final int DEFAULT_READ_TIMEOUT_SECONDS = 10;

    private static final int DEFAULT_WRITE_TIMEOUT_SECONDS = 30;

    private static final int MESSAGE_ID_BACKUP_COMPLETE = 1;

    private static final int MESSAGE_ID_RESTORE_COMPLETE = 2;

    /**
     * Built from the shared client with only the storage timeouts changed; API calls keep the
     * shared client's timeouts.
     */
    private final OkHttpClient cloudStorageClient;

    /**
     * Builds a new Retrofit instance on every call, with the auth header added.
     */
    private BackupApi buildApiClient() {
        return new BackupApi.Builder(HttpClientProvider.getSharedHttpClient())
                .build();
    }

    /**
     * A constructor with default timeout value
     */
    public Backup() {
        this(DEFAULT_READ_TIMEOUT_SECONDS, DEFAULT_WRITE_TIMEOUT_SECONDS);
    }

    /**
     * A constructor which accepts timeout value only for download and upload to S3
     *
     * @param readTimeoutSeconds read timeout used for download action
     * @param writeTimeoutSeconds write timeout used for upload action
     */
    public Backup(int readTimeoutSeconds, int writeTimeoutSeconds) {
        cloudStorageClient = HttpClientProvider.getSharedHttpClient()
                .newBuilder()
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * download the main backup of the user.
     *
     * @param downloadCallback gets called when succeeded to download main backup.
     */
    public void download(@NonNull final DownloadCallback downloadCallback) {
        Call<BackupUrl> downloadUrlCall = buildApiClient().getDownloadURL();

        // Callbacks run on the OkHttp dispatcher's executor, so the blocking storage download
        // below stays off the main thread. The caller's callback also arrives on that background
        // thread.
        downloadUrlCall.enqueue(new BackupApiCallback<BackupUrl>(downloadCallback) {
            @Override
            public void onSuccess(Call<BackupUrl> call, Response<BackupUrl> response) {
                CloudStorage cloudStorage = new CloudStorage(cloudStorageClient);

                try {
                    // Retries for malformed data or an S3 500 happen inside this call, before
                    // onFail is reached.
                    byte[] body = cloudStorage.download(response.body().getRequestUrl());
                    downloadCallback.onSuccess(body);
                } catch (XflagBackupException e) {
                    downloadCallback.onFail(e);
                }
            }
        });
    }

    /**
     * upload the main backup of the user.
     *
     * @param blob blob of main save data
     * @param gameUserId game user ID of the user's account
     * @param callback gets called when succeeded to upload main backup
     */
    public void upload(@NonNull final byte[] blob, @NonNull String gameUserId,
            @NonNull final UploadCallback callback) {
        // Checked before any request is made, so the exception is thrown on the caller's thread
        // rather than passed to onFail.
        if (gameUserId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }
        // The server gets the same base64 MD5 that uploadOnce later sends as Content-MD5. The blob
        // is read again when the upload runs, so changing it after this call makes the two differ.
        final String contentMd5 = ByteString.of(blob).md5().base64();

        Call<BackupUrl> uploadUrlCall = buildApiClient().getUploadURL(gameUserId, contentMd5);
        uploadUrlCall.enqueue(new BackupApiCallback<BackupUrl>(callback) {
            @Override
            public void onSuccess(Call<BackupUrl> call, Response<BackupUrl> response) {
                CloudStorage cloudStorage = new CloudStorage(cloudStorageClient);
                try {
                    cloudStorage.upload(response.body().getRequestUrl(), blob);
                    callback.onSuccess();
                } catch (XflagBackupException e) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * notify the backup service that main backup is succeeded to renew. It should be called
     * immediately after main backup is uploaded.
     *
     * @param gameUserId game user ID of the user's account
     * @param callback called function that finished success or failure
     */
    public void notifyBackupCompleted(@NonNull String gameUserId,
            @NonNull final NotifyCompletedCallback callback) {
        notifyCompleted(MESSAGE_ID_BACKUP_COMPLETE, gameUserId, callback);
    }

    /**
     * notify the backup service that main backup is succeeded to restore. It should be called
     * immediately after main backup is restored. This method should not be called when game is
     * saved (not restored) in any part of the game.
     *
     * @param gameUserId game user ID of the user's account
     * @param callback called function that is completed success or failure
     */
    public void notifyRestoreCompleted(@NonNull String gameUserId,
            @NonNull final NotifyCompletedCallback callback) {
        notifyCompleted(MESSAGE_ID_RESTORE_COMPLETE, gameUserId, callback);
    }

    /**
     * messageId is sent as the message_id query parameter: 1 after a backup upload, 2 after a
     * restore.
     */
    private void notifyCompleted(int messageId, @NonNull String gameUserId,
            @NonNull final NotifyCompletedCallback callback) {
        if (gameUserId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }
        Call<BackupNotifyResponse> backupNotifyCall = buildApiClient()
                .postNotify(gameUserId, messageId);
        backupNotifyCall
                .enqueue(new BackupApiCallback<BackupNotifyResponse>(callback) {
                    @Override
                    public void onSuccess(Call<BackupNotifyResponse> call,
                            Response<BackupNotifyResponse> response) {
                        // The user id comes from user_id in the response and is null if that key
                        // is absent.
                        callback.onSuccess(response.body().getUserId());
                    }
                });
    }
}

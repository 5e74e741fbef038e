/*
 * Moves a backup blob to or from a storage URL with blocking OkHttp calls and retries transient
 * failures. upload and download start a recursive retry loop around uploadOnce or downloadOnce;
 * each attempt maps the HTTP status or I/O failure onto a BackupErrorCode, and only
 * S3_MALFORMED_DATA and S3_DOWN lead to another try. Integrity is checked both ways: uploads send
 * the base64 MD5 of the body as Content-MD5, and downloads compare the body's hex MD5 with the
 * hash inside the quoted ETag header. Every call blocks its thread until the attempts end.
 */
package com.garnevo.skewer.backup;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.backup.XflagBackupException.BackupErrorCode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

@Keep
public class CloudStorage {

    private static final String TAG = "CloudStorage";

    private static final MediaType BLOB_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Retries after the first attempt: attempts run at retryNum 0, 1 and 2, so at most three, and
     * the call at retryNum 3 throws the last retryable error.
     */
    private static final int MAX_RETRY = 2;

    private OkHttpClient httpClient;

    /**
     * Works on a copy of the given client, keeping its timeouts, so the logging interceptor is
     * added here only.
     */
    public CloudStorage(@NonNull OkHttpClient okHttpClient) {
        this.httpClient = okHttpClient.newBuilder()
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
    }

    public void upload(@NonNull final String url, @NonNull final byte[] body)
            throws XflagBackupException {
        int retryNum = 0;
        // Only thrown if MAX_RETRY were negative; with MAX_RETRY at 2 the first attempt always
        // runs.
        XflagBackupException lastBackupException =
                new XflagBackupException(BackupErrorCode.UNIDENTIFIED, "uninitialize error");

        upload(retryNum, lastBackupException, url, body);
    }

    /**
     * Each level passes down the exception it caught, so when attempts run out the latest failure
     * is the one thrown; retries follow at once with no delay.
     */
    private void upload(int retryNum, @NonNull XflagBackupException lastBackupException,
            @NonNull final String url, @NonNull final byte[] body) throws XflagBackupException {
        if (retryNum > MAX_RETRY) {
            throw lastBackupException;
        }

        try {
            uploadOnce(url, body);
        } catch (XflagBackupException backupException) {
            // Codes other than S3_MALFORMED_DATA and S3_DOWN, such as TIMEOUT or S3_ACCESS_DENIED,
            // are rethrown at once without another attempt.
            if (isRetryException(backupException)) {
                upload(retryNum + 1, backupException, url, body);
            } else {
                throw backupException;
            }
        }
    }

    public byte[] download(@NonNull final String url) throws XflagBackupException {
        int retryNum = 0;
        XflagBackupException lastBackupException =
                new XflagBackupException(BackupErrorCode.UNIDENTIFIED, "uninitialize error");

        return download(retryNum, lastBackupException, url);
    }

    /**
     * Same bounded recursion as the upload loop, returning the body from the first attempt that
     * passes validation.
     */
    private byte[] download(int retryNum, @NonNull XflagBackupException lastBackupException,
            @NonNull final String url) throws XflagBackupException {
        if (retryNum > MAX_RETRY) {
            throw lastBackupException;
        }

        try {
            return downloadOnce(url);
        } catch (XflagBackupException backupException) {
            if (isRetryException(backupException)) {
                return download(retryNum + 1, backupException, url);
            } else {
                throw backupException;
            }
        }
    }

    /**
     * Single GET with no retry; it either returns the body after its MD5 matched the ETag or
     * throws, so a null body never reaches callers.
     */
    @VisibleForTesting
    public byte[] downloadOnce(@NonNull final String url)
            throws XflagBackupException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        byte[] body = null;
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                body = response.body().bytes();
                // A missing or short ETag gives an empty string, which no MD5 hex equals, so such
                // a response fails validation and is retried as S3_MALFORMED_DATA.
                final String md5 = extractETagHeader(response);
                if (!isValidMd5(md5, body)) {
                    throw new XflagBackupException(BackupErrorCode.S3_MALFORMED_DATA, "download "
                            + "signature validation is failed");
                }
            } else if (response.code() == 500) {
                // 500 is the only failing status mapped to the retryable S3_DOWN; 404 and every
                // other code fail at once.
                throw new XflagBackupException(BackupErrorCode.S3_DOWN,
                        "S3 returns Internal Server Error");
            } else if (response.code() == 404) {
                throw new XflagBackupException(BackupErrorCode.S3_NO_DATA,
                        "backup data is not found");
            } else {
                throw new XflagBackupException(BackupErrorCode.UNIDENTIFIED,
                        "no handleded S3 status: " + response.code());
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch must come before the next
            // one for timeouts to map to the non-retryable TIMEOUT.
            throw new XflagBackupException(BackupErrorCode.TIMEOUT,
                    "download timeout. current timeout millis:"
                            + httpClient.readTimeoutMillis());
        } catch (IOException e) {
            // Other I/O failures, such as a dropped connection or an unreadable body, are tagged
            // S3_MALFORMED_DATA, which makes them retryable.
            throw new XflagBackupException(BackupErrorCode.S3_MALFORMED_DATA, e);
        } finally {
            // response stays null when execute throws; closing a real response releases its
            // connection back to the client.
            if (response != null) {
                response.close();
            }
        }

        return body;
    }

    @VisibleForTesting
    public void uploadOnce(@NonNull final String url, @NonNull final byte[] body)
            throws XflagBackupException {
        RequestBody requestBody = RequestBody.create(
                BLOB_MEDIA_TYPE,
                body);

        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .addHeader("Content-MD5", ByteString.of(body).md5().base64())
                .build();

        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            // Any 2xx status counts as success and the reply body is never read.
            if (response.isSuccessful()) {
                // Do Nothing
            } else if (response.code() == 400) {
                throw new XflagBackupException(BackupErrorCode.S3_MALFORMED_DATA,
                        "upload signature validation is failed");
            } else if (response.code() == 403) {
                throw new XflagBackupException(BackupErrorCode.S3_ACCESS_DENIED,
                        "forbidden access to S3");
            } else if (response.code() == 500) {
                throw new XflagBackupException(BackupErrorCode.S3_DOWN,
                        "S3 returns Internal Server Error");
            } else {
                throw new XflagBackupException(BackupErrorCode.UNIDENTIFIED,
                        "no handled http status: " + response.code());
            }
        } catch (SocketTimeoutException e) {
            // The write timeout is reported since the upload body is bounded by it, as set through
            // Backup's writeTimeoutSeconds.
            throw new XflagBackupException(BackupErrorCode.TIMEOUT,
                    "upload timeout. current timeout millis: " + httpClient.writeTimeoutMillis());
        } catch (IOException e) {
            throw new XflagBackupException(BackupErrorCode.S3_MALFORMED_DATA, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    // Response header field :  "ETag": "\"40abc6e6714037dbba4bb5a24157faad\""
    @VisibleForTesting
    public String extractETagHeader(@NonNull Response response) {
        String eTag = response.header("ETag", "");
        // A quoted 32-digit hex hash is 34 characters, as in the example above; 33 or fewer can't
        // hold both quotes and the hash, so "" is returned.
        if (eTag.length() <= 33) {
            return "";
        }
        // Keeps characters 1 through 32, dropping the opening quote and everything from the 34th
        // character on.
        return eTag.substring(1, 33);
    }

    @VisibleForTesting
    public boolean isValidMd5(@NonNull String eTag, byte[] body) {
        if (body == null) {
            return false;
        }

        return ByteString.of(body).md5().hex().equals(eTag);
    }

    private boolean isRetryException(XflagBackupException exc) {
        // Only these two codes count as transient, and S3_MALFORMED_DATA also covers generic
        // IOExceptions from both transfer methods.
        return exc.getCode() == BackupErrorCode.S3_MALFORMED_DATA ||
                exc.getCode() == BackupErrorCode.S3_DOWN;
    }

}

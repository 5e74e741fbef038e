/*
 * Turns Retrofit call outcomes for backup requests into one XflagExceptionCallback failure path,
 * leaving only onSuccess for subclasses. Unauthorized replies run the parent's handling, then
 * forward the token exception. Other HTTP errors become INTERNAL_ERROR with the status code in the
 * message. Transport failures split into CONNECTION_ERROR for IOException and UNIDENTIFIED, with
 * the cause kept, for anything else.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.backup.XflagBackupException.BackupErrorCode;
import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.XflagExceptionCallback;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

abstract class BackupApiCallback<T> extends ManagedAccountApiCallback<T> {

    private static final String TAG = "BackupApiCallback";

    private final XflagExceptionCallback exceptionCallback;

    public BackupApiCallback(XflagExceptionCallback exceptionCallback) {
        this.exceptionCallback = exceptionCallback;
    }

    @Override
    public void onUnauthorized(Call<T> call, XflagTokenException exception) {
        // super runs first so the parent's handling has finished before the caller's onFail sees
        // the exception.
        super.onUnauthorized(call, exception);

        exceptionCallback.onFail(exception);
    }

    @Override
    public void onHttpError(Call<T> call, Response<T> response) {
        // You received server side error.
        exceptionCallback.onFail(
                new XflagBackupException(BackupErrorCode.INTERNAL_ERROR, "api server returns " + response.code()));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // You have failed to call backup api. You may need retry.
        if (t instanceof IOException) {
            // IOException covers network-level failures, such as no connection, that calling again
            // may cure; other throwables are wrapped with their cause.
            exceptionCallback.onFail(new XflagBackupException(ErrorCode.CONNECTION_ERROR, "cannot call backup api"));
        } else {
            exceptionCallback.onFail(new XflagBackupException(BackupErrorCode.UNIDENTIFIED, t));
        }
    }

    @Override
    public abstract void onSuccess(Call<T> call, Response<T> response);

}

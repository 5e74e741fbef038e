/*
 * Turns Retrofit outcomes for Connect requests into failures sent to the caller's exception
 * callback, and leaves onSuccess to each subclass. Unauthorized responses first go through the
 * parent handling and then reach the callback with the token exception.
 */
package com.garnevo.skewer.connect;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.XflagExceptionCallback;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * General wrapper for API callback for Connect related APIs.
 *
 * @param <T> Class of response entity.
 */
abstract class ConnectApiCallback<T> extends ManagedAccountApiCallback<T> {
    private static final String TAG = "ConnectApiCallback";

    private final XflagExceptionCallback exceptionCallback;

    public ConnectApiCallback(XflagExceptionCallback exceptionCallback) {
        this.exceptionCallback = exceptionCallback;
    }

    @Override
    public void onUnauthorized(Call<T> call, XflagTokenException exception) {
        super.onUnauthorized(call, exception);
        exceptionCallback.onFail(exception);
    }

    @Override
    public void onHttpError(Call<T> call, Response<T> response) {
        // Status 500 and above becomes a generic server error that carries the status code. Lower
        // error statuses, such as 400 or 404, are parsed from the error body.
        if (response.code() >= 500) {
            exceptionCallback.onFail(
                    new XflagConnectException(ErrorCode.CONNECT_SERVER_ERROR,
                            "connect api returns " + response.code()));
        } else {
            exceptionCallback.onFail(XflagConnectException.fromErrorResponse(response.errorBody()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // An IOException, such as a timeout or lost network, is reported as a connection error.
        // Anything else is wrapped as unknown and keeps the original throwable.
        if (t instanceof IOException) {
            exceptionCallback.onFail(
                    new XflagConnectException(ErrorCode.CONNECTION_ERROR,
                            "cannot call connect api"));
        } else {
            exceptionCallback.onFail(
                    new XflagConnectException(ErrorCode.UNKNOWN, t));
        }
    }

    @Override
    public abstract void onSuccess(Call<T> call, Response<T> response);
}

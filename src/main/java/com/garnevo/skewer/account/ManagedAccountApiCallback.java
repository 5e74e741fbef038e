/*
 * Base callback for API calls that clears the stored account when an unauthorized response carries
 * INVALID_USER; subclasses that override onUnauthorized must call super to keep this behaviour.
 */
package com.garnevo.skewer.account;

import android.support.annotation.CallSuper;
import android.support.annotation.Keep;

import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.net.ApiCallback;
import com.garnevo.skewer.token.XflagTokenException;

import retrofit2.Call;

@Keep
public abstract class ManagedAccountApiCallback<T> extends ApiCallback<T> {

    private static final String TAG = ManagedAccountApiCallback.class.getSimpleName();

    @CallSuper
    @Override
    public void onUnauthorized(Call<T> call, XflagTokenException exception) {
        // A null exception, or any other error code, leaves the stored account untouched.
        if (exception != null) {
            switch (exception.getCode()) {
                // the stored account is no longer valid
                case ErrorCode.INVALID_USER:
                    try {
                        // getInstance throws IllegalStateException before the provider is
                        // initialized; that case is swallowed so this callback also works without
                        // a provider.
                        XflagAccountProvider.getInstance().revokeAccount();
                    } catch (IllegalStateException ignored) {}

                    break;
            }
        }
    }

}

/*
 * HTTP interceptor that gives AuthInterceptor a RequestHashGenerator and supplies the logged-in
 * XflagAccount as the generator of request tokens.
 */
package com.garnevo.skewer.account;

import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

import com.garnevo.account.shared.net.ApiTokenGenerator;
import com.garnevo.account.shared.net.AuthInterceptor;
import com.garnevo.skewer.net.RequestHashGenerator;

@Keep
public class XflagAuthHeaderInterceptor extends AuthInterceptor {

    private static final String TAG = XflagAuthHeaderInterceptor.class.getSimpleName();

    public XflagAuthHeaderInterceptor() {
        this(new RequestHashGenerator());
    }

    @VisibleForTesting XflagAuthHeaderInterceptor(RequestHashGenerator generator) {
        super(generator);
    }

    @Override
    protected ApiTokenGenerator getHeaderGenerator() {
        // Returns null both when the provider is not initialized and when no account is logged in.
        try {
            return XflagAccountProvider.getInstance().getLogindAccount();
        } catch (IllegalStateException e) {
            // no provider
            return null;
        }
    }
}

package net.openid.appauth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;

import com.garnevo.skewer.account.internal.AccountPreferences;

/**
 * Opens the authorization request in the browser that BrowserSupport chose. The request is stored
 * by its state, so that XflagRedirectUriReceiverActivity can match the redirect to it.
 */
public class XflagAuthorizationService extends AuthorizationService {

    public XflagAuthorizationService(@NonNull Context context) {
        super(context);
    }

    public void performAuthorizationRequest(@NonNull AuthorizationRequest request,
                                            @NonNull CustomTabsIntent customTabsIntent) {
        new AccountPreferences(mContext).saveAuthorizationRequest(request);
        customTabsIntent.intent.setPackage(BrowserPackageHelper.getInstance().getPackageNameToUse(mContext));
        customTabsIntent.launchUrl(mContext, request.toUri());
    }
}

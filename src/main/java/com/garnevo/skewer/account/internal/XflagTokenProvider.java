/*
 * Redirect path appended to an app scheme, plus the callback through which a login reports its
 * account or error.
 */
package com.garnevo.skewer.account.internal;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.token.XflagTokenException;

public interface XflagTokenProvider {
    String REDIRECT_PATH = ":/oauth2redirect";

    interface Callback{
        void onSuccess(XflagAccount account);
        void onFail(XflagTokenException err);
    }
}

/*
 * Declares the contract for turning a request hash into a signed API token string.
 */
package com.garnevo.account.shared.net;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.token.XflagTokenException;

@Keep
public interface ApiTokenGenerator {
    String generateToken(@NonNull String requestOrRealmHash) throws XflagTokenException;
}

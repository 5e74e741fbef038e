/*
 * Groups a client's ID, signing key, flavor, locale, debug flag and account redirect scheme into
 * one configuration object. The setters return this, so calls can be chained after construction.
 * XflagAccountProvider.init reads the client ID, signing key and debug flag from it.
 */
package com.garnevo.skewer;

import android.support.annotation.NonNull;

import java.util.Locale;

public class XflagEnvironment {
    protected boolean debug = false;
    protected final String clientId;
    /**
     * The array reference passed in is stored as is, and getSigningKey returns that same array.
     */
    protected final byte[] signingKey;
    protected Locale locale;
    /**
     * Stays null until setAccountRedirectScheme is called.
     */
    private String accountRedirectScheme;
    protected final Flavor flavor;

    public XflagEnvironment(@NonNull String clientId, @NonNull byte[] signingKey, @NonNull Flavor flavor) {
        this.clientId = clientId;
        this.signingKey = signingKey;
        // Captures the device default at construction, so a later change of the default locale is
        // not reflected here unless setLocale is called.
        locale = Locale.getDefault();
        this.flavor = flavor;
    }

    public XflagEnvironment(@NonNull String clientId, @NonNull byte[] signingKey) {
        this(clientId, signingKey, Flavor.PRODUCTION);
    }

    public XflagEnvironment setDebug(boolean isDebug) {
        debug = isDebug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public XflagEnvironment setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public String getAccountRedirectScheme() {
        return accountRedirectScheme;
    }

    public XflagEnvironment setAccountRedirectScheme(String accountRedirectScheme) {
        this.accountRedirectScheme = accountRedirectScheme;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public byte[] getSigningKey() {
        return signingKey;
    }

    public Flavor getFlavor() {
        return flavor;
    }

    public Locale getLocale() {
        return locale;
    }
}

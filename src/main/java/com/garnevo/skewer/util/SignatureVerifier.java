/*
 * SignatureVerifier reads an installed package's signing signature from PackageManager and turns
 * it into hex digests. getPackageSignature is the shared source: it gives null for a missing
 * package and for any package whose signature count is not exactly one. getPackageSignatureHash
 * takes the SHA-256 of the raw signature bytes, and verify compares that digest with an expected
 * hex string. getPackageFingerprint instead parses the bytes as an X.509 certificate and takes the
 * SHA-1 of its encoding.
 */
package com.garnevo.skewer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import okio.ByteString;

/**
 * SignatureVerifier computes fingerprints and hashes of installed packages' signatures.
 */
@Keep
public class SignatureVerifier {

    private static final String TAG = SignatureVerifier.class.getSimpleName();

    /**
     * Holds the application context, so the verifier keeps no Activity alive.
     */
    private final Context context;

    public SignatureVerifier(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean verify(@NonNull String packageName, @NonNull String hash) {
        // Hex case does not matter. If the package is missing or has other than one signature, the
        // hash is null and equalsIgnoreCase(null) returns false.
        return hash.equalsIgnoreCase(getPackageSignatureHash(packageName));
    }

    /**
     * @param packageName target package name
     * @return fingerprint hex string
     */
    public String getPackageFingerprint(@NonNull String packageName) {
        // Every failure path in this method returns an empty string instead of null.
        Signature packageSignature = getPackageSignature(packageName);
        if (packageSignature == null) {
            return "";
        }
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            Certificate cert = cf.generateCertificate(
                    new ByteArrayInputStream(packageSignature.toByteArray()));
            if (cert == null) {
                return "";
            }
            // Digests the certificate's DER encoding, not the raw signature bytes, so this value
            // can differ from getPackageSignatureHash for the same package.
            return ByteString.of(cert.getEncoded()).sha1().hex();
        } catch (CertificateException e) {
            return "";
        }
    }

    /**
     * @param packageName target package name
     * @return SHA-256 hex string of the package signature, or null if not found
     */
    @VisibleForTesting
    String getPackageSignatureHash(@NonNull String packageName) {
        Signature packageSignature = getPackageSignature(packageName);
        if (packageSignature == null) {
            return null;
        }
        // SHA-256 over the whole signature blob, written as 64 lowercase hex characters.
        return ByteString.of(packageSignature.toByteArray()).sha256().hex();
    }

    /**
     * @param packageName target package name
     * @return Package signature
     */
    @Nullable
    Signature getPackageSignature(@NonNull String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // This catches packages with zero signatures as well as those with several, so callers
            // see null in both cases.
            if (packageInfo.signatures.length != 1) {
                // Multiple signature apks are not supported
                return null;
            }
            return packageInfo.signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

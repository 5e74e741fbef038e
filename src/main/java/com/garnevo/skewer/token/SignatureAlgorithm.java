/*
 * Names the supported HMAC signing scheme with its JCA Mac name, its short header name and its
 * digest name, and signs or checks data with a raw key. HS256 is the only constant.
 */
package com.garnevo.skewer.token;

import android.support.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public enum SignatureAlgorithm {
    HS256("HmacSHA256", "HS256", "SHA-256");

    private final String name;

    private final String shortName;

    private final String hashAlgorithmName;

    SignatureAlgorithm(String name, String shortName, String hashAlgorithmName) {
        this.name = name;
        this.shortName = shortName;
        this.hashAlgorithmName = hashAlgorithmName;
    }

    /**
     * Finds the constant by a linear scan of short names. An unknown name such as "RS256" raises
     * NoSuchAlgorithmException rather than returning null.
     */
    public static SignatureAlgorithm fromShortName(@NonNull String shortName) throws NoSuchAlgorithmException {
        for (SignatureAlgorithm a : SignatureAlgorithm.values()) {
            if (a.shortName.equals(shortName)) {
                return a;
            }
        }
        throw new NoSuchAlgorithmException("No provider found for " + shortName);
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getHashAlgorithmName() {
        return hashAlgorithmName;
    }

    public byte[] sign(String data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(key, name));
        // The text is turned into bytes with the platform default charset, so the signer and the
        // verifier must agree on that charset.
        return mac.doFinal(data.getBytes());
    }

    /**
     * Recomputes the MAC and compares it with MessageDigest.isEqual. A missing algorithm or an
     * unusable key yields false instead of an exception.
     */
    public boolean verify(String data, byte[] sigMac, byte[] key) {
        try {
            Mac mac = Mac.getInstance(name);
            mac.init(new SecretKeySpec(key, name));
            byte[] sigData = mac.doFinal(data.getBytes());
            return MessageDigest.isEqual(sigData, sigMac);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return false;
        }
    }
}

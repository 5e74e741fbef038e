/*
 * Signs and verifies token text with a fixed secret, moving signatures between raw bytes and
 * Base64 through the codec. Every operation reads the key through getSecret(), so a subclass can
 * supply a different key.
 */
package com.garnevo.skewer.token;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

@Keep
public class TokenSigner {
    private final TextCodec codec;
    /**
     * Stored as the array passed in, so later changes to that array change the key used.
     */
    protected final byte[] secret;

    public TokenSigner(byte[] secret) {
        this(secret, new TextCodec());
    }

    public TokenSigner(byte[] secret, TextCodec codec) {
        this.secret = secret;
        this.codec = codec;
    }

    public String getEncodedSignature(SignatureAlgorithm algorithm, String unencodedString)
            throws NoSuchAlgorithmException, InvalidKeyException {
        return codec.encode(getSignature(algorithm, unencodedString));
    }

    public byte[] getSignature(SignatureAlgorithm algorithm, @NonNull String unencodedString)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return algorithm.sign(unencodedString, getSecret());
    }

    public boolean verify(SignatureAlgorithm algorithm, String src, byte[] sig) {
        return algorithm.verify(src, sig, getSecret());
    }

    /**
     * The signature text is Base64-decoded before the comparison.
     */
    public boolean verify(SignatureAlgorithm algorithm, String src, String encodedSignature) {
        return verify(algorithm, src, codec.decode(encodedSignature));
    }

    protected byte[] getSecret() {
        return secret;
    }

    /**
     * Decodes the signature, appends the secret bytes after it and re-encodes the result. A
     * 32-byte HS256 signature plus a 16-byte secret gives 48 bytes, which become 64 characters.
     */
    public String createDelegatedTokenSecret(String signature) {
        byte[] sigData = codec.decode(signature);
        byte[] secretData = getSecret();
        byte[] jwtDecodedSecret = ByteBuffer.allocate(sigData.length + secretData.length).put(sigData).put(secretData).array();
        return codec.encode(jwtDecodedSecret);
    }
}

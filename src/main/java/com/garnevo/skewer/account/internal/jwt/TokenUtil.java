/*
 * Helpers for the dot-separated header.payload.signature form: joining encoded parts, signing,
 * splitting, reading the payload and checking a signature.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.text.TextUtils;

import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class TokenUtil {
    private static final TextCodec codec = new TextCodec();
    /**
     * TextUtils.split takes a regular expression, so the dot is escaped here while joining uses
     * the plain DELIMITER.
     */
    private static final String SPLIT_EXPRESSION = "\\.";
    private static final String DELIMITER = ".";

    private TokenUtil() { }

    /**
     * The signing input is the encoded header and encoded claims joined by a dot; the encoded
     * signature is appended as a third part. Algorithm or key errors become SIGN_FAILED.
     */
    public static String sign(XflagTokenHeader header, String claimsString, byte[] secret) throws XflagTokenException {
        try {
            String headerString = header.toJson();
            String signingInput = join(codec.encode(headerString), codec.encode(claimsString));
            byte[] signature = header.getAlgorithm().sign(signingInput, secret);
            return TextUtils.join(DELIMITER, new String[]{signingInput,codec.encode(signature)});
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new XflagTokenException(ErrorCode.SIGN_FAILED, e);
        }
    }

    public static String join(String head, String body, String signature) {
        return TextUtils.join(DELIMITER, new String[]{head,body,signature});
    }

    public static String join(String head, String body) {
        return TextUtils.join(DELIMITER, new String[]{head,body});
    }

    /**
     * Decodes the middle part with no signature or part-count check, so a token with no dot has no
     * index 1 and throws; parseToken verifies first.
     */
    public static String getPayload(String jws) {
        String[] split = splitToken(jws);
        return codec.decodeToString(split[1]);
    }

    /**
     * Only a token that splits into exactly three parts is checked, so "a.b" gives false. Any
     * exception from the header or the verification also gives false.
     */
    public static boolean verifySignature(String jws, TokenSigner signer) {
        boolean result = false;
        try {
            String[] split = splitToken(jws);
            if (split.length == 3) {
                XflagTokenHeader header = XflagTokenHeader.fromEncodedJson(codec, split[0]);
                result = signer.verify(header.getAlgorithm(), join(split[0], split[1]), split[2]);
            }
        } catch (Exception e) {
            // nop, result is false
        }
        return result;
    }

    private static String[] splitToken(String jws) {
        return TextUtils.split(jws, SPLIT_EXPRESSION);
    }
}

/*
 * Static helpers for dot-separated tokens: joining encoded parts, signing a header and claim with
 * a raw secret, reading the decoded payload, and checking a signature through a TokenSigner. All
 * encoding and decoding goes through one shared TextCodec.
 */
package com.garnevo.account.shared.jwt;

import android.text.TextUtils;

import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class TokenUtil {
    private static final String DELIMITER = ".";
    /**
     * Split takes a regular expression, so the dot is escaped; the plain DELIMITER is used only
     * for joining.
     */
    private static final String SPLIT_EXPRESSION = "\\.";
    private static final TextCodec codec = new TextCodec();

    private TokenUtil() {}

    public static String sign(XflagTokenHeader xflagTokenHeader, String claim, byte[] secret) throws XflagTokenException {
        try {
            String header = xflagTokenHeader.toJson();
            String payload = codec.encode(header) + DELIMITER + codec.encode(claim);
            // The signed input is the encoded header and encoded claim joined by a dot; the
            // signature bytes are then encoded and appended as a third part.
            byte[] signature = xflagTokenHeader.getAlgorithm().sign(payload, secret);

            return TextUtils.join(DELIMITER, new String[]{payload, codec.encode(signature)});
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new XflagTokenException(ErrorCode.SIGN_FAILED, e);
        }
    }

    public static String join(String headerEncoded, String claimsEncoded, String signatureEncoded) {
        return TextUtils.join(DELIMITER, new String[]{headerEncoded, claimsEncoded, signatureEncoded});
    }

    public static String join(String headerEncoded, String claimsEncoded) {
        return TextUtils.join(DELIMITER, new String[]{headerEncoded, claimsEncoded});
    }

    public static String getPayload(String token) {
        String[] chunks = splitToken(token);
        // Assumes at least two parts; for a token with no dot this index throws.
        return codec.decodeToString(chunks[1]);
    }

    public static boolean verifySignature(String token, TokenSigner signer) {
        try {
            String[] chunks = splitToken(token);
            // Anything other than exactly header, payload and signature is rejected before the
            // header is parsed.
            if (chunks.length != 3) {
                return false;
            }
            XflagTokenHeader header = XflagTokenHeader.fromEncodedJson(codec, chunks[0]);
            // The header's own algorithm is used to check the signature over the first two parts;
            // any exception from parsing or verifying yields false.
            return signer.verify(header.getAlgorithm(), TokenUtil.join(chunks[0], chunks[1]), chunks[2]);
        } catch (Exception e) {
            return false;
        }
    }

    private static String[] splitToken(String token) {
        return TextUtils.split(token, SPLIT_EXPRESSION);
    }

}

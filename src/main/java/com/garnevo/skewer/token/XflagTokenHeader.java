/*
 * Models a token header with a type and a signing algorithm, defaulting to JWT and HS256, and
 * converts it to and from JSON through the shared token Gson.
 */
package com.garnevo.skewer.token;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.garnevo.skewer.json.XflagGson;

public class XflagTokenHeader {
    private static final String DEFAULT_TYPE = "JWT";

    private static final SignatureAlgorithm DEFAULT_ALGORITHM = SignatureAlgorithm.HS256;

    @SerializedName("typ")
    private String type = DEFAULT_TYPE;

    @SerializedName("alg")
    private SignatureAlgorithm algorithm = DEFAULT_ALGORITHM;

    public static XflagTokenHeader getDefault() {
        return new XflagTokenHeader();
    }

    /**
     * Expects the Base64url header segment, which is decoded to text first and then parsed.
     */
    public static XflagTokenHeader fromEncodedJson(@NonNull TextCodec codec, @NonNull String encodedHeaderJson) {
        return fromJson(codec.decodeToString(encodedHeaderJson));
    }

    public static XflagTokenHeader fromJson(@NonNull String headerJson) {
        return XflagGson.TOKEN_GSON.fromJson(headerJson, XflagTokenHeader.class);
    }

    public String getType() {
        return type;
    }

    public SignatureAlgorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the short form such as "HS256". getAlgorithmLongName gives the Mac name
     * "HmacSHA256", and getHashAlgorithm gives "SHA-256".
     */
    public String getAlgorithmName() {
        return algorithm.getShortName();
    }

    public String getHashAlgorithm() {
        return algorithm.getHashAlgorithmName();
    }

    public String getAlgorithmLongName() {
        return algorithm.getName();
    }

    public String toJson() {
        return XflagGson.TOKEN_GSON.toJson(this);
    }
}

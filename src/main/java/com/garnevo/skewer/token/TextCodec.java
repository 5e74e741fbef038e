/*
 * Converts strings and bytes to and from URL-safe Base64 text for token segments.
 */
package com.garnevo.skewer.token;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.nio.charset.Charset;

public class TextCodec {
    private static final Charset BASE64_CHARSET = Charset.forName("UTF-8");
    // URL-safe Base64 without padding or line wrapping, as used in JWT compact serialization
    private static final int BASE64_FLG = (Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

    public TextCodec() {
    }

    public String encode(@NonNull String data) {
        return encode(data.getBytes(BASE64_CHARSET));
    }

    /**
     * Without padding, one input byte becomes two characters instead of four.
     */
    public String encode(@NonNull byte[] data) {
        return Base64.encodeToString(data, BASE64_FLG);
    }

    public byte[] decode(@NonNull String encodedData) {
        return Base64.decode(encodedData.getBytes(BASE64_CHARSET), BASE64_FLG);
    }

    public String decodeToString(@NonNull String encodedData) {
        // Decoded bytes are read back with the platform default charset, while encode(String)
        // always uses UTF-8.
        return new String(decode(encodedData));
    }
}

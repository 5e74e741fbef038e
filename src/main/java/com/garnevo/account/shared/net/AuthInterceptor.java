/*
 * Adds a bearer token to outgoing OkHttp requests. The token is built from a hash of each
 * request's method and URL, and the token generator is installed separately through
 * setHeaderGenerator. Until a generator is set, requests pass through unchanged. If token creation
 * throws XflagTokenException, the warning is logged and the original request goes out without the
 * header.
 */
package com.garnevo.account.shared.net;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.net.RequestHashGenerator;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.Liblog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Keep
public class AuthInterceptor implements Interceptor {
    private static final String TAG = AuthInterceptor.class.getSimpleName();
    private static AuthInterceptor instance;

    /**
     * Only the first call's generator is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static synchronized AuthInterceptor getInstance(@NonNull RequestHashGenerator generator) {
        if (instance == null) {
            instance = new AuthInterceptor(generator);
        }
        return instance;
    }

    public static synchronized AuthInterceptor getInstance() {
        return getInstance(new RequestHashGenerator());
    }

    protected final RequestHashGenerator requestHashGenerator;
    /**
     * Stays null until setHeaderGenerator is called, and intercept checks for that each time.
     */
    private ApiTokenGenerator headerGenerator;

    public AuthInterceptor(@NonNull RequestHashGenerator requestHashGenerator) {
        this.requestHashGenerator = requestHashGenerator;
    }

    /**
     * headerGeneratorをInterceptorに載せるためのメソッドです。
     */
    public void setHeaderGenerator(@NonNull ApiTokenGenerator headerGenerator) {
        this.headerGenerator = headerGenerator;
    }

    protected ApiTokenGenerator getHeaderGenerator() {
        return headerGenerator;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        // Only XflagTokenException is caught here; other runtime exceptions from the generators
        // propagate out of intercept.
        try {
            ApiTokenGenerator gen = getHeaderGenerator();
            if (gen == null) {
                return chain.proceed(request);
            }

            Request.Builder requestBuilder = request.newBuilder();
            HttpUrl httpUrl = chain.request().url();
            String method = chain.request().method();

            // The token signs the hash of this exact method and URL, so the header is only valid
            // for this request.
            requestBuilder.addHeader(
                    "Authorization",
                    "Bearer " + gen.generateToken(requestHashGenerator.generate(method, httpUrl))
            );
            request = requestBuilder.build();

        } catch (XflagTokenException e) {
            Liblog.w(TAG, "fail:get xflag account", e);
        }

        return chain.proceed(request);
    }
}

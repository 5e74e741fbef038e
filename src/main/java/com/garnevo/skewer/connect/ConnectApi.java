/*
 * Declares the Connect HTTP endpoints as Retrofit calls and builds a client for them. The Builder
 * takes a base OkHttpClient, derives a new client with an auth header interceptor and a logging
 * interceptor, and binds it to the environment's API base URL and a Gson converter. Each endpoint
 * returns a Call that the caller must execute or enqueue.
 */
package com.garnevo.skewer.connect;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.account.XflagAuthHeaderInterceptor;
import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.connect.entity.ConnectedGameList;
import com.garnevo.skewer.connect.entity.DisconnectGame;
import com.garnevo.skewer.connect.entity.Session;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.Environment;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Retrofit interface for the Connect endpoints, used by {@link Connect}.
 */
@Keep
public interface ConnectApi {

    /**
     * Session creation uses PUT, and the game id travels as a query parameter rather than in a
     * body.
     */
    @PUT("/connect/session")
    Call<Session> createSession(@Query("game_id") String gameId);

    /**
     * Both the ID token and the force flag go in the query string, and Retrofit writes the boolean
     * as true or false.
     */
    @POST("/connect")
    Call<ConnectedGame> connect(@Query("id_token") String idToken, @Query("force_update") boolean forceUpdate);

    @DELETE("/connect")
    Call<DisconnectGame> disconnect(@Query("game_id") String gameId);

    @GET("/connect/games")
    Call<ConnectedGameList> findConnectedGames();

    class Builder {
        private final OkHttpClient httpClient;

        public Builder(@NonNull OkHttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public ConnectApi build() {
            HttpLoggingInterceptor xgameLoggingInterceptor = new HttpLoggingInterceptor();
            // Requests carry the ID token and auth header, so nothing is logged
            xgameLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // newBuilder leaves the shared base client unchanged. The auth interceptor is added
            // before the logging one, so the logging interceptor sees the request after the header
            // is set.
            OkHttpClient okHttpClient =
                    httpClient.newBuilder()
                            .addInterceptor(new XflagAuthHeaderInterceptor())
                            .addInterceptor(xgameLoggingInterceptor)
                            .build();

            // Each build creates a new Retrofit instance, and Connect calls the builder once per
            // request.
            return new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(Environment.getApiEndpoint())
                    .addConverterFactory(XflagGson.getConverterFactory())
                    .build()
                    .create(ConnectApi.class);
        }
    }
}

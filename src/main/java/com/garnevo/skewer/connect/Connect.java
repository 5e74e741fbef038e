package com.garnevo.skewer.connect;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.connect.entity.ConnectedGameList;
import com.garnevo.skewer.connect.entity.DisconnectGame;
import com.garnevo.skewer.connect.entity.Session;
import com.garnevo.skewer.net.HttpClientProvider;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Entry point for the Connect API calls.
 */
@Keep
public class Connect {

    /**
     * Build a new API client for each call.
     * @return API client.
     */
    private ConnectApi buildApiClient() {
        // Each call builds a fresh Retrofit client over the shared OkHttp client, so interceptors
        // and the base URL are applied per call.
        return new ConnectApi.Builder(HttpClientProvider.getSharedHttpClient()).build();
    }

    /**
     * Create a {@link Session} for the given game.
     *
     * @param gameId Game id sent with the request.
     * @param callback A callback receiving the session code or errors.
     */
    public void createSession(@NonNull String gameId, @NonNull final CreateSessionCallback callback) {
        // Only the success body is handled here; token, HTTP and network failures reach the
        // callback's onFail through ConnectApiCallback.
        buildApiClient().createSession(gameId).enqueue(new ConnectApiCallback<Session>(callback) {
            @Override
            public void onSuccess(Call<Session> call, Response<Session> response) {
                // The success path expects a body to be present, since it is read without a null
                // check.
                callback.onSuccess(response.body().getCode());
            }
        });
    }

    /**
     * Connect the user identified by the ID token with a game.
     *
     * @param idToken Valid ID token of an user.
     * @param forceUpdate The flag for replacing an existing {@link ConnectedGame} with a new one.
     * @param callback A callback receiving the game id and game user id or errors.
     */
    public void connect(@NonNull String idToken, boolean forceUpdate, @NonNull final ConnectCallback callback) {
        buildApiClient().connect(idToken, forceUpdate).enqueue(new ConnectApiCallback<ConnectedGame>(callback) {
            @Override
            public void onSuccess(Call<ConnectedGame> call, Response<ConnectedGame> response) {
                // Both values are passed as parsed and are null if the field was missing or JSON
                // null.
                callback.onSuccess(response.body().getGameId(), response.body().getGameUserId());
            }
        });
    }

    /**
     * Disconnect from specified game.
     *
     * @param owngameId Game id to disconnect from.
     * @param callback A callback receiving disconnected game id or errors.
     */
    public void disconnect(@NonNull String owngameId, @NonNull final DisconnectCallback callback) {
        buildApiClient().disconnect(owngameId).enqueue(new ConnectApiCallback<DisconnectGame>(callback) {
            @Override
            public void onSuccess(Call<DisconnectGame> call, Response<DisconnectGame> response) {
                callback.onSuccess(response.body().getGameId());
            }
        });
    }

    /**
     * Find the {@link ConnectedGame}s currently connected with the authenticated user.
     *
     * @param callback A callback receiving list of connected games or errors.
     */
    public void findConnectedGames(@NonNull final FindConnectedGamesCallback callback) {
        buildApiClient().findConnectedGames().enqueue(new ConnectApiCallback<ConnectedGameList>(callback) {
            @Override
            public void onSuccess(Call<ConnectedGameList> call, Response<ConnectedGameList> response) {
                // The array is passed unchanged; the adapter leaves it null when the response has
                // no "games" field.
                callback.onSuccess(response.body().getGames());
            }
        });
    }
}

/*
 * Declares the backup service's three endpoints as a Retrofit interface and builds an
 * implementation bound to the current API endpoint. GET and PUT on /backups/main return a
 * BackupUrl whose request URL Backup then hands to CloudStorage for the actual transfer. POST
 * /backups/notify reports a finished backup or restore by message ID. Builder.build puts an auth
 * header interceptor on a copy of the given client.
 */
package com.garnevo.skewer.backup;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.account.XflagAuthHeaderInterceptor;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.Environment;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@Keep
public interface BackupApi {

    @GET("/backups/main")
    Call<BackupUrl> getDownloadURL();

    @PUT("/backups/main")
    Call<BackupUrl> getUploadURL(@Query("game_user_id") String gameUserId,
            @Query("content_md5") String md5);

    @POST("/backups/notify")
    Call<BackupNotifyResponse> postNotify(@Query("game_user_id") String gameUserId,
            @Query("message_id") int messageId);

    class Builder {

        private final OkHttpClient httpClient;

        public Builder(@NonNull OkHttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public BackupApi build() {
            // newBuilder gives a client that shares the original's pool and dispatcher, with the
            // auth interceptor added only to this copy.
            OkHttpClient httpClientWithAuth = httpClient.newBuilder()
                    .addInterceptor(new XflagAuthHeaderInterceptor())
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(httpClientWithAuth)
                    .baseUrl(Environment.getApiEndpoint())
                    .addConverterFactory(XflagGson.getConverterFactory())
                    .callbackExecutor(httpClientWithAuth.dispatcher().executorService())
                    .build();

            return retrofit.create(BackupApi.class);
        }

    }

}

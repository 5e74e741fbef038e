/*
 * Receives the games connected with the authenticated user as an array, or a failure through the
 * inherited exception callback.
 */
package com.garnevo.skewer.connect;

import android.support.annotation.NonNull;

import com.garnevo.skewer.connect.entity.ConnectedGame;
import com.garnevo.skewer.util.XflagExceptionCallback;

public interface FindConnectedGamesCallback extends XflagExceptionCallback {
    void onSuccess(@NonNull ConnectedGame[] games);
}

/*
 * Receives the connected game id and game user id, or a failure.
 */
package com.garnevo.skewer.connect;

import com.garnevo.skewer.util.XflagExceptionCallback;

public interface ConnectCallback extends XflagExceptionCallback {
    void onSuccess(String gameId, String gameUserId);
}

/*
 * Receives the id of the game disconnected from, or a failure.
 */
package com.garnevo.skewer.connect;

import com.garnevo.skewer.util.XflagExceptionCallback;

public interface DisconnectCallback extends XflagExceptionCallback {
    void onSuccess(String gameId);
}

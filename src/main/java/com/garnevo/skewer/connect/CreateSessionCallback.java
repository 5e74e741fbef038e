/*
 * Receives the session code created for a game, or a failure.
 */
package com.garnevo.skewer.connect;

import com.garnevo.skewer.util.XflagExceptionCallback;

public interface CreateSessionCallback extends XflagExceptionCallback {
    void onSuccess(String code);
}

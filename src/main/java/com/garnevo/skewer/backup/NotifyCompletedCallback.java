/*
 * Reports a finished notify call with the user ID from its reply, which may be null, or the
 * failure.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.util.XflagExceptionCallback;

public interface NotifyCompletedCallback extends XflagExceptionCallback {

    void onSuccess(String userId);

    @Override
    void onFail(XflagException exc);

}

/*
 * Receives a downloaded backup blob on success or an XflagException on failure, both called from
 * an OkHttp dispatcher thread.
 */
package com.garnevo.skewer.backup;

import android.support.annotation.NonNull;

import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.util.XflagExceptionCallback;

public interface DownloadCallback extends XflagExceptionCallback {

    void onSuccess(@NonNull byte[] body);

    @Override
    void onFail(XflagException exc);

}

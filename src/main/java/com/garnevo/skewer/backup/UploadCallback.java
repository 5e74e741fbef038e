/*
 * Signals that the backup blob was stored after any retries, or delivers the failure.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.util.XflagExceptionCallback;

public interface UploadCallback extends XflagExceptionCallback {

    void onSuccess();

    @Override
    void onFail(XflagException exc);

}

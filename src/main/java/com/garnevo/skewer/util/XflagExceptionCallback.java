package com.garnevo.skewer.util;

import com.garnevo.skewer.exception.XflagException;

/**
 * The failure half of every asynchronous SDK callback.
 */
public interface XflagExceptionCallback {
    void onFail(XflagException exc);
}

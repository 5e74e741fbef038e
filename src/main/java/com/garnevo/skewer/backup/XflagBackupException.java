package com.garnevo.skewer.backup;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import com.garnevo.skewer.exception.XflagException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constructors accept any int; the annotation below only guides lint where callers use it.
 */
@Keep
public class XflagBackupException extends XflagException {

    public XflagBackupException(int code) {
        super(code);
    }

    public XflagBackupException(int code, String message) {
        super(code, message);
    }

    public XflagBackupException(int code, String message, Throwable throwable) {
        super(code, message, throwable);
    }

    public XflagBackupException(int code, Throwable throwable) {
        super(code, throwable);
    }

    /**
     * SOURCE retention means these codes are checked only at compile time, never at runtime.
     * CloudStorage retries S3_MALFORMED_DATA and S3_DOWN, and BackupApiCallback reports API server
     * errors as 202.
     */
    @IntDef({BackupErrorCode.UNIDENTIFIED, BackupErrorCode.S3_NO_DATA,
            BackupErrorCode.INTERNAL_ERROR, BackupErrorCode.S3_MALFORMED_DATA,
            BackupErrorCode.S3_ACCESS_DENIED, BackupErrorCode.TIMEOUT,
            BackupErrorCode.S3_DOWN,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackupErrorCode {
        // Unidentified failure to backup
        int UNIDENTIFIED = 1;

        // No backup data at S3
        int S3_NO_DATA = 201;

        // Unexpected from backup server
        int INTERNAL_ERROR = 202;

        // Malformed signature for S3
        int S3_MALFORMED_DATA = 203;

        // Access Denied to S3
        int S3_ACCESS_DENIED = 205;

        // Internal error at S3
        int S3_DOWN = 206;

        // Timeout for S3
        int TIMEOUT = 204;
    }

}

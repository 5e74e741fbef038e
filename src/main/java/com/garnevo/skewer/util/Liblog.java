/*
 * Liblog routes library logging through one shared threshold so that the application decides what
 * reaches logcat. Each v/d/i/w/e pair fixes a priority and hands off to println, which drops the
 * message unless its priority is at least minLevel. The threshold is one static field shared by
 * every caller in the process, and setLevel may be called at any time.
 */
package com.garnevo.skewer.util;

import android.support.annotation.IntRange;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

/**
 * It is a Log wrapper class for libraries.
 * Logging level can be configured by application.
 */
public final class Liblog {

    /**
     * Lowest priority that is still printed. With the default Log.ERROR (6), only e() calls get
     * through, since VERBOSE (2) through WARN (5) all compare lower.
     */
    @VisibleForTesting
    static int minLevel = Log.ERROR;

    private Liblog() {}

    /**
     * Configure logging level.
     * @param level logging level. Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT.
     *              Default level is Log.ERROR.
     */
    public static void setLevel(@IntRange(from = Log.VERBOSE, to = Log.ASSERT) int level) {
        // The @IntRange bound is only a lint check, so the value is stored without any runtime
        // range test.
        minLevel = level;
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(Log.VERBOSE, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(Log.DEBUG, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(Log.INFO, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    /**
     * For example, with minLevel set to Log.WARN (5), a DEBUG (3) call returns early, while WARN
     * and ERROR calls are printed.
     */
    static void println(int priority, String tag, String msg, Throwable tr) {
        if (priority < minLevel) {
            return;
        }
        // When a throwable is given, its stack trace is put on a new line after the message, so
        // both appear in one log entry.
        Log.println(priority, tag, tr != null ?
                msg + "\n" + Log.getStackTraceString(tr) : msg);
    }
}

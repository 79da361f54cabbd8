/*
 * Forwards SDK log calls to android.util.Log and drops any message whose priority is below the
 * configured level. Each tag gets the calling thread's name and id appended.
 */
package com.pridevo.sdk.infra;

import android.util.Log;

import java.util.Locale;

/**
 * This log wrapper for SDK
 *
 */
public class VlcLogWrapper implements IVlcLog {

    @Override
    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;

    }
    @Override
    public void e(String tag, String msg) {
        // Android priorities rise from VERBOSE to ERROR, so with the default WARN level only w and
        // e print.
        if (mLogLevel <= Log.ERROR) {
            Log.e(addThreadInfo(tag), msg);
        }
    }
    @Override
    public void w(String tag, String msg) {
        if (mLogLevel <= Log.WARN) {
            Log.w(addThreadInfo(tag), msg);
        }
    }
    @Override
    public void i(String tag, String msg) {
        if (mLogLevel <= Log.INFO) {
            Log.i(addThreadInfo(tag), msg);
        }
    }
    @Override
    public void d(String tag, String msg) {
        if (mLogLevel <= Log.DEBUG) {
            Log.d(addThreadInfo(tag), msg);
        }
    }
    @Override
    public void v(String tag, String msg) {
        if (mLogLevel <= Log.VERBOSE) {
            Log.v(addThreadInfo(tag), msg);
        }
    }

    // Appends the current thread's name and id to the tag
    private String addThreadInfo(String tag) {
        Thread currTrd = Thread.currentThread();
        // For example, tag "VlcHttpConnection" on a thread named "main" with id 1 becomes
        // "VlcHttpConnection(main:1)".
        return String.format(Locale.ENGLISH, "%s(%s:%d)", tag, currTrd.getName(), currTrd.getId());
    }

    /**
     * setLogLevel expects an android.util.Log priority constant. A level above ERROR silences
     * every method.
     */
    int mLogLevel = Log.WARN;


}

/*
 * Thin wrapper over Android Log: errors are always written, while warning, info and debug output
 * only appear when the current flow has debug enabled, and verbose calls do nothing.
 */
package com.pelmelin.core.utils;

import android.util.Log;

import androidx.annotation.Keep;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.flows.base.Flow;

@Keep
public final class LogUtils {
    /**
     * The static log methods use this instance to reach the private debug check.
     */
    public static final LogUtils INSTANCE = new LogUtils();

    private LogUtils() {}

    public static final void e(String tag, String message) {
        // The two-argument overloads swap a null message for an empty string; the throwable
        // overloads pass the message unchanged.
        Log.e(tag, message == null ? "" : message);
    }

    public static final void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static final void w(String tag, String message) {
        if (INSTANCE.isDebugEnabled())
            Log.w(tag, message == null ? "" : message);
    }

    public static final void w(String tag, String message, Throwable throwable) {
        if (INSTANCE.isDebugEnabled())
            Log.w(tag, message, throwable);
    }

    public static final void i(String tag, String message) {
        if (INSTANCE.isDebugEnabled())
            Log.i(tag, message == null ? "" : message);
    }

    public static final void i(String tag, String message, Throwable throwable) {
        if (INSTANCE.isDebugEnabled())
            Log.i(tag, message, throwable);
    }

    public static final void d(String tag, String message) {
        if (INSTANCE.isDebugEnabled())
            Log.d(tag, message == null ? "" : message);
    }

    public static final void d(String tag, String message, Throwable throwable) {
        if (INSTANCE.isDebugEnabled())
            Log.d(tag, message, throwable);
    }

    // Verbose logging is disabled.
    public static final void v(String tag, String message) {
    }

    public static final void v(String tag, String message, Throwable throwable) {
    }

    private boolean isDebugEnabled() {
        try {
            // Any failure to get a flow, whether a null flow or an IllegalStateException from
            // getFlow, counts as debug off, so logging before setup stays quiet.
            Flow flow = ReadIDData.getFlow();
            if (flow == null) return false;
            return flow.isDebugEnabled();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}

/**
 * Stand-in for the crash-reporting SDK's PgyCrashManager (not served by any registry): nothing is
 * uploaded; register() logs uncaught exceptions with android.util.Log and then hands them on to
 * the handler that was installed before.
 */
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

    private static final String TAG = "PgyCrashManager";

    public static void register(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // register once per process (compared by name: test sandboxes load this class again)
        if (previous != null && previous.getClass().getName().equals(CrashLogger.class.getName())) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(previous));
        Log.i(TAG, "crash reporting registered for " + context.getPackageName());
    }

    private static class CrashLogger implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        CrashLogger(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e(TAG, "uncaught exception in thread " + thread.getName(), e);
            if (mPrevious != null) mPrevious.uncaughtException(thread, e);
        }
    }
}

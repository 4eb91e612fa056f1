package com.jaldano.and_drivingsystem.utils;

import android.util.Log;

/**
 * Writes the app's debug messages to the Android log.
 */
public class DebugLog {
    private static final String TAG = "DrivingSystem";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}

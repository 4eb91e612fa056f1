/*
 * Handles the camera permission for one activity. `hasCameraPermission` asks whether CAMERA is
 * already granted. `requestCameraPermission` starts the system prompt under REQUEST_CODE, and the
 * activity's result callback hands its arguments to `resultGranted`, which recognises that same
 * code. The two static helpers need only a Context: `checkOp` asks the app-op service through
 * reflection and falls back to the plain permission check, and `goToSetting` opens the app's
 * details page so the user can grant the permission there.
 */
package com.jaldano.and_drivingsystem.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * Camera permission: checks, requests and reads the request's result for one activity.
 */
public class PermissionsDelegate {

    /**
     * The request is stamped with this code and `resultGranted` matches against it, so any other
     * request from the same activity that uses 10 would be read as a camera result.
     */
    private static final int REQUEST_CODE = 10;
    private final Activity activity;

    public PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
    }

    /**
     * Gives true only when the code is REQUEST_CODE and the first grant result is
     * PERMISSION_GRANTED. An empty grantResults array, as a dismissed prompt delivers, gives
     * false.
     */
    public boolean resultGranted(int requestCode, String[] permissions, int[] grantResults) {
        return requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the app-op service whether op (26 is the camera) is allowed for this app; where that
     * cannot be asked, the permission itself decides.
     */
    public static boolean checkOp(Context context, int op, String permission) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The method is looked up by name, so a missing method, a null manager or a refused
            // call all throw and land in the catch below.
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Asks about this process's uid and package; the boxed Integer result is unboxed into
            // the mode.
            int mode = (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts as allowed; any other mode returns false without looking at
            // the permission.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            DebugLog.e("checkOp: " + e);
        }
        // Reached only when the reflective query threw.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void goToSetting(Context context) {
        // Builds a "package:" URI around the app's package name, which the settings screen reads
        // to pick the app.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}

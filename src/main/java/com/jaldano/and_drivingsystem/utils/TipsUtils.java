/*
 * Shows short toasts from any thread, using a stored application context and a handler bound to
 * the main looper. init must run before any toast call, because every overload reads both static
 * fields. A call made on the thread named "main" shows the toast at once. A call from any other
 * thread posts the same work to the handler, so it runs on the UI thread.
 */
package com.jaldano.and_drivingsystem.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

public class TipsUtils {

    /**
     * The current thread's name is compared with this, ignoring case; any other name takes the
     * handler path.
     */
    private static final String MAIN = "main";
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static Handler mHandler;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold an activity.
        TipsUtils.context = context.getApplicationContext();
        // Bound to the main looper, so posted toasts run on the UI thread whichever thread called
        // init.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void toast(String text) {
        // Null or empty text is dropped here; the resource and two-argument overloads do not
        // filter it.
        if (!TextUtils.isEmpty(text)) {
            toast(text, Toast.LENGTH_SHORT);
        }
    }

    public static void toast(int textRes) {
        toast(textRes, Toast.LENGTH_SHORT);
    }

    public static void toast(int textRes, int duration) {
        // Resolves the string through the stored context, so init must have run first.
        toast(context.getResources().getString(textRes), duration);
    }

    public static void toast(final String text, final int duration) {
        if (Thread.currentThread().getName().equalsIgnoreCase(MAIN)) {
            Toast.makeText(context, text, duration).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    /**
     * Replaces the empty text toast's view with an ImageView showing the drawable, with the same
     * thread handling as the text toasts.
     */
    public static void toast(final Drawable image) {
        if (Thread.currentThread().getName().equalsIgnoreCase(MAIN)) {
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            ImageView view = new ImageView(context);
            view.setImageDrawable(image);
            toast.setView(view);
            toast.show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    ImageView view = new ImageView(context);
                    view.setImageDrawable(image);
                    toast.setView(view);
                    toast.show();
                }
            });
        }
    }
}

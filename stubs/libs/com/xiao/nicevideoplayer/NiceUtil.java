/**
 * Stand-in for the video player library's NiceUtil (not served by any registry): remembers the
 * play position per video url in SharedPreferences.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class NiceUtil {

    private static final String PREFS = "nice_video_player_positions";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void savePlayPosition(Context context, String url, long position) {
        if (url == null) return;
        prefs(context).edit().putLong(url, position).apply();
    }

    public static long getSavedPlayPosition(Context context, String url) {
        if (url == null) return 0;
        return prefs(context).getLong(url, 0);
    }
}

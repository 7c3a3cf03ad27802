// Stand-in for the AT-command framework's log helper, which can't be had.
package com.motorola.atcmd.base;

import android.util.Log;

public class AtCommandLogUtil {
    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }
}

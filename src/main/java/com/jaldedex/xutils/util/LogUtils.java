package com.jaldedex.xutils.util;

import android.util.Log;

public class LogUtils {
    /** Logs an error with its throwable. */
    public static void e(String msg, Throwable tr) {
        Log.e("xutils", String.valueOf(msg), tr);
    }
}

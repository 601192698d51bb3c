package com.kwai.monitor.e;

import android.util.Log;

/**
 * Stand-in for the Kuaishou ad SDK's log: lines go to logcat under the tag set up by a(),
 * while debug is on.
 */
public class b {
    private static String logTag;
    private static boolean debug;

    public static void a(String tag, String version, boolean enableDebug, boolean toFile) {
        logTag = tag;
        debug = enableDebug;
        c("init", "version " + version);
    }

    public static void c(String tag, String msg) {
        if (debug) {
            Log.d(logTag, tag + ": " + msg);
        }
    }
}

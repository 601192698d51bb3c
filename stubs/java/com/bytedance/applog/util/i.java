package com.bytedance.applog.util;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's log.
 */
public class i {

    public static void a(Throwable throwable) {
        Log.e("AppLog", String.valueOf(throwable.getMessage()), throwable);
    }
}

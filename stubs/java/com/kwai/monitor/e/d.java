package com.kwai.monitor.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Kuaishou ad SDK's network helper.
 */
public class d {

    /**
     * The active network's type (WIFI, MOBILE, ...), "" when there is none.
     */
    public static String c(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}

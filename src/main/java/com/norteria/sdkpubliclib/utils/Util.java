/*
 * Reads the application's manifest meta-data entries as strings through the package manager.
 */
package com.norteria.sdkpubliclib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Util {

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data block or a missing key both give null. String.valueOf turns
            // non-string values into text, such as a number the manifest parser stored as an
            // Integer.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getYW_APPKEY(Context context) {
        return getMetaData(context, "YW_APPKEY");
    }
}

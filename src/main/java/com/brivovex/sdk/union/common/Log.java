/*
 * Writes info-level messages to the platform log under one fixed tag.
 */
package com.brivovex.sdk.union.common;

/**
 * SDK 日志
 */
public class Log {
    private static final String TAG = "UnionSDK";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}

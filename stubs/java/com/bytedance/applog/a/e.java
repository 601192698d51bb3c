package com.bytedance.applog.a;

import android.content.Context;

/**
 * Stand-in for the analytics engine (an analytics service, not rebuilt): it holds the Context
 * that whoever starts it sets.
 */
public class e {
    private static final e instance = new e();
    public Context a_4;

    public static e b() {
        return instance;
    }
}

package com.bytedance.applog.b;

/**
 * Stand-in for the analytics SDK's id check.
 */
public class i {

    /**
     * A cached id is usable when it is not empty and not blank.
     */
    public static boolean d(String id) {
        return id != null && !id.trim().isEmpty();
    }
}

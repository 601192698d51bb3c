/*
 * Callback for an OAID lookup: a success flag, the OAID and a message.
 */
package com.brivovex.sdk.union.common;

public interface OaidGetListener {
    void result(boolean success, String oaid, String msg);
}

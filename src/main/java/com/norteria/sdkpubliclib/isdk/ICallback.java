/*
 * Completion callback that carries an integer code and a JSON payload.
 */
package com.norteria.sdkpubliclib.isdk;

import org.json.JSONObject;

public interface ICallback {
    void onFinished(int code, JSONObject data);
}

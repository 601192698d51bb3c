/*
 * Serializes a string map as JSON object text, so a map {a=1} becomes {"a":"1"}.
 */
package com.norteria.sdkpubliclib.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

public class CPSUtil {

    /**
     * 上报的 content：参数的 json 字符串
     */
    public static String toContent(Context context, HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }
}

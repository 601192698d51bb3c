/*
 * Creates one KuaiShouSDKImpl when the class loads and hands that same object to every caller, so
 * all callers share its state.
 */
package com.brivovex.sdk.cps;

import com.norteria.kuaishou.sdk.KuaiShouSDKImpl;
import com.norteria.sdkpubliclib.cps.CPSSDKInterface;

/**
 * 渠道 SDK 入口，即 KuaiShouSDKImpl 上 @SDKAnnotation 所描述的类
 */
public class CPSTools {
    private static final CPSSDKInterface instance = new KuaiShouSDKImpl();

    public static CPSSDKInterface getInstance() {
        return instance;
    }
}

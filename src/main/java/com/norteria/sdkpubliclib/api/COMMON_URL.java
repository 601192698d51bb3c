/*
 * Endpoint constants built from the sdk.base.url system property, which is read once at class
 * initialization, so setting it later changes nothing.
 */
package com.norteria.sdkpubliclib.api;

/**
 * 服务器地址；基础地址由系统属性 sdk.base.url 设置，默认为本机
 */
public class COMMON_URL {
    public static final String BASE_URL = System.getProperty("sdk.base.url", "http://localhost:8089");
    // 广告上报
    public static final String AD_URL = BASE_URL + "/api/ad/report";
    // 快手付费上报规则
    public static final String AD_KS_PAY_RULE = BASE_URL + "/api/ad/ks_pay_rule";
}

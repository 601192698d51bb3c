/*
 * Enum groups for the login outcome, the registration method and the payment channel.
 */
package com.norteria.sdkpubliclib.cps;

public class CPSType {
    public enum LoginState {
        SUCCESS, FAIL
    }

    public enum RegisterType {
        ACCOUNT, PHONE
    }

    public enum PayType {
        ALIPAY, WECHAT
    }
}

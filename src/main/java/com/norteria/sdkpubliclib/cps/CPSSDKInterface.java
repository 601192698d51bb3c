/*
 * Contract that channel SDK implementations fulfil for lifecycle, account, payment and role
 * events. Device ids arrive through callbacks: initOaid takes a CPSCallbackListener whose oaid
 * method receives a DeviceIdCallBack. That callback then carries the device id, a boolean, the
 * OAID and an error text.
 */
package com.norteria.sdkpubliclib.cps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * 渠道 SDK 接口：游戏通过它上报事件
 */
public interface CPSSDKInterface {

    interface CPSCallbackListener<T> {
        void oaid(T t);
    }

    interface DeviceIdCallBack {
        void oaid(String deviceId, boolean operator, String oaid, String error);
    }

    void init(Application application);

    /**
     * AbstractCPSImpl stores this bean so later events can read it.
     */
    void applicationInitParams(CPSBean cpsBean);

    void initOaid(Context context, CPSCallbackListener<DeviceIdCallBack> listener);

    void initAct(Activity activity);

    void loginEvent(String session, String userId, CPSType.LoginState loginState, LoginParameter loginParameter);

    void logoutEvent();

    void registerEvent(boolean success, CPSType.RegisterType type, String errorMessage, UserParameter userParameter, String rawData);

    void payResultEvent(String cp_order_sn, boolean success, double amount, CPSType.PayType payType, PayParameter payParameter);

    void payTrainEvent(String cp_order_sn, double amount, PayParameter payParameter);

    void roleCreateEvent(String errorMessage, RoleParameter roleCreateParams);

    void roleUpgradeEvent(int levelAfterUpg, String errorMessage, RoleParameter upgradeParams);

    void onResume(Activity activity);

    void onPause(Activity activity);
}

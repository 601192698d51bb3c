/*
 * Base class for channel implementations. applicationInitParams keeps the game's CPSBean in a
 * field that subclasses can use, and the resume and pause hooks only log the activity. Subclasses
 * supply the remaining interface methods.
 */
package com.norteria.sdkpubliclib.cps;

import android.app.Activity;

/**
 * 渠道实现的基类：保存游戏传入的参数
 */
public abstract class AbstractCPSImpl implements CPSSDKInterface {
    protected CPSBean cpsBean;

    @Override
    public void applicationInitParams(CPSBean cpsBean) {
        this.cpsBean = cpsBean;
    }

    @Override
    public void onResume(Activity activity) {
        SPTools.d(getClass().getSimpleName() + " onResume: " + activity.getLocalClassName());
    }

    @Override
    public void onPause(Activity activity) {
        SPTools.d(getClass().getSimpleName() + " onPause: " + activity.getLocalClassName());
    }
}

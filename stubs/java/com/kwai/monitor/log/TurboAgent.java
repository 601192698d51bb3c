package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.a.b;
import com.kwai.monitor.d.a_2;

/**
 * Stand-in for the Kuaishou ad SDK's agent (an ad service, not rebuilt): it sends nothing.
 * init starts com.kwai.monitor.a.b and tells the registered listener the device's OAID;
 * each event writes one line to the SDK's log.
 */
public class TurboAgent {
    private static OAIDListener oaidListener;

    public static void registerOAIDListener(Context context, OAIDListener listener) {
        oaidListener = listener;
    }

    public static void init(TurboConfig config) {
        b.init(config);
        String oaid = a_2.getOAID();
        if (oaidListener != null && !TextUtils.isEmpty(oaid)) {
            oaidListener.OnOAIDValid(oaid);
        }
    }

    public static void onAppActive() {
        log("onAppActive", "");
    }

    public static void onRegister() {
        log("onRegister", "");
    }

    public static void onPay(double amount) {
        log("onPay", amount);
    }

    public static void onGameCreateRole(String roleName) {
        log("onGameCreateRole", roleName);
    }

    public static void onGameUpgradeRole(int level) {
        log("onGameUpgradeRole", level);
    }

    public static void onPageResume(Activity activity) {
        log("onPageResume", activity.getLocalClassName());
    }

    public static void onPagePause(Activity activity) {
        log("onPagePause", activity.getLocalClassName());
    }

    private static void log(String event, Object argument) {
        com.kwai.monitor.e.b.c("TurboAgent", event + ": " + argument);
    }
}

/*
 * Plays one game session through the SDK that CPSTools.getInstance() returns, inside Robolectric.
 * It fakes the app's meta-data, the READ_PHONE_STATE grant, the device id and ANDROID_ID. It then
 * calls the SDK in game order: initialisation, resume, register, role events, pay events and
 * pause. Between steps, play() lets real time pass and runs the main looper, so answers that
 * background threads post to the main thread get handled. Nothing is asserted; what happened is
 * read from the log lines printed to standard output.
 */
package com.norteria.kuaishou.sdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brivovex.sdk.cps.CPSTools;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.norteria.sdkpubliclib.cps.CPSBean;
import com.norteria.sdkpubliclib.cps.CPSSDKInterface;
import com.norteria.sdkpubliclib.cps.CPSType;
import com.norteria.sdkpubliclib.cps.PayParameter;
import com.norteria.sdkpubliclib.cps.RoleParameter;
import com.norteria.sdkpubliclib.cps.UserParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part: plays one session against the stand-in server that the README starts.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class KuaiShouExample {

    /**
     * Sleeps in 50 ms slices and idles the main looper after each one, so callbacks posted from
     * other threads run in between; play(1000) makes 20 rounds, and 0 makes none.
     */
    private static void play(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playOneSession() throws InterruptedException {
        // Sends log lines to the console, which is this test's only output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game's manifest meta-data
        Bundle metaData = new Bundle();
        metaData.putString("KS_APP_ID", "90001");
        metaData.putString("KS_APP_NAME", "demo_game");
        metaData.putString("YW_APPKEY", "demo_key");
        // Puts the bundle on this package's ApplicationInfo, where a PackageManager lookup of the
        // app's meta-data finds it.
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        // the phone
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        // The device helper com.kwai.monitor.e.f returns this id only while READ_PHONE_STATE is
        // granted, which is why the grant comes just above.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // MdidSdk derives the OAID from ANDROID_ID; without it the device counts as unsupported
        // and com.kwai.monitor.d.a_2 gives an empty OAID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1b7d5e8a40");

        CPSSDKInterface sdk = CPSTools.getInstance();
        sdk.applicationInitParams(new CPSBean("demo_channel"));
        // The method reference callBack::oaid is handed to DeviceInfo as the receiver of its
        // answer, so the SDK learns its ids from that lookup.
        sdk.initOaid(activity, callBack -> DeviceInfo.getInstance(activity).getDeviceId(callBack::oaid));
        sdk.initAct(activity);
        sdk.onResume(activity);
        // Gives the work started by initAct a second to finish before the first game event.
        play(1000);
        sdk.registerEvent(true, CPSType.RegisterType.ACCOUNT, null,
                new UserParameter("10001", "player_one", "demo_channel"), "{}");
        sdk.roleCreateEvent(null, new RoleParameter("hero"));
        sdk.roleUpgradeEvent(2, null, new RoleParameter("hero"));
        sdk.payTrainEvent("order_1", 1.0, new PayParameter());
        play(500);
        sdk.payResultEvent("order_1", true, 1.0, CPSType.PayType.WECHAT, null);
        play(500);
        // A second order, with no payTrainEvent before it and a larger amount.
        sdk.payResultEvent("order_2", true, 6.0, CPSType.PayType.WECHAT, null);
        sdk.onPause(activity);
        play(1000);
    }
}

/*
 * Robolectric tests of the static b. After init with a TurboConfig, b.a(key) is expected to return
 * one value per key, taken from the config or from device state. x and w handle a register flag,
 * and y handles a three-day global-id timer kept in the ks_turbo_sdk_pref preferences. tearDown
 * restores the default time zone that the first test changes.
 */
package com.kwai.monitor.a;

import static android.Manifest.permission.READ_PHONE_STATE;
import static com.brivovex.sdk.union.common.AndroidOSInfoTest.IMEI;
import static com.brivovex.sdk.union.common.AndroidOSInfoTest.deviceOaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.kwai.monitor.log.TurboConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BTest {
    /**
     * Preference key for the time of the last global-id check, in milliseconds.
     */
    private static final String GLOBAL_ID_TIME = "ks_register_get_global_id_time";
    private final TimeZone timeZone = TimeZone.getDefault();
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a new process: b reads its preferences afresh
        ReflectionHelpers.setStaticField(b.class, "mSharedPreferences", null);
        b.init(TurboConfig.TurboConfigBuilder.create(context)
                .setAppId("90001").setAppName("game").setAppChannel("channel_k").build());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void eachKeyIsReadFromTheConfigAndTheDevice() throws Exception {
        // xhdpi is density 320, or 2 px per dp, so 360dp by 640dp gives a 720 by 1280 px display.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        // GMT+08:00 is expected to come back as timezone 8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android_k");
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(game);
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1");
        b.b("global_1");
        long before = System.currentTimeMillis();

        assertEquals("90001", b.a("appId"));
        assertEquals("game", b.a("appName"));
        assertEquals("channel_k", b.a("appChannel"));
        // Without READ_PHONE_STATE the imei key gives an empty string; with it, the key gives a
        // fixed 32-character lowercase hex value.
        assertEquals("", b.a("imei"));
        shadowOf(context).grantPermissions(READ_PHONE_STATE);
        assertEquals("40bab137c0b007a222fa3fa1782c5ea7", b.a("imei"));
        assertEquals(deviceOaid(context), b.a("oaid"));
        assertEquals("02:11:22:33:44:55", b.a("mac"));
        String clientIp = (String) b.a("clientIp");
        // clientIp depends on the host: it is either empty or a non-loopback IPv4 address.
        assertTrue(clientIp.isEmpty() || InetAddress.getByName(clientIp) instanceof Inet4Address
                && !InetAddress.getByName(clientIp).isLoopbackAddress());
        assertEquals("android_k", b.a("androidId"));
        assertEquals(context.getPackageName(), b.a("packageName"));
        assertEquals(320, b.a("densityDpi"));
        assertEquals(1280, b.a("displayH"));
        assertEquals(720, b.a("displayW"));
        assertEquals(8, b.a("timezone"));
        // The rom value is a fixed label, a space, and then the overridden property value.
        assertEquals("EMUI EmotionUI_10.1", b.a("rom"));
        assertTrue(((List<?>) b.a("appList")).contains("com.example.game"));
        assertTrue((Long) b.a("eventTimestamp") >= before);
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so the active network reports WIFI; with no active
        // network, netType is empty.
        ReflectionHelpers.setField(wifiNetwork, "mTypeName", "WIFI");
        connectivity.setActiveNetworkInfo(wifiNetwork);
        assertEquals("WIFI", b.a("netType"));
        connectivity.setActiveNetworkInfo(null);
        assertEquals("", b.a("netType"));
        assertEquals("global_1", b.a("globalId"));
        assertNull(b.a("unknown"));

        // With ANDROID_ID cleared, the oaid key gives an empty string.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", b.a("oaid"));
    }

    @Test
    public void registerFlagAndGlobalIdEveryThreeDays() {
        SharedPreferences preferences = context.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        // x stays false until w has been called.
        assertFalse(b.x());
        b.w();
        assertTrue(b.x());

        // The first y call records the current time and returns false, and a second call within
        // three days also gives false.
        assertFalse(b.y());
        long first = preferences.getLong(GLOBAL_ID_TIME, 0);
        assertTrue(first > 0);
        assertFalse(b.y());
        // 1000·60·60·24·3 = 259,200,000 ms, so moving the stored time back three days makes y
        // return true and store a fresh time.
        preferences.edit().putLong(GLOBAL_ID_TIME, first - 1000L * 60 * 60 * 24 * 3).commit();
        assertTrue(b.y());
        assertTrue(preferences.getLong(GLOBAL_ID_TIME, 0) >= first);
        assertFalse(b.y());

        // Once a global id is stored, y is expected to stay false even with a stored time far in
        // the past.
        b.b("global_2");
        preferences.edit().putLong(GLOBAL_ID_TIME, 1).commit();
        assertFalse(b.y());
    }
}

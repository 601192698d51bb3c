/*
 * Robolectric tests of DeviceInfo: the IMEI cache, the OAID lookup and its cache, the choice of
 * device id, and the IP, MAC and name helpers. Cached values live in a SharedPreferences file that
 * tests clear to force a fresh read. Callback outputs are appended to results in call order and
 * checked with one list assertion.
 */
package com.brivovex.sdk.union.common;

import static com.brivovex.sdk.union.common.AndroidOSInfoTest.IMEI;
import static com.brivovex.sdk.union.common.AndroidOSInfoTest.deviceOaid;
import static com.brivovex.sdk.union.common.AndroidOSInfoTest.grantPhoneState;
import static com.brivovex.sdk.union.common.AndroidOSInfoTest.setAndroidId;
import static com.brivovex.sdk.union.common.AndroidOSInfoTest.setSdkInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private DeviceInfo deviceInfo;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        deviceInfo = DeviceInfo.getInstance(activity);
        telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setDeviceId(IMEI);
    }

    @Test
    public void imeiIsReadOnceAndCached() {
        setSdkInt(28);
        // Without the permission, the lookup gives "unknown" and caches nothing, so the next call
        // with the permission reads the device.
        telephony.setReadPhoneStatePermission(false);
        assertEquals("unknown", DeviceInfo.getIMEI(0));
        telephony.setReadPhoneStatePermission(true);
        assertEquals(IMEI, DeviceInfo.getIMEI(0));
        // A changed device id is not seen, because the first value read stays cached for both the
        // static and the instance getter.
        telephony.setDeviceId("860000000000002");
        assertEquals(IMEI, DeviceInfo.getIMEI(0));
        assertEquals(IMEI, deviceInfo.getIMEI());

        preferences().edit().clear().commit();
        // With the cache cleared, slot 0 holds a 14-character value and slot 1 a 15-digit one. The
        // instance getter is expected to return slot 1.
        telephony.setDeviceId("A0000012345678");
        telephony.setDeviceId(1, "860000000000003");
        assertEquals("860000000000003", deviceInfo.getIMEI());

        preferences().edit().clear().commit();
        setSdkInt(29);
        setAndroidId(activity, "android_imei");
        // At 29, the slot lookup gives "unknown" while the instance getter falls back to the OAID.
        assertEquals("unknown", DeviceInfo.getIMEI(0));
        assertEquals(deviceOaid(activity), deviceInfo.getIMEI());
    }

    private SharedPreferences preferences() {
        // The file name matches DeviceInfo's fully qualified class name, and mode 0 is
        // MODE_PRIVATE.
        return activity.getSharedPreferences("com.brivovex.sdk.union.common.DeviceInfo", 0);
    }

    @Test
    public void oaidComesFromTheIdentifierServiceAndIsCached() {
        // This call comes before ANDROID_ID is set, so it is expected to report failure with an
        // empty OAID. The second call reports success and the OAID, and each getOAID callback adds
        // code 1 with the cached OAID.
        DeviceInfo.initOaid((success, oaid, msg) -> results.add(success + " " + oaid));
        setAndroidId(activity, "android_oaid");
        String oaid = deviceOaid(activity);
        DeviceInfo.initOaid((success, deviceId, msg) -> results.add(success + " " + deviceId));
        // The first plain getOAID is expected to give "unknown". The next one gives the earlier
        // OAID even though ANDROID_ID has changed, which shows the cache is read.
        assertEquals("unknown", DeviceInfo.getOAID());
        setAndroidId(activity, "android_other");
        assertEquals(oaid, DeviceInfo.getOAID());
        DeviceInfo.getOAID(this::onFinished);

        // Clearing the cache makes the next lookup ask the identifier service again, so the OAID
        // for the new ANDROID_ID comes back.
        preferences().edit().clear().commit();
        DeviceInfo.getOAID(this::onFinished);
        assertEquals(deviceOaid(activity), DeviceInfo.getOAID());
        assertEquals("[false , true " + oaid + ", 1 " + oaid + ", 1 " + deviceOaid(activity) + "]", results.toString());
    }

    private void onFinished(int code, JSONObject data) {
        results.add(code + " " + data.optString("oaid"));
    }

    @Test
    public void deviceIdIsTheImeiBelowApi29ElseTheOaid() {
        setAndroidId(activity, "android_device");
        String oaid = deviceOaid(activity);
        // At the default SDK level, both the device id and the OAID are the OAID; the success flag
        // is not recorded.
        deviceInfo.getDeviceId((deviceId, success, deviceOaid, msg) -> results.add(deviceId + " " + deviceOaid));
        setSdkInt(28);
        grantPhoneState();
        // At 28 with the permission granted, reading the IMEI first makes it the device id, while
        // the OAID stays the same.
        DeviceInfo.getIMEI(0);
        deviceInfo.getDeviceId((deviceId, success, deviceOaid, msg) -> results.add(deviceId + " " + deviceOaid));

        assertEquals("[" + oaid + " " + oaid + ", " + IMEI + " " + oaid + "]", results.toString());
    }

    @Test
    public void macIpAndName() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("192.168.1.23", deviceInfo.getLocalIpAddress());

        String mac = DeviceInfo.getMACAddress();
        // NetworkInterface belongs to the host JVM, so the result depends on the machine. Without
        // wlan0 the fixed fallback address is expected; otherwise the result is colon-separated
        // uppercase hex pairs or empty text.
        if (NetworkInterface.getByName("wlan0") == null) {
            assertEquals("02:00:00:00:00:00", mac);
        } else {
            assertTrue(mac, mac.matches("([0-9A-F]{2}(:[0-9A-F]{2})*)?"));
        }

        ShadowBuild.setManufacturer("xiaomi");
        ShadowBuild.setModel("MI 9");
        // A lower-case manufacturer is capitalised and placed before the model. When the model
        // already starts with the manufacturer, the model is expected alone.
        assertEquals("Xiaomi MI 9", deviceInfo.getDeviceName());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Google Pixel 8");
        assertEquals("Google Pixel 8", deviceInfo.getDeviceName());
        // An empty string capitalises to itself.
        assertEquals("", deviceInfo.capitalize(""));
    }
}

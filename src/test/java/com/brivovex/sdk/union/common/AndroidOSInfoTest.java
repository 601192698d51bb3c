/*
 * Robolectric tests of AndroidOSInfo's static device queries: build fields, vendor ROM checks,
 * IMEI lookup for each kind of caller below API 29, and the OAID from 29 on. They also cover the
 * UUID layout, SIM and operator fields, and pad detection. setUp builds a resumed
 * FragmentActivity, seeds the shadow telephony with an IMEI and SIM serial, and sets DeviceInfo up
 * with the activity. The static helpers are shared with the other device tests through static
 * imports.
 */
package com.brivovex.sdk.union.common;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AndroidOSInfoTest {
    /**
     * Fifteen-digit device id seeded in setUp; the other device tests import it as their expected
     * IMEI.
     */
    public static final String IMEI = "860000000000001";
    private FragmentActivity activity;
    private ShadowTelephonyManager telephony;

    static void setSdkInt(int sdkInt) {
        // Overwrites the final static SDK_INT by reflection, so code that branches on the API
        // level takes the chosen path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    /** A device shows its ANDROID_ID through Settings.Secure and Settings.System; Robolectric keeps them apart. */
    static void setAndroidId(Context context, String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** The OAID that the device's identifier service gives. */
    public static String deviceOaid(Context context) {
        // A one-element array is used because a lambda cannot assign a local variable. If InitSdk
        // does not call back before it returns, the method returns null.
        String[] oaid = {null};
        new MdidSdk().InitSdk(context, (support, supplier) -> oaid[0] = supplier.getOAID());
        return oaid[0];
    }

    static void grantPhoneState() {
        // Granted on the application, so every activity built in the test sees the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setDeviceId(IMEI);
        telephony.setSimSerialNumber("89860012");
        // The returned instance is discarded; the call only sets DeviceInfo up with this activity
        // before each test.
        DeviceInfo.getInstance(activity);
    }

    private android.app.Fragment addAppFragment() {
        android.app.Fragment appFragment = new android.app.Fragment();
        // commitNow attaches the fragment at once, so its getActivity is non-null when the code
        // under test uses it.
        activity.getFragmentManager().beginTransaction().add(appFragment, "app").commitNow();
        return appFragment;
    }

    @Test
    public void describesTheSystem() {
        ShadowBuild.setModel("MI 9");
        ShadowBuild.setBrand("Xiaomi");

        assertEquals(Build.VERSION.SDK_INT, AndroidOSInfo.getAndroidSDKInt());
        assertEquals(Build.VERSION.RELEASE, AndroidOSInfo.getAndroidVersion());
        assertEquals("MI 9", AndroidOSInfo.getSystemModel());
        assertEquals("Xiaomi", AndroidOSInfo.getDeviceBrand());
        // getDeviceInfo returns multi-line text, and the surrounding newlines require each label
        // to sit on a line of its own.
        assertTrue(AndroidOSInfo.getDeviceInfo().contains("\n系统定制商：Xiaomi\n"));
        assertTrue(AndroidOSInfo.getDeviceInfo().contains("\n版本：MI 9\n"));
    }

    @Test
    public void recognisesMiuiAndFlyme() throws IOException {
        // A matching manufacturer or a matching brand is enough on its own. When neither matches,
        // a version-name key in build.prop decides the first check, and the display-id property
        // decides the second.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("google");
        assertTrue(AndroidOSInfo.isMIUI());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("Xiaomi");
        assertTrue(AndroidOSInfo.isMIUI());

        ShadowBuild.setBrand("google");
        File buildProp = new File(Environment.getRootDirectory(), "build.prop");
        // Deleting the file first ensures no earlier file can make the check pass. It is deleted
        // again at the end, so later tests start without it.
        buildProp.delete();
        assertFalse(AndroidOSInfo.isMIUI());
        // The image's root directory may not exist in Robolectric's file system, so it is created
        // before writing.
        buildProp.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(buildProp)) {
            writer.write("ro.miui.ui.version.name=V125\n");
        }
        assertTrue(AndroidOSInfo.isMIUI());
        try (Writer writer = new FileWriter(buildProp)) {
            writer.write("ro.build.version.release=13\n");
        }
        // A build.prop without the version-name key gives false, so the key decides the result,
        // not the file's presence.
        assertFalse(AndroidOSInfo.isMIUI());
        buildProp.delete();

        ShadowSystemProperties.override("ro.build.display.id", "Flyme 8.0.5.0A");
        assertTrue(AndroidOSInfo.isMeizuFlymeOS());
        ShadowSystemProperties.override("ro.build.display.id", "QKQ1.190825.002");
        assertFalse(AndroidOSInfo.isMeizuFlymeOS());
        ShadowSystemProperties.override("ro.build.display.id", "");
        assertFalse(AndroidOSInfo.isMeizuFlymeOS());
    }

    @Test
    public void imeiBelowApi29ForEachKindOfCaller() {
        // API 28 makes the IMEI path run instead of the OAID path.
        setSdkInt(28);
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "support").commit();
        // The support commit is asynchronous; executing pending transactions attaches the fragment
        // before it is used.
        activity.getSupportFragmentManager().executePendingTransactions();
        android.app.Fragment appFragment = addAppFragment();

        // Without READ_PHONE_STATE, the activity overload gives "unknown" and getIMEI2 gives null,
        // and these calls start a permission request.
        assertEquals("unknown", AndroidOSInfo.getIMEI(activity));
        assertNull(AndroidOSInfo.getIMEI2(appFragment));
        // Pending main-looper work runs first. The framework records a permission request as an
        // activity started for result, and that request's names extra holds READ_PHONE_STATE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(READ_PHONE_STATE, shadowOf(activity).getNextStartedActivityForResult()
                .intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        grantPhoneState();
        assertEquals(IMEI, AndroidOSInfo.getIMEI(activity));
        // A second activity, passed with a null second argument to the two-argument overload,
        // gives the same IMEI.
        assertEquals(IMEI, AndroidOSInfo.getIMEI(Robolectric.buildActivity(Activity.class).setup().get(), null));
        assertEquals(IMEI, AndroidOSInfo.getIMEI(fragment));
        assertEquals(IMEI, AndroidOSInfo.getIMEI(appFragment));
        assertEquals(IMEI, AndroidOSInfo.getIMEI2(appFragment));
        // Any other caller type falls back to "unknown", and a null fragment makes getIMEI2 return
        // null.
        assertEquals("unknown", AndroidOSInfo.getIMEI(new Object()));
        assertNull(AndroidOSInfo.getIMEI2(null));
    }

    @Test
    public void imeiFromApi29IsTheOaid() {
        setAndroidId(activity, "android_29");
        android.app.Fragment appFragment = addAppFragment();

        assertEquals(deviceOaid(activity), AndroidOSInfo.getIMEI(activity));
        assertEquals(deviceOaid(activity), AndroidOSInfo.getIMEI2(appFragment));
    }

    @Test
    public void deviceUuidJoinsAndroidIdImeiAndSimSerial() {
        setSdkInt(28);
        setAndroidId(activity, "a1b2");
        grantPhoneState();
        // The IMEI is read first because the UUID is expected to include it.
        AndroidOSInfo.getIMEI(activity);
        UUID uuid = UUID.fromString(AndroidOSInfo.getDeviceUUID(activity));

        // The UUID is built from three hashCodes. ANDROID_ID fills the high 64 bits, and the low
        // 64 bits hold the IMEI hash in their upper half and the SIM serial hash in their lower
        // half. For "a1b2", 97·29791 + 49·961 + 98·31 + 50 = 2939904, which is the expected high
        // half.
        assertEquals("a1b2".hashCode(), uuid.getMostSignificantBits());
        assertEquals(IMEI.hashCode(), (int) (uuid.getLeastSignificantBits() >>> 32));
        assertEquals("89860012".hashCode(), (int) uuid.getLeastSignificantBits());

        // With the permission revoked and another IMEI lookup made, the UUID is expected to fall
        // back to "unknown".
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        AndroidOSInfo.getIMEI2(addAppFragment());
        assertEquals("unknown", AndroidOSInfo.getDeviceUUID(activity));

        setSdkInt(29);
        // At API 29, the first call is expected to give "unknown" and the next one the OAID.
        assertEquals("unknown", AndroidOSInfo.getDeviceUUID(activity));
        assertEquals(deviceOaid(activity), AndroidOSInfo.getDeviceUUID(activity));
    }

    @Test
    public void simOperatorAndroidIdAndScreen() {
        grantPhoneState();
        telephony.setSubscriberId("460001234567890");
        setAndroidId(activity, "a1b2");

        assertEquals("89860012", AndroidOSInfo.getIccid(activity));
        assertEquals("460001234567890", AndroidOSInfo.getIMSI(activity));
        assertEquals("a1b2", AndroidOSInfo.getAndroidId(activity));
        // Operator codes are paired with the expected carrier names, and unrecognised or empty
        // codes map to the unknown label. The code is used as the assertion message, so a failure
        // names it.
        String[][] operators = {{"46000", "中国移动"}, {"46002", "中国移动"}, {"46001", "中国联通"},
                {"46003", "中国电信"}, {"31026", "未知"}, {"", "未知"}};
        for (String[] operator : operators) {
            telephony.setNetworkOperator(operator[0]);
            assertEquals(operator[0], operator[1], AndroidOSInfo.getOperator(activity));
        }

        // Screen-size qualifiers: normal counts as a phone, while large and xlarge count as a pad.
        RuntimeEnvironment.setQualifiers("normal");
        assertFalse(AndroidOSInfo.isPad(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(AndroidOSInfo.isPad(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue(AndroidOSInfo.isPad(RuntimeEnvironment.getApplication()));
    }
}

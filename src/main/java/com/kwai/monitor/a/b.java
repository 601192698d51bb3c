/*
 * Keeps the configuration passed to init in static fields and answers app and device attribute
 * lookups by key, reading most values on demand from the platform or helper classes. init must run
 * first, because nearly every getter and all preference methods use mContext. A SharedPreferences
 * file is opened lazily by whichever method needs it first. It stores a global id, a
 * registration-success flag and the time of the last global-id attempt, which y uses to decide
 * when to ask again.
 */
package com.kwai.monitor.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.monitor.d.a_2;
import com.kwai.monitor.e.d;
import com.kwai.monitor.e.e;
import com.kwai.monitor.e.f;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboConfig;

import java.util.Locale;

public class b {
    private static Context mContext;
    private static String mAppId;
    private static String mAppName;
    private static String mChannel;
    private static OAIDProxy mOAIDProxy;
    private static SharedPreferences mSharedPreferences;

    public static void init(TurboConfig config) {
        // The application context is kept rather than the passed one, so a short-lived context is
        // not held in a static field.
        mContext = config.mContext.getApplicationContext();
        mAppId = config.mAppId;
        mAppName = config.mAppName;
        mChannel = config.mChannel;
        mOAIDProxy = config.mOAIDProxy;
        // The version string here matches getSdkVersionName.
        com.kwai.monitor.e.b.a("KS_LOG", "1.0.5", config.mEnableDebug, false);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Maps a key name to its value: a String, a boxed Integer or Long for the numeric getters, or
     * null for any key not listed. appList is the only case that calls a helper directly instead
     * of a getter.
     */
    public static Object a(String key) {
        Object value = null;
        switch (key) {
            case "appId":
                value = getAppId();
                break;
            case "appName":
                value = getAppName();
                break;
            case "appChannel":
                value = getAppChannel();
                break;
            case "imei":
                value = getImei();
                break;
            case "oaid":
                value = getOAID();
                break;
            case "mac":
                value = getMac();
                break;
            case "clientIp":
                value = getClientIp();
                break;
            case "androidId":
                value = getAndroidId();
                break;
            case "sdkVersion":
                value = getSdkVersion();
                break;
            case "sdkVersionName":
                value = getSdkVersionName();
                break;
            case "packageName":
                value = getPackageName();
                break;
            case "osType":
                value = getOsType();
                break;
            case "osVersion":
                value = getOsVersion();
                break;
            case "deviceModel":
                value = getDeviceModel();
                break;
            case "deviceBrand":
                value = getDeviceBrand();
                break;
            case "deviceManufacturer":
                value = getDeviceManufacturer();
                break;
            case "densityDpi":
                value = getDensityDpi();
                break;
            case "displayH":
                value = getDisplayH();
                break;
            case "displayW":
                value = getDisplayW();
                break;
            case "language":
                value = getLanguage();
                break;
            case "timezone":
                value = getTimezone();
                break;
            case "cpuAbi":
                value = getCpuAbi();
                break;
            case "region":
                value = getRegion();
                break;
            case "rom":
                value = getRom();
                break;
            case "appList":
                value = f.j(mContext);
                break;
            case "eventTimestamp":
                value = getEventTimestamp();
                break;
            case "netType":
                value = getNetType();
                break;
            case "globalId":
                value = getGlobalId();
                break;
            default:
                break;
        }
        return value;
    }

    private static String getAppId() {
        return mAppId;
    }

    private static String getAppName() {
        return mAppName;
    }

    private static String getAppChannel() {
        return mChannel;
    }

    private static String getImei() {
        String strImei = f.d(mContext);
        com.kwai.monitor.e.b.c("TurboHelper", "imei:" + strImei);
        // The raw value is logged, but only the result of com.kwai.monitor.e.c.f applied to it is
        // returned.
        return com.kwai.monitor.e.c.f(strImei);
    }

    private static int getSdkVersion() {
        return 1;
    }

    private static String getSdkVersionName() {
        return "1.0.5";
    }

    /**
     * a_2's value is taken first. Only when it is empty and a proxy was configured is the proxy
     * asked, and an empty or null answer from the proxy becomes an empty string. Without a proxy,
     * an empty first value is returned as it is.
     */
    private static String getOAID() {
        String oaid = a_2.getOAID();
        if (TextUtils.isEmpty(oaid) && mOAIDProxy != null) {
            // 使用传入的OAIDProxy
            oaid = mOAIDProxy.getOAID();
            com.kwai.monitor.e.b.c("TurboHelper", "getOAID by OAIDProxy: " + oaid);
            oaid = TextUtils.isEmpty(oaid) ? "" : oaid;
        }
        com.kwai.monitor.e.b.c("TurboHelper", "oaid:" + oaid);
        return oaid;
    }

    private static String getMac() {
        return f.i(mContext);
    }

    private static String getClientIp() {
        return f.R();
    }

    private static String getAndroidId() {
        return f.h(mContext);
    }

    private static String getPackageName() {
        return mContext.getPackageName();
    }

    private static String getOsType() {
        return "Android";
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getDeviceBrand() {
        return Build.BRAND;
    }

    private static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    private static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    private static int getDensityDpi() {
        return f.e(mContext);
    }

    private static int getDisplayH() {
        return f.g(mContext);
    }

    private static int getDisplayW() {
        return f.f(mContext);
    }

    private static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    private static int getTimezone() {
        return f.r();
    }

    /**
     * Joins e's name and version with one space; for example, name X and version 12 give "X 12".
     */
    private static String getRom() {
        return e.getName() + " " + e.getVersion();
    }

    private static long getEventTimestamp() {
        return System.currentTimeMillis();
    }

    private static String getNetType() {
        return d.c(mContext);
    }

    /**
     * Returns an empty string until b stores an id. The preference file is opened on first use
     * here or in b, w, x or y.
     */
    private static String getGlobalId() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getString("ks_global_id", "");
    }

    public static void b(String globalId) {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getGlobalId already sees the new id.
        mSharedPreferences.edit().putString("ks_global_id", globalId).apply();
    }

    public static void w() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        // Nothing here clears the flag, so x returns false until w has run and true after.
        mSharedPreferences.edit().putBoolean("ks_register_success", true).apply();
    }

    public static boolean x() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getBoolean("ks_register_success", false);
    }

    // globalId为空时，每3天重新获取一次
    public static boolean y() {
        // Returns true at most once per three-day window, and only while no global id is stored.
        // The first call just records the time, and later calls compare against it. Three days is
        // 1000*60*60*24*3 = 259,200,000 ms. With a recorded time T, a call at T+259,199,999
        // returns false, while a call at T+259,200,000 returns true and moves the recorded time
        // forward, so the next true comes no sooner than three more days.
        String globalId = getGlobalId();
        if (!TextUtils.isEmpty(globalId)) {
            // globalId存在，不需要重新获取
            return false;
        }
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        long time = mSharedPreferences.getLong("ks_register_get_global_id_time", 0);
        long curTime = System.currentTimeMillis();
        if (time == 0) {
            // 第一次，记录时间，并不需要去获取globalId
            mSharedPreferences.edit().putLong("ks_register_get_global_id_time", curTime).apply();
            return false;
        }
        // If the clock has moved back, apart is negative and the check below fails. No fetch then
        // happens until the clock passes the recorded time plus three days.
        long apart = curTime - time;
        if (apart >= 1000L * 60 * 60 * 24 * 3) {
            // 3天未获取到globalId, 去获取一次
            mSharedPreferences.edit().putLong("ks_register_get_global_id_time", curTime).apply();
            return true;
        }
        return false;
    }
}

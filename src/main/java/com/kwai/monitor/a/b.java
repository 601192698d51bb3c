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
    private static Context c_2;
    private static String mAppId;
    private static String mAppName;
    private static String mChannel;
    private static OAIDProxy mOAIDProxy;
    private static SharedPreferences d_2;

    public static void init(TurboConfig config) {
        c_2 = config.mContext.getApplicationContext();
        mAppId = config.mAppId;
        mAppName = config.mAppName;
        mChannel = config.mChannel;
        mOAIDProxy = config.mOAIDProxy;
        com.kwai.monitor.e.b.a("KS_LOG", "1.0.5", config.mEnableDebug, false);
    }

    public static Context getContext() {
        return c_2;
    }

    public static Object a(String key) {
        Object value = null;
        switch (key) {
            case "appId":
                value = a();
                break;
            case "appName":
                value = b();
                break;
            case "appChannel":
                value = c();
                break;
            case "imei":
                value = getImei();
                break;
            case "oaid":
                value = getOAID();
                break;
            case "mac":
                value = d();
                break;
            case "clientIp":
                value = e();
                break;
            case "androidId":
                value = f();
                break;
            case "sdkVersion":
                value = g();
                break;
            case "sdkVersionName":
                value = h();
                break;
            case "packageName":
                value = getPackageName();
                break;
            case "osType":
                value = i();
                break;
            case "osVersion":
                value = getOsVersion();
                break;
            case "deviceModel":
                value = j();
                break;
            case "deviceBrand":
                value = k();
                break;
            case "deviceManufacturer":
                value = l();
                break;
            case "densityDpi":
                value = n();
                break;
            case "displayH":
                value = o();
                break;
            case "displayW":
                value = p();
                break;
            case "language":
                value = getLanguage();
                break;
            case "timezone":
                value = r();
                break;
            case "cpuAbi":
                value = m();
                break;
            case "region":
                value = q();
                break;
            case "rom":
                value = s();
                break;
            case "appList":
                value = f.j(c_2);
                break;
            case "eventTimestamp":
                value = t();
                break;
            case "netType":
                value = u();
                break;
            case "globalId":
                value = v();
                break;
            default:
                break;
        }
        return value;
    }

    private static String a() {
        return mAppId;
    }

    private static String b() {
        return mAppName;
    }

    private static String c() {
        return mChannel;
    }

    private static String getImei() {
        String strImei = f.d(c_2);
        com.kwai.monitor.e.b.c("TurboHelper", "imei:" + strImei);
        return com.kwai.monitor.e.c.f(strImei);
    }

    private static int g() {
        return 1;
    }

    private static String h() {
        return "1.0.5";
    }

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

    private static String d() {
        return f.i(c_2);
    }

    private static String e() {
        return f.R();
    }

    private static String f() {
        return f.h(c_2);
    }

    private static String getPackageName() {
        return c_2.getPackageName();
    }

    private static String i() {
        return "Android";
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String j() {
        return Build.MODEL;
    }

    private static String k() {
        return Build.BRAND;
    }

    private static String l() {
        return Build.MANUFACTURER;
    }

    private static String m() {
        return Build.CPU_ABI;
    }

    private static int n() {
        return f.e(c_2);
    }

    private static int o() {
        return f.g(c_2);
    }

    private static int p() {
        return f.f(c_2);
    }

    private static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String q() {
        return Locale.getDefault().getCountry();
    }

    private static int r() {
        return f.r();
    }

    private static String s() {
        return e.getName() + " " + e.getVersion();
    }

    private static long t() {
        return System.currentTimeMillis();
    }

    private static String u() {
        return d.c(c_2);
    }

    private static String v() {
        if (d_2 == null) {
            d_2 = c_2.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        return d_2.getString("ks_global_id", "");
    }

    public static void b(String globalId) {
        if (d_2 == null) {
            d_2 = c_2.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        d_2.edit().putString("ks_global_id", globalId).apply();
    }

    public static void w() {
        if (d_2 == null) {
            d_2 = c_2.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        d_2.edit().putBoolean("ks_register_success", true).apply();
    }

    public static boolean x() {
        if (d_2 == null) {
            d_2 = c_2.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        return d_2.getBoolean("ks_register_success", false);
    }

    // globalId为空时，每3天重新获取一次
    public static boolean y() {
        String globalId = v();
        if (!TextUtils.isEmpty(globalId)) {
            // globalId存在，不需要重新获取
            return false;
        }
        if (d_2 == null) {
            d_2 = c_2.getSharedPreferences("ks_turbo_sdk_pref", Context.MODE_PRIVATE);
        }
        long time = d_2.getLong("ks_register_get_global_id_time", 0);
        long curTime = System.currentTimeMillis();
        if (time == 0) {
            // 第一次，记录时间，并不需要去获取globalId
            d_2.edit().putLong("ks_register_get_global_id_time", curTime).apply();
            return false;
        }
        long apart = curTime - time;
        if (apart >= 1000L * 60 * 60 * 24 * 3) {
            // 3天未获取到globalId, 去获取一次
            d_2.edit().putLong("ks_register_get_global_id_time", curTime).apply();
            return true;
        }
        return false;
    }
}

/*
 * Supplies device identifiers, mainly OAID and IMEI, and caches them in one private
 * SharedPreferences file. getInstance stores the Context in a static field that every method
 * reads, so getInstance must be called before any other method. OAID requests go through initOaid,
 * which calls the MdidSdk library and reports the outcome through an OaidGetListener. getOAID and
 * getOAID(callback) store that outcome in preferences and serve cached values later. IMEI reads
 * use TelephonyManager below API 29 and switch to OAID on newer systems. getDeviceId combines the
 * two sources.
 */
package com.brivovex.sdk.union.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.norteria.sdkpubliclib.isdk.ICallback;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Name of the preferences file holding the cached "OAID" and IMEI entries.
     */
    private static final String SP_Key = "com.brivovex.sdk.union.common.DeviceInfo";
    /**
     * Shared by all methods; getDeviceUUID casts it to Activity, so it has to be an Activity for
     * that call.
     */
    private static Context context;
    private static final String OAID="OAID";
    private static String oaid = "unknown";
    /**
     * getIMEI(int) sets it to "imei"; the instance getIMEI() reads and writes under whatever it holds.
     */
    private static String imeiKey;


    public interface DeviceIdGetListener {
        void result(String deviceId, boolean success, String oaid, String msg);
    }

    private static DeviceInfo ourInstance = new DeviceInfo();

    /**
     * Each call replaces the static context for all later calls, including static ones.
     */
    public static DeviceInfo getInstance(Context context) {
        DeviceInfo.context = context;
        return ourInstance;
    }

    private DeviceInfo() {
    }

    /**
     * 获取当前平台的UUID
     * @return UUID
     * @see AndroidOSInfo#getDeviceUUID(Activity)
     */
    public static String getDeviceUUID(){
        // Throws ClassCastException if the stored context is not an Activity.
        return AndroidOSInfo.getDeviceUUID((Activity) context);
    }

    /**
     * 用于初始化IMEI的
     */
    public static String getIMEI(int id) {
        SharedPreferences preferences = context.getSharedPreferences(SP_Key, Context.MODE_PRIVATE);
        imeiKey="imei";
        // A stored "", null or "unknown" all count as "not yet fetched", so a failed read is
        // retried on the next call.
        String imei = preferences.getString("imei","unknown");
        if (imei == null || "".equals(imei)|| "unknown".equals(imei))
        {
            SharedPreferences.Editor edit = preferences.edit();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // On API 29+ nothing is written under "imei"; getOAID handles its own caching.
                imei = getOAID();
                return imei;
            } else {
                imei = getIMEIImpl();
                // Even an "unknown" result is stored, which the check above treats as missing next
                // time.
                edit.putString("imei", imei);
                edit.apply();
                android.util.Log.d("YOUYUN", "getIMEI: 初始化 imei ："+imei);
                return imei;
            }
        } else {
            return imei;
        }
    }

    /**
     * 真正获取imei
     */
    @SuppressLint("MissingPermission")
    private static String getIMEIImpl() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            // A missing id, or one of exactly 14 characters, triggers a second read from slot
            // index 1.
            if (deviceId == null || deviceId.length() == 14) {
                deviceId = telephonyManager.getDeviceId(1);
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                return deviceId;
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            android.util.Log.e("Device id", "getIMEIImpl: 获取imei失败："+msg);
        }
        // Any exception, or an empty or null id from both reads, ends as "unknown".
        return "unknown";
    }

    /**
     * 通过移动安全联盟 SDK 获取 oaid
     */
    @SuppressLint("HardwareIds")
    private static int directCall(Context context,OaidGetListener oaidGetListener) {
        try{
            MdidSdk mdidSdk=new MdidSdk();
            // The int from InitSdk is passed straight back as the status; the identifier itself
            // arrives only through OnSupport.
            return mdidSdk.InitSdk(context, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    String oaid = "";
                    // Without a supplier, callers are told of the failure with an empty oaid.
                    if (idSupplier!=null) {
                        oaid = idSupplier.getOAID();
                        oaidGetListener.result(true,oaid,null);
                    } else {
                        oaidGetListener.result(false,oaid,null);
                    }
                }
            });
        }catch (Exception e){
            android.util.Log.e("获取oaid","获取 oaid 错误，"+e.getMessage());
            // On failure the Android ID is passed in place of the OAID, with success set to false.
            oaidGetListener.result(false,getAndroidId(),getAndroidId());
            return -1;
        }

    }


    /**
     * 获取安卓id
     */
    public static String getAndroidId() {
        // Reads ANDROID_ID through the stored context's resolver.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 初始化oaid
     */
    public static void initOaid(OaidGetListener oaidGetListener) {
            // Forwards the listener's arguments unchanged and discards the status code returned by
            // directCall.
            directCall(context, new OaidGetListener() {
                @Override
                public void result(boolean success, String deviceId, String msg) {
                    oaidGetListener.result(success,deviceId,msg);
                }
            });
    }

    public static String getMACAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is examined; the first match ends the loop.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // An interface with no hardware address yields "", which is different from the
                    // fallback below.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Negative bytes format unsigned, e.g. bytes {0x0A, -1} give "0A:FF:" before
                    // the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ignored) {
        }
        // Returned when there is no wlan0 or enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static String getOAID() {
        final SharedPreferences sp = context.getSharedPreferences(SP_Key,Context.MODE_PRIVATE);
        android.util.Log.e("YOUYUN","getOAID: sp_key:" +SP_Key);
        // When nothing usable is cached, a fetch is started but this call still returns the value
        // just read; callers see the new OAID only on a later call.
        String oaid = sp.getString(OAID,"unknown");
        if (oaid == null || "".equals(oaid ) || "unknown".equals(oaid)){
            initOaid(new OaidGetListener() {
                @Override
                public void result(boolean success, String deviceId, String msg) {
                    // The raw result is stored, so an empty OAID is seen as missing and fetched
                    // again next time.
                    sp.edit().putString(OAID,deviceId).apply();
                    android.util.Log.d("YOUYUN", "result: 初始化 oaid："+deviceId);
                }
            });
        }
        return oaid;
    }

    /**
     * 返回对应的IMEI
     */
    public String getIMEI() {
        SharedPreferences preferences = context.getSharedPreferences(SP_Key, Context.MODE_PRIVATE);
        String imei = preferences.getString(DeviceInfo.imeiKey,"unknown");
        if (imei == null || "".equals(imei) || "unknown".equals(imei)){
            SharedPreferences.Editor edit = preferences.edit();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                imei=getOAID();
                return imei;
            } else {
                imei = getIMEIImpl();
                edit.putString(DeviceInfo.imeiKey, imei);
                edit.apply();
                android.util.Log.d("YOUYUN", "getIMEI: 初始化 imei ："+imei);
                return imei;
            }
        } else {
            return imei;
        }
    }


    /**
     * 获取deviceid，Android 10 及以上或取不到 IMEI 时使用 oaid
     */
    public void getDeviceId(DeviceIdGetListener deviceIdGetListener) {
            // Always waits for the OAID callback. Below API 29 a valid IMEI replaces it as the id,
            // e.g. IMEI "12345" and OAID "abc" give id "12345", while oaid is still reported as
            // "abc".
            initOaid(new OaidGetListener() {
                @Override
                public void result(boolean success, String deviceId, String msg) {
                    String id = deviceId;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        String device = getIMEI();
                        if (!(device == null || device.isEmpty() || "unknown".equals(device))){
                            id = device;
                        }
                    }
                    deviceIdGetListener.result(id,success,deviceId,msg);
                }
            });
    }


    /**
     * Asynchronous version of getOAID: the callback receives {"oaid": value} with code 1 either
     * straight from the cache or once the fetch finishes.
     */
    public static void getOAID(ICallback callback) {
        final SharedPreferences sp = context.getSharedPreferences(SP_Key,Context.MODE_PRIVATE);
        android.util.Log.e("YOUYUN","getOAID: sp_key:" +SP_Key);
        String oaid = sp.getString(OAID,"unknown");
        if (oaid == null || "".equals(oaid ) || "unknown".equals(oaid)){
            initOaid(new OaidGetListener() {
                @Override
                public void result(boolean success, String deviceId, String msg) {
                    if (!TextUtils.isEmpty(deviceId)){
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("oaid",deviceId);
                            // The callback is invoked before the value is written to preferences.
                            callback.onFinished(1,jsonObject);
                            sp.edit().putString(OAID,deviceId).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        android.util.Log.d("YOUYUN", "result: Oaid获取失败");
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // Failure is reported to the callback as "unknown", while the empty
                            // result is stored and so retried next time.
                            jsonObject.put("oaid","unknown");
                            callback.onFinished(1,jsonObject);
                            sp.edit().putString(OAID,deviceId).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    android.util.Log.d("YOUYUN", "result: 初始化 oaid："+deviceId);
                }
            });
        }else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("oaid",oaid);
                callback.onFinished(1,jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取当前设备名称
     * @return 设备名称
     */
    public String getDeviceName() {
        // startsWith is case-sensitive, e.g. manufacturer "samsung" and model "SM-G900" give
        // "Samsung SM-G900".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character; null or empty input yields "".
     */
    public String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 获取设备IP(用户的无线局域网中的，路由器分配的)
     * @return ip
     */
    public String getLocalIpAddress() {
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    public String intToIp(int i) {
        // The low byte is the first octet, e.g. 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
}

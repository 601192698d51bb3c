/*
 * Reads Android build, system and telephony details for the SDK and produces device identifiers
 * from them. On API 29 and above the getIMEI variants and getDeviceUUID use the OAID handled by
 * DeviceInfo, so DeviceInfo must have been given a context first. Below API 29 they read the
 * telephony device id, requesting READ_PHONE_STATE where needed. Those paths save their results in
 * the static fields imei and tmSerial, and getDeviceUUID later combines them with the Android ID.
 * For that reason a getIMEI path has to run before getDeviceUUID, or getDeviceUUID returns
 * "unknown". The remaining methods are independent reads of Build fields, system properties, SIM
 * data and screen configuration.
 */
package com.brivovex.sdk.union.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norteria.sdkpubliclib.isdk.ICallback;
import com.norteria.sdkpubliclib.permission.PermissionCallBack;
import com.norteria.sdkpubliclib.permission.PermissionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Android系统工具类
 */
public class AndroidOSInfo {
    /**
     * System property keys that isMIUI probes when the manufacturer and brand strings do not
     * match; the presence of any one of them is enough.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
  
    /**
     * Last identifier stored by a getIMEI path; getDeviceUUID treats null as "no IMEI yet" and
     * returns "unknown".
     */
    private static volatile String imei;
    /**
     * Written only from OAID listener callbacks, so a read sees the most recent callback result,
     * or "unknown" if no callback has run yet.
     */
    private static String oaid = "unknown";
  
    /**
     * SIM serial prefixed with "" so a null serial becomes the text "null" and the field is
     * non-null once any permitted branch has run.
     */
    private static volatile String tmSerial;

  
    /**
     * 获取Android当前的API版本
     */
    @SuppressLint("NewApi")
    public static int getAndroidSDKInt() {
      return android.os.Build.VERSION.SDK_INT;
    }
  
    /**
     * 获取当前 Android 版本名
     */
    public static String getAndroidVersion() {
      return android.os.Build.VERSION.RELEASE;
    }
  
    /**
     * 获取当前系统的型号
     */
    public static String getSystemModel() {
      return android.os.Build.MODEL;
    }
  
    /**
     * 获取当前的品牌
     */
    public static String getDeviceBrand() {
      return android.os.Build.BRAND;
    }
  
    /**
     * 是否为MIUI系统
     */
    @SuppressLint("NewApi")
    public static boolean isMIUI() {

      // Both comparisons are case-sensitive exact matches, so a lowercase manufacturer string does
      // not take this shortcut and falls through to the property checks.
      String manufacturer = android.os.Build.MANUFACTURER;
      String brand = android.os.Build.BRAND;
      //可以根据['manufacturer','brand']来判断是不是小米
      if (manufacturer.equals("Xiaomi") || brand.equals("Xiaomi")) {
        return true;
      }
      //原始判断方法
      try {
        // Any failure while reading properties is reported as false rather than thrown.
        BuildProperties prop = BuildProperties.newInstance();
        return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
            || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
            || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
      } catch (final Exception e) {
        return false;
      }
    }
  
    /**
     * 是否为魅族手机
     */
    public static boolean isMeizuFlymeOS() {
      /* 获取魅族系统操作版本标识*/
      String meizuFlymeOSFlag  = getSystemProperty("ro.build.display.id", "");
      // getSystemProperty returns null on reflection failure; TextUtils.isEmpty covers both null
      // and "", so both give false.
      if (TextUtils.isEmpty(meizuFlymeOSFlag)){
        return false;
      } else if (meizuFlymeOSFlag.contains("flyme") || meizuFlymeOSFlag.toLowerCase().contains("flyme")){
        return true;
      } else {
        return false;
      }

    }
  
  
    /**
     * Reads a hidden system property through reflection. A missing property gives defaultValue,
     * but any reflection failure gives null instead, so callers must handle both.
     */
    private static String getSystemProperty(String key, String defaultValue) {
      try {
        Class<?> spClz = Class.forName("android.os.SystemProperties");
        Method method = spClz.getMethod("get", new Class<?>[] { String.class, String.class });
        // get is static, so the receiver passed to invoke is not used.
        return (String) method.invoke(spClz, key, defaultValue);
      } catch (ClassNotFoundException e) {
        Log.i("SystemUtil=================>" + e.getMessage());
        return null;
      } catch (NoSuchMethodException e) {
         Log.i("SystemUtil=================>" + e.getMessage());
        return null;
      } catch (IllegalAccessException e) {
        Log.i("SystemUtil=================>" + e.getMessage());
        return null;
      } catch (IllegalArgumentException e) {
        Log.i("SystemUtil=================>" + e.getMessage());
        return null;
      } catch (InvocationTargetException e) {
        Log.i("SystemUtil=================>" + e.getMessage());
        return null;
      }
    }
  
  
  
    /**
     * 设备信息
     */
    @SuppressLint("NewApi")
    public static String getDeviceInfo() {
      // Builds a multi-line, human-readable dump of Build fields, one labelled field per line,
      // without a trailing newline.
      StringBuffer sb = new StringBuffer();
      sb.append("主板：" + android.os.Build.BOARD);
      sb.append("\n系统启动程序版本号：" + android.os.Build.BOOTLOADER);
      sb.append("\n系统定制商：" + android.os.Build.BRAND);
      sb.append("\ncpu指令集：" + android.os.Build.CPU_ABI);
      sb.append("\ncpu指令集2：" + android.os.Build.CPU_ABI2);
      sb.append("\n设置参数：" + android.os.Build.DEVICE);
      sb.append("\n显示屏参数：" + android.os.Build.DISPLAY);
      sb.append("\n无线电固件版本：" + android.os.Build.getRadioVersion());
      sb.append("\n硬件识别码：" + android.os.Build.FINGERPRINT);
      sb.append("\n硬件名称：" + android.os.Build.HARDWARE);
      sb.append("\nHOST：" + android.os.Build.HOST);
      sb.append("\n修订版本列表：" + android.os.Build.ID);
      sb.append("\n硬件制造商：" + android.os.Build.MANUFACTURER);
      sb.append("\n版本：" + android.os.Build.MODEL);
      sb.append("\n硬件序列号：" + android.os.Build.SERIAL);
      sb.append("\n手机制造商：" + android.os.Build.PRODUCT);
      sb.append("\n描述Build的标签：" + android.os.Build.TAGS);
      sb.append("\nTIME：" + android.os.Build.TIME);
      sb.append("\nbuilder类型：" + android.os.Build.TYPE);
      sb.append("\nUSER：" + android.os.Build.USER);
      return sb.toString();
    }


    public static String getIMEI(Object object,final ICallback callback) {
      // SDK_INT above P means API 29 or newer, where OAID replaces the telephony device id.
      if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        DeviceInfo.initOaid(new OaidGetListener() {
          @Override
          public void result(boolean success, String oaid, String msg) {
            AndroidOSInfo.oaid = oaid;
          }
        });
        // The value logged and returned is whatever the field held before this call unless the
        // listener has already run, so an early call may yield "unknown".
        android.util.Log.i("DeviceInfo", "AndroidOSInfo getIMEI: oaid:" + AndroidOSInfo.oaid);
        return oaid;
      }
      else {
        // The support Fragment and FragmentActivity checks must come before the platform Fragment
        // and Activity checks because FragmentActivity is itself an Activity and would otherwise
        // take the wrong branch.
        if (object instanceof Fragment) {
          imei = getIMEIofFrament((Fragment) object);
          return imei;
        } else if (object instanceof android.app.Fragment) {
          imei = getIMEIofAppFrament((android.app.Fragment) object);
          return imei;
        } else if (object instanceof FragmentActivity) {
          imei = getIMEIofActivity((FragmentActivity) object);
          return imei;
        } else if (object instanceof android.app.Activity) {
          imei = getIMEIofAppActivity((android.app.Activity) object);
          return imei;
        }
      }
      // Reached only for objects of none of the four host types; the result is still stored in
      // imei.
      imei = "unknown";
      return imei;
    }


  
    /**
     * 获取设备对应的IMEI，Android 10 及以上返回 oaid
     * @param object FragmentActivity或者android.support.v4.app.Fragment , Activity和android.app.Fragment
     * @return 结果为unknown的情况下，需要向下走
     *
     * @see #getDeviceUUID
     */
    public static String getIMEI(Object object) {

      // Same branching as the two-argument overload: OAID on API 29+, otherwise dispatch on the
      // host type.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
      {
        DeviceInfo.initOaid(new OaidGetListener() {
          @Override
          public void result(boolean success, String oaid, String msg) {
            AndroidOSInfo.oaid = oaid;
          }
        });
        android.util.Log.i("DeviceInfo", "AndroidOSInfo getIMEI: oaid:" + AndroidOSInfo.oaid);
        return oaid;
      }
      else
      {
        if (object instanceof Fragment) {
          imei = getIMEIofFrament((Fragment) object);
          return imei;
        } else if (object instanceof android.app.Fragment) {
          imei = getIMEIofAppFrament((android.app.Fragment) object);
          return imei;
        } else if (object instanceof FragmentActivity) {
          imei = getIMEIofActivity((FragmentActivity) object);
          return imei;
        } else if (object instanceof android.app.Activity) {
          imei = getIMEIofAppActivity((android.app.Activity) object);
          return imei;
        }
      }

      imei = "unknown";
      return imei;
    }
  
    /**
     * Unlike the private helpers, this variant never asks for the permission and uses null, not
     * "unknown", for its failure results.
     */
    public static String getIMEI2(android.app.Fragment fragment) {

      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        DeviceInfo.initOaid(new OaidGetListener() {
          @Override
          public void result(boolean success, String oaid, String msg) {
            AndroidOSInfo.oaid = oaid;
          }
        });
        android.util.Log.i("DeviceInfo", "AndroidOSInfo getIMEI: oaid:" + AndroidOSInfo.oaid);
        return oaid;
      }

      // Null fragment or missing telephony service returns null without touching imei.
      if (fragment == null)
        return null;
      Activity activity = fragment.getActivity();
      TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      if(tm == null)
        return null;
      // The device id is read only with the permission granted or below API 23, where install-time
      // grants apply.
      if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
        tmSerial = "" + tm.getSimSerialNumber();
        imei = tm.getDeviceId();
        return imei;
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Android 6.0以下直接返回IMEI
        tmSerial = "" + tm.getSimSerialNumber();
        imei = tm.getDeviceId();
        return imei;
      } else {
        // Clearing imei makes a later getDeviceUUID return "unknown".
        imei = null;
        return null;
      }

    }
  
    /**
     * The helpers below share one pattern: read the device id directly when allowed, otherwise
     * request READ_PHONE_STATE and check the permission again straight away.
     */
    private static String getIMEIofAppActivity(final Activity activity) {

      TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      if(tm == null)
        return "unknown";
      if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Android 6.0以下直接返回IMEI
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else {
        try {
          // The callbacks are empty, so the result depends only on the permission check that
          // follows once requestPermissions returns; a grant made later in the dialog is not
          // picked up by this call.
          PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.READ_PHONE_STATE, new PermissionCallBack() {
            @Override
            public void accept(String permission) {
            }

            @Override
            public void alwaysReject(String permission) {
            }

            @Override
            public void reject(String permission) {
            }
          });
        } catch (Exception e) {
          // A failed request gives "unknown" without reading telephony data.
          e.printStackTrace();
          return "unknown";
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
          tmSerial = "" + tm.getSimSerialNumber();
          return tm.getDeviceId();
        } else {
          return "unknown";
        }
      }
    }
  
    private static String getIMEIofActivity(final FragmentActivity activity) {
      TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      if(tm == null)
        return "unknown";
      if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Android 6.0以下直接返回IMEI
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else {
        try {
          PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.READ_PHONE_STATE, new PermissionCallBack() {
            @Override
            public void accept(String permission) {
            }

            @Override
            public void alwaysReject(String permission) {
            }

            @Override
            public void reject(String permission) {
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          return "unknown";
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
          tmSerial = "" + tm.getSimSerialNumber();
          return tm.getDeviceId();
        } else {
          return "unknown";
        }
      }
    }
  
    private static String getIMEIofAppFrament(final android.app.Fragment fragment) {
       
      // getActivity() is dereferenced without a check, so the fragment must be attached.
      TelephonyManager tm = (TelephonyManager) fragment.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
      if(tm == null)
        return "unknown";
      if (ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Android 6.0以下直接返回IMEI
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else {
        try {
          // This is the only helper that passes null as the permission callback.
          PermissionManager.getInstance().requestPermissions(fragment, Manifest.permission.READ_PHONE_STATE, null);
        } catch (Exception e) {
          e.printStackTrace();
          return "unknown";
        }
  
         // This check uses getContext(), while the earlier check used getActivity(); both refer to
         // the host of an attached fragment.
         if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
          tmSerial = "" + tm.getSimSerialNumber();
          return tm.getDeviceId();
        } else {
          return "unknown";
        }
      }
    }
  
    private static String getIMEIofFrament(final Fragment fragment) {
      
      // Same flow as the other helpers, for support-library fragments.
      TelephonyManager tm = (TelephonyManager) fragment.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
      if(tm == null)
        return "unknown";
      if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Android 6.0以下直接返回IMEI
        tmSerial = "" + tm.getSimSerialNumber();
        return tm.getDeviceId();
      } else {
        try {
          PermissionManager.getInstance().requestPermissions(fragment, Manifest.permission.READ_PHONE_STATE, new PermissionCallBack() {
            @Override
            public void accept(String permission) {
            }

            @Override
            public void alwaysReject(String permission) {
            }

            @Override
            public void reject(String permission) {
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          return "unknown";
        }
        if (ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
          tmSerial = "" + tm.getSimSerialNumber();
          return tm.getDeviceId();
        } else {
          return "unknown";
        }
      }
    }
  
    /**
     * 获取设备的 UUID，Android 10 及以上返回 oaid
     *
     * @param activity Activity or FragmentActivity
     * @return 未取到 IMEI 或 SIM 序列号时返回 unknown
     */
    public static String getDeviceUUID(Activity activity) {
      // On API 29+ the OAID comes from preferences; the retry reads preferences again, which may
      // hold a value stored by the listener that the first call started.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        String oaid = DeviceInfo.getOAID();
        if (!TextUtils.isEmpty(oaid)) {
          return oaid;
        } else {
          return DeviceInfo.getOAID();
        }
      } else {
        // Prefixing with "" turns a missing Android ID into the text "null" instead of a null
        // reference.
        String androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (imei == null || tmSerial == null) {
          return "unknown";
        }
        // Example: hashes 1 and 2 give low bits 0x0000000100000002. The tmSerial hash is masked to
        // 32 bits, so a negative one does not hide the IMEI hash.
        UUID uuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        // The high 64 bits are androidId.hashCode() sign-extended, e.g. hash -1 gives
        // 0xFFFFFFFFFFFFFFFF.
        return uuid.toString();
      }
    }
  
    /**
     * 获取设备的 Android ID
     */
    public static String getAndroidId(Context context) {
      // Reads ANDROID_ID through the given context's content resolver.
      return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
  
    /**
     * 获得Sim卡的Iccid IC卡唯一识别号
     */
    @SuppressLint("MissingPermission")
    public static String getIccid(Context context) {
      // No permission check is made here, so the caller must already hold READ_PHONE_STATE, or the
      // platform may throw.
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager.getSimSerialNumber();
       
    }
  
    /**
     * 获得Sim卡的IMSI IC卡唯一识别号
     */
    public static String getIMSI(Context context) {
      // Like getIccid, this relies on the caller already holding the phone-state permission.
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager.getSubscriberId();
       
    }
  
  
    /**
     * 获取运营商名称
     */
    public static String getOperator(Context context) {
      String ProvidersName = "未知";
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // The network operator string starts with the mobile country code followed by the network
      // code.
      String networkOperator = telephonyManager.getNetworkOperator();
       
      if (networkOperator != null) {
        //  中国移动以46000或46002开头
        //  中国联通以46001开头
        //  中国电信以46003开头
        if (networkOperator.startsWith("46000") || networkOperator.startsWith("46002")) {
          //  中国移动
          ProvidersName = "中国移动";
        } else if (networkOperator.startsWith("46001")) {
          //  中国联通
          ProvidersName = "中国联通";
        } else if (networkOperator.startsWith("46003")) {
          //  中国电信
          ProvidersName = "中国电信";
        }
      }
      // A null operator or an unmatched prefix, e.g. "46011", leaves the default label "未知".
      return ProvidersName;
       
    }
  
    /**
     * 判断当前设备是否为pad
     *
     * @param context 上下文
     * @return true：pad，false:手机
     */
    public static boolean isPad(Context context) {
      // Screen size classes are ordered, so both large and xlarge layouts count as a tablet.
      return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
          >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
  
  }

/*
 * Adapts the attribution SDK driven through TurboAgent to the CPS interface. Lifecycle and game
 * events go to TurboAgent, and activation, registration and payment events are also posted as
 * signed form requests to COMMON_URL.AD_URL. applicationInitParams sets the channel and initOaid
 * arranges for the device id and OAID to be filled in. initAct fetches a payment threshold and
 * then initializes the SDK, possibly only after the phone-state permission is granted. All reports
 * share the instance fields for channel, device ids, user id and an accumulated content JSON, so
 * values not yet set are sent as the literal string "null".
 */
package com.norteria.kuaishou.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.norteria.sdkpubliclib.api.COMMON_URL;
import com.norteria.sdkpubliclib.cps.AbstractCPSImpl;
import com.norteria.sdkpubliclib.cps.CPSBean;
import com.norteria.sdkpubliclib.cps.CPSSDKInterface;
import com.norteria.sdkpubliclib.cps.CPSType;
import com.norteria.sdkpubliclib.cps.LoginParameter;
import com.norteria.sdkpubliclib.cps.PayParameter;
import com.norteria.sdkpubliclib.cps.RoleParameter;
import com.norteria.sdkpubliclib.cps.SPTools;
import com.norteria.sdkpubliclib.cps.UserParameter;
import com.norteria.sdkpubliclib.permission.PermissionCallBack;
import com.norteria.sdkpubliclib.permission.PermissionManager;
import com.norteria.sdkpubliclib.utils.CPSUtil;
import com.norteria.sdkpubliclib.utils.Cryptography;
import com.norteria.sdkpubliclib.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import site.leojay.tools.sdk.SDKAnnotation;

/**
 * 渠道名称：快手
 */
@SDKAnnotation(
        interClasses = {CPSSDKInterface.class},
        interInstanceMethodNames = {"getInstance"},
        packageName = "com.brivovex.sdk.cps",
        sdkName = "CPSTools"
)
public class KuaiShouSDKImpl extends AbstractCPSImpl {
    private final String TAG = this.getClass().getSimpleName();
    // The literal "null" is what gets sent when no user id is known; updateKSLog resets this field
    // from content on every report.
    private String user_id = "null";
    private String imei = "null";
    // Stays "debug" until applicationInitParams copies the channel from the CPSBean.
    private String jh_channel = "debug";
    private String oaid = "null";
    // JSON text built in initKSSDK and rewritten by every report; it is null until initKSSDK runs.
    private String content;
    // Threshold in hundredths of the payment unit, taken from the pay-rule response; it is 0 until
    // that response arrives.
    private double payRuleAmount = 0;

    @Override
    public void applicationInitParams(CPSBean cpsBean) {
        super.applicationInitParams(cpsBean);
        jh_channel = cpsBean.getChannelId();
        Log.d(TAG, "applicationInitParams: 快手" + " jh_channel = " + jh_channel);
    }

    @Override
    public void initOaid(Context context, final CPSSDKInterface.CPSCallbackListener<CPSSDKInterface.DeviceIdCallBack> cpsSDKInterfaceDeivceIdCallBack) {
        // The callback stores whatever device id and OAID it is given. A later OnOAIDValid call
        // from initKSSDK can overwrite oaid, so whichever arrives last wins.
        CPSSDKInterface.DeviceIdCallBack callBack = new CPSSDKInterface.DeviceIdCallBack() {
            @Override
            public void oaid(String deviceId, boolean operator, String oai, String error) {
                KuaiShouSDKImpl.this.imei = deviceId;
                KuaiShouSDKImpl.this.oaid = oai;
            }
        };
        cpsSDKInterfaceDeivceIdCallBack.oaid(callBack);
    }

    /**
     * 初始化快手SDK
     */
    private void initKSSDK(Context context, String app_id, String app_name) {
        // 构造content
        HashMap<String, String> tmap = new HashMap<>();
        tmap.put("app_id", app_id);
        tmap.put("app_name", app_name);
        tmap.put("jh_channel", jh_channel);
        // content must exist before the activation report below, since updateKSLog adds its data
        // field to it.
        content = CPSUtil.toContent(context, tmap);
        // The listener only updates the oaid field, which is read the next time updateKSLog builds
        // a request.
        TurboAgent.registerOAIDListener(context, new OAIDListener() {
            @Override
            public void OnOAIDValid(String s) {
                Log.d(TAG, "OnOAIDValid: 获取快手 oaid：" + s);
                oaid = s;
            }
        });

        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                .setAppId(app_id)
                .setAppName(app_name)
                .setAppChannel(jh_channel)
                .setEnableDebug(true)
                .build());
        // Activation goes to TurboAgent first and then to the report endpoint with type 7.
        TurboAgent.onAppActive();

        // 激活上报
        updateKSLog("7", "active");
        SPTools.d(" 快手sdk active");

    }

    /***
     * 快手注册
     */
    public void register(JSONObject jsonObject) {
        // Forwards to TurboAgent first, then posts a type-1 report whose data is the passed JSON
        // as text.
        TurboAgent.onRegister();
        updateKSLog("1", jsonObject.toString());
        Log.d(TAG, "快手sdk register(" + jsonObject.toString() + ")");
    }


    private void updateKSLog(String reportType, String data) {
        String type = "null";
        // type is only the readable label for the log line; the request sends reportType
        // unchanged, and an unknown code leaves the label "null".
        switch (reportType) {
            case "1":
                type = "注册";
                break;
            case "2":
                type = "登录";
                break;
            case "3":
                type = "付费";
                break;
            case "7":
                type = "激活";
                break;
            default:
                break;
        }
        Log.d("快手日志上报", "上报类型：" + type + "  上报内容：" + data + " \n" +
                "imei: " + imei);

        String orderId = "null";
        try {
            // 添加内容
            JSONObject jsonObject = this.content == null ? new JSONObject() : new JSONObject(this.content);
            jsonObject.put("data", data);
            this.content = jsonObject.toString();

            // Both ids are read from the top level of content, not from data, and an absent or
            // empty value becomes "null".
            orderId = jsonObject.optString("yw_order_sn");
            orderId = TextUtils.isEmpty(orderId) ? "null" : orderId;
            user_id = jsonObject.optString("user_id");
            user_id = TextUtils.isEmpty(user_id) ? "null" : user_id;
        } catch (JSONException e) {
            Log.e(TAG, "updateKSLog: " + e.getMessage());
        }

        // Whole seconds as text; for example, 12,345,678 ms gives "12345", and the same string
        // goes into the sign.
        final String time = String.valueOf(System.currentTimeMillis() / 1000);

        String signTure = "SIGN_SECRET_PLACEHOLDER";
        String signStr = signTure + time;
        // sign is the MD5 of the fixed string followed by time, so every report within the same
        // second carries the same sign.
        String sign = Cryptography.md5(signStr);
        Log.d("快手日志上报", "  上报内容：this.content" + this.content);

        OkHttpUtils.post()
                .url(COMMON_URL.AD_URL)
                .addParams("time", time)
                .addParams("jh_channel", jh_channel)
                .addParams("channel_type", "3")
                // 用户id
                .addParams("user_id", user_id)
                // 上报事件：1-注册；2-登录；3-充值；7-激活
                .addParams("type", reportType)
                //imei
                .addParams("imei", imei)
                //聚合订单号
                .addParams("order_sn", orderId)
                //数据主体 json格式，data字段内容根据type进行上报
                .addParams("content", this.content)
                .addParams("sign", sign)
                .addParams("oaid", oaid)
                .build()
                .execute(new StringCallback() {
                    // Failures are only logged; the report is not retried.
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        SPTools.d("快手日志上报-接口返回错误：" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Both branches log the server message, and the code value changes
                            // nothing else.
                            if (200 == jsonObject.optInt("code")) {
                                SPTools.d("快手日志上报-接口返回:" + jsonObject.optString("msg"));
                            } else {
                                SPTools.d("快手日志上报-接口返回:" + jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SPTools.d("快手日志上报-接口返回异常：" + e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void initAct(Activity activity) {
        // Both meta-data values are required; if either is empty, nothing else runs, so neither
        // the pay rule nor the SDK is set up.
        final String app_id = Util.getMetaData(activity, "KS_APP_ID");
        final String app_name = Util.getMetaData(activity, "KS_APP_NAME");
        Log.d(TAG, "app_id = " + app_id + " , app_name = " + app_name);
        if (TextUtils.isEmpty(app_id) || TextUtils.isEmpty(app_name)) {
            return;
        }

        // The pay-rule request is asynchronous and not awaited, so payments reported before it
        // returns are compared against a threshold of 0.
        OkHttpUtils.post().url(COMMON_URL.AD_KS_PAY_RULE)
                .addParams("app_key", Util.getYW_APPKEY(activity))
                .addParams("jh_channel", jh_channel)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onResponse: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A money value such as "6" becomes 600.0, matching the
                            // purchaseAmount*100 comparison in onPaySubmit; an empty money value
                            // leaves the threshold unchanged.
                            if ((int) jsonObject.opt("code") == 0) {
                                String Amount = (String) jsonObject.opt("money");
                                if (!TextUtils.isEmpty(Amount))
                                    payRuleAmount = (Double.parseDouble(Amount) * 100);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "Amount : " + payRuleAmount);
                        }
                    }
                });

        // Below M the permission is granted at install, so the SDK initializes at once. Otherwise
        // it initializes now if READ_PHONE_STATE is held, or later if the user accepts the
        // request. On reject, the SDK is not initialized by this call and no activation is
        // reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 初始化快手SDK
            initKSSDK(activity, app_id, app_name);
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                initKSSDK(activity, app_id, app_name);
            } else {
                // 需要申请该权限
                try {
                    PermissionManager.getInstance().requestPermissions(activity, Manifest.permission.READ_PHONE_STATE, new PermissionCallBack() {
                        @Override
                        public void accept(String perm) {
                            initKSSDK(activity, app_id, app_name);
                        }

                        @Override
                        public void reject(String perm) {

                        }

                        @Override
                        public void alwaysReject(String perm) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "快手sdk 初始化init");
    }


    @Override
    public void loginEvent(String session, String userId, CPSType.LoginState loginState, @Nullable LoginParameter loginParameter) {

    }

    @Override
    public void logoutEvent() {

    }

    @Override
    public void registerEvent(boolean success, @NonNull CPSType.RegisterType type, @Nullable String errorMessage, UserParameter userParameter, String rawData) {
        // With no userParameter, the data sent is an empty object "{}".
        JSONObject json = new JSONObject();
        try {
            if (userParameter != null) {
                json.put("user_id", userParameter.getUserId());
                json.put("user_name", userParameter.getUserName());
                json.put("jh_channel", userParameter.getJh_channel());
            }
        } catch (JSONException e) {
            Log.d(TAG, "registerEvent: " + e.toString());
            e.printStackTrace();
        }
        // Failed registrations are not reported anywhere.
        if (success) {
            register(json);
        }
    }


    private void onPaySubmit(String cp_order_sn, double purchaseAmount, @Nullable PayParameter payParameter) {
        // TurboAgent only gets payments at or above the rule. With a rule of 600.0, a 6.0 payment
        // (600.0) is forwarded and a 5.99 payment (599.0) is not. The report to the endpoint is
        // posted either way, with the amount as text.
        if ((purchaseAmount * 100) >= payRuleAmount) {
            TurboAgent.onPay(purchaseAmount);
        }
        Log.e(TAG, "onPaySubmit: purchaseAmount" + purchaseAmount);
        updateKSLog("3", String.valueOf(purchaseAmount));
    }

    @Override
    public void payResultEvent(String cp_order_sn, boolean success, double amount, CPSType.PayType payType, @Nullable PayParameter payParameter) {
        // Only successful payments reach onPaySubmit, so a failed payment sends nothing.
        if (success) {
            onPaySubmit(cp_order_sn, amount, payParameter);
        }
    }

    /**
     * 预支付
     */
    @Override
    public void payTrainEvent(String cp_order_sn, double amount, @Nullable PayParameter payParameter) {
        //注意：预支付不进行上报，无此环节
        Log.e(TAG, "预支付不进行上报: amount:" + amount + ".."
                + "payParams:" + payParameter);
    }

    @Override
    public void roleCreateEvent(String errorMessage, RoleParameter roleCreateParams) {
        // Only the role name is forwarded; role events post no report to the endpoint.
        TurboAgent.onGameCreateRole(roleCreateParams.getRolename());
        SPTools.d("快手：角色创建上报");
    }

    @Override
    public void roleUpgradeEvent(int levelAfterUpg, String errorMessage, RoleParameter upgradeParams) {
        TurboAgent.onGameUpgradeRole(levelAfterUpg);
        SPTools.d("快手：升级上报");
    }


    @Override
    public void onResume(Activity activity) {
        // The superclass runs before the page event is forwarded, and onPause keeps the same
        // order.
        super.onResume(activity);
        TurboAgent.onPageResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        TurboAgent.onPagePause(activity);
    }

    @Override
    public void init(Application application) {

    }

}

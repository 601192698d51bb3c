/*
 * Checks the channel SDK returned by CPSTools.getInstance() against an AdServer on a free loopback
 * port. Each test builds a new Robolectric activity and drives the SDK. It then takes the server's
 * accepted reports one by one, in arrival order, and looks for the agent's KS_LOG lines. The
 * server is created once and shared by all tests, so setUp clears its queue and sets the channel
 * again before each test. Most tests call start() first, since it supplies the meta-data and phone
 * permission that initAct needs and consumes the activation report.
 */
package com.norteria.kuaishou.sdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.brivovex.sdk.cps.CPSTools;
import com.norteria.sdkpubliclib.cps.CPSBean;
import com.norteria.sdkpubliclib.cps.CPSSDKInterface;
import com.norteria.sdkpubliclib.cps.CPSType;
import com.norteria.sdkpubliclib.cps.RoleParameter;
import com.norteria.sdkpubliclib.cps.UserParameter;
import com.norteria.sdkpubliclib.permission.PermissionManagerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/**
 * The channel through CPSTools.getInstance(), against the stand-in ad-report server.
 */
@RunWith(RobolectricTestRunner.class)
public class KuaiShouSDKImplTest {
    /**
     * Static, so one server and one port serve every test of the class; it is created on the first
     * setUp.
     */
    private static AdServer server;
    private final CPSSDKInterface sdk = CPSTools.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. The single rule gives app_key_1, the key that
        // giveMetaData uses, a pay threshold of 6.00. The system property is set once, with the
        // port this server got.
        if (server == null) {
            server = new AdServer(0, Collections.singletonMap("app_key_1", "6.00"));
            System.setProperty("sdk.base.url", "http://localhost:" + server.port());
        }
        // Without this, reports left over from an earlier test would be taken by nextReport.
        server.reports.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts on channel_a; channelIdReachesEveryReport replaces it.
        sdk.applicationInitParams(new CPSBean("channel_a"));
    }

    private void giveMetaData() {
        Bundle metaData = new Bundle();
        metaData.putString("KS_APP_ID", "90001");
        metaData.putString("KS_APP_NAME", "game");
        // Must match the rule's key in setUp, or the server answers the pay-rule request with code
        // 404.
        metaData.putString("YW_APPKEY", "app_key_1");
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** initAct with its meta-data and permission; returns the activation report. */
    private Map<String, String> start() throws Exception {
        // The meta-data and the grant come before initAct. Without the grant, initAct asks for the
        // permission instead; without the meta-data, it sends nothing (see the tests below).
        giveMetaData();
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        sdk.initAct(activity);
        return nextReport();
    }

    private Map<String, String> nextReport() throws Exception {
        // Reports travel over HTTP on other threads, so this waits up to 5 s; a null after that
        // fails the test.
        Map<String, String> report = server.reports.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", report);
        return report;
    }

    private static String data(Map<String, String> report) throws Exception {
        // The content field is JSON text whose data member carries the event's payload. That
        // payload is "active" for activation, the amount for a pay, and the user as further JSON
        // text for a register.
        return new JSONObject(report.get("content")).getString("data");
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of any line logged under the tag, so a line logged earlier in the
        // same test also counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static void awaitLog(String tag, String text) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 s. Each round idles the main looper, so main-thread
        // callbacks such as an HTTP answer can run and log.
        for (int i = 0; i < 250 && !logged(tag, text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tag + " never logged " + text, logged(tag, text));
    }

    private void register() {
        sdk.registerEvent(true, CPSType.RegisterType.ACCOUNT, null,
                new UserParameter("u42", "player", "channel_u"), "{}");
    }

    @Test
    public void channelIdReachesEveryReport() throws Exception {
        // Overrides the channel_a set in setUp, before initAct runs.
        sdk.applicationInitParams(new CPSBean("channel_b"));
        Map<String, String> active = start();
        register();
        Map<String, String> registered = nextReport();

        // The channel travels both as a form field and inside the content JSON.
        assertEquals("channel_b", active.get("jh_channel"));
        assertEquals("channel_b", new JSONObject(active.get("content")).getString("jh_channel"));
        assertEquals("channel_b", registered.get("jh_channel"));
    }

    @Test
    public void initOaidAnswerReachesLaterReports() throws Exception {
        start();
        // The provider answers at once, so imei_9 and oaid_9 are known before the register below
        // builds its report.
        sdk.initOaid(activity, callBack -> callBack.oaid("imei_9", true, "oaid_9", null));
        register();
        Map<String, String> report = nextReport();

        assertEquals("imei_9", report.get("imei"));
        assertEquals("oaid_9", report.get("oaid"));
    }

    @Test
    public void initActReportsActivationAndStartsKuaishou() throws Exception {
        Map<String, String> report = start();

        // Type 7 is the activation report, whose data is the word active; app_id and app_name come
        // from the meta-data.
        assertEquals("7", report.get("type"));
        assertEquals("active", data(report));
        JSONObject content = new JSONObject(report.get("content"));
        assertEquals("90001", content.getString("app_id"));
        assertEquals("game", content.getString("app_name"));
        assertTrue(logged("KS_LOG", "onAppActive"));
    }

    @Test
    public void initActAsksForThePermissionAndStartsOnAccept() throws Exception {
        // There is no READ_PHONE_STATE grant here, so initAct does not start Kuaishou yet and
        // leaves a permission request open.
        giveMetaData();
        sdk.initAct(activity);
        assertFalse(logged("KS_LOG", "onAppActive"));
        // an event while the permission is still missing, on an SDK that has never started
        new KuaiShouSDKImpl().registerEvent(true, CPSType.RegisterType.ACCOUNT, null,
                new UserParameter("u42", "player", "channel_u"), "{}");
        // The register report of a fresh KuaiShouSDKImpl is the first report to arrive. So a
        // report goes out even though that SDK never started and initAct has sent nothing.
        assertEquals("u42", new JSONObject(data(nextReport())).getString("user_id"));

        // Granting the open request finishes initAct: the activation report of type 7 follows, and
        // onAppActive is logged.
        PermissionManagerTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("7", nextReport().get("type"));
        assertTrue(logged("KS_LOG", "onAppActive"));
    }

    @Test
    public void initActWithoutMetaDataDoesNothing() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        sdk.initAct(activity);

        assertFalse(logged("KS_LOG", "onAppActive"));
        // Only 300 ms are waited, which shows that nothing arrived early, not that nothing ever
        // arrives.
        assertNull(server.reports.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void registerEventReportsTheUser() throws Exception {
        start();
        register();
        Map<String, String> report = nextReport();

        // Type 1 is the register report; its data holds the UserParameter's three values.
        assertEquals("1", report.get("type"));
        JSONObject user = new JSONObject(data(report));
        assertEquals("u42", user.getString("user_id"));
        assertEquals("player", user.getString("user_name"));
        assertEquals("channel_u", user.getString("jh_channel"));
        assertTrue(logged("KS_LOG", "onRegister"));
    }

    @Test
    public void payIsReportedAndReachesKuaishouAtOrAboveTheRule() throws Exception {
        start();
        // Waits until the SDK has logged the pay rule's answer, money 6.00, so the comparisons
        // below see that threshold.
        awaitLog("KuaiShouSDKImpl", "\"money\":\"6.00\"");
        // A failed pay sends no report: the first report taken below is order_1's.
        sdk.payResultEvent("order_0", false, 6.0, CPSType.PayType.ALIPAY, null);
        sdk.payTrainEvent("order_1", 5.0, null);
        // 5.0 is below 6.00, so it is reported with type 3 but onPay is not logged.
        sdk.payResultEvent("order_1", true, 5.0, CPSType.PayType.ALIPAY, null);
        Map<String, String> under = nextReport();
        assertFalse(logged("KS_LOG", "onPay"));
        // 6.0 equals the rule's 6.00, which is enough for onPay.
        sdk.payResultEvent("order_2", true, 6.0, CPSType.PayType.ALIPAY, null);
        Map<String, String> over = nextReport();

        assertEquals("3", under.get("type"));
        assertEquals("5.0", data(under));
        assertEquals("6.0", data(over));
        assertTrue(logged("KS_LOG", "onPay: 6.0"));
    }

    @Test
    public void roleEventsReachKuaishou() throws Exception {
        start();
        sdk.roleCreateEvent(null, new RoleParameter("hero"));
        sdk.roleUpgradeEvent(12, null, new RoleParameter("hero"));

        assertTrue(logged("KS_LOG", "onGameCreateRole: hero"));
        assertTrue(logged("KS_LOG", "onGameUpgradeRole: 12"));
    }

    @Test
    public void pageResumeAndPauseReachKuaishou() throws Exception {
        start();
        sdk.onResume(activity);
        sdk.onPause(activity);

        // The agent logs the activity's local class name for page events.
        assertTrue(logged("KS_LOG", "onPageResume: " + activity.getLocalClassName()));
        assertTrue(logged("KS_LOG", "onPagePause: " + activity.getLocalClassName()));
    }
}

/*
 * Tests PermissionManager for activities and for both kinds of fragment. answer() plays the
 * system: it takes the request the manager started for a result, grants the permission when told
 * to, and delivers the system's result back through the activity. Each test can then record which
 * callback fired. KuaiShouSDKImplTest also calls answer() to settle the request that initAct
 * leaves open.
 */
package com.norteria.sdkpubliclib.permission;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * Callback results, in the order they came.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionCallBack callBack = new PermissionCallBack() {
        @Override
        public void accept(String permission) {
            answers.add("accept " + permission);
        }

        @Override
        public void reject(String permission) {
            answers.add("reject " + permission);
        }

        @Override
        public void alwaysReject(String permission) {
            answers.add("alwaysReject " + permission);
        }
    };

    /**
     * The system's answer to the last permission request of the activity.
     */
    public static void answer(Activity activity, int grantResult) {
        // Runs pending main-thread work first, so the request the manager posted has been started
        // and recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes the next recorded request, so every requestPermissions that reaches the
        // system needs exactly one answer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The grant also goes on the shadow application, so a later permission check agrees with
        // the result sent.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        }
        // The extras the system puts on a permission result: the names asked for, and one grant
        // result for each.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult});
        // Robolectric hands the result to whoever started the request, matched by its request
        // code.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        // Runs the callback that the result posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activityGetsEachOfTheSystemsAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager manager = PermissionManager.getInstance();

        manager.requestPermissions(activity, READ_PHONE_STATE, callBack);
        assertEquals(0, answers.size());
        // With the rationale flag on, a denial reads as reject.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        answer(activity, PackageManager.PERMISSION_DENIED);

        manager.requestPermissions(activity, READ_PHONE_STATE, callBack);
        // Denied again with the rationale flag off, which reads as alwaysReject.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);

        manager.requestPermissions(activity, READ_PHONE_STATE, callBack);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        // The permission is now held, so accept comes without any answer() call. The check after
        // it shows no fragment left on the activity.
        manager.requestPermissions(activity, READ_PHONE_STATE, callBack);
        assertEquals(0, activity.getFragmentManager().getFragments().size());
        assertEquals(java.util.Arrays.asList("reject " + READ_PHONE_STATE, "alwaysReject " + READ_PHONE_STATE,
                "accept " + READ_PHONE_STATE, "accept " + READ_PHONE_STATE), answers);
    }

    @Test
    public void fragmentsAskThroughTheirActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "support").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        android.app.Fragment appFragment = new android.app.Fragment();
        activity.getFragmentManager().beginTransaction().add(appFragment, "app").commitNow();

        PermissionManager.getInstance().requestPermissions(fragment, READ_PHONE_STATE, callBack);
        // The rationale flag is never set in this test, so this denial gives alwaysReject.
        answer(activity, PackageManager.PERMISSION_DENIED);
        // With a null callback, the granted answer must be handled without recording anything.
        PermissionManager.getInstance().requestPermissions(appFragment, READ_PHONE_STATE, null);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The permission is granted by now, so accept comes without asking the system again.
        PermissionManager.getInstance().requestPermissions(appFragment, READ_PHONE_STATE, callBack);

        assertEquals(java.util.Arrays.asList("alwaysReject " + READ_PHONE_STATE, "accept " + READ_PHONE_STATE), answers);
    }
}

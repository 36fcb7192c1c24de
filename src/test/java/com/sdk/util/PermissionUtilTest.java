/*
 * Drives PermissionUtil against a Robolectric activity and records each listener callback as text,
 * so the kind and order of answers can be compared. The phone-state permission is never granted
 * here, so every request goes to the system and its result is delivered by hand.
 */
package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    /**
     * Shared by every request in a test. Each callback appends one entry.
     */
    private final PermissionUtil.OnPermissionsListener listener = new PermissionUtil.OnPermissionsListener() {
        @Override
        public void onPermissionsSucceed() {
            answers.add("succeed");
        }

        @Override
        public void onPermissionsOwned() {
            answers.add("owned");
        }

        @Override
        public void onPermissionsDenied(String[] perms, int[] grantResults, ArrayList<String> perList) {
            answers.add("denied " + perList);
        }

        @Override
        public void onPermissionsForbidden(String[] perms, int[] grantResults, ArrayList<String> perList) {
            answers.add("forbidden " + perList);
        }
    };

    private void requestAndAnswer(int result) {
        PermissionUtil.requestByPermissionName(activity, PHONE, 7, listener);
        // A request that reaches the activity under code 7 shows the listener was stored, not
        // answered as owned.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // removeListener is true, so the listener is dropped once it has answered.
        PermissionUtil.onRequestPermissionsResult(activity, 7, new String[]{PHONE}, new int[]{result}, true);
    }

    @Test
    public void grantedAnswersSucceedOnceAndListenerIsDropped() {
        requestAndAnswer(PackageManager.PERMISSION_GRANTED);
        // A second result for code 7 finds no listener and is ignored, leaving a single succeed.
        PermissionUtil.onRequestPermissionsResult(activity, 7, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED}, true);
        assertEquals(List.of("succeed"), answers);
    }

    @Test
    public void refusedAnswersDeniedWhileRationaleIsToBeShownElseForbidden() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        requestAndAnswer(PackageManager.PERMISSION_DENIED);
        // A refusal with no rationale to show is read as "do not ask again", which gives
        // forbidden.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        // A denial grants nothing, so this second request also goes to the system and stores the
        // listener again.
        requestAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("denied [" + PHONE + "]", "forbidden [" + PHONE + "]"), answers);
    }
}

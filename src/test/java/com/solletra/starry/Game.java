/*
 * Lets a test play the game's part around MainActivity. launch resets the app's statics through
 * reflection and then has Robolectric build and start the activity. received polls the log that
 * UnityPlayer writes to find what a game object has received. answerPermissions plays the user at
 * the permission dialog. unityView finds the view the splash overlay is added to.
 */
package com.solletra.starry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.sdk.util.AppManagerUtil;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** Test helper: the game's side of a session, in a process as Android starts it. */
public class Game {

    /**
     * Starts MainActivity as Android does. Its statics start as in a new process, since the app
     * ends its process on destroy and Robolectric keeps one for all tests.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        freshProcess();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Sets the app's statics as a new process has them. */
    public static void freshProcess() throws Exception {
        // Util here is this package's class. Its fields are reset so that playSplash starts as it
        // does in a new process.
        field(Util.class, "curIndex").set(null, 0);
        field(Util.class, "curCount").set(null, 0);
        field(Util.class, "isLoadFinish").set(null, false);
        field(Util.class, "relativeLay").set(null, null);
        // Set to null on every launch, so no test sees app info built by an earlier one.
        field(AppManagerUtil.class, "appInfo").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    private static Field field(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        // The fields are private, and setAccessible lets reflection read and write them.
        field.setAccessible(true);
        return field;
    }

    /** The view that UnityPlayerActivity shows as its content. */
    public static ViewGroup unityView(Activity activity) {
        // The first child of the content frame. It is cast to ViewGroup so callers can count the
        // overlay views added to it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the game object's method has received, waiting up to ten seconds; null if nothing. */
    public static String received(String objectName, String methodName) throws InterruptedException {
        // Each log entry reads object, method and message, separated by single spaces. The
        // trailing space keeps OnInit from matching OnInitAgain.
        String prefix = objectName + " " + methodName + " ";
        for (int i = 0; i < 100; i++) {
            // Runs whatever is queued on the main looper before each scan, so posted sends have
            // reached the log.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
                if (item.msg.startsWith(prefix)) {
                    // The first matching entry wins, so repeated messages to the same method
                    // return the earliest one.
                    return item.msg.substring(prefix.length());
                }
            }
            // 100 passes of 100 ms give the ten-second limit.
            Thread.sleep(100);
        }
        return null;
    }

    /** Answers the activity's last permission request as its user would. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Idled first, so a request the activity posts to the main looper has been made before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A request must have been made. With none this is null and the lines below throw.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granted on the application, so later permission checks see it as they would after a
            // real grant.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Called on the activity directly, as the system does once the dialog closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}

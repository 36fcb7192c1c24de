/*
 * Links a runtime permission request to the system's answer through one shared static map.
 * requestByPermissionName either answers at once when the permission is already held, or stores
 * the listener under the request code and asks the system. The activity must then pass the
 * system's answer to onRequestPermissionsResult, which finds the listener by the same code and
 * calls exactly one of its callbacks.
 */
package com.sdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permission requests. A listener waits under its request code until the activity hands
 * the system's answer to onRequestPermissionsResult.
 */
public class PermissionUtil {
    /**
     * Keyed by request code. A second put under the same code replaces the listener stored before,
     * so only the latest one is answered. An entry stays in the map until a result arrives with
     * removeListener set.
     */
    private static Map<Integer, OnPermissionsListener> listenerMap = new HashMap<Integer, OnPermissionsListener>();

    /**
     * A permission already held answers onPermissionsOwned at once; otherwise the system is asked.
     */
    public static void requestByPermissionName(Activity activity, String permission, int requestCode, OnPermissionsListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionsOwned();
            return;
        }
        listenerMap.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Answers the listener waiting under requestCode; with removeListener it is dropped once it has
     * answered. A refused permission for which no rationale is to be shown will not be asked again,
     * so it answers onPermissionsForbidden rather than onPermissionsDenied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, boolean removeListener) {
        OnPermissionsListener listener = removeListener ? listenerMap.remove(requestCode) : listenerMap.get(requestCode);
        if (listener == null) {
            return;
        }
        ArrayList<String> perList = new ArrayList<String>();
        boolean forbidden = false;
        // An empty grantResults array leaves perList empty, and that answers onPermissionsSucceed.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                perList.add(permissions[i]);
                // One refused permission with no rationale is enough to make the whole answer
                // forbidden. For example, if two are refused and one shows a rationale while the
                // other does not, forbidden ends true and both go into perList.
                forbidden |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        // The order of checks matters: full success first, then forbidden, and denied only when
        // every refusal may still be asked again.
        if (perList.isEmpty()) {
            listener.onPermissionsSucceed();
        } else if (forbidden) {
            listener.onPermissionsForbidden(permissions, grantResults, perList);
        } else {
            listener.onPermissionsDenied(permissions, grantResults, perList);
        }
    }

    public interface OnPermissionsListener {
        void onPermissionsSucceed();

        void onPermissionsOwned();

        void onPermissionsDenied(String[] perms, int[] grantResults, ArrayList<String> perList);

        void onPermissionsForbidden(String[] perms, int[] grantResults, ArrayList<String> perList);
    }
}

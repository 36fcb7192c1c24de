/*
 * A test double for the plug-in that MainActivity keeps in its private sdkInstance field. into()
 * builds one and sets it into that field by reflection. From then on, each hook the activity calls
 * adds its name to calls. Hooks called before into() went to the earlier plug-in and are not
 * recorded.
 */
package com.solletra.starry;

import android.app.Activity;
import android.content.Intent;

import com.sdk.util.SDKBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test helper: a plug-in that records which of its hooks MainActivity calls. */
public class RecordingPlugin extends SDKBase {
    /**
     * Names are kept in call order with repeats, so a test can check the whole sequence.
     */
    public final List<String> calls = new ArrayList<>();

    private RecordingPlugin(Activity activity) {
        super(activity, "recording");
    }

    /** Puts a recording plug-in in the place of the one MainActivity loaded. */
    public static RecordingPlugin into(MainActivity activity) throws Exception {
        RecordingPlugin plugin = new RecordingPlugin(activity);
        // getDeclaredField finds only a field declared on MainActivity itself, not an inherited
        // one, and throws NoSuchFieldException when there is none.
        Field field = MainActivity.class.getDeclaredField("sdkInstance");
        field.setAccessible(true);
        field.set(activity, plugin);
        return plugin;
    }

    /**
     * No hook calls super, so SDKBase's own hook bodies never run, and the intent and result
     * arguments are dropped.
     */
    @Override public void onInit() { calls.add("onInit"); }
    @Override public void onPay() { calls.add("onPay"); }
    @Override public void onLogin() { calls.add("onLogin"); }
    @Override public void onLogout() { calls.add("onLogout"); }
    @Override public void onCreateRole() { calls.add("onCreateRole"); }
    @Override public void onUpdateRole() { calls.add("onUpdateRole"); }
    @Override public void onExit() { calls.add("onExit"); }
    @Override public void onStart() { calls.add("onStart"); }
    @Override public void onRestart() { calls.add("onRestart"); }
    @Override public void onResume() { calls.add("onResume"); }
    @Override public void onPause() { calls.add("onPause"); }
    @Override public void onStop() { calls.add("onStop"); }
    @Override public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
}

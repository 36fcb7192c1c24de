/*
 * Runs one scripted session from end to end and prints each step instead of asserting, so the
 * output shows what a game would see. The steps are: launch with splash, Init with a granted
 * permission, HideSplash, InstallApk, and at the end every UnityPlayer message logged along the
 * way.
 */
package com.solletra.starry;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.sdk.util.ReceiveMessageHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import cityjson.CityJsonServer;

/**
 * The README's start command: Android (Robolectric) starts MainActivity, then this plays the
 * game's part, calling ReceiveMessageHelper as the game's scripts do, and prints what the game
 * receives. Run it by name: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() throws Exception {
        // Started first so the public-IP lookup inside Init gets an answer. It is stopped in
        // finally.
        HttpServer publicIpServer = CityJsonServer.start();
        try {
            MainActivity activity = Game.launch().get();
            ViewGroup unity = Game.unityView(activity);
            System.out.println("MainActivity started; content view: " + unity.getClass().getName()
                    + ", splash overlay on it: " + (unity.getChildCount() > 0));

            ReceiveMessageHelper.Init("GameManager", "OnInitResult");
            // Idling lets Init make its permission request before the request is read below.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Permission asked: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                    + "; the user grants it");
            Game.answerPermissions(activity, true);
            // Waits for Init's answer so it appears in the final listing. The returned text is not
            // used.
            Game.received("GameManager", "OnInitResult");

            ReceiveMessageHelper.HideSplash("OnHideSplash");
            // Runs the posted hide so the overlay count printed next reflects it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("After HideSplash, splash overlay on the Unity view: " + (unity.getChildCount() > 0));

            // InstallApk needs an existing file, because a missing path opens nothing, as
            // MainActivityTest shows.
            File apk = new File(activity.getFilesDir(), "update.apk");
            apk.createNewFile();
            ReceiveMessageHelper.InstallApk(apk.getPath(), "OnInstall");
            shadowOf(Looper.getMainLooper()).idle();
            // The shadow records the installer intent instead of running it, and
            // getNextStartedActivity takes it from that record.
            Intent installer = shadowOf(activity).getNextStartedActivity();
            System.out.println("InstallApk opened: " + installer.getAction() + " " + installer.getDataString()
                    + " type=" + installer.getType() + " read grant=" + ((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0));

            System.out.println("What reached UnityPlayer.UnitySendMessage (object method message):");
            // Every message sent to the game, in the order sent, as object, method and message.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
                System.out.println("  " + item.msg);
            }
        } finally {
            publicIpServer.stop(0);
        }
    }
}

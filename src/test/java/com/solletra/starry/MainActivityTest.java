/*
 * Tests MainActivity as Android starts it, together with the calls the game makes through
 * ReceiveMessageHelper. It covers the splash overlay and its timing, Init's answer with app and
 * device info under each permission outcome, the installer intent for an APK, the plugin's
 * account, role, pay and lifecycle calls, and the JSON shape of callback messages. Each test
 * launches through Game so statics start fresh, and reads what the game received from the
 * UnityPlayer log.
 */
package com.solletra.starry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sdk.util.ReceiveMessageHelper;
import com.sdk.util.SendMessageHelper;
import com.sdk.util.entity.CallbackInfo;
import com.sdk.util.entity.FunctionType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cityjson.CityJsonServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer publicIpServer;

    @Before
    public void startPublicIpServer() throws Exception {
        // Started for each test, because one test stops it early to see the lookup fail.
        publicIpServer = CityJsonServer.start();
    }

    @After
    public void stopPublicIpServer() {
        publicIpServer.stop(0);
        // Cleared so an OAID set by one test is not seen by the next.
        System.clearProperty("oaid");
    }

    private static int splashImage(ViewGroup overlay) {
        assertEquals(1, overlay.getChildCount());
        // Returns the drawable resource the single splash image was made from, so a test can tell
        // which image is showing.
        return shadowOf(((ImageView) overlay.getChildAt(0)).getBackground()).getCreatedFromResId();
    }

    /** Lets time pass in frame-sized steps, as on a device, so each delay counts from its post. */
    private static void idleFor(long millis) {
        // Rounds up to whole frames. For example, idleFor(20) steps at 0 and 16 and so advances 32
        // ms, and idleFor(1000) advances 1008 ms.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void launchShowsSplashOnUnityViewUntilSequenceEndsAndGameHidesIt() throws Exception {
        // Animation frames wait for the clock, as on a device, instead of moving it on.
        ShadowChoreographer.setPaused(true);
        ViewGroup unity = Game.unityView(Game.launch().get());
        assertTrue(unity instanceof UnityPlayer);
        // The splash is drawn inside the Unity view as its first child, not as a sibling view.
        RelativeLayout overlay = (RelativeLayout) unity.getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) overlay.getBackground()).getColor());
        // At one second the image shows the splash icon, and by 3.5 s the first logo has replaced
        // it.
        idleFor(1000);
        assertEquals(R.drawable.splash_icon, splashImage(overlay));
        idleFor(2500);
        assertEquals(R.drawable.splash_logo_1, splashImage(overlay));
        idleFor(1500);
        // At 5 s the sequence is over, yet the overlay stays until the game asks to hide it.
        assertSame(overlay, unity.getChildAt(0));

        ReceiveMessageHelper.HideSplash("OnHideSplash");
        // 20 ms rounds up to two frames, which is enough for the removal to run.
        idleFor(20);
        assertEquals(0, unity.getChildCount());
    }

    @Test
    public void splashOfThreeImagesShowsEachInTurn() throws Exception {
        ShadowChoreographer.setPaused(true);
        // A plain activity with a bare UnityPlayer tests playSplash alone, without MainActivity's
        // own images.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer unity = new UnityPlayer(activity);
        activity.setContentView(unity);
        List<ImageView> images = Arrays.asList(new ImageView(activity), new ImageView(activity), new ImageView(activity));
        // Reset here because no launch does it for this activity.
        Game.freshProcess();
        Util.playSplash(activity, unity, images);
        RelativeLayout overlay = (RelativeLayout) unity.getChildAt(0);
        // With three images, the second shows by 4 s and the third by 7 s, one at a time.
        idleFor(4000);
        assertEquals(1, overlay.getChildCount());
        assertSame(images.get(1), overlay.getChildAt(0));
        idleFor(3000);
        assertEquals(1, overlay.getChildCount());
        assertSame(images.get(2), overlay.getChildAt(0));
    }

    @Test
    public void hideSplashBeforeSequenceEndsRemovesOverlayAtTheEnd() throws Exception {
        ShadowChoreographer.setPaused(true);
        ViewGroup unity = Game.unityView(Game.launch().get());
        ReceiveMessageHelper.HideSplash("OnHideSplash");
        // Hiding early does not cut the sequence short: the overlay is still there at 3.5 s and
        // gone by 5 s.
        idleFor(3500);
        assertEquals(1, unity.getChildCount());
        idleFor(1500);
        assertEquals(0, unity.getChildCount());
    }

    @Test
    public void initAnswersGameWithAppAndDeviceInfoOncePermissionGranted() throws Exception {
        // The OAID the app is expected to report. @After clears it.
        System.setProperty("oaid", "device-oaid-1");
        MainActivity activity = Game.launch().get();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setImei("860000000000001");
        // Set after launch but before Init, so the values are in place when Init reads the device.
        shadowOf(telephony).setMeid("A0000000000001");

        ReceiveMessageHelper.Init("GameManager", "OnInit");
        // Init asks for the permission, and here the answer is a grant.
        Game.answerPermissions(activity, true);

        JSONObject answer = new JSONObject(Game.received("GameManager", "OnInit"));
        // Code 100 with a single msg and no paramArr. The msg is itself JSON text holding the
        // info.
        assertEquals(100, answer.getInt("code"));
        assertFalse(answer.has("paramArr"));
        JSONObject info = new JSONObject(answer.getString("msg"));
        assertEquals("com.solletra.starry", info.getString("packageName"));
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals("Starry", info.getString("appName"));
        assertEquals("taptap", info.getString("metaChannel"));
        assertTrue(info.getLong("appSize") > 0);
        assertEquals("860000000000001", info.getString("imei"));
        assertEquals("A0000000000001", info.getString("meid"));
        assertEquals("device-oaid-1", info.getString("oaid"));
        assertEquals(com.sdk.util.Util.getMd5("device-oaid-1"), info.getString("oaidMD5"));
        // Comes from the local server started in @Before.
        assertEquals("127.0.0.1", info.getString("publicIP"));
        // No network was set, so this is the type the test runtime reports by default.
        assertEquals("MOBILE", info.getString("networkState"));
        assertTrue(info.getString("sceneInfo").matches("\\d+\\*\\d+/\\d+"));
        // Values that vary by machine are only checked to be present and non-empty.
        for (String key : new String[]{"appPath", "osInfo", "deviceModel", "ipAddress", "nowTime"}) {
            assertFalse(key, info.getString(key).isEmpty());
        }
    }

    @Test
    public void initStillAnswersWhenPermissionRefusedAndNothingAnswersForOaidOrPublicIp() throws Exception {
        // Stopped before launch so the public-IP lookup gets no answer and the field comes back
        // empty.
        publicIpServer.stop(0);
        MainActivity activity = Game.launch().get();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");

        ReceiveMessageHelper.Init("GameManager", "OnInit");
        Game.answerPermissions(activity, false);

        JSONObject info = new JSONObject(new JSONObject(Game.received("GameManager", "OnInit")).getString("msg"));
        // After a refusal, Init still answers, but imei and meid are left out even though an IMEI
        // is set.
        assertFalse(info.has("imei"));
        assertFalse(info.has("meid"));
        // No oaid property is set, so both OAID fields are empty.
        assertEquals("", info.getString("oaid"));
        assertEquals("", info.getString("oaidMD5"));
        assertEquals("", info.getString("publicIP"));
    }

    @Test
    public void initWithPermissionHeldAsksNothingAndCarriesImei() throws Exception {
        MainActivity activity = Game.launch().get();
        // Granted before Init, so no permission request is made, as the assertion below checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");

        ReceiveMessageHelper.Init("GameManager", "OnInit");

        JSONObject info = new JSONObject(new JSONObject(Game.received("GameManager", "OnInit")).getString("msg"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("860000000000001", info.getString("imei"));

        // A second Init in the same process answers once, with the device as it is now.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000009");
        // A new callback name lets received tell this answer apart from the first one.
        ReceiveMessageHelper.Init("GameManager", "OnInitAgain");
        info = new JSONObject(new JSONObject(Game.received("GameManager", "OnInitAgain")).getString("msg"));
        assertEquals("860000000000009", info.getString("imei"));
        assertEquals(1, ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
                .filter(item -> item.msg.startsWith("GameManager OnInitAgain ")).count());
    }

    @Test
    public void installApkOpensSystemInstallerForExistingFile() throws Exception {
        MainActivity activity = Game.launch().get();
        File apk = new File(activity.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());

        ReceiveMessageHelper.InstallApk(apk.getPath(), "OnInstall");
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file is handed over as a content URI under the app's fileprovider authority, not as
        // a file path.
        assertEquals("content://com.solletra.starry.fileprovider/files/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The flags must be exactly these two: read access to the URI and a new task.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void installApkOfMissingFileIsLoggedAndOpensNothing() throws Exception {
        MainActivity activity = Game.launch().get();
        ReceiveMessageHelper.InstallApk("/no/such/update.apk", "OnInstall");
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is started when the file does not exist.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first entry under the AppManagerUtil tag ends with the missing path.
        assertTrue(ShadowLog.getLogsForTag("AppManagerUtil").get(0).msg.endsWith("/no/such/update.apk"));
    }

    @Test
    public void accountRoleAndPayCallsKeepCallbackAndReachPlugin() throws Exception {
        // The plugin lists each call it receives, in the order received.
        RecordingPlugin plugin = RecordingPlugin.into(Game.launch().get());

        ReceiveMessageHelper.Login("OnLogin", 0);
        ReceiveMessageHelper.Logout("OnLogout");
        ReceiveMessageHelper.CreateRole("OnCreateRole", "{\"UserID\":\"u1\",\"UserName\":\"Ann\"}");
        ReceiveMessageHelper.UpdateRole("OnUpdateRole", "{\"UserID\":\"u1\",\"UserName\":\"Bea\"}");
        ReceiveMessageHelper.Pay("OnPay", "{\"OrderId\":\"o7\",\"ProductId\":\"gem\"}");
        ReceiveMessageHelper.Exit("OnExit", "");
        // The calls are posted, and idling runs them in order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onLogin", "onLogout", "onCreateRole", "onUpdateRole", "onPay", "onExit"), plugin.calls);
        // Callbacks are kept under the ordinal of their FunctionType.
        assertEquals("OnPay", SendMessageHelper.getCallback(FunctionType.PAY.ordinal()));
        assertEquals("OnExit", SendMessageHelper.getCallback(FunctionType.EXIT.ordinal()));
        // UpdateRole replaced the name that CreateRole set.
        assertEquals("Bea", ReceiveMessageHelper.getCurRoleInfo().UserName);
        assertEquals("o7", ReceiveMessageHelper.getCurPayInfo().OrderId);
        // The pay info keeps both keys it was given.
        assertEquals("gem", ReceiveMessageHelper.getCurPayInfo().ProductId);
    }

    @Test
    public void customMethodReachesListenerOfItsCode() throws Exception {
        MainActivity activity = Game.launch().get();
        File apk = new File(activity.getCacheDir(), "patch.apk");
        assertTrue(apk.createNewFile());

        // Code 9 is FunctionType.INSTALL, so this runs the install listener on a file in the cache
        // directory.
        ReceiveMessageHelper.CustomMethod("9", "OnCustom", apk.getPath());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("content://com.solletra.starry.fileprovider/cache/patch.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void customMethodIgnoresCodeWithoutListenerAndRejectsNonNumericId() throws Exception {
        MainActivity activity = Game.launch().get();
        // There is no listener for 42, so nothing starts and nothing throws.
        ReceiveMessageHelper.CustomMethod("42", "OnCustom", "data");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The id is parsed as a number, and the failure comes before any callback is stored.
        assertThrows(NumberFormatException.class, () -> ReceiveMessageHelper.CustomMethod("nine", "OnNine", "data"));
        assertNull(SendMessageHelper.getCallback(FunctionType.INSTALL.ordinal()));
    }

    @Test
    public void lifecycleAndActivityResultsReachPlugin() throws Exception {
        ActivityController<MainActivity> controller = Game.launch();
        RecordingPlugin plugin = RecordingPlugin.into(controller.get());

        // restart brings onRestart and then onStart, and every step reaches the plugin in the
        // order listed below.
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        // Called directly with a null Intent, and it still reaches the plugin.
        controller.get().onActivityResult(1, 0, null);

        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent", "onActivityResult"), plugin.calls);
    }

    @Test
    public void gameReceivesCallbackInfoWithSeveralParamsAsJsonArray() throws Exception {
        // Launched for what it sets up; the controller itself is not used.
        Game.launch();
        SendMessageHelper.setObjName("GameManager");
        SendMessageHelper.addCallback(30, "OnReward");
        // Two params go out as paramArr, a JSON array. A single param goes out as param text, as
        // in MessagingTest, and with no params neither key appears.
        SendMessageHelper.sendMessage(30, new CallbackInfo(1, "m", "a", "b"));
        assertEquals("{\"code\":1,\"msg\":\"m\",\"paramArr\":[\"a\",\"b\"]}", Game.received("GameManager", "OnReward"));
    }
}

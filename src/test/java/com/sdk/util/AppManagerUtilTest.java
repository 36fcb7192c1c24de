/*
 * Checks AppManagerUtil's device and network readers under Robolectric. Each value is set on a
 * shadow service and then read back. Every reader uses the same application context whose shadows
 * the test changes, so the state set here is what the code under test sees.
 */
package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import cityjson.CityJsonServer;

@RunWith(RobolectricTestRunner.class)
public class AppManagerUtilTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same application as the readers, so its shadow controls the network they
     * report.
     */
    private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);

    @Test
    public void deviceInfoCallsReadTheDeviceAndServices() throws Exception {
        // The phone-state permission is granted before the identifiers are read. MainActivityTest
        // shows imei and meid left out of the info when this permission is refused.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setImei("860000000000002");
        shadowOf(telephony).setMeid("A0000000000002");
        assertEquals("860000000000002", AppManagerUtil.getIMEI(context));
        assertEquals("A0000000000002", AppManagerUtil.getMEID(context));
        // Only the form is checked, three whole numbers written as a*b/c, because the values
        // depend on the emulated screen.
        assertTrue(AppManagerUtil.getScreenInfo(context).matches("\\d+\\*\\d+/\\d+"));
        assertTrue(AppManagerUtil.getIPAddress(context).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));

        String[] oaid = new String[1];
        // The property holds the value the callback is expected to receive. It is cleared in
        // finally so later tests see none. The callback has already stored its value by the time
        // the assertion below runs.
        System.setProperty("oaid", "device-oaid-2");
        try {
            AppManagerUtil.getOAID(context, value -> oaid[0] = value);
        } finally {
            System.clearProperty("oaid");
        }
        assertEquals("device-oaid-2", oaid[0]);

        // A local server answers the public-IP lookup with 127.0.0.1. It is stopped in finally
        // even when an assertion fails.
        HttpServer server = CityJsonServer.start();
        try {
            assertEquals("127.0.0.1", AppManagerUtil.getPulicIP());
            // An answer with no JSON object in it, such as an error page, gives no address.
            server.removeContext("/cityjson");
            server.createContext("/cityjson", exchange -> {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("<html>busy</html>".getBytes());
                exchange.close();
            });
            assertEquals("", AppManagerUtil.getPulicIP());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void wifiNetworkGivesWifiStateAndWifiAddressAsDottedText() throws Exception {
        // The active network reads as connected WiFi both through NetworkInfo and through the
        // capabilities of the active network, so either way of asking gives the same answer.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The address goes in as an InetAddress, and getIPAddress is expected to give it back as
        // dotted text.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.0.2.57"));
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        assertEquals("WIFI", AppManagerUtil.getNormalAppInfo(context).networkState);
        assertEquals("192.0.2.57", AppManagerUtil.getIPAddress(context));
    }

    @Test
    public void noActiveNetworkGivesNullStateAndNoLocalAddress() {
        // With no active network, the state is the literal text NULL and the local address is
        // empty text rather than null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NULL", AppManagerUtil.getNormalAppInfo(context).networkState);
        assertEquals("", AppManagerUtil.getIPAddress(context));
    }
}

/*
 * Collects a snapshot of the running app and the device into one shared AppInfo, and offers
 * helpers for network addresses and APK installation. getAppInfo first fills the package, screen,
 * network and time fields synchronously through getNormalAppInfo. It then starts three
 * asynchronous steps: the OAID lookup, a background fetch of the public address, and a
 * READ_PHONE_STATE permission request that adds IMEI and MEID when access is allowed. Each step
 * sets its own slot in isFinish and calls checkFinish, which passes the shared AppInfo to the
 * listener once all three slots are true. getOtherAppInfo, getNormalAppInfo and getAppInfo all
 * write into the one static AppInfo, so a later call overwrites fields from an earlier one.
 */
package com.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.content.FileProvider;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.sdk.util.entity.AppInfo;
import com.sdk.util.entity.IFunction1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManagerUtil {
    private static String TAG = AppManagerUtil.class.getSimpleName();
    /**
     * Single result object shared by every call, created lazily by whichever method needs it first
     * and reused afterwards.
     */
    private static AppInfo appInfo;
    /**
     * Completion flags for getAppInfo's asynchronous steps. Index 0 is the OAID callback, index 1
     * is the phone-state permission outcome, and index 2 is the public-address thread.
     */
    private static boolean[] isFinish = {false, false, false};

    /**
     * Adds IMEI and MEID to the shared AppInfo. getAppInfo calls it only after READ_PHONE_STATE is
     * granted or already held. Each value falls back to an empty string when reading it throws.
     */
    public static AppInfo getOtherAppInfo(Context context) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.imei = getIMEI(context);
        appInfo.meid = getMEID(context);
        return appInfo;
    }

    /**
     * Fills the fields that need no callback: package identity, version, label, APK path and size,
     * OS, model, user agent, local IP, time, screen, network type, and the CUSTOM_CHANNEL
     * meta-data value. It returns null when there is no PackageManager; otherwise it returns the
     * shared AppInfo.
     */
    public static AppInfo getNormalAppInfo(Context context) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        String packName = context.getPackageName();
        PackageInfo packInfo = null;
        ApplicationInfo applicationInfo = null;
        ApplicationInfo metaDataInfo = null;
        try {
            packInfo = pm.getPackageInfo(packName, 0);
            if (packInfo != null) {
                applicationInfo = packInfo.applicationInfo;
            }
            // A second query with GET_META_DATA is needed because the PackageInfo above was
            // fetched with flags 0, so its ApplicationInfo carries no meta-data bundle.
            metaDataInfo = pm.getApplicationInfo(packName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppManagerUtil.appInfo.packageName = packInfo.packageName;
        // From API 28 the version code is a long. The int cast keeps its low 32 bits, which match
        // the plain versionCode when no major version is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AppManagerUtil.appInfo.versionCode = (int) packInfo.getLongVersionCode();
        } else {
            AppManagerUtil.appInfo.versionCode = packInfo.versionCode;
        }
        AppManagerUtil.appInfo.versionName = packInfo.versionName;
        AppManagerUtil.appInfo.appName = applicationInfo.loadLabel(pm).toString();
        AppManagerUtil.appInfo.appPath = applicationInfo.sourceDir;
        AppManagerUtil.appInfo.osInfo = getOsInfo();
        AppManagerUtil.appInfo.deviceModel = getDeviceModel();
        AppManagerUtil.appInfo.userAgent = getUserAgent();
        AppManagerUtil.appInfo.ipAddress = getIPAddress(context);
        AppManagerUtil.appInfo.nowTime = getSystemTime();
        AppManagerUtil.appInfo.sceneInfo = getScreenInfo(context);
        AppManagerUtil.appInfo.networkState = getNetworkState(context);
        // appSize is the byte length of the base APK file at sourceDir.
        File file = new File(applicationInfo.sourceDir);
        AppManagerUtil.appInfo.appSize = file.length();

        // metaChannel is left as it was when the manifest has no meta-data. Bundle.getString
        // yields null when the key is absent.
        if (metaDataInfo != null && metaDataInfo.metaData != null) {
            AppManagerUtil.appInfo.metaChannel = metaDataInfo.metaData.getString("CUSTOM_CHANNEL");
        }
        return AppManagerUtil.appInfo;
    }

    /**
     * Returns without calling the listener while any flag is still false, so the steps may finish
     * in any order. For example, flags true, false, true still wait for index 1, and the step that
     * sets index 1 then delivers appInfo.
     */
    private static void checkFinish(IFunction1<AppInfo> listener) {
        for (int i = 0; i < isFinish.length; i++) {
            if (!isFinish[i]) {
                return;
            }
        }
        if (listener != null) {
            listener.invoke(appInfo);
        }
    }

    /**
     * Collects the full AppInfo and reports it through listener after the OAID, permission and
     * public-IP steps have all finished. The listener runs on whichever thread completes the last
     * step, which can be the background thread started here.
     */
    public static void getAppInfo(Activity context, final IFunction1<AppInfo> listener) {
        // The synchronous fields are filled before any of the three asynchronous steps below can
        // complete; each call waits for its own three steps.
        Arrays.fill(isFinish, false);
        getNormalAppInfo(context);
        getOAID(context, new IFunction1<String>() {
            @Override
            public void invoke(String oaid) {
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }
                appInfo.oaid = oaid;
                // The hash is taken of whatever string the OAID step delivered, including the
                // empty string it passes on failure.
                appInfo.oaidMD5 = Util.getMd5(oaid);
                isFinish[0] = true;
                checkFinish(listener);
            }
        });
        // The public-address request is blocking network I/O. Android throws
        // NetworkOnMainThreadException for it on the main thread, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ipString = getPulicIP();
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }
                appInfo.publicIP = ipString;
                isFinish[2] = true;
                checkFinish(listener);
            }
        }).start();
        PermissionUtil.requestByPermissionName(context, android.Manifest.permission.READ_PHONE_STATE, 10001, new PermissionUtil.OnPermissionsListener() {
            @Override
            public void onPermissionsSucceed() {
                // Both granted and already-held read IMEI and MEID. The denied and forbidden
                // callbacks below only mark the step as done and leave those fields untouched.
                AppManagerUtil.getOtherAppInfo(context);
                isFinish[1] = true;
                checkFinish(listener);
            }

            @Override
            public void onPermissionsOwned() {
                AppManagerUtil.getOtherAppInfo(context);
                isFinish[1] = true;
                checkFinish(listener);
            }

            @Override
            public void onPermissionsDenied(String[] perms, int[] grantResults, ArrayList<String> perList) {
                isFinish[1] = true;
                checkFinish(listener);
            }

            @Override
            public void onPermissionsForbidden(String[] perms, int[] grantResults, ArrayList<String> perList) {
                isFinish[1] = true;
                checkFinish(listener);
            }
        });

    }

    /**
     * 获取时间
     */
    private static String getSystemTime() {
        // Formats the current moment in the device's default time zone as year-month-day
        // hour:minute:second, using a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * userAgent
     */
    private static String getUserAgent() {
        // Reads the runtime's http.agent system property, which is null when the property is
        // unset.
        return System.getProperty("http.agent");
    }

    /**
     * 获取os信息
     */
    private static String getOsInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    private static String getDeviceModel() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 获取网络信号
     */
    private static String getNetworkState(Context context) {
        // Returns one of three labels: WIFI, MOBILE or NULL. NULL covers no active network and any
        // other transport, such as Ethernet.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork arrived in API 23; older releases fall back to the NetworkInfo type
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return "NULL";
            }
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
            if (nc == null) {
                return "NULL";
            }
            // Wi-Fi is checked first, so a network that reports both transports is labelled WIFI.
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            } else {
                return "NULL";
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) return "NULL";
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else return "NULL";
        }
    }

    /**
     * 获取屏幕信息
     */
    public static String getScreenInfo(Context context) {
        // Returns "height*width/dpi", for example 2340*1080/440, with sizes in pixels.
        String ppi;
        String resolution;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 30 the window bounds include the navigation bar and the display cutout, so
        // their insets are subtracted; status-bar insets are not. For example, bounds of 1080x2400
        // with a 132 px bottom navigation bar and an 80 px top cutout give 2188*1080.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            WindowInsets insets = metrics.getWindowInsets();
            Insets barInsets = insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = barInsets.right + barInsets.left;
            int insetsHeight = barInsets.top + barInsets.bottom;
            Rect b = metrics.getBounds();
            ppi = String.valueOf(context.getResources().getConfiguration().densityDpi);
            resolution = String.valueOf(b.height() - insetsHeight)+"*"+String.valueOf(b.width() - insetsWidth);
        } else {
            // Before API 30 the default display's metrics are used directly, with no inset
            // arithmetic.
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            ppi = String.valueOf(dm.densityDpi);
            resolution = String.valueOf(dm.heightPixels) + "*" + String.valueOf(dm.widthPixels);
        }
        return resolution + "/" + ppi;
    }

    /**
     * 获取IMEI
     */
    public static String getIMEI(Context context) {
        String IMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Below API 26 getDeviceId is used; from API 26 getImei. The catch also covers the
            // SecurityException thrown without READ_PHONE_STATE, and in that case the empty string
            // is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                IMEI = tm.getDeviceId();
            } else {
                IMEI = tm.getImei();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IMEI;
    }

    /**
     * 获取MEID
     */
    public static String getMEID(Context context) {
        String MEID = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Below API 26 this reads the same getDeviceId value as getIMEI, so on those releases
            // imei and meid can hold the same identifier.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                MEID = tm.getDeviceId();
            } else {
                MEID = tm.getMeid();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return MEID;
    }

    /**
     * 获取OAID
     */
    public static void getOAID(final Context context, final IFunction1<String> listener) {
        // The result arrives asynchronously through OnSupport. The listener gets the OAID, or an
        // empty string when the device reports no support or no supplier. If InitSdk throws, the
        // listener is not invoked from here.
        try {
            int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    try {
                        if (supplier == null || !isSupport) {
                            Logger.i(TAG, "获取oaid 失败");
                            if (listener != null) {
                                listener.invoke("");
                            }
                            return;
                        }
                        String oaid = supplier.getOAID();
                        Logger.i(TAG, "获取oaid 成功");
                        if (listener != null) {
                            listener.invoke(oaid);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // result codes of MdidSdkHelper.InitSdk
            if (code == 1008611) {
                Logger.i(TAG, "不支持的厂商");
            } else if (code == 1008612) {
                Logger.i(TAG, "不支持的设备");
            } else if (code == 1008613) {
                Logger.i(TAG, "加载配置文件失败");
            } else if (code == 1008614) {
                Logger.i(TAG, "信息将会延迟返回，获取数据可能在异步线程，取决于设备");
            } else if (code == 1008615) {
                Logger.i(TAG, "反射调用失败");
            } else {
                Logger.i(TAG, "获取成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取内网ip
     */
    public static String getIPAddress(Context context) {
        // Returns the local IPv4 address as text, or an empty string when offline or on a
        // transport other than mobile or Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoConn = connectivityManager.getActiveNetworkInfo();
        if (infoConn == null || !infoConn.isConnected()) {
            return "";
        }
        // On mobile data, returns the first non-loopback IPv4 address in interface enumeration
        // order. That address can belong to any interface, not only the cellular one.
        if (infoConn.getType() == ConnectivityManager.TYPE_MOBILE) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                        .hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()
                                && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

        } else if (infoConn.getType() == ConnectivityManager.TYPE_WIFI) {
            // On Wi-Fi the address comes from WifiInfo as a packed int and is converted by
            // intIP2StringIP.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return intIP2StringIP(ipAddress);
        }
        return "";
    }

    /**
     * Unpacks an int whose lowest byte is the first octet. For example, 0x0100A8C0 gives
     * 192.168.0.1. Masking each shifted value with 0xFF removes the sign bits that the arithmetic
     * shift drags in.
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * 获取外网ip
     */
    public static String getPulicIP(){
        // Returns an empty string when the status is not 200, on an I/O error, when the body lacks
        // the braces, or when JSON parsing fails.
        String ip = "";
        try {
            String chinaz = "http://pv.sohu.com/cityjson?ie=utf-8";
            StringBuilder inputLine = new StringBuilder();
            String read = "";
            URL url = null;
            HttpURLConnection urlConnection = null;
            url = new URL(chinaz);
            urlConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the GET request and blocks until the status line arrives.
            if (urlConnection.getResponseCode() == 200) {

                InputStream in = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
                while ((read = br.readLine()) != null) {
                    inputLine.append(read + "\n");
                }
                in.close();
                // The response wraps a JSON object in other text. This keeps the span from the
                // first "{" to the first "}" inclusive, which assumes the object is flat; without
                // that span there is no address.
                String jsonStr = inputLine.substring(inputLine.indexOf("{"), inputLine.indexOf("}")+1);
                if(jsonStr!=null){
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // optString yields an empty string when the cip key is absent.
                        ip=json.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 安装apk
     */
    public static boolean installApk(Context context, String path){
        // Launches the system installer for the APK at path and returns true once the intent has
        // been started. It returns false when the file does not exist.
        File apkFile = new File(path);
        if (!apkFile.exists()) {
            Logger.d(TAG, "安装文件不存在："+path);
            return false;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all existing flags, so the new task flag is set here too.
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName()+".fileprovider",
                    apkFile);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            // NEW_TASK lets a context that is not an Activity start the installer.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(installIntent);
        return true;
    }
}

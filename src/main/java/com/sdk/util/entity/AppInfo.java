/*
 * Holds app and device details in public mutable fields and turns them into one flat JSON object
 * string. Callers create it with the empty constructor, assign whichever fields they have, then
 * call toJson, which reads the fields as they are at that moment.
 */
package com.sdk.util.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机App信息
 */
public class AppInfo {

    public String packageName;
    public String appPath;//apk package路径
    public String appName;
    public int versionCode;
    public String versionName;
    public long appSize;

    public String imei;//IMEI码
    public String meid;//MEID
    public String oaid;//OAID
    public String oaidMD5;//OAID的md5值
    public String androidID;//安卓ID
    public String deviceID;
    public String userAgent;
    public String deviceModel;//设备型号
    public String osInfo;//操作系统版本
    public String ipAddress;//ip地址
    public String publicIP;
    public String nowTime;
    public String metaChannel;//渠道

    public String sceneInfo;//场景值
    public String networkState;//网络状态

    public AppInfo() {
    }

    /**
     * 把应用信息转为json
     *
     * @return json
     */
    public String toJson() {

        // A null String field produces no key at all, because JSONObject.put with a null value
        // removes the key instead of storing JSON null; the int and long fields are always written
        // and read 0 when never set.
        try {
            JSONObject obj = new JSONObject();
            obj.put("packageName", packageName);
            obj.put("appPath", appPath);
            obj.put("appName", appName);
            obj.put("versionCode", versionCode);
            obj.put("versionName", versionName);
            obj.put("appSize", appSize);

            obj.put("imei", imei);
            obj.put("meid", meid);
            obj.put("oaid", oaid);
            obj.put("oaidMD5", oaidMD5);
            obj.put("androidID", androidID);
            obj.put("deviceID", deviceID);
            obj.put("userAgent", userAgent);

            obj.put("deviceModel", deviceModel);
            obj.put("osInfo", osInfo);
            obj.put("ipAddress", ipAddress);
            obj.put("publicIP", publicIP);
            obj.put("nowTime", nowTime);

            obj.put("metaChannel", metaChannel);

            obj.put("sceneInfo", sceneInfo);
            obj.put("networkState", networkState);
            
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers get an empty string rather than a JSON
        // object.
        return "";
    }
}

/*
 * Holds the callback name for each function id and the target object name, then returns results to
 * the game through an injected three-string function taking object name, callback name and JSON
 * payload. sendMessage silently drops a result unless the callback, object name and function are
 * all present.
 */
package com.sdk.util;

import com.sdk.util.entity.CallbackInfo;
import com.sdk.util.entity.IFunction3;

import java.util.HashMap;
import java.util.Map;

public class SendMessageHelper {
	private static String TAG = "SendMessageHelper";

	private static String objectName;

	private static Map<Integer, String> callbackMap;

	/**
	 * 发送信息到游戏
	 */
	private static IFunction3<String, String, String> sendFunc;

	/**
	 * 设置发送方法
	 */
	public static void setSendFunc(IFunction3<String, String, String> func) {
		sendFunc = func;
	}

	public static void setObjName(String name) {
		objectName = name;
	}

	public static String getObjName() {
		return objectName;
	}

	/**
	 * The map is created lazily. A repeated id overwrites the earlier callback, while a null
	 * callback is skipped.
	 */
	public static void addCallback(int functionId, String callback) {
		if (callbackMap == null) {
			callbackMap = new HashMap<Integer, String>();
		}
		if (callback != null) {
			callbackMap.put(functionId, callback);
		}
	}

	public static void removeCallback(int functionId) {
		if (callbackMap != null) {
			callbackMap.remove(functionId);
		}
	}

	public static String getCallback(int functionId) {
		if (callbackMap != null && callbackMap.containsKey(functionId)) {
			return callbackMap.get(functionId);
		}
		return null;
	}

	/**
	 * The callback stays registered after sending, so later results for the same id reach the same
	 * callback until removeCallback.
	 */
	public static void sendMessage(int functionId, CallbackInfo info) {
		String callback = getCallback(functionId);
		if (callback == null || "".equals(callback)) {
			return;
		}
		if (objectName == null || "".equals(objectName)) {
			return;
		}
		if (sendFunc == null) {
			return;
		}
		Logger.d(TAG, info.toJson());
		sendFunc.invoke(objectName, callback, info.toJson());
	}

}

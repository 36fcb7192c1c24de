/*
 * Abstract base for one channel's SDK adapter. Subclasses must implement the seven operation
 * hooks, and may override the activity lifecycle and result forwarders, which do nothing by
 * default.
 */
package com.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import java.util.List;

public abstract class SDKBase {

	/**
	 * 渠道名称
	 */
	public String curChannel;
	public Activity curActivity;

	public String TAG = "SDKUtil";

	public SDKBase(Activity act, String channel) {
		curChannel = channel;
		curActivity = act;
		// The tag is suffixed with the channel, for example channel "abc" gives "SDKUtil_abc".
		TAG = TAG+"_"+channel;
	}
	
	/**
	 * Replaces the activity that subclasses use, for example after it is recreated.
	 */
	public void setActivity(Activity act){
		curActivity = act;
	}

	public abstract void onInit();

	public abstract void onPay();

	public abstract void onLogin();

	public abstract void onLogout();

	public abstract void onCreateRole();

	public abstract void onUpdateRole();

	public abstract void onExit();

	public void showView(List<ImageView> viewList) {

	}

	public void onStart() {

	}

	public void onRestart() {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onDestroy() {

	}

	public void onNewIntent(Intent intent) {

	}

	//回调 activity.startActivityForResult时使用
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onCreate() {

	}
}

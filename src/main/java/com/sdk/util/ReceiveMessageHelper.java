/*
 * Game-side calls enter here: each method stores its callback name with SendMessageHelper under a
 * function id and posts a message with that id as `what` to the registered MessageHandler. The
 * role and payment calls first parse their JSON into shared static RoleInfo and PayInfo objects,
 * which the handler side can read through the getters. setHandler must run before these calls.
 * Otherwise the callbacks are still stored but no message is posted. Init also hands the object
 * name to SendMessageHelper, which needs it before any result can be sent back.
 */
package com.sdk.util;

import android.os.Message;

import com.sdk.util.entity.FunctionType;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMessageHelper {

	/********************************************************************
	 *                         回调设置
	 *******************************************************************/
	private static MessageHandler mHandler;

	private static String objectName;

	/**
	 * A single static handler serves every entry point. Setting it to null stops all later
	 * posting, but callbacks are still recorded.
	 */
	public static void setHandler(MessageHandler handler) {
		mHandler = handler;
	}
	
	/********************************************************************
	 *                         当前数据
	 *******************************************************************/
	
	/**
	 * 角色信息
	 */
	private static RoleInfo curRoleInfo;

	/**
	 * 支付信息
	 */
	private static PayInfo curPayInfo;

	/**
	 * Returns the same instance that later Pay calls update in place. A caller holding it will see
	 * those later values, and it is null before the first Pay.
	 */
	public static PayInfo getCurPayInfo() {
		return curPayInfo;
	}

	/**
	 * Returns the shared instance that both CreateRole and UpdateRole overwrite, so it always
	 * reflects the most recent of the two calls. It is null before either call.
	 */
	public static RoleInfo getCurRoleInfo() {
		return curRoleInfo;
	}
	
	/********************************************************************
	 *                             方法列表  
	 *******************************************************************/
	
	/**
	 * 初始化
	 */
	public static void Init(String objName, String callback) {
		objectName = objName;
		// SendMessageHelper.sendMessage returns without sending while its object name is null or
		// empty, so results can only reach the game after Init.
		SendMessageHelper.setObjName(objName);
		// The callback is keyed by the enum ordinal, which the handler also receives as `what`. A
		// null callback is ignored by addCallback and leaves any earlier one in place.
		SendMessageHelper.addCallback(FunctionType.INIT.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.INIT.ordinal());
		}
	}

	/**
	 * 登入
	 */
	public static void Login(String callback, int gameIndex) {
		SendMessageHelper.addCallback(FunctionType.LOGIN.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.LOGIN.ordinal());
		}
	}

	/**
	 * 登出
	 */
	public static void Logout(String callback) {
		SendMessageHelper.addCallback(FunctionType.LOGOUT.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.LOGOUT.ordinal());
		}
	}
	
	/**
	 * 创建角色
	 */
	public static void CreateRole(String callback, String roleInfo){
		// The first call builds the object and later calls refill it through SetProperty. The
		// instance handed out by getCurRoleInfo therefore stays the same.
		if(curRoleInfo==null){
			curRoleInfo = new RoleInfo(roleInfo);
		}else{
			curRoleInfo.SetProperty(roleInfo);
		}
		SendMessageHelper.addCallback(FunctionType.CREATEROLE.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.CREATEROLE.ordinal());
		}
	}
	
	/**
	 * 更新角色数据
	 */
	public static void UpdateRole(String callback, String roleInfo){
		// This shares curRoleInfo with CreateRole, so an update replaces the fields set at
		// creation rather than keeping a separate copy.
		if(curRoleInfo==null){
			curRoleInfo = new RoleInfo(roleInfo);
		}else{
			curRoleInfo.SetProperty(roleInfo);
		}
		SendMessageHelper.addCallback(FunctionType.UPDATEROLE.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.UPDATEROLE.ordinal());
		}
	}

	/**
	 * 支付
	 */
	public static void Pay(String callback, String payInfo) {
		// The first payment creates the object and later ones overwrite its fields in place. A
		// parse failure partway leaves a mix of old and new order values.
		if(curPayInfo==null){
			curPayInfo = new PayInfo(payInfo);
		}else{
			curPayInfo.SetProperty(payInfo);
		}
		SendMessageHelper.addCallback(FunctionType.PAY.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.PAY.ordinal());
		}
	}
	
	/**
	 * 客户端跳出
	 */
	public static void Exit(String callback, String mExit) {
		SendMessageHelper.addCallback(FunctionType.EXIT.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.EXIT.ordinal());
		}
	}
	
	/**
	 * 隐藏闪屏
	 */
	public static void HideSplash(String callback) {
		SendMessageHelper.addCallback(FunctionType.HIDESPLASH.ordinal(), callback);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(FunctionType.HIDESPLASH.ordinal());
		}
	}

	/**
	 * 安装apk，路径随消息传给处理器
	 */
	public static void InstallApk(String currentPath, String callback) {
		SendMessageHelper.addCallback(FunctionType.INSTALL.ordinal(), callback);
		if(mHandler!=null){
			// Unlike the other built-in calls, this one carries a payload. The handler receives
			// the apk path in message.obj.
			final Message message = new Message();
			message.what = FunctionType.INSTALL.ordinal();
			message.obj = currentPath;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * 自定义接口
	 */
	public static void CustomMethod(String id, String callback, String data) {
		// The id must be a decimal integer, and text such as "abc" throws NumberFormatException
		// before anything is stored. Custom ids share one key space with FunctionType ordinals, so
		// an id equal to an ordinal replaces that function's callback.
		int code = Integer.parseInt(id);
		SendMessageHelper.addCallback(code, callback);
		if(mHandler!=null){
			final Message message = new Message();
			message.what = code;
			message.obj = data;
			mHandler.sendMessage(message);
		}
	}
	
	/********************************************************************
	 *                               数据类  
	 *******************************************************************/
	
	public static class PayInfo {
		/**
		 * 订单号
		 */
		public String OrderId = "";
		/**
		 * 产品Id
		 */
		public String ProductId = "";
		/**
		 * 商品名称
		 */
		public String ProductName = "";
		/**
		 * 商品描述
		 */
		public String ProductDesc = "";
		/**
		 * 总价格
		 */
		public String TotalAmount = "";
		/**
		 * 数量
		 */
		public String TotalCount = "";
		/**
		 * 单价
		 */
		public String UnitPrice = "";
		/**
		 * 回调地址
		 */
		public String CallbackUrl = "";
		/**
		 * 支付类型
		 */
		public String PayType = "";
		/**
		 * 支付方式
		 */
		public String PayWay = "";
		/**
		 * 其他参数
		 */
		public String ExtraStr = "";

		public PayInfo(String json) {
			SetProperty(json);
		}
		
		public void SetProperty(String json) {
			// Every '[' and ']' is removed, including those inside values. A one-element array
			// "[{...}]" becomes "{...}", and a value "a[1]" becomes "a1". json must not be null.
			if(json.indexOf("[")!=-1){
				json = json.replace("[", "");
			}
			if(json.indexOf("]")!=-1){
				json = json.replace("]", "");
			}
			JSONObject jobj = null;
			try {
				// get throws JSONException when a key is missing, which ends the assignments
				// there. Fields before that key take new values and later ones keep their previous
				// values ("" on first construction). Each value must be a JSON string, since a
				// number makes the cast throw an uncaught ClassCastException.
				jobj = new JSONObject(json);
				this.OrderId =  (String) jobj.get("OrderId");
				this.ProductId =  (String) jobj.get("ProductId");
				this.ProductName =  (String) jobj.get("ProductName");
				this.ProductDesc =  (String) jobj.get("ProductDesc");
				this.TotalAmount =  (String) jobj.get("TotalAmount");
				this.TotalCount =  (String) jobj.get("TotalCount");
				this.UnitPrice =  (String) jobj.get("UnitPrice");
				this.CallbackUrl =  (String) jobj.get("CallbackUrl");
				this.PayType =  (String) jobj.get("PayType");
				this.PayWay =  (String) jobj.get("PayWay");
				this.ExtraStr =  (String) jobj.get("ExtraStr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 角色信息类
	 */
	public static class RoleInfo {
		/**
		 * 用户ID
		 */
		public String UserID = "";
		/**
		 * 用户名称
		 */
		public String UserName = "";
		/**
		 * 用户等级
		 */
		public String UserLevel = "";
		/**
		 * 用户钻石
		 */
		public String UserDiamond = "";
		/**
		 * 用户VIP级别
		 */
		public String UserVipLevel = "";
		/**
		 * 用户创建角色时间
		 */
		public String UserCreateTime = "";
		/**
		 * 服务器ID
		 */
		public String ServerID = "";
		/**
		 * 服务器名称
		 */
		public String ServerName = "";
		/**
		 * 用户公会ID
		 */
		public String UserGuildID = "";
		/**
		 * 用户公会
		 */
		public String UserGuild = "";
		/**
		 * 其他参数
		 */
		public String ExtraStr = "";

		public RoleInfo(String json) {
			SetProperty(json);
		}

		public void SetProperty(String json) {
			// The brackets are stripped exactly as in PayInfo, so "[{...}]" parses as a single
			// object and brackets inside values are lost.
			if(json.indexOf("[")!=-1){
				json = json.replace("[", "");
			}
			if(json.indexOf("]")!=-1){
				json = json.replace("]", "");
			}
			JSONObject jobj = null;
			try {
				
				// A missing key stops parsing at that field, leaving later fields unchanged.
				// Non-string values throw ClassCastException out of the method.
				jobj = new JSONObject(json);
				this.UserID =  (String) jobj.get("UserID");
				this.UserName =  (String) jobj.get("UserName");
				this.UserLevel =  (String) jobj.get("UserLevel");
				this.UserDiamond =  (String) jobj.get("UserDiamond");
				this.UserVipLevel =  (String) jobj.get("UserVipLevel");
				this.UserCreateTime =  (String) jobj.get("UserCreateTime");
				this.ServerID =  (String) jobj.get("ServerID");
				this.ServerName =  (String) jobj.get("ServerName");
				this.UserGuildID =  (String) jobj.get("UserGuildID");
				this.UserGuild =  (String) jobj.get("UserGuild");
				this.ExtraStr =  (String) jobj.get("ExtraStr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

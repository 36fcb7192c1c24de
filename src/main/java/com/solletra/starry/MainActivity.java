/*
 * Hosts the Unity player and connects it to an SDK plugin that is loaded by reflection. In
 * onCreate it registers one listener per FunctionType on a MessageHandler, then hands that handler
 * to ReceiveMessageHelper for incoming requests. It also routes SendMessageHelper output to
 * UnityPlayer.UnitySendMessage. Next the plugin is created and initialized, is asked for splash
 * images, and the splash is started over the Unity view. Lifecycle callbacks and the login,
 * logout, pay, role and exit handlers forward to the plugin only when it was loaded, so without a
 * plugin they do nothing.
 */
package com.solletra.starry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.sdk.util.AppManagerUtil;
import com.sdk.util.MessageHandler;
import com.sdk.util.PermissionUtil;
import com.sdk.util.ReceiveMessageHelper;
import com.sdk.util.SDKBase;
import com.sdk.util.SendMessageHelper;
import com.sdk.util.entity.CallbackInfo;
import com.sdk.util.entity.FunctionType;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainActivity extends UnityPlayerActivity{
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Maps a FunctionType ordinal to a listener. It is created in onCreate before addListener,
     * which dereferences it.
     */
    private MessageHandler mHandler = null;
    /**
     * Plugin built by reflection in onCreate. It stays null when loading fails, which is why every
     * use below checks it first.
     */
    private SDKBase sdkInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //MessageHandler 监听实现类
        mHandler = new MessageHandler();

        //添加监听事件
        addListener();

        //设置向Unity发送消息的方法
        SendMessageHelper.setSendFunc((objName,sdkFunName,content) -> {
            // Outgoing messages name a Unity GameObject and a method, and carry a string payload,
            // as UnitySendMessage requires.
            UnityPlayer.UnitySendMessage(objName,sdkFunName,content);
        });
        ReceiveMessageHelper.setHandler(mHandler);


        //初始化sdk
        //加载SDK插件类，返回插件类的实体
        try {
            // The plugin is loaded by class name and built through an (Activity, String)
            // constructor. If the class is absent or construction throws, sdkInstance stays null
            // and every plugin call below is skipped.
            Class<?> clazz = Class.forName("com.solletra.starry.SDKImplement");
            if (clazz != null) {
                //根据构造器实例化对象
                sdkInstance = (SDKBase) clazz.getConstructor(Activity.class, String.class).newInstance(this, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //初始化方法
        if (sdkInstance != null) {
            // The plugin gets onCreate, then onInit, and both run before showView, so the plugin
            // is set up by the time it supplies splash images.
            sdkInstance.onCreate();
            sdkInstance.onInit();
        }


        //打开APP闪屏页
        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
        // The list starts empty. With no plugin it stays empty, and playSplash then only marks
        // loading as finished without showing an overlay.
        if (sdkInstance != null) {
            //放入需要展示的图片
            sdkInstance.showView(imageViewArrayList);
        }
        // mUnityPlayer is the view owned by UnityPlayerActivity, and the splash overlay is added
        // on top of it.
        Util.playSplash(this, mUnityPlayer, imageViewArrayList);
    }

    //添加事件监听
    private void addListener() {
        // Keys are FunctionType ordinals, so reordering that enum changes which key each request
        // type maps to.
        mHandler.addListener(FunctionType.HIDESPLASH.ordinal(), (message -> {
            // This removes the overlay only if the image sequence has also finished; otherwise it
            // just records the request (see Util.stopSplash).
            onHideSplash();
        }));

        //初始化
        mHandler.addListener(FunctionType.INIT.ordinal(), (message -> {
            onInit(message);
        }));

        //安装
        mHandler.addListener(FunctionType.INSTALL.ordinal(), (message -> {
            // message.obj is turned into a path with String.valueOf, so a null obj becomes the
            // text "null".
            AppManagerUtil.installApk(this,String.valueOf((message.obj)));
        }));

        //支付
        mHandler.addListener(FunctionType.PAY.ordinal(), (message -> {
            onPay(message);
        }));

        //创建角色
        mHandler.addListener(FunctionType.CREATEROLE.ordinal(), (message -> {
            onCreateRole(message);
        }));

        //更新角色
        mHandler.addListener(FunctionType.UPDATEROLE.ordinal(), (message -> {
            onUpdateRole(message);
        }));

        //登陆
        mHandler.addListener(FunctionType.LOGIN.ordinal(), (message -> {
            onLogin(message);
        }));

        //登出
        mHandler.addListener(FunctionType.LOGOUT.ordinal(), (message -> {
            onLogout(message);
        }));

        //退出应用
        mHandler.addListener(FunctionType.EXIT.ordinal(), (message -> {
            onExit(message);
        }));
    }

    //动态权限获取返回的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, true);
    }

    //隐藏闪屏页
    public void onHideSplash() {
        Util.stopSplash();
    }


    //初始化 回调
    private void onInit(Message message) {
        // The reply is asynchronous: the app info arrives in a callback and is sent back to Unity
        // under the INIT ordinal, with code 100 and the info as JSON.
        AppManagerUtil.getAppInfo(this,(appInfo) -> {
            SendMessageHelper.sendMessage(FunctionType.INIT.ordinal(),new CallbackInfo(100,appInfo.toJson()));
        });
    }


    //创建角色  方法实现
    private void onCreateRole(Message message) {
        // The message contents are not passed on, because the plugin hook takes no arguments.
        if (sdkInstance != null) {
            sdkInstance.onCreateRole();
        }
    }

    //更新角色  方法实现
    private void onUpdateRole(Message message) {
        if (sdkInstance != null) {
            sdkInstance.onUpdateRole();
        }
    }

    //登陆  方法实现
    private void onLogin(Message message) {
        if (sdkInstance != null) {
            sdkInstance.onLogin();
        }
    }

    //登出  方法实现
    private void onLogout(Message message) {
        if (sdkInstance != null) {
            sdkInstance.onLogout();
        }
    }

    //退出  方法实现
    private void onExit(Message message) {
        if (sdkInstance != null) {
            sdkInstance.onExit();
        }
    }

    //支付  方法实现
    private void onPay(Message message) {
        if (sdkInstance != null) {
            sdkInstance.onPay();
        }
    }

    //恢复购买  回调
    private void restorePurchases(Message message) {
        onCustom("restorePurchases", null, null);
    }


    //反射调用sdk方法
    private void onCustom(String methodName, Class<?> paramClass, Object paramValue) {
        if (sdkInstance != null) {
            try {
                Class clazz = sdkInstance.getClass();
                Method method = clazz.getMethod(methodName, paramClass);
                if (method != null) {
                    method.invoke(sdkInstance, paramValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //生命周期
    @Override
    protected void onStart() {
        // Each lifecycle override runs the Activity's own handling first, then forwards the same
        // event to the plugin if it was loaded.
        super.onStart();
        if (sdkInstance != null) {
            sdkInstance.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdkInstance != null) {
            sdkInstance.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdkInstance != null) {
            sdkInstance.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdkInstance != null) {
            sdkInstance.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdkInstance != null) {
            sdkInstance.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The plugin gets onDestroy before System.exit ends the whole process, which also drops
        // any splash callbacks still pending.
        if (sdkInstance != null) {
            sdkInstance.onDestroy();
        }
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdkInstance != null) {
            sdkInstance.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes and data are forwarded unchanged, so the plugin can match them against its own
        // request codes.
        if (sdkInstance != null) {
            sdkInstance.onActivityResult(requestCode, resultCode, data);
        }
    }
}

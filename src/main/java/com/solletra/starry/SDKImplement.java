/*
 * Concrete plugin that MainActivity loads by class name. Its login, pay, role and exit hooks are
 * empty, so those Unity requests do nothing; its only real work is supplying two splash images.
 */
package com.solletra.starry;

import android.app.Activity;
import android.widget.ImageView;

import com.sdk.util.SDKBase;

import java.util.List;

public class SDKImplement extends SDKBase {

    /**
     * MainActivity looks up exactly this (Activity, String) signature reflectively, so changing it
     * makes loading fail and leaves the plugin null.
     */
    public SDKImplement(Activity activity, String className) {
        super(activity, className);
        TAG = this.getClass().getSimpleName();
    }


    /**
     * 创建时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 初始化时调用一次
     */
    @Override
    public void onInit() {

    }


    /**
     * 创建角色
     */
    @Override
    public void onCreateRole() {
    }

    @Override
    public void onUpdateRole() {

    }

    /**
     * 登录
     */
    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    /**
     * 退出
     */
    @Override
    public void onExit() {

    }

    /**
     * 支付
     */
    @Override
    public void onPay() {

    }



    @Override
    public void showView(List<ImageView> imageViews) {
        super.showView(imageViews);
        // Images are appended in display order: the icon fades in and then out, and the logo fades
        // in last and stays up.
        ImageView imageView1 = new ImageView(curActivity);
        imageView1.setBackgroundResource(com.solletra.starry.R.drawable.splash_icon);
        ImageView imageView2 = new ImageView(curActivity);
        imageView2.setBackgroundResource(com.solletra.starry.R.drawable.splash_logo_1);
        //闪屏界面数量 要和 数组中的内容对应
        imageViews.add(imageView1);
        imageViews.add(imageView2);
    }

}

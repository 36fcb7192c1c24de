/*
 * Shows a sequence of splash images over the Unity view and removes that overlay only after two
 * events: the sequence has finished and a hide request has come through stopSplash. State is
 * static, and the animation ticks and the hide check run as Runnables on the main looper, so they
 * never interleave. isLoadFinish records whichever event came first, and the second one removes
 * the overlay.
 */
package com.solletra.starry;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sdk.util.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * 闪屏界面
 */
public class Util {

    private static String TAG = Util.class.getSimpleName();

    /**
     * curIndex is the phase of the current non-last image (0 means fade in, 1 means fade out), and
     * curCount is the number of images done. playSplash does not reset either one.
     */
    private static int curIndex = 0;
    private static int curCount = 0;
    private static RelativeLayout relativeLay = null;

    private static List<ImageView> imageViews = null;
    private static UnityPlayer mUnityPlayer;
    private static boolean isLoadFinish = false;

    private static Handler handler = new Handler(Looper.getMainLooper());


    public static void playSplash(Activity activity, UnityPlayer unityPlayer, List<ImageView> images) {
        // A null list returns without touching isLoadFinish.
        if (images == null) {
            return;
        }
        imageViews = images;


        if (imageViews != null && imageViews.size() > 0) {

            final int size = imageViews.size();

            mUnityPlayer = unityPlayer;


            // This white layout covers the Unity view until it is removed. Every image goes into
            // it with the same centered MATCH_PARENT params.
            relativeLay = new RelativeLayout(activity);
            relativeLay.setBackgroundColor(Color.rgb(255, 255, 255));
            mUnityPlayer.addView(relativeLay);

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            final Animation inAnim = createInAnim();
            final Animation outAnim = createOutAnim();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // Ticks run 1500 ms apart. With two images: at 0 ms image 0 fades in, at 1500
                    // ms it fades out, at 3000 ms image 1 replaces it and fades in, and at 4500 ms
                    // curCount equals size and the sequence ends.
                    if (curCount < size) {
                        // The last image only fades in and stays, so it takes one tick instead of
                        // two.
                        if (curCount == size - 1) {
                            //最后一张图
                            if (curCount > 0) {
                                relativeLay.removeView(imageViews.get(curCount - 1));
                            }

                            ImageView curView = imageViews.get(curCount);
                            relativeLay.addView(curView, params);

                            curView.startAnimation(inAnim);
                            curCount += 1;
                        } else {
                            if (curIndex == 0) {

                                if (curCount > 0) {
                                    relativeLay.removeView(imageViews.get(curCount - 1));
                                }

                                ImageView curView = imageViews.get(curCount);

                                relativeLay.addView(curView, params);

                                curView.startAnimation(inAnim);


                                curIndex = 1;

                            } else if (curIndex == 1) {
                                ImageView curView = imageViews.get(curCount);

                                curView.startAnimation(outAnim);

                                curIndex = 0;
                                curCount += 1;
                            }
                        }

                        // The tick reschedules itself only while images remain; the finishing tick
                        // does not repost, which ends the loop.
                        handler.postDelayed(this, 1500);
                    } else {
                        if (isLoadFinish) {
                            if (relativeLay != null) {
                                mUnityPlayer.removeView(relativeLay);
                                relativeLay = null;
                            }


                        } else {
                            isLoadFinish = true;
                        }
                    }
                }
            };
            handler.post(runnable);
        } else {
            if (!isLoadFinish) {
                isLoadFinish = true;
            }
        }


    }


    public static void stopSplash() {

        Logger.d(TAG, "HideSplash!!!");

        // The check runs on the main looper, so it is ordered with the animation ticks whatever
        // thread calls stopSplash.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If playSplash got a null list, only the flag is set here, and relativeLay stays
                // null, so nothing is removed.
                if (isLoadFinish) {
                    if (relativeLay != null) {
                        mUnityPlayer.removeView(relativeLay);
                        relativeLay = null;
                    }
                } else {
                    isLoadFinish = true;
                }
            }
        });
    }


    private static Animation createOutAnim() {
        AnimationSet as = new AnimationSet(false);
        //动画时间1.5秒
        Animation at = new AlphaAnimation(1.0f, 0.0f);
        // Goes from fully opaque to transparent over 1500 ms with deceleration; createInAnim is
        // the reverse.
        at.setDuration(1500);
        at.setInterpolator(new DecelerateInterpolator());
        as.addAnimation(at);
        return as;
    }

    private static Animation createInAnim() {
        AnimationSet as = new AnimationSet(false);
        //动画时间1.5秒
        Animation at = new AlphaAnimation(0.0f, 1.0f);
        at.setDuration(1500);
        at.setInterpolator(new DecelerateInterpolator());
        as.addAnimation(at);
        return as;
    }
}

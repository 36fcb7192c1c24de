// Stand-in for the Unity engine (not rebuilt here): the game's view, and the way into its scripts.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The log tag under which every message that reaches the game is written. */
    public static final String TAG = "UnitySendMessage";

    public UnityPlayer(Context context) {
        // Here this is an empty frame, unlike Unity's player, which starts the engine and its
        // rendering.
        super(context);
    }

    /** Stands for delivering a message to a game object's method: it is written to the log. */
    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i(TAG, objectName + " " + methodName + " " + message);
    }
}

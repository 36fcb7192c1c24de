/*
 * Routes Handler messages to callbacks registered per what code, so a caller can attach an
 * IFunction1 for each message code instead of subclassing Handler.
 */
package com.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sdk.util.entity.IFunction1;

import java.util.HashMap;
import java.util.Map;

public class MessageHandler extends Handler {
    /**
     * Created by the first addListener. It holds one listener per code, so adding a second
     * listener for the same code replaces the first.
     */
    private Map<Integer, IFunction1<Message>> listenerMap;

    /**
     * Binds to the calling thread's Looper, so that thread must have one.
     */
    public MessageHandler() {
        super();
    }

    public MessageHandler(Looper looper) {
        super(looper);
    }

    public void addListener(int msgCode, IFunction1<Message> listener) {
        if (listenerMap == null) {
            listenerMap = new HashMap<Integer, IFunction1<Message>>();
        }
        listenerMap.put(msgCode, listener);
    }

    public void removeListener(int msgCode) {
        if (listenerMap != null) {
            listenerMap.remove(msgCode);
        }
    }

    public void clearListener() {
        if (listenerMap != null) {
            listenerMap.clear();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listenerMap != null) {
            if (listenerMap.containsKey(msg.what)) {
                IFunction1<Message> listener = listenerMap.get(msg.what);
                if (listener != null) {
                    listener.invoke(msg);
                }
            }
        }
    }
}

/*
 * Checks the in-process message plumbing: how MessageHandler dispatches by code, what
 * SendMessageHelper requires before it calls its send function, and the JSON readers for role and
 * pay info. SendMessageHelper keeps static state, so each step below depends on the settings the
 * step before left behind.
 */
package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.util.entity.CallbackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Test
    public void messageReachesOnlyTheLatestListenerOfItsCodeUntilRemovedOrCleared() {
        List<String> calls = new ArrayList<>();
        MessageHandler handler = new MessageHandler();
        // The second listener under code 3 replaces this one, so only "second" runs.
        handler.addListener(3, message -> calls.add("first"));
        handler.addListener(3, message -> calls.add("second " + message.obj));
        handler.addListener(4, message -> calls.add("four"));
        handler.sendMessage(handler.obtainMessage(3, "data"));
        // Code 5 has no listener and is dropped without error.
        handler.sendEmptyMessage(5);
        // Sent messages run only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second data"), calls);

        handler.removeListener(3);
        handler.sendEmptyMessage(3);
        handler.clearListener();
        handler.sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither later message found a listener, so the list is unchanged.
        assertEquals(List.of("second data"), calls);
    }

    @Test
    public void sendMessageSendsNothingWithoutCallbackObjectNameOrSendFunction() {
        List<String> sent = new ArrayList<>();
        SendMessageHelper.setSendFunc((objName, callback, json) -> sent.add(objName + " " + callback + " " + json));
        SendMessageHelper.setObjName("GameManager");
        SendMessageHelper.addCallback(40, "OnForty");
        // A null name does not replace OnForty, which the message to 40 below still uses.
        SendMessageHelper.addCallback(40, null);
        // No callback is stored for 41, so nothing is sent.
        SendMessageHelper.sendMessage(41, new CallbackInfo(1, "no callback"));
        SendMessageHelper.sendMessage(40, new CallbackInfo(2, "kept", "p"));
        assertEquals(List.of("GameManager OnForty {\"code\":2,\"msg\":\"kept\",\"param\":\"p\"}"), sent);

        SendMessageHelper.setObjName("");
        SendMessageHelper.sendMessage(40, new CallbackInfo(3, "no object"));
        SendMessageHelper.setObjName("GameManager");
        SendMessageHelper.setSendFunc(null);
        SendMessageHelper.sendMessage(40, new CallbackInfo(4, "no function"));
        // An empty object name and a missing send function each stop the send, so the count stays
        // at one.
        assertEquals(1, sent.size());
    }

    @Test
    public void roleAndPayInfoUnwrapArraysAndStopAtMissingKey() {
        // The JSON array is unwrapped to its first object.
        ReceiveMessageHelper.RoleInfo role = new ReceiveMessageHelper.RoleInfo("[{\"UserID\":\"u1\",\"UserName\":\"Ann\",\"UserLevel\":\"3\"}]");
        assertEquals("u1", role.UserID);
        assertEquals("3", role.UserLevel);

        ReceiveMessageHelper.PayInfo pay = new ReceiveMessageHelper.PayInfo("{\"OrderId\":\"o1\",\"ProductId\":\"gem\",\"ProductName\":\"Gem\"}");
        // Keys are read in order and reading stops at the first missing one. ProductId is absent
        // here, so ProductName stays Gem even though the input holds Big gem.
        pay.SetProperty("{\"OrderId\":\"o2\",\"ProductName\":\"Big gem\"}");
        assertEquals("o2", pay.OrderId);
        assertEquals("gem", pay.ProductId);
        assertEquals("Gem", pay.ProductName);
    }
}

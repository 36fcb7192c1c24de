/*
 * Packs a result code with a message, string parameters or a body object, and renders them as JSON
 * under the keys code, msg, param, paramArr and msgbody; any key whose field is null is left out.
 */
package com.sdk.util.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

//将返回值转为json
public class CallbackInfo {

    private int code;
    private String message;
    private String param;
    private String[] paramArr;
    private Object obj;

    public CallbackInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CallbackInfo(int code, String message, String... paramData) {
        this.code = code;
        this.message = message;
        this.paramArr = paramData;
    }

    /**
     * A call with exactly one extra String selects this overload over the varargs one, so the
     * value lands in param and paramArr stays null.
     */
    public CallbackInfo(int code, String message, String paramData) {
        this.code = code;
        this.message = message;
        this.param = paramData;
    }

    public CallbackInfo(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }

    public String toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", this.code);
            obj.put("msg", this.message);
            obj.put("param", this.param);
            obj.put("paramArr", this.paramArr == null ? null : new JSONArray(Arrays.asList(this.paramArr)));
            obj.put("msgbody", this.obj);

            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned only after a JSONException.
        return "";
    }
}

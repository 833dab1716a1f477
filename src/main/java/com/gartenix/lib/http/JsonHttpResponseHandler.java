/*
 * Parses response bodies with JSONTokener and passes the result to typed callbacks.
 * sendSuccessMessage, called on the request thread, parses the body and sends the value in a
 * message with what = SUCCESS_JSON_MESSAGE; handleMessage then picks the JSONObject or JSONArray
 * overload. A failure body that parses to a JSON object goes to onFailure(Throwable, JSONObject),
 * and any other body keeps the raw-string overload. The default callbacks do nothing, so
 * subclasses override only what they need.
 */
package com.gartenix.lib.http;

import android.os.Message;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 返回内容解析为 {@link JSONObject} 或 {@link JSONArray} 后回调
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler<Object> {
    /**
     * A separate message code, so handleMessage can tell parsed successes from the base class's
     * own messages, which go to super.
     */
    protected static final int SUCCESS_JSON_MESSAGE = 100;

    public void onSuccess(JSONObject response) {}

    public void onSuccess(JSONArray response) {}

    public void onFailure(Throwable e, JSONObject errorResponse) {
        // The default passes the object on to the string overload as text.
        onFailure(e, errorResponse.toString());
    }

    @Override
    protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
        try {
            // A 204 skips parsing; any other body is trimmed and tokenized, and an empty body
            // throws and becomes a failure carrying the raw text.
            Object json = statusCode == 204 ? null : new JSONTokener(responseBody.trim()).nextValue();
            sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[]{Integer.valueOf(statusCode), headers, json}));
        } catch (JSONException e) {
            sendFailureMessage(e, responseBody);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what != SUCCESS_JSON_MESSAGE) {
            super.handleMessage(msg);
            return;
        }
        Object json = ((Object[]) msg.obj)[2];
        if (json instanceof JSONObject) {
            onSuccess((JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess((JSONArray) json);
        } else if (json == null) {// 204 No Content: 成功，没有内容
            // The cast selects the JSONObject overload, so object handlers receive null after a
            // 204.
            onSuccess((JSONObject) null);
        } else {
            // A body that parses to something other than an object or array is reported as a
            // failure with its text.
            onFailure(new JSONException("Unexpected type " + json), String.valueOf(json));
        }
    }

    @Override
    protected void handleFailureMessage(Throwable e, String responseBody) {
        try {
            // A null body, such as after a connection error, skips parsing and goes to the string
            // overload.
            Object json = responseBody == null ? null : new JSONTokener(responseBody.trim()).nextValue();
            if (json instanceof JSONObject) {
                onFailure(e, (JSONObject) json);
                return;
            }
        } catch (JSONException ignored) {
        }
        onFailure(e, responseBody);
    }
}

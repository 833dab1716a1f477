/*
 * Turns a successful HTTP body into a ZybBaseResponse<T> and delivers it through the onSuccess
 * overloads. sendSuccessMessage parses the body, or skips parsing on 204, and posts a message
 * tagged SUCCESS_JSON_MESSAGE. handleMessage unpacks that message and goes through
 * handleSuccessJsonMessage to the three-argument onSuccess. Each onSuccess overload forwards to
 * the one with fewer arguments, ending at the empty one-argument form, so a subclass can override
 * whichever level it needs.
 */
package com.gartenix.lib.http;

import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.gartenix.lib.model.ZybBaseResponse;
import com.gartenix.lib.util.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;

public class ZybHttpResponseHandler<T> extends AsyncHttpResponseHandler<ZybBaseResponse<T>> {
    public static final String TAG = "ZybHttpResponseHandler";
    /**
     * handleMessage routes only this code to handleSuccessJsonMessage; every other code goes to
     * the superclass.
     */
    protected static final int SUCCESS_JSON_MESSAGE = 100;

    @Override
    public void onSuccess(ZybBaseResponse<T> response) {}

    @Override
    public void onSuccess(int statusCode, ZybBaseResponse<T> response) {
        onSuccess(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, ZybBaseResponse<T> response) {
        onSuccess(statusCode, response);
    }


    @Override
    protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
        // 204 No Content carries no body to parse
        if (statusCode != 204) {
            // T 在运行时被擦除，从子类声明的类型参数取得具体类型
            Type type = TypeToken.getParameterized(ZybBaseResponse.class,
                    ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).getType();
            // getClass() must directly extend this class with a concrete argument, as an anonymous
            // subclass naming T does, for the parsed object to match T.
            ZybBaseResponse<T> jsonResponse = JsonUtil.convertToObj(responseBody, type);
            sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[]{Integer.valueOf(statusCode), headers, jsonResponse}));
        } else {
            sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, new Object[]{Integer.valueOf(statusCode), headers, null}));
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_JSON_MESSAGE:
                // The slot order is fixed by sendSuccessMessage: the status as an Integer, then
                // the headers, then the parsed response or null for 204.
                Object[] response = (Object[]) msg.obj;
                handleSuccessJsonMessage(((Integer) response[0]).intValue(), (Header[]) response[1], response[2]);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    protected void handleSuccessJsonMessage(int statusCode, Header[] headers, Object jsonResponse) {
        onSuccess(statusCode, headers, (ZybBaseResponse<T>) jsonResponse);
    }

    @Override
    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }
}

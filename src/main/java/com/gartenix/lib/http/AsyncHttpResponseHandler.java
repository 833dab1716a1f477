/*
 * Callback base for asynchronous HTTP requests. The request side calls the send methods from any
 * thread; each wraps its data in a Message for a Handler on the main looper, and handleMessage
 * unpacks it there and calls onStart, onSuccess, onFailure or onFinish. Each richer onSuccess and
 * onFailure overload falls back to the simpler one, so a subclass overrides only the one it needs.
 */
package com.gartenix.lib.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.Header;

/**
 * 请求回调：请求在后台线程执行，结果通过主线程的Handler回调 onStart / onSuccess / onFailure / onFinish
 *
 * @param <T> onSuccess 收到的内容类型
 */
public class AsyncHttpResponseHandler<T> {
    /**
     * The what codes that label each Message; handleMessage switches on them.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;

    /**
     * Bound to the main looper whatever thread creates this object, so every callback runs on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AsyncHttpResponseHandler.this.handleMessage(msg);
        }
    };

    public void onStart() {}

    public void onFinish() {}

    public void onSuccess(T content) {}

    /**
     * Chains down: (status, headers, content) calls (status, content), which calls (content);
     * overriding a higher overload skips the lower ones.
     */
    public void onSuccess(int statusCode, T content) {
        onSuccess(content);
    }

    public void onSuccess(int statusCode, Header[] headers, T content) {
        onSuccess(statusCode, content);
    }

    public void onFailure(Throwable error) {}

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody) {
        // The status is boxed into an Object array with headers and body, unpacked in the same
        // order in handleMessage.
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{Integer.valueOf(statusCode), headers, responseBody}));
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    @SuppressWarnings("unchecked")
    protected void handleMessage(Message msg) {
        Object[] response;
        // Codes other than the four are ignored.
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                // The body travels as a String and is cast unchecked to T, so a subclass whose T
                // is not String or a supertype of it gets ClassCastException once it uses content
                // as T.
                onSuccess(((Integer) response[0]).intValue(), (Header[]) response[1], (T) response[2]);
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                // Failures go through handleFailureMessage so a subclass can intercept them before
                // onFailure.
                handleFailureMessage((Throwable) response[0], (String) response[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
        }
    }

    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    protected void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected Message obtainMessage(int what, Object obj) {
        // Message.obtain reuses a pooled Message and targets it at this handler.
        return Message.obtain(handler, what, obj);
    }
}

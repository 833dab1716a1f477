package com.galriza.doctor.network;

import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.utils.Const;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class CommonAPITest {

    @Test
    public void updateVersionAnswersOnMainThreadWithParsedJson() throws Exception {
        Const.initServer(Const.ONLINE);
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        CommonAPI.updateVersion("0", "0", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                thread.set(Thread.currentThread());
                answer.set(response);
            }
        });
        waitFor(() -> answer.get() != null);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(1, answer.get().getJSONObject("android_doctor").getInt("apkVersionCode"));
    }

    @Test
    public void serverDownCallsOnFailure() {
        HttpManager.updateversion = "http://127.0.0.1:1/api/GetAPPVersion";
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CommonAPI.updateVersion("0", "0", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                failure.set(error);
            }
        });
        waitFor(() -> failure.get() != null);
        assertNotNull(failure.get());
    }
}

package io.rong.imkit;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 问诊单消息：JSON {"extra": "问诊单", "interrogationID": 问诊单id, "content": 内容}
 */
public class InterrogationMessage extends MessageContent {
    private final String json;
    private String content;

    public InterrogationMessage(byte[] data) {
        json = new String(data, StandardCharsets.UTF_8);
        try {
            content = new JSONObject(json).optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }
}

/*
 * Chat message content kept as the raw UTF-8 JSON it arrived as: encode returns that text
 * unchanged, and only content is pulled out for display.
 */
package io.rong.imkit;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 问诊单消息：JSON {"extra": "问诊单", "interrogationID": 问诊单id, "content": 内容}
 */
public class InterrogationMessage extends MessageContent {
    private String json;
    private String content;

    public InterrogationMessage(byte[] data) {
        try {
            // json is set before parsing, so malformed JSON still leaves encode returning the
            // original bytes while content stays null.
            json = new String(data, "UTF-8");
            // optString gives an empty string when content is absent.
            content = new JSONObject(json).optString("content");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        try {
            return json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getContent() {
        return content;
    }
}

/*
 * Chat message content for a red packet: the constructor reads content, rewardID and extra from
 * UTF-8 JSON, and encode writes just those three back, so any other keys are lost when re-encoded.
 * setExtra changes extra before it is encoded.
 */
package io.rong.imkit;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 红包消息：JSON {"content": 祝福语, "rewardID": 红包记录id, "extra": 附加信息}
 */
public class RpMessage extends MessageContent {
    private String content;
    private String rewardID;
    private String extra;

    public RpMessage(byte[] data) {
        try {
            JSONObject obj = new JSONObject(new String(data, "UTF-8"));
            // optString turns a missing key into an empty string, so {"content":"hi"} re-encodes
            // as {"content":"hi","rewardID":"","extra":""}; on malformed JSON all three stay null.
            content = obj.optString("content");
            rewardID = obj.optString("rewardID");
            extra = obj.optString("extra");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are omitted from
            // the output.
            obj.put("content", content);
            obj.put("rewardID", rewardID);
            obj.put("extra", extra);
            return obj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getContent() {
        return content;
    }

    public String getRewardID() {
        return rewardID;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

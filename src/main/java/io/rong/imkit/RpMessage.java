package io.rong.imkit;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 红包消息：JSON {"content": 祝福语, "rewardID": 红包记录id, "extra": 附加信息}
 */
public class RpMessage extends MessageContent {
    private String content;
    private String rewardID;
    private String extra;

    public RpMessage(byte[] data) {
        try {
            JSONObject obj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            content = obj.optString("content");
            rewardID = obj.optString("rewardID");
            extra = obj.optString("extra");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", content);
            obj.put("rewardID", rewardID);
            obj.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString().getBytes(StandardCharsets.UTF_8);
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

/* Stand-in for the RongCloud IM SDK: a voice message (a sound file and its length in seconds). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

public class VoiceMessage extends MessageContent {
    private final Uri uri;
    private final int duration;

    private VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        return (uri + "#" + duration).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getObjectName() {
        return "RC:VcMsg";
    }
}

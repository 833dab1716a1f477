/*
 * Lazily created singleton owning at most one MediaRecorder, which records the microphone to AMR
 * narrow-band files. start ends any current recording first, sets source, format, encoder and file
 * in the order MediaRecorder requires, then prepares and starts; stop ends and releases it so the
 * next start begins afresh.
 */
package com.gartenix.lib.media;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音：start 开始录到文件，stop 结束
 */
public class MediaRecorderUtils {
    private static MediaRecorderUtils instance;
    private MediaRecorder recorder;

    /**
     * Synchronized so concurrent first calls create only one instance; start and stop themselves
     * are not synchronized.
     */
    public static synchronized MediaRecorderUtils getInstance() {
        if (instance == null) {
            instance = new MediaRecorderUtils();
        }
        return instance;
    }

    public void start(String path) {
        // Finishes and releases a running recording, so calling start twice saves the first file
        // before the second begins.
        stop();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void stop() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }
}

/*
 * Plays one audio source at a time through a single MediaPlayer held by a lazily created shared
 * instance. start releases the current player, then builds, prepares and starts a new one.
 * getLength briefly swaps in a separate player to read a duration and then restores the current
 * one. Preparation is synchronous on the caller's thread.
 */
package com.gartenix.lib.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MediaPlayerUtils {

    private static MediaPlayerUtils mPlayerUtils;
    private final String TAG = MediaPlayerUtils.class.getSimpleName().toString();
    private MediaPlayer mPlayer;

    private MediaPlayerUtils() {
    }

    public static MediaPlayerUtils getInstance() {
        if (mPlayerUtils == null) {
            mPlayerUtils = new MediaPlayerUtils();
        }
        return mPlayerUtils;
    }

    public void start(String pathName) {
        if (mPlayer != null) {// 再次播放前释放上一个
            mPlayer.release();
        }
        initSource(pathName);
        try {
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "prepare error");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "prepare error");
            e.printStackTrace();
        }
    }

    public int getLength(String pathName) {
        MediaPlayer playing = mPlayer;// 取时长用另一个播放器，不影响正在播放的
        initSource(pathName);
        int duration = 0;
        try {
            mPlayer.prepare();
            duration = mPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The probe player is released even when preparing failed, and the saved player goes back
        // in place so pause and stop still reach it; the result is in milliseconds, or 0 on
        // failure.
        mPlayer.release();
        mPlayer = playing;
        return duration;
    }

    /**
     * Needs a player from start that stop has not cleared, since mPlayer is null otherwise.
     */
    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * Errors are only logged, leaving a player with no source, so the prepare that follows throws
     * IllegalStateException, which start and getLength catch.
     */
    private void initSource(String pathName) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(pathName);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "params error");
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e(TAG, "no promission");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e(TAG, "error");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "io exception");
            e.printStackTrace();
        }
    }
}

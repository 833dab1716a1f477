/*
 * Records audio. Tapping start creates an audio folder under FileUtils.SDPATH, starts
 * MediaRecorderUtils on a new .amr file named by timestamp and notes the start time. Tapping
 * finish stops the recorder and returns name, path, duration and size with RESULT_OK. If finish is
 * tapped before start, the screen closes without setting a result. onDestroy stops the recorder in
 * every case.
 */
package com.galriza.module.recoed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galriza.doctor.R;
import com.galriza.doctor.utils.FileUtils;
import com.gartenix.lib.media.MediaRecorderUtils;

import java.io.File;
import java.util.Locale;

/**
 * 录音：开始/结束，返回 name、path、time（时:分:秒）、size
 */
public class RecordVoiceActivity extends Activity implements View.OnClickListener {
    private String mPath;
    private long mStart;
    private TextView mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_record_video_2);
        mState = (TextView) findViewById(R.id.record_state);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            String dir = FileUtils.SDPATH + "audio" + File.separator;
            FileUtils.createFileDir(dir);
            // The file is named by timestamp in milliseconds, and pressing start again begins a
            // new file and resets the clock.
            mPath = dir + System.currentTimeMillis() + ".amr";
            // elapsedRealtime is unaffected by wall-clock changes, so the measured duration stays
            // correct.
            mStart = SystemClock.elapsedRealtime();
            MediaRecorderUtils.getInstance().start(mPath);
            mState.setText("正在录音...");
        } else if (mPath != null) {
            MediaRecorderUtils.getInstance().stop();
            // Whole seconds, truncated. For example, 3725 s gives 3725/3600 = 1, 3725/60%60 = 2
            // and 3725%60 = 5, formatted as "01:02:05".
            long seconds = (SystemClock.elapsedRealtime() - mStart) / 1000;
            File file = new File(mPath);
            Intent data = new Intent();
            data.putExtra("name", file.getName());
            data.putExtra("path", mPath);
            data.putExtra("time", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            // The size is a long in bytes, read after stop().
            data.putExtra("size", file.length());
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Without setResult the caller receives RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未点完成就离开时停止录音，释放麦克风
        MediaRecorderUtils.getInstance().stop();
    }
}

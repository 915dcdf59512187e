/*
 * Records microphone audio as AMR-NB into a file named by the start time in milliseconds, inside a
 * "record" folder under the app's external files directory. startRecord prepares and starts a
 * MediaRecorder, then begins a main-looper loop that every SPACE (100 ms) reports loudness in
 * decibels and elapsed milliseconds to the listener. stopRecord ends that loop, releases the
 * recorder, passes the file path to onStop and returns the duration. mMediaRecorder being null
 * means "not recording" to stopRecord and to the polling loop alike.
 */
package com.example.pyfc;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具：录到应用存储下的文件，录音中回报音量和时长
 */
public class AudioRecoderUtils {
    private final File folder;
    private String filePath;
    private MediaRecorder mMediaRecorder;
    private long startTime;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final int SPACE = 100;//刷新间隔

    public interface OnAudioStatusUpdateListener {
        //录音中：音量(分贝)和时长(毫秒)
        void onUpdate(double db, long time);

        //停止录音：文件路径
        void onStop(String filePath);
    }

    public AudioRecoderUtils(Context context) {
        folder = new File(context.getExternalFilesDir(null), "record");
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.audioStatusUpdateListener = listener;
    }

    public void startRecord() {
        folder.mkdirs();
        // mkdirs just above makes sure the folder exists before the recorder is given this path.
        filePath = new File(folder, System.currentTimeMillis() + ".amr").getPath();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(filePath);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            updateMicStatus();
        } catch (IOException | IllegalStateException e) {
            // If prepare or start fails, the recorder is released and set to null, so no polling
            // starts and a later stopRecord returns 0 without calling onStop.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public long stopRecord() {
        if (mMediaRecorder == null) {
            return 0L;
        }
        long time = System.currentTimeMillis() - startTime;
        // Removing the pending runnable ends the 100 ms loop before the recorder it reads is
        // released.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        try {
            // MediaRecorder.stop throws a RuntimeException when no audio was captured, as with a
            // very short press; it is caught so the recorder is still released and onStop still
            // fires.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            //录音过短
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStop(filePath);
        }
        return time;
    }

    private final Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    private void updateMicStatus() {
        if (mMediaRecorder == null) {
            return;
        }
        double ratio = mMediaRecorder.getMaxAmplitude();
        // getMaxAmplitude is the peak since the previous call; 20·log10 turns it into decibels,
        // e.g. 1000 gives 60. Values of 0 or 1 report 0, which keeps log10 away from zero.
        double db = ratio > 1 ? 20 * Math.log10(ratio) : 0;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
        }
        // The runnable calls back into this method, so the loop repeats until stopRecord removes
        // the callback or the recorder is null.
        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
    }
}

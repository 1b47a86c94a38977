package voicemail;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Records the microphone into a 3GP (AMR narrow band) file in <external storage>/Magrotte/audio,
 * the folder the chat uploads audio messages from and plays them in. While recording, the timer
 * label given to startRecording shows the elapsed time as "mm:ss".
 * mFileName and mFilePath name the last recording; they are null while none has succeeded.
 */
public class VoiceRecord {
    /**
     * File name of the last recording, with its ".3gp" extension: the text of an audio message.
     */
    public static String mFileName;
    /**
     * Full path of the last recording.
     */
    public static String mFilePath;

    private MediaRecorder mRecorder;
    /**
     * Path of the file this recorder writes.
     */
    private String mRecordPath;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimerTask;

    /**
     * The context is not needed: the recording goes to external storage.
     */
    public VoiceRecord(Context context) {
    }

    /**
     * Starts a new recording to Magrotte/audio/audio_<time>.3gp and shows its elapsed time in
     * timerLabel every second. mFileName and mFilePath are cleared first and name the new file
     * once recording has started; if the recorder can't be prepared they stay null.
     */
    public void startRecording(final TextView timerLabel) {
        stopRecording();
        mFileName = null;
        mFilePath = null;

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magrotte/audio");
        dir.mkdirs();
        String fileName = "audio_" + System.currentTimeMillis() + ".3gp";
        String filePath = new File(dir, fileName).getAbsolutePath();

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(filePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
        mRecordPath = filePath;
        mFileName = fileName;
        mFilePath = filePath;

        if (timerLabel != null) {
            final long startTime = SystemClock.elapsedRealtime();
            timerLabel.setText("00:00");
            mTimerTask = new Runnable() {
                @Override
                public void run() {
                    long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                    timerLabel.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                    mHandler.postDelayed(this, 1000);
                }
            };
            mHandler.postDelayed(mTimerTask, 1000);
        }
    }

    /**
     * Stops the recording and the timer. Does nothing when not recording, so it may be called
     * twice. A recording stopped before it holds any sound is deleted and mFileName and
     * mFilePath go back to null, so nothing is sent.
     */
    public void stopRecording() {
        stopTimer();
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws when no audio was received; the file is then unusable.
            new File(mRecordPath).delete();
            if (mRecordPath.equals(mFilePath)) {
                mFileName = null;
                mFilePath = null;
            }
        }
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * Releases the recorder without finishing the file, and stops the timer.
     */
    public void destroy() {
        stopTimer();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopTimer() {
        if (mTimerTask != null) {
            mHandler.removeCallbacks(mTimerTask);
            mTimerTask = null;
        }
    }
}

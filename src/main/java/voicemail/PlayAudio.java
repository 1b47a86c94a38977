package voicemail;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import chat.app.magrotte.R;

import java.io.IOException;

/**
 * Plays one audio file at a time and shows its progress: the seek bar in percent (max 100), the
 * current position in the current-duration label and the length in the total-duration label.
 * setAudio loads a file; onPlay starts or pauses it and swaps the play/pause icon.
 */
public class PlayAudio {
    public SeekBar songProgressBar;
    /**
     * Created by the first setAudio and reused for later files, so listeners set on it stay.
     */
    public MediaPlayer mPlayer;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public TextView songTotalDurationLabel;
    public Utilities utils = new Utilities();
    private TextView songCurrentDurationLabel;

    /**
     * Every 100 ms while playing: the current position goes to the label and the seek bar.
     */
    public Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mPlayer.getDuration();
            long currentDuration = mPlayer.getCurrentPosition();
            if (songCurrentDurationLabel != null) {
                songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            }
            if (songProgressBar != null) {
                songProgressBar.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));
            }
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Loads the file at path, ready to play from its start. A file that can't be read leaves the
     * player without a source; onPlay then plays nothing.
     */
    public void setAudio(String path) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * start true plays the loaded file (loading path first when no file was set) and shows the
     * pause icon; false pauses and shows the play icon. The seek bar follows while playing.
     */
    public void onPlay(boolean start, String path, SeekBar seekBar, ImageView playPause) {
        if (start) {
            if (mPlayer == null) {
                setAudio(path);
            }
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
                // no playable source was loaded
                e.printStackTrace();
                return;
            }
            playPause.setImageResource(R.drawable.ic_action_pause);
            updateProgressBar(seekBar);
        } else {
            mHandler.removeCallbacks(mUpdateTimeTask);
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            playPause.setImageResource(R.drawable.ic_action_play);
        }
    }

    /**
     * Stops playback, shows the length in songTotalDurationLabel, puts the seek bar back to 0
     * and shows the play icon. setAudio must load the file again before the next play.
     */
    public void stopPlaying(ImageView playPause) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mPlayer != null) {
            try {
                if (songTotalDurationLabel != null) {
                    songTotalDurationLabel.setText(utils.milliSecondsToTimer(mPlayer.getDuration()));
                }
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // nothing was loaded
                e.printStackTrace();
            }
        }
        if (songProgressBar != null) {
            songProgressBar.setProgress(0);
        }
        playPause.setImageResource(R.drawable.ic_action_play);
    }

    /**
     * Makes seekBar the progress bar (in percent) and updates it from now on while playing.
     */
    public void updateProgressBar(SeekBar seekBar) {
        songProgressBar = seekBar;
        songProgressBar.setMax(100);
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    public void setSongCurrentDurationLabel(TextView label) {
        songCurrentDurationLabel = label;
    }

    /**
     * Makes label the total-duration label and shows the loaded file's length in it.
     */
    public void setSongTotalDurationLabel(TextView label) {
        songTotalDurationLabel = label;
        try {
            label.setText(utils.milliSecondsToTimer(mPlayer.getDuration()));
        } catch (IllegalStateException e) {
            // nothing was loaded
            e.printStackTrace();
        }
    }
}

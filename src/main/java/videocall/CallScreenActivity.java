/*
 * Outgoing call screen: creating it sends a "sos" signal, repeats a dial tone, blinks the duration
 * label and shows the callee's stored picture as background. The static talkOnPhone, which the
 * answering screen calls, cancels the dial tone and then records one-second audio chunks. It
 * uploads each chunk to Firebase Storage and writes its number to the Realtime Database, where the
 * other side's hearOnPhone picks it up. The static timers, recorder, duration label and callScreen
 * are shared with IncomingCallScreenActivity. quitTalking stops them, and hanging up also calls
 * that class's quitHearing before closing whichever screen callScreen holds.
 */
package videocall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;
import chat.app.magrotte.TemplateMatching;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import model.MessageType;
import model.UserType;

import splinter.Var;

import streetview.chat_2;

import voicemail.VoiceRecord;

public class CallScreenActivity extends Activity {

    Thread t;
    static final String TAG = "CallScreenActivity";
    static final String ADDED_LISTENER = "addedListener";
    static final String CALL_START_TIME = "callStartTime";

    /**
     * Static so the static showDuration and talkOnPhone's timer can reach it; it holds the label
     * of the last call screen created in this process and is null before any.
     */
    private static TextView mCallDuration;
    private TextView mCallState;
    private TextView mCallerName;
    private String mCallId;
    private AudioPlayer mAudioPlayer;
    private Timer mTimer;
    private UpdateCallDurationTask mDurationTask;

    /**
     * Set to the creation time only on a first creation; while it stays 0, updateCallDuration
     * shows nothing.
     */
    private long mCallStart = 0;
    private boolean mAddedListener = false;
    private boolean mVideoViewsAdded = false;

    /**
     * Both start false, matching the setSpeakerphoneOn(false) in onCreate, and each click inverts
     * its flag before passing it to the AudioManager.
     */
    private boolean speaker = false;
    private boolean mute = false;

    /**
     * Gates the blink loop: the posted runnable checks it before toggling and re-posting, so
     * clearing it ends the loop even if a run is already queued.
     */
    private boolean started = false;
    // The contact a contact list's row calls ("sid"); null when the call is in the chat opened last.
    private String callee;
    Handler mHandler = new Handler();
    private Runnable runnable;

    /**
     * Clears the flag first, so a run that is already queued stops at its check, and then drops
     * the pending delayed run.
     */
    public void stop() {
        started = false;
        mHandler.removeCallbacks(runnable);
    }

    /**
     * The runnable calls start again after each toggle, giving a 500 ms step and a one-second
     * blink period.
     */
    public void start() {
        started = true;
        mHandler.postDelayed(runnable, 500);
    }
    /**
     * Counts half-seconds: talkOnPhone resets it to 0 and adds 2 per one-second tick, so n * 500
     * is the elapsed milliseconds; the third tick gives n = 6, 3000 ms, "00:03".
     */
    static private int timer;
    /**
     * Static so the static quitTalking can cancel them. A cancelled java.util.Timer cannot
     * schedule again, which is why onCreate and talkOnPhone each make a new one before scheduling.
     */
    private static Timer timerdial = new Timer(), timerstart = new Timer();
    private ToneGenerator toneGenerator;
    static Context context;
    private boolean isRecording = false;
    private MediaRecorder mMediaRecorder;
    /**
     * Created only by talkOnPhone; until then it is null, and quitTalking's stopRecording throws.
     */
    private static VoiceRecord voiceRecord;

    /**
     * Whichever call screen was created last; IncomingCallScreenActivity also stores itself here,
     * so the hang-up in this class finishes that screen if it came later.
     */
    public static  Activity callScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callscreen);
        callScreen = this;
        context = this;
        mAudioPlayer = new AudioPlayer(this);
        mCallDuration = findViewById(R.id.callDuration);
        mCallerName = findViewById(R.id.remoteUser);
        mCallState = findViewById(R.id.callState);
        FloatingActionButton endCallButton = findViewById(R.id.hangupButton);


        // A null "sid" means the call runs through the chat opened last: chat_2 then supplies the
        // shown name, the picture key and the signal route.
        callee = getIntent().getStringExtra("sid");
        mCallerName.setText(Var.filternum(callee == null ? chat_2.title : getIntent().getStringExtra("nom")));
        toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 155);

        // Sent once per creation, before the dial tone starts.
        signal("sos");
        endCallButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release hangs up: it stops this side's talking and hearing, tells the
                // other side and closes the screen. Returning false lets the click listener run as
                // well.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    signal("sosquit");
                    quitTalking();
                    IncomingCallScreenActivity.quitHearing();
                    callScreen.finish();
                }
                return false;
            }
        });

        // Final so the speaker and mute listeners below can use it.
        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped before the manager receives it. The circle background
                // shows while the flag is false.
                speaker = !speaker;
                audioManager.setSpeakerphoneOn(speaker);
                if (!speaker)
                    findViewById(R.id.imageView4).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle));
                else
                    findViewById(R.id.imageView4).setBackgroundDrawable(null);
            }


        });

        findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mute = !mute;
                audioManager.setMicrophoneMute(mute);
                if (!mute)
                    findViewById(R.id.imageView2).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle));
                else
                    findViewById(R.id.imageView2).setBackgroundDrawable(null);
            }
        });


        // Switches audio to in-call mode for the screen's lifetime; onDestroy puts it back to
        // MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(speaker);
        // The outer run only posts the inner one to mHandler, which was created on the main thread
        // with the activity, so the view is only touched there.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Blink the call duration on the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            if (mCallDuration.getVisibility() == View.VISIBLE)
                                mCallDuration.setVisibility(View.INVISIBLE);
                            else
                                mCallDuration.setVisibility(View.VISIBLE);
                            start();
                        }
                    }
                });
            }
        };

        // A 3000 ms dial tone repeats every 7000 ms, starting immediately, until the call is
        // answered (talkOnPhone) or ended (quitTalking), or the screen closes.
        timerdial = new Timer();
        timerdial.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                toneGenerator.startTone(ToneGenerator.TONE_SUP_DIAL, 3000);
            }
        }, 0, 7000);
        // Starts the blink loop, first toggle after 500 ms.
        start();


        // The picture files are keyed by the callee id, or by chat_2.sid when calling in the last
        // chat: "thum_<key>.jpg" and "<key>.jpg" in the app's files directory.
        final String pic = callee == null ? chat_2.sid : callee;
        final File thumbFile = new File(AppData.getAppContext().getFilesDir(), "thum_" + pic + ".jpg");
        final File pictureFile = new File(AppData.getAppContext().getFilesDir(), "" + pic + ".jpg");
        // Integer division to KiB, so a missing file (length 0) and any file under 1024 bytes both
        // count as 0; a 3000-byte thumbnail gives 2.
        int thumbKiB = Integer.parseInt(String.valueOf(thumbFile.length() / 1024));
        int pictureKiB = Integer.parseInt(String.valueOf(pictureFile.length() / 1024));
        // Only a thumbnail of at least 1 KiB and no full picture: the thumbnail is decoded at full
        // size.
        if (thumbFile.isFile() && !pictureFile.isFile() && thumbKiB > 0 && pictureKiB <= 0) {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap myBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
                findViewById(R.id.relyc).setBackgroundDrawable(new BitmapDrawable(getResources(), myBitmap));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (thumbFile.isFile() && pictureFile.isFile() && thumbKiB > 0 && pictureKiB > 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 0;
                Bitmap myBitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
                findViewById(R.id.relyc).setBackgroundDrawable(new BitmapDrawable(getResources(), myBitmap));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // The hang-up work is done in the touch listener on release; this click handler, which
        // still runs because onTouch returns false, does nothing.
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }


        });


        mCallId = chat_2.sid;

        // On re-creation the bundle is non-null, so the start time stays 0.
        if (savedInstanceState == null) {
            mCallStart = System.currentTimeMillis();
        }


    }


    /**
     * Sends a call signal to the callee, or else in the chat opened last.
     */
    private void signal(String src) {
        // With no callee the signal goes into the last chat as a NOTIFICATION message; otherwise
        // TemplateMatching sends it to the callee with a fresh 12-character random id and the
        // current time.
        if (callee == null)
            chat_2.sendMessage("goingxf1537Xs", UserType.OTHER, MessageType.NOTIFICATION, src);
        else
            new TemplateMatching(this).sendMessage("goingxf1537Xs", callee, Var.generateRandomStr(12), src, new Date().getTime(), 1);
    }

    /**
     * Stops the dial tone and the uploads. Before talkOnPhone has run, the recorder is null; the
     * resulting exception is caught and printed.
     */
    public static void quitTalking() {
        // Both timers are cancelled before the recorder call, so a null recorder still leaves the
        // dial tone and the upload ticks stopped.
        try {
            timerdial.cancel();
            timerstart.cancel();
            voiceRecord.stopRecording();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the dial tone and starts recording. Every second this adds 2 to the shared counter,
     * uploads the recording of that second to calls/<number of sid>/<counter> and starts the next
     * one. On success it writes the counter under magrotte/calls/<number of sid>, where that
     * side's hearOnPhone listens. quitTalking cancels the timer.
     */
    public static void talkOnPhone(final String sid) {
        // "Connecting" shows until the first tick, 1000 ms later, replaces it with the time.
        showDuration(Var.getResoucesString(R.string.connecting));
        timerdial.cancel();
        // Restarts the count for each call, so the first chunk is 2 and the numbers never repeat
        // within a call.
        timer = 0;
        // Built with the application context because this method is static and may run from the
        // answering screen.
        voiceRecord = new VoiceRecord(AppData.getAppContext());
        voiceRecord.startRecording(null);
        timerstart = new Timer();
        timerstart.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // n is fixed per tick, so the upload, the success display and the database key all
                // use that tick's number even after later ticks have raised the shared counter.
                final int n = timer = timer + 2;
                showDuration(formatTimespan(n * 500L));
                FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                StorageReference storageReference = firebaseStorage.getReference().child("calls");
                // Chunk n is stored as calls/<cleaned sid>/<n>; hearOnPhone on the other side
                // reads the same path under its own number.
                StorageReference recordingRef = storageReference.child(Var.getCleanNum(sid)).child("" + n);

                // Stopping first finishes the file before the upload reads it, and recording
                // restarts at once so the next second is captured.
                voiceRecord.stopRecording();
                UploadTask uploadTask = recordingRef.putFile(Uri.parse("file://" + VoiceRecord.mFilePath));
                voiceRecord.startRecording(null);
                // The paused and failure handlers do nothing, so a failed chunk gets no database
                // entry and the other side never fetches it.
                uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

                    }
                })
                        .addOnFailureListener(new OnFailureListener() {


                            @Override
                            public void onFailure(Exception exception) {
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                showDuration(formatTimespan(n * 500L));
                                // Key and value are both n; the other side's onChildAdded reacts
                                // to the new key, so this write is what makes a chunk playable
                                // there.
                                FirebaseDatabase.getInstance().getReference().child("magrotte").child("calls").child(Var.getCleanNum(sid)).child("" + n).setValue("" + n);


                            }
                        });

            }
        }, 1000, 1000);


    }

    /**
     * Shows text in the call duration on the main thread. The answering side has no call screen,
     * so nothing is shown there.
     */
    private static void showDuration(final String text) {
        // Null when no call screen has been created in this process.
        if (mCallDuration != null) {
            // Posted to the view because the timer thread must not touch views.
            mCallDuration.post(new Runnable() {
                @Override
                public void run() {
                    mCallDuration.setText(text);
                }
            });
        }
    }

    /**
     * Converts milliseconds to "mm:ss" by integer division; minutes do not wrap at an hour, so 3
     * 725 000 ms is 3725 s, "62:05". Locale.US keeps the digits ASCII.
     */
    private static String formatTimespan(long timespan) {
        long totalSeconds = timespan / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Does not call super, so no view state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Closing the screen ends the dial tone, releases its generator and puts the audio back in its
     * normal mode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerdial.cancel();
        // The dial timer was cancelled just above, so no later run starts a tone on the released
        // generator.
        toneGenerator.release();
        ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }


    /**
     * Formats the milliseconds elapsed since mCallStart and sets them on the label; the task below
     * calls it through runOnUiThread.
     */
    private void updateCallDuration() {
        if (mCallStart > 0) {
            mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
        }
    }

    /**
     * TimerTask runs on the timer's thread, so the update is handed to the UI thread.
     */
    private class UpdateCallDurationTask extends TimerTask {

        @Override
        public void run() {
            CallScreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }
}

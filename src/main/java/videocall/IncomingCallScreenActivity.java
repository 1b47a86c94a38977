/*
 * Incoming-call screen: it rings on creation, and the call is answered or rejected by dragging the
 * answer button vertically. Releasing after a drag above raw y 600 stops the ringtone, sends
 * "sosback", starts recording through CallScreenActivity.talkOnPhone and starts playback through
 * hearOnPhone. Releasing below 800 closes the screen, and once the call is answered the next press
 * on the button hangs up. hearOnPhone watches magrotte/calls/<own number> for the chunk numbers
 * the other side writes, downloads each chunk from Storage, plays it, then deletes its database
 * entry and stored file. quitHearing, which the caller's hang-up also calls, undoes this through
 * the static player, timer and listener.
 */
package videocall;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import chat.app.magrotte.R;
import chat.app.magrotte.TemplateMatching;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;


import splinter.Var;

import streetview.chat_2;

public class IncomingCallScreenActivity extends BaseActivity {

    static final String TAG = "IncomingCallScreenActivity";
    private AudioPlayer mAudioPlayer;
    private String mCallId;
    boolean speaker = false;
    boolean mute = false;
    /**
     * Set only on ACTION_BUTTON_PRESS and shown in the release toast.
     */
    private float touchY = 0;
    /**
     * True once the call is answered; the next ACTION_DOWN on the button then hangs up instead of
     * starting a drag.
     */
    private boolean callin = false;
    float dX;
   /**
    * This screen, finished on reject and on hang-up.
    */
   private Activity activity;
    /**
     * Offset between the button's y and the finger's raw y at the press, added while moving so the
     * button follows the finger without jumping.
     */
    float dY;
    /**
     * Only an ACTION_UP that follows a move acts, so a plain tap neither answers nor rejects.
     */
    int lastAction;
    /**
     * Static so that quitHearing and hearOnPhone can reach it. Only hearOnPhone creates it.
     */
    private static MediaPlayer mediaPlayer ;
    /**
     * A fresh Timer is made in each hearOnPhone, because quitHearing cancels this one and a
     * cancelled Timer cannot schedule again.
     */
    private static Timer timerhear = new Timer();
    /**
     * The listener that hearOnPhone adds, kept so that quitHearing can remove it.
     */
    private static ChildEventListener hearing;
    /**
     * The ringtone, stopped when the call is answered or the screen closes.
     */
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming);

        TextView remoteUser = findViewById(R.id.remoteUser);
        FloatingActionButton answerButton = findViewById(R.id.answerButton);
        // Also the screen that the other side's "sosquit" closes (Edit2).
        activity = CallScreenActivity.callScreen = this;
        answerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every event shows the two hint texts; ACTION_UP hides them again.
                findViewById(R.id.textView).setVisibility(View.VISIBLE);
                findViewById(R.id.textView2).setVisibility(View.VISIBLE);


                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_UP:
                        findViewById(R.id.textView).setVisibility(View.INVISIBLE);
                        findViewById(R.id.textView2).setVisibility(View.INVISIBLE);
                        if(lastAction == MotionEvent.ACTION_MOVE) {
                            // After any drag the button snaps back to y 428.
                            view.setY(428);
                            // Release zones: raw y 550 answers, 850 closes the screen, 700 only
                            // snaps back and leaves the call unanswered.
                            if (event.getRawY() < 600) {
                                callin = true;
                                ringtone.stop();
                                view.setBackgroundColor(getResources().getColor(R.color.DarkRed));
                                signal("sosback");
                                // The caller's "id" extra becomes talkOnPhone's sid, so this side
                                // uploads under the caller's number while hearOnPhone reads under
                                // its own.
                                CallScreenActivity.talkOnPhone(getIntent().getStringExtra("id"));
                                hearOnPhone();
                            } else if (event.getRawY() > 800) {
                                activity.finish();
                                callin = false;
                            } else callin = false;
                            Toast.makeText(IncomingCallScreenActivity.this, "Clicked!" + event.getRawY() + " at " + touchY + " on " + dY, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Hang-up order: recorder and timers, then player and listener, then the
                    // signal, then closing the screen.
                    case MotionEvent.ACTION_DOWN: {
                        if(callin){
                            CallScreenActivity.quitTalking();
                            quitHearing();
                            signal("sosquit");
                            activity.finish();
                        }
                        dY = view.getY() - event.getRawY();
                        lastAction = MotionEvent.ACTION_DOWN;
                    }
                    break;

                    case MotionEvent.ACTION_MOVE:
                        // Movement is followed only between raw y 400 and 1000; outside that band
                        // the button stays where it last was.
                        if (event.getRawY() > 400 && event.getRawY() < 1000  ) {
                            view.setY(event.getRawY() + dY);
                        }

                        // Colours match the release zones: green where release answers, red where
                        // it rejects. In between, only the layout background is cleared, so the
                        // button keeps its last colour.
                        if (event.getRawY() < 600   ){
                            findViewById(R.id.first_la).setBackgroundColor(getResources().getColor(R.color.ForestGreen));

                            view.setBackgroundColor(getResources().getColor(R.color.ForestGreen));
                         }
                        else  if (event.getRawY() > 800  ){
                            findViewById(R.id.first_la).setBackgroundColor(getResources().getColor(R.color.DarkRed));

                            view.setBackgroundColor(getResources().getColor(R.color.DarkRed));
                        }
                        else{
                            findViewById(R.id.first_la).setBackground(null);
                        }
                        lastAction = MotionEvent.ACTION_MOVE;

                        break;

                    // Not consumed, like the default case; DOWN, MOVE and UP return true, which
                    // keeps the rest of the gesture coming to this listener.
                    case MotionEvent.ACTION_BUTTON_PRESS:
                        touchY = event.getRawY();
                        return false;
                    default:
                        return false;
                }
                return true;
            }
        });

        // The ringtone is the device's default ringtone.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
        // The ringtone starts at creation and rings until the call is answered or the screen
        // closes.
        ringtone.play();
        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as on the call screen: the flag flips first, and the circle shows
                // while it is false.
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

        try {
            // The caller's number is shown as "+" followed by the raw "id" extra, while signal
            // sends to its cleaned form.
            remoteUser.setText("+" + getIntent().getStringExtra("id"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mAudioPlayer = new AudioPlayer(this);
        mCallId = chat_2.sid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ringtone.stop();
    }

    /**
     * Sends a call signal to the caller, the "id" extra.
     */
    private void signal(String src) {
        // The target is the cleaned "id" number; each signal gets a fresh 12-character random id
        // and the current time.
        new TemplateMatching().sendMessage("missed call", Var.getCleanNum(getIntent().getStringExtra("id")), Var.generateRandomStr(12), src, new Date().getTime(), 1);
    }

    /**
     * Stops and releases the shared player and removes the listener, so nothing more is played.
     * The player is reset rather than stopped, as stop throws before anything has played. Before
     * hearOnPhone has run, the player is null; the exception is caught and printed.
     */
    public static void quitHearing(){
        // Cancelled outside the try, so the timer stops whether or not the player exists.
        timerhear.cancel();
        try {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // Uses the same own-number path as hearOnPhone; removing the kept listener ends
            // further onChildAdded calls.
            FirebaseDatabase.getInstance().getReference().child("magrotte").child("calls").child(Var.full_num()).removeEventListener(hearing);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds one child listener under magrotte/calls/<own number>, until quitHearing. It also fires
     * for children that already exist.
     */
    public static void hearOnPhone(){
        timerhear = new Timer();
          // Created here, before the timer task runs, so any chunk callback finds a player.
          mediaPlayer = new MediaPlayer();
        // A delay of 0 runs the registration once, at once, on the timer's thread.
        timerhear.schedule(new TimerTask() {
            @Override
            public void run() {
                hearing = FirebaseDatabase.getInstance().getReference().child("magrotte").child("calls").child(Var.full_num()).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(final DataSnapshot dataSnapshot, String s) {


                        final FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                        StorageReference storageReference = firebaseStorage.getReference().child("calls");
                        // Chunk key n maps to calls/<own number>/<n> in Storage, the object the
                        // other side's talkOnPhone uploaded.
                        StorageReference recordingRef = storageReference.child(Var.full_num()).child(dataSnapshot.getKey());

                        // getBytes fails when the object is larger than this limit of 1 MiB.
                        final long MAX_DOWNLOAD_BYTES = 1024 * 1024;
                        recordingRef.getBytes(MAX_DOWNLOAD_BYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                // Every chunk is written to the same file "dial3", overwriting the
                                // previous one, so a newer chunk cuts off the one still playing.
                                String SAVEPATH = Environment.getExternalStorageDirectory().toString() + "/Magrotte/audio/";

                                Var.saveFile(bytes, SAVEPATH, "dial3");
                                try
                                {
                                    // The player is reset for each recording. After quitHearing it
                                    // is null, and the exception is caught and printed.
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(SAVEPATH + "dial3");
                                    // prepare is synchronous, so playback starts only after the
                                    // file is loaded.
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Runs even when playback failed, so each chunk is consumed once
                                // and a later listener that also fires for existing children does
                                // not replay it.
                                FirebaseDatabase.getInstance().getReference().child("magrotte").child("calls").child(Var.full_num()).child(dataSnapshot.getKey()).removeValue();

                                firebaseStorage.getReference().child("calls").child(Var.full_num()).child(dataSnapshot.getKey()).delete();

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                            }
                        });
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        },0);
    }
}

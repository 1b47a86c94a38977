/*
 * Implements a press-and-hold record button with a running time label. A press beeps, resets
 * elapsed, and starts a tick on handlerB that adds 1000 ms to elapsed each second while isDown
 * holds. It also schedules onHandDown one second later on handler. Releasing clears both handlers
 * and calls onHandUp when enough time was held and the finger ended inside the bounds. It then
 * shrinks the button to a centred 200 px square and resets the label. Thread t also rewrites the
 * label from elapsed every second through the activity's UI thread, and key presses are forwarded
 * to the listener.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.app.magrotte.R;
import chat.app.magrotte.RoundImage;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RecordView extends RelativeLayout {
    ImageView recordButton;
    /**
     * Set true on press and false on release or on a move that drags the button; the tick adds
     * time only while it is true.
     */
    public   Boolean isDown;

    /**
     * handler carries only the single delayed onHandDown call and handlerB the repeating tick; a
     * Handler built with no arguments posts to the thread that creates this view.
     */
    Handler handler;
    public ImageView close;
    Handler handlerB;
    private Listener listener;
    public  TextView timeLabel;
    RelativeLayout.LayoutParams lp;
    /**
     * Milliseconds held in the current press, always a multiple of 1000 because only the tick
     * changes it after the reset.
     */
    public long  elapsed = 0;
    public  TextView txt_cancel;
    ImageView cancel;
    Context c;
    private Activity activity;
    public RecordView(Context context, Activity activity) {
        super(context);
        // c and activity must be set before init, because init builds every child from c and
        // thread t posts through activity.
        this.c = context;
        this.activity = activity;
        init();
    }

/**
 * Every key goes to the listener first, and the default handling still decides the return value.
 */
@Override
public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (listener != null) {
        listener.onBackspace(keyCode,event);
    }
    return super.onKeyDown(keyCode, event);
}

    /**
     * startAnimation replaces any animation already running on recordButton; the same holds for
     * initialize, scaleUp and scaleDown.
     */
    public void didTapButton() {
        Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.overlapse);
        recordButton.startAnimation(animation);
    }

    public void initialize() {
        Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.initial);
        recordButton.startAnimation(animation);
    }


    public void scaleUp() {
        Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.clignote_grand);
        recordButton.startAnimation(animation);
    }

    public void scaleDown() {
        Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.clignote_petit);
        recordButton.startAnimation(animation);
    }

    public void init() {
        isDown = false;
        recordButton = new ImageView(c);
        timeLabel = new TextView(c);
        txt_cancel = new TextView(c);
        txt_cancel.setText("Annuler");
        cancel = new ImageView(c);
        close = new ImageView(c);

        cancel.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        close.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        Bitmap bgBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.bitr);
        timeLabel.setText("00:00");
        timeLabel.setPadding(10,0,0,0);
        RoundImage roundedBackgroundDrawable = new RoundImage(bgBitmap);

        recordButton.setImageDrawable(roundedBackgroundDrawable);
        setBackgroundColor(Color.WHITE);
        handler = new Handler();
        handlerB = new Handler();
        // lp starts at 400 by 400 but is changed to MATCH_PARENT both ways before use, so only the
        // centring rule and the full size apply.
        lp = new LayoutParams(400, 400);
        lp.addRule(CENTER_IN_PARENT);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams lpT = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpT.addRule(ABOVE);
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;


        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Sizes here are raw pixels, 58 by 58 for both corner icons.
        cancelParams.width = 58;
        cancelParams.height=58;



        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.width = 58;
        closeParams.height=58;


        cancel.setPadding(10,0,10,5);
        close.setPadding(10,0,10,5);
        txt_cancel.setPadding(10,0,10,5);


        RelativeLayout.LayoutParams cancelTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        cancelTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelTextParams.width = LayoutParams.WRAP_CONTENT;
        cancelTextParams.height= LayoutParams.WRAP_CONTENT;


        // Because the touch listener returns false, the view's own click handling still runs after
        // a tap, so this fires as well.
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeLabel.setTextColor(Color.parseColor("#000000"));
                ViewGroup.LayoutParams params = recordButton.getLayoutParams();

                params.width = LayoutParams.MATCH_PARENT;

                recordButton.setLayoutParams(params);

            }
        });

        elapsed = 0;
        // elapsed is a millisecond count formatted as a time in UTC, so the zone adds no offset; only
        // minute and second fields are shown, so any hour part is dropped.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));



        // Shows the elapsed time that handlerB counts, once per second while running
        final Thread t;
            t = new Thread() {

        @Override
        public void run() {
            try {

                // The loop stops when t is interrupted: either the flag is seen at the top, or
                // sleep throws InterruptedException, which the empty catch ends quietly.
                while (!isInterrupted()) {
                    Thread.sleep(1000);
                    // The label is a view, so the update is posted to the UI thread instead of
                    // being made on t.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            timeLabel.setText(timeFormat.format(elapsed));

                        }
                    });
                }
            } catch (InterruptedException e) {
            }
        }
    };




        recordButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {

                // Raw coordinates are relative to the screen, so they do not shift when the
                // button's own margins change.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:


                   elapsed = 0;
                   isDown = true;
                   ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 155);
                   toneG.startTone(ToneGenerator.TONE_PROP_BEEP);


                   // A Thread can be started only once. Later presses join the finished thread
                   // instead; only handlerB advances elapsed.
                   if (t.getState() == Thread.State.NEW) {
                       t.interrupt();
                       t.start();
                   } else {
                       try {
                           // On later presses t was interrupted at the previous release, so join
                           // waits for its loop to end; it runs on the touch thread and blocks it
                           // meanwhile.
                           t.join();
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }

                   }

                   // This runnable reposts itself before anything else, so it runs every second
                   // until the release removes it; isDown alone gates the count.
                   handlerB.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handlerB.postDelayed(this, 1000);

                                   if (isDown) {

                                       elapsed = elapsed+1000;
                                       timeLabel.setText(timeFormat.format(elapsed));
                                   }
                                    Toast.makeText(getContext(),"hi what do u said",Toast.LENGTH_LONG);
                                }
                            }, 1000);


                   // Runs one second after the press unless the finger was lifted before; only a
                   // set listener gates it.
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           if (listener != null) {

                               listener.onHandDown(v);


                                 timeLabel.setTextColor(Color.RED);
                                recordButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;


                           }
                       }

                   }, 1000);

                    final RelativeLayout.LayoutParams mP = (RelativeLayout.LayoutParams)
                            v.getLayoutParams();
                    // With padding 0 at press time, _xDelta is the raw press X; pressing at X 300
                    // and later reading X 310 gives a travel of 10.
                    _xDelta = X - v.getPaddingLeft();
                    _yDelta = Y - v.getPaddingTop();


                    LayoutParams rlp = (LayoutParams)recordButton.getLayoutParams();


                    rlp.width = LayoutParams.MATCH_PARENT;


                    recordButton.setLayoutParams(rlp);

                    timeLabel.setTextColor(Color.parseColor("#000000"));
                    cancel.setVisibility(View.VISIBLE);
                    txt_cancel.setVisibility(View.VISIBLE);


                    break;
                case MotionEvent.ACTION_UP:


                    isDown = false;

                    // Passing null removes every pending post, so a release within one second
                    // cancels onHandDown and the tick stops at once.
                    handler.removeCallbacksAndMessages(null);
                    handlerB.removeCallbacksAndMessages(null);
                    // onHandUp is skipped when the finger ends at least 20 px right of and 20 px
                    // below the press point. Otherwise, elapsed grows in steps of 1000, so 1567 needs at
                    // least 2000: two ticks.
                    if ((X - _xDelta < 20 | Y - _yDelta < 20) && listener != null)
                    {
                        isDown = false;
                        // Example: one tick gives elapsed 1000 and no call; two ticks give 2000
                        // and onHandUp runs.
                        if (elapsed >= 1567) {
                            listener.onHandUp();
                        }
                    }
                    // Ending t here is what lets the join on the next press return.
                    t.interrupt();
                    timeLabel.setTextColor(Color.BLACK);

                    // The button goes back to a centred 200 by 200 px square with zero margins and
                    // padding, so the next press measures travel from padding 0 again.
                    LayoutParams centered = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    centered.addRule(CENTER_IN_PARENT);
                    centered.width = 200;
                    centered.height= 200;
                    centered.leftMargin = 0;
                    centered.topMargin = 0;
                    centered.rightMargin = 0;
                    centered.bottomMargin = 0;
                    v.setPadding(0, 0, 0, 0);
                    v.setLayoutParams(centered);
                    timeLabel.setText("00:00");
                    cancel.setVisibility(View.INVISIBLE);
                    txt_cancel.setVisibility(View.INVISIBLE);
                    setBackgroundColor(Color.WHITE);
                    initialize();
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:


                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                            .getLayoutParams();

                    // Example with a press at 300,500: a move to 302,600 has X travel 2, below 5,
                    // so the button follows the finger and isDown stops the count; a move to
                    // 320,510 has travels 20 and 10, both at least 5, so the background turns
                    // orange and the initial animation replays.
                    if((X - _xDelta < 5 | Y - _yDelta < 5) ){
                        layoutParams.leftMargin = X - _xDelta;
                        layoutParams.topMargin = Y - _yDelta;
                        layoutParams.rightMargin = 0;
                        layoutParams.bottomMargin = 0;
                        v.setPadding(X - _xDelta, Y - _yDelta, 0, 0);
                        isDown = false;
                        setBackgroundColor(Color.parseColor("#FFFFFF"));
                        v.setLayoutParams(layoutParams);

                    }else{
                        setBackgroundColor(Color.parseColor("#FF8029"));
                        initialize();
                    }

                    invalidate();
                    break;
            }
            // Returning false leaves the event to the view's default handling as well.
            return false;

            }
        });

        // Children draw in the order added, so the icons draw over recordButton.
        addView(timeLabel,lpT);
        addView(recordButton, lp);
        // cancel starts GONE, a press makes it VISIBLE and a release makes it INVISIBLE;
        // txt_cancel starts visible.
        cancel.setVisibility(GONE);
        addView(cancel, cancelParams);
        addView(txt_cancel, cancelTextParams);
        addView(close, closeParams);
    }

    /**
     * Press point minus padding, saved on ACTION_DOWN and subtracted from later raw positions to
     * get travel.
     */
    private int _xDelta;
    private int _yDelta;
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onHandDown comes after a one-second hold, onHandUp on a qualifying release, onBackspace for
     * every key press; this class never calls onLongClick.
     */
    public interface Listener {
        public void onLongClick(int backspace);
        public void onHandDown(View v);
        public void onHandUp();
        public void onBackspace(int keyCode, KeyEvent event);

    }
}

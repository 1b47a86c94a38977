/*
 * Shows one media item from the launching intent, either a video played in a VideoView or an image
 * loaded with Picasso, and keeps that message's like count. The title comes from the local SQLite
 * helper, first from the book for chat_2.sid and then, if a message id is present, from that
 * message's subgroup. Likes live in Firebase Realtime Database under t_grotte/likes/<messageid>,
 * one child per liker's number. A listener copies them into the local likes table, which is what
 * the count text shows. The message id is set on a background task and then shared with the like
 * button handler and onDestroy, which detaches the listener.
 */
package chat.app.magrotte;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.Book_Like;
import streetview.chat_2;

public class Player extends AppCompatActivity {

    /**
     * True while the action bar and both like views are shown; each tap on the image flips it, so
     * the first tap hides them.
     */
    Boolean controlsVisible = true;
    JCGSQLiteHelper dbHelper;
    String numero;
    String msgid;
    ActionBar actionBar;
    TextView likeButton;
    TextView likeCountText;
    VideoView videoView;
    ImageView imageView;
    Boolean bool = false;
    /**
     * Held so onDestroy can detach it from the same database path; stays null when the intent
     * carries no message id.
     */
    ChildEventListener likesListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        try {
            // Title for the book identified by chat_2.sid, passed through Var.filternum; an
            // IllegalArgumentException leaves the default title, and a message subgroup replaces
            // it later when a message id exists.
            actionBar.setTitle(Var.filternum(JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook(chat_2.sid).getTitle()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        videoView =  findViewById(R.id.video);
        imageView = findViewById(R.id.imageview);
        likeButton = findViewById(R.id.text);
        likeCountText = findViewById(R.id.text9);
        View progview = findViewById(R.id.progressBar10);
        // Extras are used without a null check, so the launching intent must carry path_type and
        // path, and messageid for the download branch.
        final Bundle extras = getIntent().getExtras();
        String pathType = extras.getString("path_type");
        final String path = extras.getString("path");
        numero = Var.full_num();
        dbHelper = JCGSQLiteHelper.getHelper(Player.this);

        // The message row read runs off the main thread; onPostExecute then runs on the main
        // thread, so all view updates and the listener registration happen there.
        AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            String titre = "";
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // msgid is assigned only here, so until this task runs the like button
                            // handler and onDestroy see it as null.
                            msgid = extras.getString("messageid");
                            if (msgid != null) {
                                titre = dbHelper.readBook_chatSingle(msgid).getSubgroup();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            // With no message id nothing below runs: the title, count and like
                            // colour keep their defaults and no listener is registered.
                            if (msgid != null) {
                                try {
                                    actionBar.setTitle(Var.filternum(titre));

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                                // Shows the locally stored count at once, before the remote
                                // listener has delivered anything; for example 3 stored rows give
                                // "3 like".
                                likeCountText.setText(dbHelper.countLikes(msgid) + " like");
                                // Each child under likes/<msgid> is keyed by the number of someone
                                // who liked the message. onChildAdded fires once per existing
                                // child and then once per new one, so the local likes table fills
                                // in as the listener catches up. It is removed in onDestroy.
                                likesListener = FirebaseDatabase.getInstance().getReference().child("t_grotte").
                                        child("likes").
                                        child(msgid).
                                        addChildEventListener(new ChildEventListener() {

                                                                  @Override
                                                                  public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                                      try {
                                                                          // Each remote like not stored yet for this
                                                                          // message is stored and counted. A null sid means
                                                                          // no local row exists for this message and key, so
                                                                          // a repeated callback cannot insert a duplicate.
                                                                                  if (dbHelper.readLike(msgid, dataSnapshot.getKey()).getSid() == null) {
                                                                                      dbHelper.createLike(new Book_Like(msgid, dataSnapshot.getKey()));
                                                                                      likeCountText.setText(dbHelper.countLikes(msgid) + " like");
                                                                                  }
                                                                      } catch (NullPointerException e) {
                                                                          e.printStackTrace();
                                                                      }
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
                                                              }
                                        );
                                // Shown again straight after registration, since the listener
                                // callbacks may not have run yet.
                                try {
                            likeCountText.setText(dbHelper.countLikes(msgid) + " like");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            // When the stored like for this user's number has that same number as
                            // its sid, the user has already liked and the button is recoloured; a
                            // null numero throws here and is caught.
                            if (numero.equals(dbHelper.readLike(msgid, numero).getSid())) {
                                likeButton.setTextColor(Color.parseColor("#FF98988D"));
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                            }
                        }
                    };
                    asyncTask.execute();

        // Tapping the image hides or shows the action bar and both like views together, following
        // controlsVisible.
        imageView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (controlsVisible) {
                    actionBar.hide();
                    likeButton.setVisibility(View.GONE);
                    likeCountText.setVisibility(View.GONE);
                } else {
                    actionBar.show();
                    likeButton.setVisibility(View.VISIBLE);
                    likeCountText.setVisibility(View.VISIBLE);
                }
                controlsVisible = !controlsVisible;
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                            // The label changes at once, before the remote write is confirmed.
                            likeButton.setText("you like");
                            // Writes true under t_grotte/likes/<msgid>/<numero>. Repeated taps hit
                            // the same key, so the remote node holds at most one like per number
                            // and no new child event fires for it.
                            FirebaseDatabase.getInstance().getReference().child("t_grotte")
                                    .child("likes").child(msgid).child(numero).
                                    setValue(true).
                                    addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // A local row is inserted and the button disabled only
                                            // when no like by this number is stored yet. The count
                                            // below is refreshed in either case, so it also picks
                                            // up rows the listener added.
                                            if (numero == null || !numero.equals(dbHelper.readLike(msgid,numero).getSid())){
                                                likeButton.setEnabled(false);
                                                likeButton.setClickable(false);
                                                dbHelper.createLike(new Book_Like(msgid, numero));
                                            }

                                            likeCountText.setText(dbHelper.countLikes(msgid) + " like");
                                        }
                                    });
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                }
            }
        });


        // matches tests the whole string, so only exactly "video" takes the video branch; any
        // other type is loaded as an image.
        if (pathType.matches("video")) {

            // File size in whole KiB by integer division: a missing or 800-byte file gives 0 and
            // is downloaded, while a 2048-byte file gives 2 and plays from disk.
            int file_size = Integer.parseInt(String.valueOf(new File(path).length()/1024));
            if (file_size > 0){
                videoView.setVideoURI(Uri.parse("file://" + path));
                videoView.setMediaController(new MediaController(this));
                videoView.requestFocus();
                videoView.start();
            }else {
                try {
                // The progress view stays visible until the download succeeds.
                progview.setVisibility(View.VISIBLE);
                // Fetches video/<messageid>.mp4 from Firebase Storage into memory; getBytes fails
                // for objects larger than its cap of 2*7*1024*1024 = 14,680,064 bytes (14 MiB).
                FirebaseStorage.getInstance().getReference().child("video").child(extras.getString("messageid") + ".mp4").
                        getBytes(2 * 7 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        progview.setVisibility(View.GONE);
                        // Writes the bytes to the Magrotte folder in external storage as
                        // <messageid>.mp4, then starts playback of path as in the local branch.
                        Var.saveFile(bytes, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magrotte/", extras.getString("messageid") + ".mp4"
                        );
                        videoView.setVideoURI(Uri.parse("file://" + path));
                        videoView.setMediaController(new MediaController(Player.this));
                        videoView.requestFocus();
                        videoView.start();
                    }

                });
            } catch (RejectedExecutionException e){
                    e.printStackTrace();
                }
            }
        } else {
            // Picasso loads path asynchronously into the image view, and the video view is hidden
            // so only the image shows.
            Picasso.get().load(path).into(imageView);
            videoView.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback if the video is still running when the screen closes.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // Removes the listener from the same t_grotte/likes/<msgid> reference it was added to; a
        // non-null listener means msgid was non-null when it was registered.
        if (likesListener != null) {
            FirebaseDatabase.getInstance().getReference().child("t_grotte").child("likes").child(msgid).removeEventListener(likesListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; true is returned for every item, so every item is
        // treated as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }




}

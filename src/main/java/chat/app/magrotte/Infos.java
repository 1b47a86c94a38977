/*
 * Lists locally stored posts in a RecyclerView, opens a camera panel in place of the list, and
 * hosts a timed voice-post recorder in a dialog. onCreateView binds the views, then populate reads
 * the posts from the local SQLite helper off the main thread and gives them to Myadapter, whose
 * first row is a header of action buttons and whose other rows show a post's text, media, likes or
 * an ad slot. firebase() copies the posts, photos, audio and likes of each contact from Firebase
 * into the local database and files, and showMedia and the adapter later find them by server id.
 * Most state is static, so the fragment, the adapter, its holders, the camera panel and the
 * recorder share one context, one camera, one play flag and one adapter list.
 */
package chat.app.magrotte;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import customview.CameraHelper;
import customview.CircleTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import model.Group;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Universel;
import splinter.Var;

import streetview.Book_Like;
import streetview.DatabaseObjectNotClosedException;
import streetview.Edit2;
import streetview.FinalSender;
import streetview.GridGallery;
import streetview.chat_2;

import voicemail.PlayAudio;
import voicemail.Utilities;
import voicemail.VoiceRecord;

/**
 * The static fields hold views and state that the nested static adapter, its holders and
 * RecordDialog read directly. Most of them are assigned in onCreateView, so those readers depend
 * on a view having been created first.
 */
public class Infos extends Fragment {
    /**
     * The adapter built by populate. The row menu's hide action calls notifyDataSetChanged on this
     * instance after it removes a row.
     */
    public static Myadapter myadapter;
    /**
     * The rows read by populate. Myadapter copies them into its own list when it is built, so
     * later changes to this list do not reach the rows on screen.
     */
    public static List<Book> books;
    static LinearLayout myLinearLayout;
    static EditText editText;
    static ImageView plus;
    static JCGSQLiteHelper jc;
    static Context context;
    /**
     * state is the recorder step: 0 before Start, 1 while recording with the timers running, and 2
     * once stopped and waiting for Send. pub_type is the media kind that showMedia picks for the
     * row it is showing: 0 photo, 1 thumbnail, 3 audio.
     */
    static int state = 0, pub_type;
    static Utilities utils;
    static View view, video_Relative;
    static RelativeLayout relative;
    /**
     * playing is shared by every row's audio button and by the recorder's preview button, so a tap
     * on any of them flips it for all. reclick decides whether the next tap on the suggestions
     * icon shows or hides the grid.
     */
    static boolean playing = false, reclick = false;
    /**
     * True while the camera panel covers the list. turnIt calls stopPreview only when this is set,
     * and the drag handler closes the panel only when it is set.
     */
    public static boolean isCameraing = false;
    static RecyclerView rec, profilelist;
    private final static String TAG = "Recorder";
    /**
     * timeLeft counts down from Var.UNE_MINUTE and elapsed counts up from 0, both in steps of 1000
     * per clock tick. milis grows by 300 per bar tick and drives the recorder's progress bar.
     */
    static private long timeLeft = Var.UNE_MINUTE, elapsed = 0, milis = 0;
    /**
     * These are the app bar's own layout params, and they are changed in place. Height 0 hides the
     * bar while the camera panel is open, and WRAP_CONTENT restores it.
     */
    public static ViewGroup.LayoutParams params;
    static CameraClass cameraClass;
    public static Camera mCamera;
    public static CameraPreview mPreview;
    static FrameLayout preview;
    /**
     * Set by RIViewHolder.onClick just before the row click listener runs.
     */
    static int clickedPosition = 0;
    private MediaRecorder mMediaRecorder;
    private boolean isRecording = false;
    static PlayAudio pa;
    static Runnable clockTick, barTick;
    static String sourceAudio;
    /**
     * The app's internal files directory, read when the fragment is constructed. firebase() saves
     * downloaded photos here as <key>.jpg, and showMedia and the adapter look for them here.
     */
    File file = AppData.getAppContext().getFilesDir();
    JCGSQLiteHelper locale_db;
    DatabaseReference refd;
    StorageReference refs;
    ImageView closeIt, flashIt, turnIt, takeIt;
    /**
     * The id of the camera open in the panel. turnIt flips it between CAMERA_FACING_BACK and
     * CAMERA_FACING_FRONT.
     */
    private int currentCameraId = 0;
    /**
     * Writes the captured JPEG bytes unchanged into the file that CameraHelper returns, then opens
     * FinalSender with the path under "photo" and 2 under "int". When no file can be created, it
     * only logs and no activity starts.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File pictureFile = CameraHelper.getOutputMediaFile(1);
            if (pictureFile == null) {
                Log.e(TAG, "Error creating ooooooooooo file, check storage permissions: ");
                return;
            }
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.close();
                // FinalSender starts only after the bytes are written and the stream is closed, so
                // either exception above skips it and the photo is not sent.
                Intent i = new Intent(context, FinalSender.class);
                i.putExtra("photo", pictureFile.toString());
                i.putExtra("int", 2);
                startActivity(i);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not foooooooooooooooound: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "Error fooooooooound file: " + e.getMessage());
            }
        }
    };

    /**
     * Returns null instead of throwing when the camera is busy or the id does not exist. The
     * photos button and turnIt check for null before using the result.
     */
    public static Camera getCameraInstance(int id){
        Camera c = null;
        try {
            c = Camera.open(id); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c;
    }

    /**
     * The click listener goes on the open_credit2 view found inside the given Parent, not inside
     * the sheet. A tap on it opens Credit, while the sheet with the backgrounds layout is shown at
     * once.
     */
    public void open_purchase(View Parent) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.backgrounds);
        TextView b = Parent.findViewById(R.id.open_credit2);
        b = b.findViewById(R.id.open_credit2);
        b.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent h = new Intent(context, Credit.class);
            context.startActivity(h);
        }
    });
    dialog.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.listc, container, false);
        rec = view.findViewById(R.id.recylist);
        rec = view.findViewById(R.id.recylist);
        preview = view.findViewById(R.id.sample_camera);
        flashIt = view.findViewById(R.id.imageView20);
        takeIt = view.findViewById(R.id.imageView19);
        turnIt = view.findViewById(R.id.imageView21);
        closeIt = view.findViewById(R.id.imageView23);
        relative = view.findViewById(R.id.loading);
        profilelist = view.findViewById(R.id.sugestion_grid);
        // The suggestion grid is filled at once on the main thread from readMyBook through PVA. It
        // stays hidden until the header's suggestions icon shows it.
        List<Book> books = JCGSQLiteHelper.getHelper(AppData.getAppContext()).readMyBook();
        PVA adapter = new PVA(books,getContext());
        profilelist.setAdapter(adapter);
        video_Relative = view.findViewById(R.id.camera_container);
        pa = new PlayAudio();
        // The app bar's params are taken from MainActivity.appBar, so that bar has to exist before
        // this view is built. Every later height change edits this same object.
        params = MainActivity.appBar.getLayoutParams();

        // Undoes what the header's photos button did: the list and the app bar come back, the bar
        // returns to WRAP_CONTENT, the camera is released so Camera.open can succeed again, and
        // the preview view is removed from its frame.
        closeIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rec.setVisibility(View.VISIBLE);
                MainActivity.appBar.setVisibility(View.VISIBLE);
                video_Relative.setVisibility(View.GONE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                MainActivity.appBar.setLayoutParams(params);
                mCamera.release();
                preview.removeView(mPreview);
                isCameraing = false;
            }
        });

        // A picture is taken only on ACTION_DOWN. Returning true consumes the rest of the gesture,
        // so one press takes one picture, and mPicture carries on from there.
        takeIt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    mCamera.takePicture(null, null, mPicture);
                return true;
            }
        });
        flashIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Camera.Parameters paras = mCamera.getParameters();
                // A camera without flash, such as most front cameras, has no flash mode to switch.
                if (paras.getFlashMode() == null) return;
               // matches tests the whole string, so only an exact "on" mode is switched off. Any
               // other mode, such as "auto" or "off", is switched on, and the icon is redrawn to
               // match.
               if ( paras.getFlashMode().matches("on")){
                   paras.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                   mCamera.setParameters(paras);
                   flashIt.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_action_flash_off, 96, 98));
               }else {
                   paras.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                   mCamera.setParameters(paras);
                   flashIt.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_action_flash_on, 96, 98));
               }
            }
        });
        // Changes camera in a fixed order: stop the preview if the panel is open, release the
        // current camera, open the other one, then set its orientation, attach it to the existing
        // preview surface and start the preview.
        turnIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCameraing) mCamera.stopPreview();
                mCamera.release();
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                mCamera = getCameraInstance(currentCameraId);
                // When the other camera can't be opened, the one just released is opened again.
                if (mCamera == null) {
                    // 1 - id swaps the ids because CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT
                    // is 1, so 0 becomes 1 and 1 becomes 0.
                    currentCameraId = 1 - currentCameraId;
                    mCamera = getCameraInstance(currentCameraId);
                }
                // Orientation is a setting of each Camera object, so the newly opened camera needs
                // the 90 degrees set again.
                mCamera.setDisplayOrientation(90);
                try {
                    mCamera.setPreviewDisplay(mPreview.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
            }
        });
        // Dragging on the camera preview resizes the app bar from the finger's position on screen.
        // If the result is large enough, it closes the panel.
        preview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View _view, MotionEvent event) {
                // getRawY is in screen coordinates, so the thresholds below are measured from the
                // top of the screen, not from the preview.
                int Y = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Y < 400) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Worked example: with Y = 350 and a translation of 0, the height
                                // becomes 350 - 200 = 150, which lies between 100 and 200 and is
                                // applied as is. With Y = 250 the height is 50, which is below
                                // 100, so the bar goes back to WRAP_CONTENT.
                                params.height = Y - (int) (_view.getTranslationY() + 200);
                            } else {
                                params.height = Y - (_view.getPaddingTop() + 200);
                            }
                            // A height above 200 while the camera is showing closes the panel the
                            // same way closeIt does: it shows the list and the bar, releases the
                            // camera, removes the preview and restores WRAP_CONTENT.
                            if (params.height > 200) {
                                if (isCameraing) {
                                    rec.setVisibility(View.VISIBLE);
                                    video_Relative.setVisibility(View.GONE);
                                    isCameraing = false;
                                    mCamera.release();
                                    preview.removeView(mPreview);
                                    MainActivity.appBar.setVisibility(View.VISIBLE);
                                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                }
                            } else if (params.height < 100) {
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                            MainActivity.appBar.setLayoutParams(params);
                        }
                        break;
                }
                // Returning true on every event, ACTION_DOWN included, is what makes the view
                // receive the ACTION_MOVE events that follow.
                return true;
            }
        });
        // The static context is shared with the adapter, showMedia, RecordDialog and the header
        // buttons, which all run after this point.
        context = getContext();
        locale_db = JCGSQLiteHelper.getHelper(getContext());
        jc = locale_db;
        // populate reads locale_db in the background and uses rec before and after, so both are
        // assigned above before it starts.
        new populate().execute();

        return view;
    }
    /**
     * Stops the Edit2 service, registers a listener for each local contact on that contact's posts
     * in the Realtime Database, and then starts the service again. The callbacks fire later, as
     * data arrives. They write posts and likes through locale_db and save photos and audio to
     * files.
     */
    public void firebase(){
        context.stopService(new Intent(context, Edit2.class));
        refd = FirebaseDatabase.getInstance().getReference();
        refs = FirebaseStorage.getInstance().getReference();
        // locale_db is a field, and the callbacks read it each time they run. Any later
        // assignment, such as the one in onCreateView, changes the helper that they write to.
        locale_db = Edit2.db;
        Locale s = Locale.getDefault();
        String current_loc = s.getDisplayLanguage().replaceAll(" ", "").toString().substring(0, 1);
        try {
            // A NullPointerException anywhere in this loop skips the remaining contacts. The
            // service is still started again below, because the catch comes before startService.
            List<Book> contacts = MainActivity.db.readBook_contact();
            for (final Book aBook : contacts) {
                // The listener watches t_grotte/infos/<serverId>. onChildAdded runs once for each
                // post already there and again for each new one. The other callbacks are empty, so
                // edits and removals are not copied.
                refd.child("t_grotte").child("infos").child(aBook.getServerId()).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(final DataSnapshot dataSnapshot, String second) {
                        final Group info = dataSnapshot.getValue(Group.class);
                        final String key = dataSnapshot.getKey();
                        // A post with a null city is not written to the database. Its photo, audio
                        // and likes are still fetched below.
                        if (info.city != null) {
                            try {
                                // The server key is used as the serverid column. A post delivered
                                // again, for example after the listener is added a second time,
                                // updates the existing row instead of adding a duplicate.
                                if (!locale_db.CheckIsDataAlreadyInDBorNot("t_grotte", "serverid", dataSnapshot.getKey())) {
                                    locale_db.createBook(new Book(info.name, info.type, info.publique, dataSnapshot.getKey(), info.history, info.news, "lienks", 1, info.city, 0, 0, info.numero, info.timeStamp));
                                } else {
                                    locale_db.updateBookwithsid(new Book(info.name, info.type, info.publique, dataSnapshot.getKey(), info.history, info.news, "lienks", 1, info.city, 0, 0, info.numero, info.timeStamp));
                                }
                            } catch (NullPointerException | IllegalStateException e) {

                            }
                        }
                        // The photo is downloaded only when no <key>.jpg exists yet. getBytes
                        // fails for files over 2 * 1024 * 1024 = 2,097,152 bytes, and with no
                        // failure listener nothing is saved in that case.
                        File test = new File(file, key + ".jpg");
                        if (!test.exists()){
                            try {
                                refs.child("photos").child(key + ".jpg").getBytes(2 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        Var.saveFile(bytes, file.getAbsolutePath(), key + ".jpg");
                                    }
                                });
                            } catch (RejectedExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                        // A voice post's recording is fetched too, so that its row shows the player.
                        refs.child("audio").child(key + ".3gp").getBytes(4096 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                // This runs on every onChildAdded, even when the .3gp file already
                                // exists. The limit is 4096 * 1024 = 4,194,304 bytes.
                                Var.saveFile(bytes, Environment.getExternalStorageDirectory() + "/Magrotte/audio/", key + ".3gp");
                            }
                        });
                        // Each child under t_grotte/likes/<post key> is one liker's id, and it is
                        // stored locally together with the post key.
                        FirebaseDatabase.getInstance().getReference().child("t_grotte").child("likes").child(dataSnapshot.getKey()).addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                                try {
                                    // The database work runs off the main thread. The final
                                    // snapshot and key are captured for use there.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            if (locale_db != null) {
                                                if (dataSnapshot != null) {
                                                    // A like is created only when readLike returns a row
                                                    // with a null sid, so repeated deliveries of the
                                                    // same like do not add duplicates.
                                                    if (locale_db.readLike(key, dataSnapshot.getKey()).getSid()==null) locale_db.createLike(new Book_Like(key, dataSnapshot.getKey()));
                                                }
                                            }
                                              return null;
                                        }
                                    }.execute();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {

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
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        // The service is started again after every listener has been registered, not after their
        // callbacks have run.
        context.startService(new Intent(context, Edit2.class));
    }
    /**
     * Picks the media for one post row from local files keyed by its server id. It loads the
     * picture into iconio, sets pub_type, and shows or hides the play, player and audio views of
     * the holder.
     */
    static void showMedia(final Book chat_group, ImageView iconio, Myadapter.RIViewHolder v) {
        RoundImage ri6 = Var.personIcon;
        final Book group = chat_group;
        final Myadapter.RIViewHolder view = v;
        final ImageView io = iconio;
        // When the local photo is under 1 KiB, this background task asks Var.getSavePimg for it.
        // The checks below run at once and do not wait for it, so a newly fetched photo only shows
        // on a later bind.
        new AsyncTask<Context, Context, Context>() {
            @Override
            protected Context doInBackground(Context... contexts) {
                File filesDir = AppData.getAppContext().getFilesDir();
                File test = new File(filesDir, group.getServerId() + ".jpg");
                int a = Integer.parseInt(String.valueOf(test.length() / 1024));
                if (a <= 0) {
                    Var.getSavePimg(group.getServerId(), "photos");
                }
                return null;
            }
        }.execute();
        Context c = AppData.getAppContext();
        File filesDir = c.getFilesDir();
        File test = new File(filesDir, group.getServerId() + ".jpg");
        File file_audio = new File(Environment.getExternalStorageDirectory() + "/Magrotte/audio/", group.getServerId() + ".3gp");
        File file = new File(filesDir, "thum_" + group.getServerId() + ".jpg");
        // Sizes are whole KiB from integer division, so a 1023-byte file gives 0 and counts as
        // missing. The same rule holds for the audio file and the thumbnail.
        int a = Integer.parseInt(String.valueOf(test.length() / 1024));
        int audio = Integer.parseInt(String.valueOf(file_audio.length() / 1024));
        int thumb = Integer.parseInt(String.valueOf(file.length() / 1024));
        // The order of priority is full photo, then thumbnail, then audio, then nothing. pub_type
        // is static, so the caller has to read it before showMedia runs for another row.
        if (a > 0) {
            try {
                pub_type = 0;
                RequestBuilder<Drawable> load = Glide.with(context).load(test);
                load.into(io);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (thumb > 0) {
            pub_type = 1;
            try {
                RequestBuilder<Drawable> load = Glide.with(context).load(file);
                load.into(io);
            }  catch (Exception e) {
                pub_type = 1;
                view.play.setVisibility(View.VISIBLE);
                view.rLayout.setVisibility(View.GONE);
                view.play_audio.setVisibility(View.GONE);
                Glide.with(context).load(file)
                .into(io);
            }

        } else if (audio > 0) {
            // An audio post shows the player row and a fixed placeholder picture, loaded with the
            // clignote_grand animation as its transition.
            pub_type = 3;
            view.play_audio.setVisibility(View.VISIBLE);
            view.rLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.adele).transition(GenericTransitionOptions.with(R.anim.clignote_grand)).into(io);
        } else {
            // With no photo, thumbnail or audio, all three controls are hidden. iconio keeps
            // whatever it showed before and pub_type keeps its last value.
            view.play.setVisibility(View.GONE);
            view.rLayout.setVisibility(View.GONE);
            view.play_audio.setVisibility(View.GONE);
        }
    }
    /**
     * Loads the posts off the main thread and attaches the adapter afterwards on the main thread.
     * The layout manager is set first, in onPreExecute.
     */
    class populate extends AsyncTask<String, String, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rec.setLayoutManager(new LinearLayoutManager(AppData.getAppContext()));
        }
        @Override
        protected Object doInBackground(String... strings) {
            // Reads the posts with the argument "0". An "adview" row is appended, and since the
            // Myadapter constructor sets view type 1 on every book it gets, that row is told apart
            // later by its server id, not by its type.
            books = locale_db.readBookInfos(String.valueOf(0));
            Book b = new Book();
            b.setViewType(2);
            b.setServerId("adview");
            books.add(b);
            // The adapter is built off the main thread. It copies the rows into its own static
            // list behind a header row.
            myadapter = new Myadapter(books);
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (books.size() == 0) {
                // The loading layout is shown when the list is empty and hidden otherwise.
                relative.setVisibility(View.VISIBLE);
            } else relative.setVisibility(View.GONE);
            Book b = new Book();
            b.setServerId("adview");
            books.add(b);
            // The adapter is attached here on the main thread, which is what makes the rows
            // appear.
            rec.setAdapter(myadapter);
        }
    }
    /**
     * Shows a header row at position 0 followed by post rows. The row list and the slide flag are
     * static, so every instance and every holder share them.
     */
    public static class Myadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The instance initializer replaces this static list each time an adapter is created, so
         * the newest adapter's rows are the ones that every holder and click handler read.
         */
        static List<Book> books;
        static Boolean slideOut = true;
        /**
         * One counter for the whole adapter, used by every row's round_1 tap. Moving through one
         * post's extra pictures changes where the next post's tap starts.
         */
        int next_pic = 1;
        {
            books = new ArrayList<>();
            Book b = new Book();
            b.setViewType(0);
            books.add(b);
        }

        /**
         * Every book passed in becomes view type 1, the post row type, whatever type it had
         * before.
         */
        public Myadapter(List<Book> b) {
            for (Book book : b) {
                book.setViewType(1);
                books.add(book);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // 0 selects the header layout and 1 the post layout in onCreateViewHolder.
            return books.get(position).getViewType();
        }
        /**
         * One flag for all rows. A tap on any title shows the text the first time, and the next
         * tap on any title hides it.
         */
        boolean visible = true;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final RIViewHolder.RecyclerViewClickListener listener = new RIViewHolder.RecyclerViewClickListener() {
                @Override
                public void recyclerViewListClicked(View v, int position) {

                    // The "adview" row is ignored. Otherwise the book is marked (B = 1) and saved
                    // in the background, 1 is written under members/<id>/<Var.full_num()>,
                    // and chat_2 opens with the row's fields.
                    final Book book = books.get(position);
                    if (book.getServerId().matches("adview")) return;
                    book.setFlag(1);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            JCGSQLiteHelper.getHelper(context).updateBook(book);
                            return null;
                        }
                    }.execute();
                    Intent prof = new Intent(context, chat_2.class);
                    prof.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    prof.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    prof.putExtra("id", book.getServerId());
                    prof.putExtra("type", book.getType());
                    prof.putExtra("n", book.getNews());
                    prof.putExtra("h", book.getHistory());
                    prof.putExtra("nom", book.getTitle());
                    prof.putExtra("isphone", book.getisphone());
                    prof.putExtra("city", book.getcity());

                    FirebaseDatabase.getInstance().getReference().child("t_grotte").child("members").child(book.getServerId()).child(Var.full_num()).setValue(1);
                    context.startActivity(prof);
                }
            };
            // pvh is built from the parent's views and then repointed below to the views of v, so
            // the handlers act on the inflated row. Building it also replaces the static
            // itemListener with this listener.
            RIViewHolder pvh = RIViewHolder.newInstance(parent, listener);

            // The post layout is inflated for every view type, but only the type 1 branch uses it.
            View v = LayoutInflater.from(context).inflate(R.layout.info_item, parent, false);
            if (viewType == 1) {

                final TextView like = v.findViewById(R.id.like);
                pvh.itemTextView = v.findViewById(R.id.info);
                pvh.title = v.findViewById(R.id.title);
                pvh.numero = v.findViewById(R.id.textView24);
                ImageView comment = v.findViewById(R.id.comment);
                ImageView partage = v.findViewById(R.id.partage);
                pvh.iconio = v.findViewById(R.id.entete);
                pvh.more[0] = v.findViewById(R.id.round_1);
                pvh.more[1] = v.findViewById(R.id.round_2);
                pvh.number = v.findViewById(R.id.text_centre);
                pvh.more[2] = v.findViewById(R.id.round_3);
                ImageView show_more = v.findViewById(R.id.imageVi);
                ImageView imagelike = v.findViewById(R.id.imageView14);
                pvh.more[0].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is found by climbing four parents from round_1 and asking rec
                        // for its position, so this depends on how deep round_1 sits in the
                        // layout. Example: with X1.jpg and X2.jpg present, taps show X1, then X2,
                        // then X.jpg (X3 is missing, so the counter resets to 1), then X1 again.
                        File file = new File(context.getFilesDir() + "/" + books.get(rec.getChildAdapterPosition((View) v.getParent().getParent().getParent().getParent())).getServerId() + next_pic + ".jpg");
                        if (file.exists()) {
                            Glide.with(context).load(file).into(pvh.iconio);
                            next_pic++;
                        } else {
                            next_pic = 1;
                            File file2 = new File(context.getFilesDir() + "/" + books.get(rec.getChildAdapterPosition((View) v.getParent().getParent().getParent().getParent())).getServerId() + ".jpg");
                            Glide.with(context).load(file2).into(pvh.iconio);
                        }
                    }
                });

                pvh.iconio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Climbs three parents from entete to reach the row view whose adapter
                        // position picks the book.
                        int position = rec.getChildAdapterPosition((View) v.getParent().getParent().getParent());
                        Book book = books.get(position);

                        File file;
                        context.getFilesDir().toString();
                        Intent open = new Intent(context, Player.class);

                        String path = Environment.getExternalStorageDirectory().toString() + "/Magrotte/"
                                + book.getServerId() + ".mp4";
                        // The post opens as video when its links end in .mp4 or a local <id>.mp4
                        // exists. The path passed on is the local external-storage path in both
                        // cases.
                        if (book.getLinks().endsWith(".mp4") || new File(path).exists()) {
                            open.putExtra("path_type", "video");
                            open.putExtra("path", path);
                            open.putExtra("messageid", book.getServerId());
                            context.startActivity(open);
                        } else {
                            File filesDir = AppData.getAppContext().getFilesDir();
                            file = new File(filesDir, book.getServerId() + ".jpg");
                            open.putExtra("path_type", "image");
                            open.putExtra("path", "file://" + file.getAbsolutePath());
                            open.putExtra("messageid", book.getServerId());
                            context.startActivity(open);
                        }
                    }
                });
                final ImageView drop = v.findViewById(R.id.drop);
                show_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The icon and title arrays go in the same order, and the item index in
                        // the dialog's onClick follows that order.
                        final Integer[] imageid = {R.drawable.ic_action_about, R.drawable.ic_action_about, R.drawable.megaphone};
                        String[] menutitle = {context.getText(R.string.stopseeing).toString(), context.getText(R.string.whatisit).toString(), context.getText(R.string.promote).toString()};

                        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(context, menutitle, imageid);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The position is captured when the menu opens, and the hide action later
                        // removes the row at that index.
                        int position = rec.getChildAdapterPosition((View) view.getParent().getParent().getParent());
                        final int pos = position;
                        Book book = books.get(position);
                        final Book b = book;
                        builder.setTitle(R.string.title_action);
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int item) {
                                // Item 0 hides the row: block is set to 2, the book is saved, and
                                // it is removed at the position captured when the menu opened.
                                // Item 2 needs magrotte_credit above 2, that is at least 3, to
                                // write this id under adsbycountries/<Var.code>.
                                if (item == 0) {
                                    b.setBlock(2);
                                    JCGSQLiteHelper.getHelper(context).updateBook(b);
                                    books.remove(pos);
                                    myadapter.notifyDataSetChanged();
                                } else if (item == 1) {
                                    Var.showDialog(context.getResources().getString(R.string.about_info), context);
                                } else {
                                    if (Var.settings.getInt("magrotte_credit", 0) > 2) {
                                        FirebaseDatabase.getInstance().getReference().child("t_grotte").child("adsbycountries").child(Var.code).setValue(b.getServerId());
                                    } else {
                                        Toast.makeText(context, R.string.not_enought_for_transac, Toast.LENGTH_LONG).show();
                                        Snackbar.make(view, R.string.buy_credit, Snackbar.LENGTH_LONG).show();
                                        MainActivity.creditDialog.show();
                                    }
                                }
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
               pvh.numero.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // The poster's number, which setItem keeps with the label, is the server id.
                      String k = (String) pvh.numero.getTag();
                      JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(context);
                      // When the number is already a local row, it is flagged 1 and saved.
                      // Otherwise a new row is created that uses k for its title, server id and
                      // number. Both branches open chat_2 with the same set of extras.
                      if (db.CheckIsDataAlreadyInDBorNot("t_grotte", "serverid", k)) {
                          Book b = db.readBook(k);
                          b.setFlag(1);
                          db.updateBook(b);
                          Intent prof = new Intent(context, chat_2.class);
                          prof.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          prof.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                          prof.putExtra("id", b.getServerId());
                          prof.putExtra("type", b.getType());
                          prof.putExtra("n", b.getNews());
                          prof.putExtra("h", b.getHistory());
                          prof.putExtra("nom", b.getTitle());
                          prof.putExtra("isphone", b.getisphone());
                          prof.putExtra("city", b.getcity());
                          context.startActivity(prof);
                      }else {
                       Book b = new Book(k, "chat" , 0,k, "i've got your number", "hey let us meet on Magrotte", "links", 0, "moderateurs", 1, 0, k, 0);
                          db.createBook(b);
                          Intent prof = new Intent(context, chat_2.class);
                          prof.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          prof.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                          prof.putExtra("id", b.getServerId());
                          prof.putExtra("type", b.getType());
                          prof.putExtra("n", b.getNews());
                          prof.putExtra("h", b.getHistory());
                          prof.putExtra("nom", b.getTitle());
                          prof.putExtra("isphone", b.getisphone());
                          prof.putExtra("city", b.getcity());
                          context.startActivity(prof);
                      }
                  }
              });
                pvh.title.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if ( visible) {
                       pvh.itemTextView.setVisibility(View.VISIBLE);
                   }else {
                       pvh.itemTextView.setVisibility(View.GONE);
                   }
                   visible = !visible;
               }
           });
                imagelike.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(final View v) {
                     // The position comes from three parents above the like icon. The log line
                     // only records it.
                     int position = rec.getChildAdapterPosition((View) v.getParent().getParent().getParent());
                     Log.e("String", "vravlavla " + position);
                     try {
                         Book book = books.get(position);
                         book.setFlag(1);
                         jc.updateBook(book);
                         // Writes true at t_grotte/likes/<id>/<full_num>. The local like is
                         // written only after the server confirms.
                         FirebaseDatabase.getInstance().getReference().child("t_grotte")
                                 .child("likes")
                                 .child(book.getServerId())
                                 .child(Var.full_num()).setValue(true)
                                 .addOnSuccessListener(new OnSuccessListener<Void>() {
                                     @Override
                                     public void onSuccess(Void aVoid) {
                                         try {
                                             String text = jc.readBook_Like(book.getServerId(), Var.full_num());
                                             // If the stored like's text equals the post id,
                                             // nothing more happens. Otherwise, or when the lookup
                                             // throws because no like is stored, the like text is
                                             // disabled and a local like row is created.
                                             if (text.matches(book.getServerId())) return;
                                             like.setEnabled(false);
                                             like.setClickable(false);
                                             jc.createLike(new Book_Like(book.getServerId(), Var.full_num()));
                                         } catch (NullPointerException e) {
                                             like.setEnabled(false);
                                             like.setClickable(false);
                                             jc.createLike(new Book_Like(book.getServerId(), Var.full_num()));
                                         }
                                     }
                                 });
                     } catch (IndexOutOfBoundsException e){  }
                     // The filled hand is shown at once, before the server write finishes and
                     // whether or not it succeeds.
                     Picasso.get().load(R.drawable.hand_filled50).into(imagelike);
                 }
             });
                partage.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

              }
          });
                // The returned holder is a new one built from v. Row clicks still reach the
                // listener through the static itemListener.
                return RIViewHolder.newInstance(v, listener);
            } else if (viewType == 0) {
                // The header row uses the text layout, and the View-only newInstance binds its
                // buttons.
                return RIViewHolder.newInstance(LayoutInflater.from(context).inflate(R.layout.text, parent, false));
            } else if (viewType == 1) {
                return RIViewHolder.newInstance(v, listener);
            }
            return null;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final RIViewHolder viewHolder = (RIViewHolder) holder;
            final Book book = books.get(position);
            // For the header, the background step only passes the holder through. onPostExecute
            // then draws the user's own picture into the static youprofile on the main thread.
            if (book.getViewType() == 0) {
                new AsyncTask<RIViewHolder, Void, Drawable>() {
                    RIViewHolder v;
                    @Override
                    protected Drawable doInBackground(RIViewHolder... holders) {
                        v = holders[0];
                    return null;
                    }
                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        super.onPostExecute(drawable);
                        if (Var.full_num() != null) {
                            v.draw(Var.full_num(), RIViewHolder.youprofile);
                        }
                    }
                }.execute(viewHolder);
            } else if (book.getViewType() == 1) {
                // A NullPointerException anywhere in the post binding is printed and ends the
                // binding of this row.
                try {
                final String poster;
                if (!(book.getNumero() == "" && book.getNumero() == null)) {
                    poster = book.getNumero();
                } else {
                    poster = JCGSQLiteHelper.getHelper(context).readBook_M1(book.getServerId()).getNumber();
                }
                // A round default person icon is shown first, and the poster's own picture
                // replaces it when draw runs at the end of the media task.
                Picasso.get().load(R.drawable.ic_person).transform(new CircleTransform()).into(viewHolder.icon);
                if (!book.getServerId().matches("adview")) {
                    viewHolder.setVisible(book.getServerId());
                    try {
                        SimpleDateFormat formatter2;
                        Universel.dateWithMounth(book.getTimestamp());
                        formatter2 = new SimpleDateFormat("mm");
                        String date;
                        // Worked example: a post 5 min 30 s old falls between one minute and one
                        // hour, and "mm" formats the span as "05 min.." in a time zone with a
                        // whole-hour offset.
                        if (new Date().getTime() - book.getTimestamp() > Var.UNE_MINUTE
                                && new Date().getTime() - book.getTimestamp() < Var.UNE_HEURE) {
                            date = formatter2.format(new Date().getTime() - book.getTimestamp())
                                    + " min..";
                        } else if (new Date().getTime() - book.getTimestamp() < Var.UN_JOUR
                                && new Date().getTime() - book.getTimestamp() > Var.UNE_HEURE) {
                            // Between one hour and one day, the elapsed milliseconds are formatted
                            // as a time of day in the default time zone.
                            SimpleDateFormat formatter3 = new SimpleDateFormat("HH:mm");
                            date = formatter3.format(new Date().getTime() - book.getTimestamp());
                        } else {
                            // Posts under a minute old, posts older than a day, and exact boundary
                            // values all fall through to the full date from Universel.
                            date = Universel.dateWithMounth(book.getTimestamp());
                        }

                        // Fields are mapped as: title to title, H to itemTextView, local chat
                        // count to comments, and like count to likes.
                        viewHolder.setItem(book.getTitle(), book.getHistory(), "" + MainActivity.db.readBook_chat(book.getServerId()).size(), "" + JCGSQLiteHelper.getHelper(context).countLikes(book.getServerId()), poster, date);
                    } catch (DatabaseObjectNotClosedException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {

                    }
                    // The background step only passes the holder through. onPostExecute runs
                    // showMedia and all of the view changes on the main thread, using the book at
                    // the position captured when the row was bound.
                    new AsyncTask<RIViewHolder, Void, Drawable>() {
                    RIViewHolder v;
                    @Override
                    protected Drawable doInBackground(RIViewHolder... holders) {
                        v = holders[0];
                                     return null;
                    }
                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        super.onPostExecute(drawable);
                        // showMedia decides pub_type for this row before it is read.
                        showMedia(books.get(position), v.iconio, v);
                        // pub_type is read right after showMedia has set it for this row.
                        if (pub_type == 1) {
                             v.play.setVisibility(View.VISIBLE);
                             v.rLayout.setVisibility(View.GONE);
                             v.play_audio.setVisibility(View.GONE);
                        } else if (pub_type == 3) {
                            v.play_audio.setVisibility(View.VISIBLE);
                            v.rLayout.setVisibility(View.VISIBLE);
                        } else {
                            v.play.setVisibility(View.GONE);
                            v.rLayout.setVisibility(View.GONE);
                            v.play_audio.setVisibility(View.GONE);
                        }
                        File filesDir = AppData.getAppContext().getFilesDir();
                        File file = new File(filesDir, books.get(position).getServerId() + ".jpg");
                        File file_audio = new File(Environment.getExternalStorageDirectory() + "/Magrotte/audio/", books.get(position).getServerId() + ".3gp");
                        File file_video = new File(Environment.getExternalStorageDirectory() + "/Magrotte/", books.get(position).getServerId() + ".mp4");
                        // A local video sets the play button again, overriding the visibility
                        // chosen from pub_type above.
                        if (file_video.exists()) {
                            v.play.setVisibility(View.VISIBLE);
                        } else {
                            v.play.setVisibility(View.INVISIBLE);
                        }
                        if (file.exists() || file_video.exists() || file_audio.exists()) {
                            // count the extra pictures stored as <id>1.jpg, <id>2.jpg, ...
                            int i = 1;
                            while (i <= 18 && new File(filesDir, books.get(position).getServerId() + i + ".jpg").exists()) i++;
                            // i ends as one more than the number of consecutive extra pictures, up
                            // to 19. Example: with <id>1.jpg and <id>2.jpg present and <id>3.jpg
                            // missing, i is 3, and each thumbnail drawn sets the label to "+3".
                            int k = 1;
                            while (k <= 3) {
                                File myfile = new File(filesDir, books.get(position).getServerId() + k + ".jpg");
                                if (myfile.length() > 0) {
                                    Picasso.get().load(myfile).transform(new CircleTransform()).into(viewHolder.more[k - 1]);
                                    if (i > 1) viewHolder.number.setText("+" + i);
                                    viewHolder.more[k - 1].setVisibility(View.VISIBLE);
                                }
                                // The count label is shown whenever the post has any local photo,
                                // video or audio, even when no extra picture exists.
                                viewHolder.number.setVisibility(View.VISIBLE);
                                k++;
                            }
                            v.iconio.setVisibility(View.VISIBLE);
                        } else {
                            // With no local media, the main picture, the three thumbnails and the
                            // count label are all hidden.
                            v.iconio.setVisibility(View.GONE);
                            for (int k = 1; k <= 3; k++) {
                                viewHolder.more[k - 1].setVisibility(View.GONE);
                                viewHolder.number.setVisibility(View.GONE);
                            }
                        }
                        // The poster's picture replaces the default icon when a poster is known.
                        if (poster != null) {
                            v.draw(poster, v.icon); }
                    }
                }.execute(viewHolder);
            } else viewHolder.setVisible(book.getServerId());
                // Plays the post's local .3gp when it is at least 1 KiB. Otherwise it hides share,
                // shows the spinner and downloads the file first. The shared playing flag decides
                // between play and pause.
                viewHolder.play_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final File audioFile = new File(Environment.getExternalStorageDirectory() + "/Magrotte/audio/", books.get(position).getServerId() + ".3gp");
                        if (Integer.parseInt(String.valueOf(audioFile.length() / 1024)) > 0) {
                            pa.setAudio(audioFile.toString());
                            pa.songProgressBar = viewHolder.bar;
                            pa.setSongCurrentDurationLabel(viewHolder.timer);
                            if (!playing) {
                                pa.onPlay(true, sourceAudio, viewHolder.bar, (ImageView) v);
                                Glide.with(context).load(R.drawable.ic_action_pause).into(((ImageView) v));
                            } else {
                                pa.onPlay(false, sourceAudio, viewHolder.bar, (ImageView) v);
                                Glide.with(context).load(R.drawable.ic_action_play).into(((ImageView) v));
                            }
                            playing = !playing;
                        } else {
                            viewHolder.partage.setVisibility(View.GONE);
                            viewHolder.pb.setVisibility(View.VISIBLE);
                            try {
                                // getBytes rejects files over 4 MiB. Only the success path is
                                // handled; it saves the file, then plays it as the branch above
                                // does.
                                FirebaseStorage.getInstance().getReference().child("audio").child(books.get(position).getServerId() + ".3gp").getBytes(4096 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        Var.saveFile(bytes, Environment.getExternalStorageDirectory() + "/Magrotte/audio/", books.get(position).getServerId() + ".3gp");
                                        pa.setAudio(audioFile.toString());
                                        pa.songProgressBar = viewHolder.bar;
                                        pa.setSongCurrentDurationLabel(viewHolder.timer);
                                        if (!playing) {
                                            pa.onPlay(true, sourceAudio, viewHolder.bar, (ImageView) v);
                                            Glide.with(context).load(R.drawable.ic_action_pause).into(((ImageView) v));
                                        } else {
                                            pa.onPlay(false, sourceAudio, viewHolder.bar, (ImageView) v);
                                            Glide.with(context).load(R.drawable.ic_action_play).into(((ImageView) v));
                                        }
                                        playing = !playing;
                                        viewHolder.partage.setVisibility(View.VISIBLE);
                                        viewHolder.pb.setVisibility(View.GONE);
                                    }
                                });
                            } catch (RejectedExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // A block value of 40 greys the row and swaps share for the spinner. Any other
                // value restores a transparent background with share shown.
                if (books.get(position).getBlock() == 40) {
                    viewHolder.container.setBackgroundColor(Color.parseColor("#d0d0d0"));
                    viewHolder.partage.setVisibility(View.GONE);
                    viewHolder.pb.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.container.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.partage.setVisibility(View.VISIBLE);
                    viewHolder.pb.setVisibility(View.GONE);
                }

                // The filled hand means a local like exists for this post from the user's own
                // number.
                if (book.getServerId()!=null) {
                    if (jc.readLike(book.getServerId(), Var.full_num()).getSid()!=null) {
                        Glide.with(context).load(R.drawable.hand_filled50).into(viewHolder.imagelike);
                    }else Glide.with(context).load(R.drawable.hand50).into(viewHolder.imagelike); }else Glide.with(context).load(R.drawable.hand50).into(viewHolder.imagelike);
            } catch (NullPointerException e) {
                    e.printStackTrace();
                }

        }
    }
        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return books == null ? 0 : books.size();
        }
        /**
         * One holder class serves both the header and the post rows. Static fields keep the last
         * holder built, its view, the latest click listener and the header's profile image.
         */
        static class RIViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * The holder most recently built by the full constructor.
             */
            static RIViewHolder myRIViewHolder;
            TextView title, itemTextView, numero, time, likes, comments, timer;
            ImageView icon, iconio, play, more[], play_audio;
            public ImageView partage, imagelike;
            static ImageView youprofile;
            int position;
            ProgressBar pb;
            View three;
            AdView ads;
            SeekBar bar;
            /**
             * The view of the holder most recently built by the full constructor. getInstance
             * builds its holder from this view.
             */
            static View itemView;
            TextView number;
            /**
             * Replaced by every call to the two-argument newInstance, so clicks always go to the
             * listener passed most recently.
             */
            static RecyclerViewClickListener itemListener;
            LinearLayout container;
            RelativeLayout rLayout;
            private static RIViewHolder the_instance;

            interface RecyclerViewClickListener {
                void recyclerViewListClicked(View v, int position);
            }

            /**
             * Builds the holder once from the static itemView and returns that same holder on
             * every later call. It returns null while no post holder has been built yet.
             */
            public static RIViewHolder getInstance() {
                if (the_instance == null) {
                    if (null != itemView) {
                        the_instance = new RIViewHolder(itemView);
                    }
                }
                return the_instance;
            }
            /**
             * Used for header rows. It only creates the three thumbnail slots, so the other view
             * fields stay null.
             */
            public RIViewHolder(View itemView) {
                super(itemView);
                more = new ImageView[] {
                        null, null, null
                };
            }

            /**
             * Keeps every view that newInstance looked up and records itself and its view in the
             * static fields.
             */
            public RIViewHolder(View v, TextView title, TextView itemTextView, TextView likes, TextView comments, ImageView iconio, ImageView pl, TextView numero, ImageView icon, AdView ads, LinearLayout container, TextView time, ImageView imagelike, ImageView partage, ProgressBar pb, ImageView play_audio, SeekBar bar, TextView timer, RelativeLayout rela, ImageView more_1, ImageView more_2, ImageView more_3, View thre, TextView number) {
                super(v);
                more = new ImageView[] {
                        null, null, null
                };
                this.title = title;
                this.itemTextView = itemTextView;
                this.number = number;
                this.iconio = iconio;
                this.three = thre;
                this.likes= likes;
                this.comments = comments;
                RIViewHolder.itemView = v;
                this.more[0] = more_1;
                this.more[1] = more_2;
                this.more[2] = more_3;
                this.play = pl;
                myRIViewHolder = this;
                this.numero = numero;
                this.icon = icon;
                this.imagelike = imagelike;
                this.partage = partage;
                this.pb = pb;
                this.play_audio = play_audio;
                this.bar = bar;
                this.time = time;
                this.ads = ads;
                this.container = container;
                this.rLayout = rela;
                this.timer = timer;
            }

            /**
             * Looks up every post-row view by id in itemView. An id missing from that layout gives
             * a null field.
             */
            public static RIViewHolder newInstance(View itemView, RecyclerViewClickListener listener) {
                itemListener = listener;
                TextView info = itemView.findViewById(R.id.info);
                TextView title = itemView.findViewById(R.id.title);
                TextView likes = itemView.findViewById(R.id.likenumber);
                TextView comments = itemView.findViewById(R.id.commentnumber);
                TextView numero = itemView.findViewById(R.id.textView24);
                TextView time = itemView.findViewById(R.id.textView26);
                ImageView iconio = itemView.findViewById(R.id.entete);
                ImageView more_1 = itemView.findViewById(R.id.round_1);
                ImageView more_2 = itemView.findViewById(R.id.round_2);
                ImageView more_3 = itemView.findViewById(R.id.round_3);
                TextView number = itemView.findViewById(R.id.text_centre);
                ImageView imagelike = itemView.findViewById(R.id.imageView14);
                ImageView icon = itemView.findViewById(R.id.imageView8);
                ImageView play_video = itemView.findViewById(R.id.videoplay);
                ImageView partage = itemView.findViewById(R.id.partage);
                ProgressBar pb = itemView.findViewById(R.id.progressBar8);
                SeekBar bar = itemView.findViewById(R.id.songProgressBar);
                ImageView play_audio = itemView.findViewById(R.id.play_pause);
                TextView timer = itemView.findViewById(R.id.idtxt);
                View thre = itemView.findViewById(R.id.images_3);
                RelativeLayout rela = itemView.findViewById(R.id.rlid);
                AdView ads = itemView.findViewById(R.id.adview);
                LinearLayout container = itemView.findViewById(R.id.info_view);
                // myRIViewHolder is still the holder from the previous call here, and null on the
                // first call. Any instance works, because onClick reads only static state.
                itemView.setOnClickListener(myRIViewHolder);
                return new RIViewHolder(itemView, title, info, likes, comments, iconio, play_video, numero, icon, ads, container, time, imagelike, partage, pb,play_audio, bar, timer, rela, more_1, more_2, more_3, thre, number);
            }

            /**
             * Binds the header's buttons: gallery, voice recorder, suggestions toggle, camera
             * panel, compose field and the slide button. editText, plus and youprofile are stored
             * statically for dropView and the header binding.
             */
            public static RIViewHolder newInstance(View _view) {
                editText = _view.findViewById(R.id.editText);
                plus = _view.findViewById(R.id.plus);
                ImageView images = _view.findViewById(R.id.imageView16);
                images.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GridGallery mGallery = new GridGallery();
                        // Shows the gallery dialog through MainActivity's fragment manager with
                        // the arguments null and 4.
                        mGallery.showGridGallery(context, null, 4);
                        mGallery.show(MainActivity.supportfman, "Dialog");
                    }
                });
                ImageView record = _view.findViewById(R.id.imageView17);
                record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecordDialog();
                    }
                });
                ImageView suggestions = _view.findViewById(R.id.imageView);
                suggestions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reclick flips on every tap, so taps show and hide the grid in turn.
                        if (!reclick) {
                            profilelist.setVisibility(View.VISIBLE);
                        } else profilelist.setVisibility(View.GONE);
                        reclick = !reclick;
                    }
                });
                ImageView photos = _view.findViewById(R.id.imageView18);
                photos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // From Android M on, the camera panel opens only when CAMERA is already
                        // granted. Otherwise the tap only requests the permission with code 1, and
                        // a later tap opens the panel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck;
                            permissionCheck = MainActivity.context.checkSelfPermission(Manifest.permission.CAMERA);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1);
                            } else {
                                mCamera = getCameraInstance(0);
                                // Null while another app holds the camera: the panel stays closed.
                                if (mCamera == null) return;
                                mPreview = new CameraPreview(context, mCamera);
                                mCamera.setDisplayOrientation(90);
                                preview.addView(mPreview);
                                isCameraing = true;
                                // Height 0 hides the app bar while the panel is open. closeIt and
                                // the drag handler bring it back.
                                params.height = 0;
                                MainActivity.appBar.setLayoutParams(params);
                                rec.setVisibility(View.GONE);
                                video_Relative.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mCamera = getCameraInstance(0);
                            if (mCamera == null) return;
                            mPreview = new CameraPreview(context, mCamera);
                            mCamera.setDisplayOrientation(90);
                            preview.addView(mPreview);
                            isCameraing = true;
                            params.height = 0;
                            MainActivity.appBar.setLayoutParams(params);
                            rec.setVisibility(View.GONE);
                            video_Relative.setVisibility(View.VISIBLE);
                        }
                    }
                });
                myLinearLayout = _view.findViewById(R.id.expendable);
                youprofile = _view.findViewById(R.id.imageView);
                // Acforapp opens only on a tap made when both RECORD_AUDIO and
                // WRITE_EXTERNAL_STORAGE are already granted. Each tap before that requests one
                // missing permission and stops there.
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck;
                            permissionCheck = MainActivity.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            } else {
                                permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1213);
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        int permissionCheck2;
                                        permissionCheck2 = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                                        if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                        } else {
                                            permissionCheck2 = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1213);
                                            }
                                        }
                                    }
                                    Intent talk = new Intent(context, Acforapp.class);
                                    talk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The field's current text is passed to Acforapp under
                                    // "title".
                                    talk.putExtra("title", ((TextView) v).getText().toString());
                                    context.startActivity(talk);
                                }
                            }
                        } else {
                            Intent talk = new Intent(context, Acforapp.class);
                            talk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            talk.putExtra("title", ((TextView) v).getText().toString());
                            context.startActivity(talk);
                        }
                    }
                });
                // slideOut is static, so the slide direction alternates across all header rows.
                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropView(slideOut);
                        slideOut = !slideOut;
                    }
                });
                return new RIViewHolder(_view);
            }
            /**
             * Fills a post row's text, title and counts, and hides play until the media task
             * decides on it. The poster is kept as the number's tag so the number's click handler
             * can read it.
             */
            public void setItem(String name, String text, String comments, String likes, String poster, String temps) {
                this.itemTextView.setText(text);
                this.comments.setText(comments);
                this.title.setText(name);
                this.likes.setText(likes);
                play.setVisibility(View.INVISIBLE);
                if (poster != null) {
                    this.numero.setTag(poster);
                    // A poster found in MainActivity.contacts is shown by contact title. Otherwise
                    // the raw number is shown after Var.filternum.
                    if (MainActivity.contacts.get(poster) != null) {
                            this.numero.setText(Var.filternum(Var.filternum(MainActivity.contacts.get(poster).getTitle())));
                    } else {
                            this.numero.setText(Var.filternum(poster));
                    }
                }
                this.time.setText(temps);
            }
            /**
             * For the "adview" row, this shows the ad view, hides the post container, and loads an
             * ad. Any other row shows the container.
             */
            public void setVisible(final String serverId) {
                if (serverId.matches("adview")) {
                    this.ads.setVisibility(View.VISIBLE);
                    new AsyncTask <Void, Void, Void>(){
                        AdRequest request;
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // The request is built off the main thread. loadAd and the listener
                            // are set in onPostExecute, which runs on the main thread.
                            request = new AdRequest.Builder().build();
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            ads.loadAd(request);
                                ads.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                    }
                                });
                        }
                    }.execute();
                    container.setVisibility(View.GONE);
                } else container.setVisibility(View.VISIBLE);
            }
            /**
             * Draws a round picture for the given id into io. It calls Var.getSavePimg on every
             * draw, before checking the local files.
             */
            private void draw (String from, ImageView io) {
                RoundImage ri6 = Var.personIcon;
                Var.getSavePimg(from, "photos");
                Context c = AppData.getAppContext();
                File filesDir = c.getFilesDir();
                File test = new File(filesDir, from + ".jpg");
                File file = new File(filesDir, "thum_" + from + ".jpg");
                // Uses the same 1 KiB rule as showMedia: the full photo wins, then the thumbnail. If
                // both are under 1 KiB, the view keeps whatever it showed before.
                int a = Integer.parseInt(String.valueOf(test.length() / 1024));
                int thumb = Integer.parseInt(String.valueOf(file.length() / 1024));
                if (a > 0) {
                    try {
                        Picasso.get().load(test).transform(new CircleTransform()).into(io);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (thumb > 0) {
                    Picasso.get().load(file).transform(new CircleTransform()).into(io);
                }
            }
            @Override
            public void onClick(View v) {
                Infos.clickedPosition = rec.getChildAdapterPosition(v);
                // Uses the static itemListener, that is, the one passed to the latest newInstance
                // call. clickedPosition is set before the listener runs.
                itemListener.recyclerViewListClicked(v, rec.getChildAdapterPosition(v));
            }
        }
    }
    /**
     * Opens a dialog that records at once and moves through states 0, 1 and 2 with one button:
     * Start, Stop, then Send. A clock and a progress bar run while recording, the recording stops
     * by itself after Var.UNE_MINUTE, and Send hands the file and text to Acforapp.publish.
     */
    private static void RecordDialog(){
        // The counters are static, so they are reset for each new dialog.
        timeLeft = Var.UNE_MINUTE;
        elapsed = 0;
        milis = 0;
        utils = new Utilities();
        View v = LayoutInflater.from(context).inflate(R.layout.record_view, null, false);
        SeekBar bar = v.findViewById(R.id.seekBar);
        bar.setProgress(0);
        bar.setMax(100);
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        // The recorder is created here, and recording starts at startRecording below, when the
        // dialog is built and not when Start is tapped.
        final VoiceRecord vr = new VoiceRecord(context);
        final PlayAudio pa = new PlayAudio();
        final SimpleDateFormat date = new SimpleDateFormat("mm:ss");
        final Handler handler = new Handler();
        // Runs on the handler created on this thread. Each run reposts itself first, so
        // removeCallbacks is what ends the loop.
        barTick = new Runnable() {
            @Override
            public void run() {
                // The repost delay is milis/100 before the increment. Example: the delays go 0, 3,
                // 6, 9 ms, and after 10 runs milis is 3000. The percentage of milis against
                // Var.UNE_MINUTE is shown on a bar whose maximum is 100.
                handler.postDelayed(this, milis/100);
                milis = milis + 300;
                int progress = (utils.getProgressPercentage(milis, Var.UNE_MINUTE));
                SeekBar bar = v.findViewById(R.id.seekBar);
                bar.setProgress(progress);
            }
        };
        // Plays or pauses the recorded file using the shared playing flag, and switches the icon
        // to match.
        v.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v2) {
                pa.setAudio(sourceAudio);
                pa.songProgressBar = v.findViewById(R.id.seekBar);
                pa.setSongCurrentDurationLabel(v.findViewById(R.id.textView37));
                Log.e("Progress", "souuuuuuuurce " + sourceAudio);
                if (!playing) {
                    pa.onPlay(true, sourceAudio, v.findViewById(R.id.seekBar), (ImageView) v2);
                    Glide.with(context).load(R.drawable.ic_action_pause).into(((ImageView) v2));
                } else {
                    pa.onPlay(false, sourceAudio, v.findViewById(R.id.seekBar), (ImageView) v2);
                    Glide.with(context).load(R.drawable.ic_action_play).into(((ImageView) v2));
                }
                playing = !playing;
            }
        });
        // Each second it adds 1000 to elapsed and takes 1000 from timeLeft, then shows both as
        // mm:ss. Example: after 15 runs, elapsed reads "00:15".
        clockTick = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 1000);
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        elapsed = elapsed + 1000;
                        timeLeft = timeLeft - 1000;
                        ((TextView)v.findViewById(R.id.textView36)).setText((date.format(elapsed)));
                        // When elapsed reaches Var.UNE_MINUTE, the recording stops as it would on
                        // a Stop tap. The timers are removed, the label becomes Send, the play
                        // button and text field are shown, and state moves to 2.
                        if (elapsed >= Var.UNE_MINUTE) {
                            vr.stopRecording();
                            elapsed = 0;
                            timeLeft = Var.UNE_MINUTE;
                            if (clockTick != null) handler.removeCallbacks(clockTick);
                            handler.removeCallbacks(barTick);
                            ((TextView) v.findViewById(R.id.textView35)).setText(R.string.send);
                            v.findViewById(R.id.textView36).setVisibility(View.GONE);
                            v.findViewById(R.id.play).setVisibility(View.VISIBLE);
                            state = 2;
                            v.findViewById(R.id.textView33).setVisibility(View.INVISIBLE);
                            v.findViewById(R.id.editText12).setVisibility(View.VISIBLE);
                            // The file path is read from VoiceRecord only after stopRecording.
                            sourceAudio = VoiceRecord.mFilePath;
                        }
                        ((TextView) v.findViewById(R.id.textView37)).setText(date.format(timeLeft));
                    }
                });
            }
        };
        // Recording starts as soon as the dialog is built.
        vr.startRecording(v.findViewById(R.id.textView37));
        // The dialog can't be dismissed from outside, so only Send or the cancel button close it,
        // and both leave state at 0.
        alert.setCancelable(false);
        v.findViewById(R.id.textView35).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // In state 0, the tap starts both timers. The first clock tick comes after one
                // second, and the label starts at 01:00.
                if (state == 0) {
                    ((TextView) v2).setText("Stop");
                    ((TextView) v.findViewById(R.id.textView37)).setText("01:00");
                    handler.postDelayed(clockTick, 1000);
                    handler.postDelayed(barTick, (milis/100));
                    state = 1;
                } else if (state == 1) {
                    ((TextView) v2).setText(R.string.send);
                    // In state 1, the tap stops the recording, removes both timers, keeps the file
                    // path for playback and sending, and resets the counters.
                    vr.stopRecording();
                    elapsed = 0;
                    timeLeft = Var.UNE_MINUTE;
                    if (clockTick != null) handler.removeCallbacks(clockTick);
                    handler.removeCallbacks(barTick);
                    v.findViewById(R.id.textView36).setVisibility(View.GONE);
                    v.findViewById(R.id.play).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.textView33).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.editText12).setVisibility(View.VISIBLE);
                    sourceAudio = VoiceRecord.mFilePath;
                    elapsed = 0;
                    timeLeft = Var.UNE_MINUTE;
                    state = 2;
                } else {
                    // In state 2, the tap fills a new Acforapp with the type "info", the ".3gp"
                    // links and the recorded file, then publishes it.
                    Acforapp a = new Acforapp();
                    a.VIDEO_URI = null;
                    a.selectedImage = null;
                    EditText edit = v.findViewById(R.id.editText12);
                    Acforapp.activity = MainActivity.activity;
                    int temp = edit.getText().length();
                    a.type = "info";
                    a.links = ".3gp";
                    a.state = 1;
                    a.ispublic = 0;
                    // price receives the allcontacts string with its spaces removed.
                    a.price = AppData.getAppContext().getResources().getString(R.string.allcontacts).replace(" ", "");
                    // Empty text gives the fixed name "~@", and description and news are not set
                    // here.
                    if (temp == 0) {
                        a.name = "~@";
                    }else if (temp > 18) {
                        a.description = edit.getText().toString();
                        a.news = edit.getText().toString();
                        a.name = edit.getText().replace(14, temp, "...").toString();
                    } else {
                        a.name = edit.getText().toString();
                        a.description = edit.getText().toString();
                        a.news = edit.getText().toString();
                    }
                    a.sourceAudio = sourceAudio;
                    // Publishes, closes the dialog and resets state so that the next dialog begins
                    // at Start.
                    a.publish();
                    alert.dismiss();
                    state = 0;
                }
            }
        });
        // Cancel removes both timers, closes the dialog and resets state, whichever step the
        // dialog was in.
        v.findViewById(R.id.textView34).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // The recorder runs from the dialog's opening until Stop (state 2), so a cancel
                // before then stops it. The timers end with the dialog.
                if (state < 2) {
                    vr.stopRecording();
                }
                if (clockTick != null) handler.removeCallbacks(clockTick);
                handler.removeCallbacks(barTick);
                alert.dismiss();
                state = 0;
            }
        });
        alert.setView(v);
        alert.show();
    }
    /**
     * Animates the header 10 pixels per step, reposting every 1 ms. slide_out grows myLinearLayout
     * and shrinks the compose field, and the other direction does the reverse.
     */
    static void dropView(final Boolean slide_out) {
        // A new params object with width 0 is made on every call, so each animation starts from 0
        // and not from where the last one stopped.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ViewGroup.LayoutParams params2 = editText.getLayoutParams();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (slide_out) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) plus.setRotation(130);
                    params.width = params.width + +10;
                    params2.width = params2.width - 10;
                    editText.setVisibility(View.GONE);
                } else  {
                    params2.width += 10;
                    params.width -= 10;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) plus.setRotation(0);
                    editText.setVisibility(View.VISIBLE);
                }
                // Worked example: sliding out goes 0, 10, 20 … 230, which takes 23 steps, and
                // stops there. Sliding in goes 0 to -10 on the first step, which sets the field
                // back to WRAP_CONTENT and stops because no repost follows.
                if (params.width >= 230) {
                    handler.removeCallbacks(this);
                }else if (params.width < 0) {
                    params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else {
                    handler.postDelayed(this, 1);
                }
                // The params objects are edited on each step and applied through runOnUiThread.
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLinearLayout.setLayoutParams(params);
                        editText.setLayoutParams(params2);
                    }
                });
            }
        });
    }
}

/*
 * Runs one chat screen, chosen by the "id" extra, as a three-page ViewPager. Page 0 (Tab1) shows
 * the chat's details, members and settings, page 1 (Tab2) the message list and input bar, and page
 * 2 a Comments view of one message. Nearly all state is static (sid, targetId, chatMessages,
 * listAdapter, db and the shared views), so the fragments, pop-up listeners and static helpers
 * such as sendMessage, loadMessages, updateList and updatemsg can all reach it. An outgoing
 * message is appended to chatMessages, stored in the local table on a background task and pushed
 * through TemplateMatching; loading reads the local table and starts one LiteAsync per row to mark
 * it seen or resend it. Tab2.onCreateView has to run before sendMessage, because it creates
 * chatMessages, chatListView and listAdapter. Pickers, the cropper, meetings and payments report
 * back through onActivityResult, keyed by request code.
 */
package streetview;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import chat.app.magrotte.Acforapp;
import chat.app.magrotte.AppData;
import chat.app.magrotte.ArcImage;
import chat.app.magrotte.Contact;
import chat.app.magrotte.Main2;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;
import chat.app.magrotte.RecyclerAdapter_all;
import chat.app.magrotte.RoundImage;
import chat.app.magrotte.SlidingTabLayout;
import chat.app.magrotte.TemplateMatching;

import dorlarix.AndroidUtilities;
import dorlarix.ChatListAdapter;
import dorlarix.NotificationCenter;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImage;

import customview.MaterialDialog;
import customview.Nameset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

import model.ChatMessage;
import model.MessageType;
import model.Status;
import model.UserType;

import payprocess.Laura;

import splinter.Book;
import splinter.Book_chat;
import splinter.JCGSQLiteHelper;
import splinter.Universel;
import splinter.Var;

import videocall.CallScreenActivity;

import voicemail.VoiceRecord;

import widgets.Emoji;
import widgets.EmojiView;
import widgets.ExpandableHeightGridView;
import widgets.OptionsView;
import widgets.RecordView;
import widgets.SizeNotifierRelativeLayout;

public class chat_2 extends AppCompatActivity {
    private static int Messagesize;
    /**
     * Request code used when checkdrawPermission opens the overlay-permission settings screen;
     * onActivityResult only logs when it comes back.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 47;
    /**
     * Set on ACTION_DOWN of the audio button to the raw Y minus the button's top margin. With a
     * top margin of 0, _yDelta - Y is how far the finger has moved up since the press, and the
     * move and release handlers test that distance against 20 and 40 px.
     */
    private static int _yDelta;
    /**
     * The running activity, set in onStart. Static code uses it for startActivityForResult, the
     * window token of pop-up panels and the current focus when hiding the keyboard.
     */
    public static Activity activity;
    private static int all_b;
    /**
     * The same app bar as appBarLayout, looked up a second time; onCreate collapses it through
     * this reference and keeps its layout params in params.
     */
    static AppBarLayout ap;
    public static AppBarLayout appBarLayout;
    /**
     * Header drawable chosen by the loader thread in onCreate. It is written off the main thread
     * and handed to iv only from a runnable posted to the main looper or from an AsyncTask's
     * onPostExecute.
     */
    static Drawable background;
    /**
     * The input bar container from Tab2's layout. Its bottom margin switches between 0 and dp(140)
     * from the keyboard layout listener, the back key, the text watcher and showEmojiPopup, so
     * those callers need Tab2's view to exist first.
     */
    private static RelativeLayout baseline;
    /**
     * Full-size chat picture decoded from <sid>.jpg by the header loader. Tab1's pay sheet shows
     * it as a round image when it is not null.
     */
    static Bitmap bitmap;
    public static Book book;
    public static CollapsingToolbarLayout cL;
    public static EditText chatEditText1;
    public static ListView chatListView;
    /**
     * Rows behind listAdapter. Tab2.onCreateView replaces it with a new list, loadMessages appends
     * the stored rows and sendMessage appends one row per send.
     */
    public static ArrayList<ChatMessage> chatMessages;
    private static RelativeLayout chat_layout;
    public static Context context;
    private static ImageView emojiButton;
    private static EmojiView emojiView;
    private static ImageButton enterChatView1;
    private static ImageView enterPhoto;
    /**
     * Support fragment manager of this activity, kept static so the option handlers and Tab1 can
     * show GridGallery dialogs.
     */
    public static FragmentManager fmanager;
    public static ExpandableHeightGridView gridView;
    static String history;
    public static Uri imageUri;
    static Intent intent;
    /**
     * Index in the loaded rows of the last image message that loadMessages met; it is overwritten
     * on each load.
     */
    static int intphoto;
    /**
     * 1 for one-to-one chats and 0 for groups, copied from the book in onCreate. updatemsg uses it
     * to pick the server path, and sendMessage and LiteAsync pass it to
     * TemplateMatching.sendMessage.
     */
    public static int isphone;
    static ImageView iv;
    /**
     * Keyboard height in pixels, saved under "kbd_height" in the "emoji" preferences by
     * Tab2.onSizeChanged. The pop-up methods read the saved value only while this is still 0 or
     * below.
     */
    private static int keyboardHeight;
    private static boolean keyboardVisible;
    /**
     * Adapter over chatMessages, created by Tab2.onCreateView. updateList does nothing while it is
     * null, but sendMessage dereferences it without a check.
     */
    public static ChatListAdapter listAdapter;
    /**
     * Non-null while the list's multi-select action mode is open; item clicks toggle selection
     * only during that time.
     */
    public static ActionMode mActionMode;
    /**
     * Container toggled by showEmojiPopup: visible while the emoji panel shows and GONE otherwise.
     */
    private static View mFrame;
    /**
     * Holds three pages: 0 is Tab1, 1 is Tab2 and 2 is Comments. The back key and onPageScrolled
     * move it back to page 1.
     */
    public static ViewPager mPager;
    private static RelativeLayout mRelative;
    /**
     * This instance, so static listeners can call getContact and startSupportActionMode.
     */
    static chat_2 mchat;
    static ImageView messageImageView;
    static String news;
    /**
     * Options panel, built once by showOptions and added to or removed from the WindowManager on
     * each toggle.
     */
    static OptionsView ops;
    static ViewGroup.LayoutParams params;
    public static ProgressBar progress7;
    public static ArrayList<ChatMessage> recentchatMessages;
    private static RelativeLayout.LayoutParams relativeLayoutParams;
    /**
     * Chat id that sendMessage and updateList use. It starts as sid; sendExternalMessage can
     * repoint it.
     */
    public static String targetId;
    static TextView seconds;
    private static boolean showingEmoji;
    /**
     * Server id of the open chat, taken from the "id" extra. It keys the local book, the picture
     * files and the server paths.
     */
    public static String sid;
    static String signed;
    private static RelativeLayout sizeNotifierRelativeLayout;
    /**
     * Type string from the book, such as "info", "chat", "deals" or "debate"; it picks the header
     * drawable, Tab2's write rule and Tab1's pay button.
     */
    static String chatType;
    public static String title;
    public static Toolbar toolbar;
    static TextView tv1;
    public static TextView tv2;
    static TextView tv3;
    public static TextView tv4;
    static TextView tview;
    public static View v;
    /**
     * Voice recorder shared by the held audio button in Tab2 and by RecordView; each of them
     * creates a new one, and onDestroy releases the last one.
     */
    static VoiceRecord vr;
    /**
     * Layout params shared by the options and record windows; whichever of them was built last is
     * the one in use. onSizeChanged also resizes the emoji view with them.
     */
    private static WindowManager.LayoutParams windowLayoutParams;
    /**
     * Marquee line under the title that holds the presence text; onDestroy clears the reference.
     */
    public static TextView yourTextView;
    /**
     * Marks the first visible list position on every scroll callback, so it collects each position
     * that has been at the top.
     */
    public static SparseBooleanArray visibleItem = new SparseBooleanArray();
    public static SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * Shared local database helper. Tab1 may replace it with Edit2's helper, and the background
     * tasks reopen it when they find it null.
     */
    static JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
    public static int success = 0;
    public static int chatIsphone = 0;
    /**
     * Presence line shown, after one space, for one-to-one chats when onCreate runs.
     */
    public static String presenceText = "";
    /**
     * Default preferences. This class reads "reduce_consumption" and "magrotte_credit" from it and
     * writes "max_timestamp_<sid>".
     */
    static SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    /**
     * Icons for the three tabs in page order, passed to the int[] constructor of ViewPagerAdapter.
     */
    public static int[] Titles = {R.drawable.ic_action_mabout, R.drawable.ic_action_mchat,
            R.drawable.ic_action_cc_bcc};
    /**
     * True while the options or record window is meant to be up. The back key and the empty-text
     * send button read it to decide whether to close or open the options.
     */
    static Boolean isShowable = false;
    /**
     * Record window, built once the first time showRecord(true) runs and reused after that.
     */
    static RecordView RV = null;
    /**
     * 1 when the membership table marks the local number as admin of this chat, otherwise 0. It is
     * set by push.onPreExecute and by Tab1 for groups.
     */
    static int isadmin = 0;
    public static Boolean bb = true;
    /**
     * True while the user is typing, as the text watcher and showHideKeyboard report.
     */
    public static boolean iswritingornot = false;
    /**
     * Twelve nickname colors as ARGB ints; loadMessages only draws indexes 0 to 7.
     */
    static int[] colors = {-11569270, -12425334, -34934, -11582070, -11551862, -11572598, -12440694, -11551950,
            -11592822, -12563574, -11547766, -11564918};
    /**
     * Maps each sender to the color it was given. Because it is static, a sender keeps the same
     * color across updateList rebuilds for as long as the process lives.
     */
    static HashMap<String, Object> color_val = new HashMap<>();
    public ActionBar actionBar;
    Drawable newsBackground;
    Drawable groupBackground;
    Drawable dealsBackground;
    Drawable debateBackground;
    Drawable defaultBackground;
    Drawable fallbackBackground;
    /**
     * The page-2 fragment, assigned when ViewPagerAdapter creates it; onPageScrolled fills it with
     * the chosen message.
     */
    Comments comments;
    String externalid;
    String isOfficial;
    int lastInScreen;
    MenuItem mItem;
    MenuItem mAddOrEdit;
    private ViewPagerAdapter mPagerAdapter;
    String name;
    String numero;
    BitmapFactory.Options options;
    ProgressBar progressBar;
    SlidingTabLayout tabLayout;
    int scal = 12;
    private int notscroll = 0;
    Boolean loadingMore = false;
    int next = 1;
    String chatId = "null";
    /**
     * Editor over settings; push.onPreExecute writes the latest message timestamp of this chat
     * through it.
     */
    SharedPreferences.Editor editor = settings.edit();
    /**
     * App-private files directory, where the thumbnail thum_<id>.jpg and the full picture <id>.jpg
     * of a chat are kept.
     */
    File filesDir = AppData.getAppContext().getFilesDir();
    int vrac = 0;
    /**
     * Request code for the contacts permission; only onRequestPermissionsResult checks it.
     */
    final int REQUEST_READ_CONTACTS = 1113;

    /**
     * Detaches a view that was added straight to the WindowManager, for both the record and the
     * options windows. A view with no parent is skipped and errors are swallowed, so hiding a
     * window twice is harmless.
     */
    private static void removeEmojiWindow(View v) {
        if (v == null) {
            return;
        }
        try {
            if (v.getParent() != null) {
                WindowManager wm = (WindowManager) AppData.getInstance().getSystemService(Context.WINDOW_SERVICE);
                wm.removeViewImmediate(v);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The back key first puts the input bar back at the bottom with no margin. If a pop-up window
     * is up, it closes the record, emoji and options panels; on page 1 it closes the emoji panel
     * or, with none open, finishes. On pages 0 and 2 it only returns to page 1.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, 0);
            baseline.setLayoutParams(params);
            if (isShowable) {
                showRecord(false);
                showEmojiPopup(false);
                showOptions(false);
            } else if (mPager.getCurrentItem() != 2 && mPager.getCurrentItem() != 0) {
                if (showingEmoji)
                    showEmojiPopup(false);
                else
                    finish();
            } else {
                mPager.setCurrentItem(1);
            }
        }
        return false;
    }

    /**
     * Publishes this instance as the static activity and sets Var.active, which onDestroy clears
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        activity = this;
        Var.active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The chat lists bring an open chat screen to the front; a chat asked for this way opens in a
     * new screen, which reads the new intent.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        finish();
        startActivity(newIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flags. The voice recorder is released when one was made, and
        // otherwise the exception is swallowed.
        yourTextView = null;
        Var.active = false;
        try {
            vr.destroy();
        } catch (IllegalStateException | NullPointerException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action-bar overlay feature is requested before super.onCreate and setContentView,
        // since window features have to be set before the content is installed.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        mchat = this;
        setContentView(R.layout.fragment_pager);
        // The toolbar is made fully transparent so the header image iv shows through it while the
        // app bar is expanded.
        toolbar = findViewById(R.id.tl_bar);
        iv = findViewById(R.id.bgheader);
        toolbar.setTitle("Magrotte");
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.getBackground().setAlpha(0);
        setSupportActionBar(toolbar);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        cL = findViewById(R.id.collapse_toolbar);
        context = this;

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);

        intent = getIntent();
        // The activity needs an "id" extra: when it is missing, getStringExtra returns null and
        // the toString call throws.
        sid = intent.getStringExtra("id").toString();
        // The chat must already be in the local book table, because the next lines read its type
        // and title without a null check.
        book = db.readBook(sid);
        Var.userPresence(sid);
        targetId = sid;
        // Group sends go to this chat's members: none until its Grid fills them.
        Grid.users = new ArrayList<>();
        chatType = book.getType();
        title = book.getTitle();
        // When the stored book has no title, the "nom" extra supplies it.
        if (title == null) {
            title = intent.getStringExtra("nom").toString();
        }

        // push stores the latest timestamp, reads the admin flag, fetches the chat picture and may
        // send the group-creation notice.
        new push().execute();

        CollapsingToolbarLayout.LayoutParams lp =
                new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.WRAP_CONTENT, CollapsingToolbarLayout.LayoutParams.WRAP_CONTENT);
        lp.width = 258;
        lp.height = 258;
        lp.setMargins(0, 0, 0, 0);
        lp.gravity = Gravity.CENTER;
        yourTextView = findViewById(R.id.terminalOutput);
        // setSelected(true) lets the single-line marquee of the presence text scroll.
        yourTextView.setSelected(true);

        appBarLayout = findViewById(R.id.app_bar_layout);
        // scrollRange is read once, on the first offset callback. When it plus the offset is 0
        // (for example range 300 and offset -300) the bar is fully collapsed: the title is blanked
        // and the backgrounds made transparent. The first callback after that puts the filtered
        // title back.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    cL.setTitle(" ");
                    cL.setBackgroundColor(Color.TRANSPARENT);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    iv.setBackgroundColor(Color.TRANSPARENT);
                    isShow = true;
                } else if (isShow) {
                    if (title != null) {
                        cL.setTitle(Var.filternum(title));
                    }
                    isShow = false;
                }
            }
        });

        // chatIsphone keeps the book's isphone value for this screen; 1 means a one-to-one chat.
        chatIsphone = book.getisphone();

        // Only one-to-one chats (isphone 1) show presenceText in the marquee line.
        if (chatIsphone == 1) {
            yourTextView.setText(" " + presenceText);
        } else {
            yourTextView.setText("");
        }

        mFrame = findViewById(R.id.frame);

        // load the header picture off the main thread, falling back to a drawable for the chat type
        new Thread() {
            // File sizes are taken in whole kilobytes, and a missing file has length 0. With a
            // thumbnail of 5 KB and no full picture, the thumbnail is used; with both above 0 KB,
            // the full picture is used. Anything else, including a thumbnail under 1 KB, which
            // counts as 0, falls back to a drawable for the chat type.
            public void run() {
                File file = new File(filesDir, "thum_" + sid + ".jpg");
                File file2 = new File(filesDir, sid + ".jpg");
                int thumblengh = Integer.parseInt(String.valueOf(file.length() / 1024));
                int orignaslenth = Integer.parseInt(String.valueOf(file2.length() / 1024));
                if (file.isFile() && !file2.isFile() && thumblengh > 0 && orignaslenth <= 0) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        Bitmap thumb = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                        background = new BitmapDrawable(getResources(), thumb);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (file.isFile() && file2.isFile() && thumblengh > 0 && orignaslenth > 0) {
                    try {
                        options = new BitmapFactory.Options();
                        // BitmapFactory treats an inSampleSize of 1 or less as 1, so the full
                        // picture is decoded at its own size.
                        options.inSampleSize = 0;
                        bitmap = BitmapFactory.decodeFile(file2.getAbsolutePath(), options);
                        background = new BitmapDrawable(getResources(), bitmap);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // When the decode runs out of memory, a second attempt runs on an
                        // AsyncTask with the same options and sets iv in onPostExecute.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                bitmap = BitmapFactory.decodeFile(file2.getAbsolutePath(), options);
                                background = new BitmapDrawable(getResources(), bitmap);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                iv.setImageDrawable(background);
                            }
                        }.execute();
                    }
                } else {
                    // The fallback drawable depends on chatType only; each branch also keeps the
                    // drawable in the matching per-type field.
                    if ("info".equalsIgnoreCase(chatType)) {
                        background = ContextCompat.getDrawable(context, R.drawable.news);
                        newsBackground = background;
                    } else if ("chat".equalsIgnoreCase(chatType)) {
                        if (isadmin != 0 && Var.getCleanNum(db.readBook(sid).getNumero()).equals(Var.full_num())) {
                            background = ContextCompat.getDrawable(context, R.drawable.usergroup);
                            groupBackground = background;
                        } else {
                            background = ContextCompat.getDrawable(context, R.drawable.usergroup);
                            groupBackground = background;
                        }
                    } else if ("deals".equalsIgnoreCase(chatType)) {
                        background = ContextCompat.getDrawable(context, R.drawable.goldbars);
                        dealsBackground = background;
                    } else if ("debate".equalsIgnoreCase(chatType)) {
                        background = ContextCompat.getDrawable(context, R.drawable.conference);
                        debateBackground = background;
                    } else if (chatType == "") {
                        background = ContextCompat.getDrawable(context, R.drawable.info);
                        defaultBackground = background;
                    } else {
                        background = ContextCompat.getDrawable(context, R.drawable.info);
                        fallbackBackground = background;
                    }
                }
                // Views may only be touched on the main thread, so the chosen drawable is posted
                // to the main looper before it reaches iv.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        iv.setImageDrawable(background);
                    }
                });
            }
        }.start();
        if (title != null) {
            cL.setTitle(Var.filternum(title));
        }
        yourTextView.setMovementMethod(new ScrollingMovementMethod());

        // When the launch intent carries "meet" equal to "meet", the meeting screen opens with
        // request 500, and its result sends a meeting message. A missing extra throws a
        // NullPointerException that is only printed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (getIntent().getStringExtra("meet").matches("meet")) {
                        Intent meetingIntent = new Intent(context, Setmeet.class);
                        meetingIntent.putExtra("serverid", sid);
                        startActivityForResult(meetingIntent, 500);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

        // Tapping the header opens the Universel chooser for groups (isphone 0); one-to-one chats
        // ignore the tap. The book is reloaded first when it was cleared.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book == null) {
                    book = db.readBook(sid);
                }
                if (book.getisphone() == 0) {
                    new Universel(chat_2.this).chooser(chat_2.this);
                }
            }
        });

        try {
            isphone = book.getisphone();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Var.active = true;
        fmanager = getSupportFragmentManager();
        // The frame's touch listener returns false, so touches still reach the views under it.
        findViewById(R.id.frame).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Three pages with the tab icons; getItem creates Tab1, Tab2 or Comments for them.
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, 3);
        mPager = findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        tabLayout = findViewById(R.id.sliding_tabs);
        // The page listener is added only after the pager has been posted, that is after its first
        // layout pass.
        mPager.post(new Runnable() {
            public void run() {
                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float v, int i1) {
                        // Scrolling that reports position 2 fills the Comments page. The message
                        // is the one held by ActionModeCallback, else the selected list row, else
                        // the last message, else the only one. With no messages at all, the pager
                        // returns to page 1.
                        if (position == 2) {
                            try {
                                if (chatMessages.size() > 0) {
                                    ChatMessage chatMessage;
                                    if (ActionModeCallback.chatMessage != null)
                                        chatMessage = ActionModeCallback.chatMessage;
                                    else if (chatListView.getSelectedItemPosition() >= 0) {
                                        chatMessage = chatMessages.get(chatListView.getSelectedItemPosition());
                                    } else if (chatMessages.size() > 1)
                                        chatMessage = chatMessages.get(chatMessages.size() - 1);
                                    else {
                                        chatMessage = chatMessages.get(0);
                                    }

                                    comments.setChatMessage(chatMessage);
                                    SimpleDateFormat date_format = new SimpleDateFormat("HH:mm");
                                    comments.time.setText(date_format.format(chatMessage.getMessageTime()));
                                    // Messages this screen sends are stored as UserType.OTHER, so
                                    // SELF here is a received message: it gets the incoming
                                    // bubble, black text and the sender's contact name.
                                    if (chatMessage.getUserType() == UserType.SELF) {
                                        comments.chatLayout.setBackgroundResource(R.drawable.incoming_msg);
                                        comments.textview.setTextColor(Color.BLACK);
                                        try {
                                            // The sender's name comes from the contacts map under
                                            // its cleaned number; an unknown sender throws a
                                            // NullPointerException, and the raw sender string is
                                            // shown instead.
                                            comments.sender.setText(Var.filternum(MainActivity.contacts.get(Var.getCleanNum(chatMessage.getSender())).getTitle()));
                                        } catch (NullPointerException e) {
                                            comments.sender.setText(chatMessage.getSender());
                                        }
                                        File filesDir = AppData.getAppContext().getFilesDir();
                                        try {
                                            // A received message shows the chat's own picture,
                                            // <clean sid>.jpg, decoded at half size as a round
                                            // avatar.
                                            File imgFile = new File(filesDir, Var.getCleanNum(sid) + ".jpg");
                                            options = new BitmapFactory.Options();
                                            options.inSampleSize = 2;
                                            Bitmap senderBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                                            RoundImage roundimage = new RoundImage(senderBitmap);
                                            comments.sender_image.setImageDrawable(roundimage);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        int status = chatMessage.getFrom();
                                        File filesDir = AppData.getAppContext().getFilesDir();
                                        try {
                                            // A sent message shows the local user's picture, <full
                                            // number>.jpg, decoded at half size, and the label for
                                            // "you".
                                            File file2 = new File(filesDir, Var.full_num() + ".jpg");
                                            options = new BitmapFactory.Options();
                                            options.inSampleSize = 2;
                                            Bitmap senderBitmap = BitmapFactory.decodeFile(file2.getAbsolutePath(), options);
                                            RoundImage roundimage = new RoundImage(senderBitmap);
                                            comments.sender_image.setImageDrawable(roundimage);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }

                                        comments.sender.setText(chat_2.context.getResources().getString(R.string.you));
                                        // getFrom holds the delivery state: 0, 1 and 2 map to the
                                        // away, invisible and online presence icons, and any other
                                        // value, such as the 3 that LiteAsync stores, is the seen
                                        // state.
                                        if (status == 0) {
                                            comments.viewed.setImageResource(android.R.drawable.presence_away);
                                        } else if (status == 1) {
                                            comments.viewed.setImageResource(android.R.drawable.presence_invisible);
                                        } else if (status == 2) {
                                            comments.viewed.setImageResource(android.R.drawable.presence_online);
                                            comments.viewed.setVisibility(View.VISIBLE);
                                        } else {
                                            // the chat's header picture marks the message as seen
                                            try {
                                                File imgFile = new File(filesDir, Var.getCleanNum(sid) + ".jpg");
                                                options = new BitmapFactory.Options();
                                                options.inSampleSize = 2;
                                                Bitmap viewedBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                                                ArcImage arcImage = new ArcImage(viewedBitmap);
                                                comments.viewed.setImageDrawable(arcImage);
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                            comments.viewed.setVisibility(View.VISIBLE);
                                        }
                                        comments.chatLayout.setBackgroundResource(R.drawable.outgoing_msg);
                                        comments.textview.setTextColor(Color.WHITE);
                                    }

                                    // Text messages show through the emoji renderer at 16 dp;
                                    // image messages hide the bubble and show a 230 x 230
                                    // thumbnail of the stored file instead.
                                    if (chatMessage.getMessageType() == MessageType.message_TEXT) {
                                        comments.messageImageView.setVisibility(View.GONE);
                                        comments.textview.setVisibility(View.VISIBLE);
                                        comments.textview.setText(Emoji.replaceEmoji(Var.unescapeJava(chatMessage.getMessageText()), comments.textview.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
                                    } else if (chatMessage.getMessageType() == MessageType.message_IMAGE) {
                                        comments.chatLayout.setVisibility(View.GONE);
                                        comments.messageImageView.setVisibility(View.VISIBLE);
                                        // Image files are looked up under <external storage>/Magrotte/
                                        // as "chat_<text>" first, then as the bare name.
                                        File file = new File(Environment.getExternalStorageDirectory() + "/Magrotte/", "chat_"
                                                + chatMessage.getMessageText());

                                        if (!file.exists()) {
                                            file = new File(Environment.getExternalStorageDirectory() + "/Magrotte/", chatMessage.getMessageText());
                                        }

                                        if (file.exists()) {
                                            try {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                // A file that cannot be decoded yields a null bitmap
                                                // or runs out of memory; both are swallowed, and the
                                                // image view keeps what it had.
                                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getAbsolutePath(), options), 230, 230);
                                                final ArcImage arcimg = new ArcImage(ThumbImage);

                                                comments.messageImageView.setImageDrawable(arcimg);
                                            } catch (NullPointerException | OutOfMemoryError e) {
                                            }
                                        }
                                    }
                                    // populate is called after every field of the Comments page
                                    // has been set.
                                    comments.populate();
                                } else if (position == 2) {
                                    mPager.setCurrentItem(1);
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }
                });
            }
        });

        // book is replaced by the entry in MainActivity.contacts, which may be null; later code
        // reloads it from the table when it finds it null.
        book = MainActivity.contacts.get(sid);
        tabLayout.setDistributeEvenly(true);

        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        if (title.equals(sid)) {
            getSupportActionBar().setTitle(Var.filternum(title));
        } else {
            getSupportActionBar().setTitle(Var.filternum(title));
        }

        // Each tab uses the costum_tab layout, with its two text views as the title and counter
        // slots.
        tabLayout.setCustomTabView(R.layout.costum_tab, R.id.textView21, R.id.textView19);
        tabLayout.setViewPagerchat(mPager);
        ap = findViewById(R.id.app_bar_layout);
        params = ap.getLayoutParams();

        // The screen opens on the chat page with the app bar collapsed.
        mPager.setCurrentItem(1, true);
        ap.setExpanded(false);

        final View pagerView = findViewById(R.id.fragment_pager);
        pagerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                pagerView.getWindowVisibleDisplayFrame(r);
                // The keyboard's height is found as the root view's height minus the visible
                // frame. With a root of 1920 px and a frame from 72 to 1920, the result is 72, no
                // more than 100, so no keyboard is assumed.
                int screenHeight = pagerView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight <= 100 && !showingEmoji) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.setMargins(0, 0, 0, 0);
                    // Layout params are replaced only when the bottom margin actually changes;
                    // setting them on every pass would request another layout and call this
                    // listener again.
                    if (((RelativeLayout.LayoutParams) baseline.getLayoutParams()).bottomMargin != params.bottomMargin) baseline.setLayoutParams(params);
                } else {
                    // With a keyboard of 800 px the frame ends at 1120, so 1920 - 1048 = 872; the
                    // input bar is lifted by dp(140), and since 872 is 424 or more the emoji panel
                    // is closed.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.setMargins(0, 0, 0, AndroidUtilities.dp(140));
                    if (((RelativeLayout.LayoutParams) baseline.getLayoutParams()).bottomMargin != params.bottomMargin) baseline.setLayoutParams(params);
                }
                if (keypadHeight >= 424) {
                    showEmojiPopup(false);
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels with the screen metrics: 16 dp on a density of
     * 2.0 gives 32 px.
     */
    float dpTopx(float val) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val, chat_2.context.getResources().getDisplayMetrics());
    }

    /**
     * The menu comes from R.menu.upload. For groups (isphone 0) the add-or-edit and add-item
     * entries are hidden, or the add-or-edit entry is shown by the book test below; for one-to-one
     * chats both keep the state they were inflated with.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload, menu);
        mAddOrEdit = menu.findItem(R.id.addoredit);
        mItem = menu.findItem(R.id.edit_add_item);
        if (isphone == 0) {
            mAddOrEdit.setVisible(false);

            book = MainActivity.contacts.get(sid);

            if (book != null) {
                if (book.getServerId() == book.getTitle()) {
                    mAddOrEdit.setVisible(true);
                    mItem.setVisible(false);
                } else {
                    mAddOrEdit.setVisible(false);
                    mItem.setVisible(false);
                }
            } else {
                mAddOrEdit.setVisible(false);
                mItem.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Items are matched first by their title text and then by their id, so an item whose title and
     * id both match triggers both actions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String s = getString(R.string.action_add_item);
        String se;
        se = item.toString();
        // The add-item title shares the chat picture: <sid>.jpg is copied from the files directory
        // to external storage as <title><sid>.jpg, which a share chooser then offers as a file
        // URI. When storage is not writable or the picture is missing, the chooser still opens.
        if (se.equals(s)) {
            File exportDir = Environment.getExternalStorageDirectory();
            String typey;

            if (book == null) {
                book = db.readBook(sid);
            }

            typey = book.getTitle();
            try {
                File data = Environment.getDataDirectory();

                if (exportDir.canWrite()) {
                    String sourcelink = "//data//" + "chat.app.magrotte" + "//files//" + sid + ".jpg";

                    String destLink = typey + sid + ".jpg";

                    File currentDB = new File(filesDir, sid + ".jpg");
                    File backupDB = new File(exportDir, destLink);
                    if (currentDB.exists()) {
                        FileChannel source = new FileInputStream(currentDB).getChannel();
                        FileChannel destination = new FileOutputStream(backupDB).getChannel();
                        destination.transferFrom(source, 0, source.size());
                        source.close();
                        destination.close();
                    }
                }
            } catch (Exception e) {
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");

            new File(exportDir, "");
            new File(Environment.getExternalStorageDirectory(), typey + sid + ".jpg");

            sendIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + typey + sid + ".jpg"));
            startActivity(Intent.createChooser(sendIntent, "Share Image"));
            Intent ibc = new Intent();
            ibc.putExtra("int", 0);
        } else {
            s = getString(R.string.cleardisc);
            if (se.equals(s)) {
                // The clear-discussion title asks for confirmation first; "Yes" deletes this
                // chat's local messages through db.clearChat.
                final MaterialDialog alertDialogBuilder = new MaterialDialog(this);

                alertDialogBuilder.setMessage(R.string.cleardisc);
                alertDialogBuilder.setCanceledOnTouchOutside(false)
                        .setPositiveButton("Yes", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                db.clearChat(sid);
                                alertDialogBuilder.dismiss();
                            }
                        }).setNegativeButton("No", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogBuilder.dismiss();
                            }
                        }).show();
            }
        }
        // Home finishes the screen. The add-item id opens Main2 only when
        // TemplateMatching.htmldata is set, and otherwise returns false without consuming the
        // item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_add_item) {
            if (TemplateMatching.htmldata == null) {
                return false;
            }

            Intent i = new Intent(this, Main2.class);
            startActivity(i);
            return true;
        } else if (item.getItemId() == R.id.addoredit) {
            // The add-or-edit id opens the contacts insert-or-edit screen with sid as the phone
            // number; the result comes back under request 1500.
            context.getContentResolver();
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT,
                    ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

            intent.putExtra(ContactsContract.Intents.Insert.PHONE, sid);
            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForResult(intent, 1500);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cropped picture: the full bitmap and a 96 x 96 thumbnail are compressed as JPEG at
        // quality 100, the group's timestamp on the server is set to now, and both files are
        // uploaded as <sid>.jpg and thum_<sid>.jpg.
        if (CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                try {
                    // A URI that cannot be read throws an IOException, which is printed; nothing
                    // is uploaded then.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, stream1);

                    byte[] byteArray = stream.toByteArray();
                    Base64.encodeToString(byteArray, Base64.DEFAULT);

                    // update the group's timestamp
                    long timestamp = new Date().getTime();

                    FirebaseDatabase.getInstance().getReference()
                            .child("t_grotte")
                            .child("group").child(sid).child("timestamp").setValue(timestamp);

                    new Universel(chat_2.this).uploadFromUri(stream1.toByteArray(), "thum_" + sid + ".jpg", iv, bitmap);
                    new Universel(chat_2.this).uploadFromUri(byteArray, sid + ".jpg", iv, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        } else if (requestCode == 1500) {
            // A save in the contacts editor returns the contact's URI, and its display name is
            // read from the first row. With no data, as on cancel, nothing happens.
            if (data != null) {
                Uri uri = data.getData();

                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();

                final String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Log.e("fallangde", "raaaaa " + contactName);

                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... elements) {
                        // An existing book gets the new name as its title; without a book, a
                        // one-to-one chat entry is created with sid as its id and number and fixed
                        // defaults for news and history. The collapsing title shows the name
                        // afterwards.
                        if (book != null) {
                            if (contactName != "") {
                                book.setTitle(contactName);
                                db.updateBook(book);
                            }
                        } else {
                            db.createBook(new Book(contactName, "chat", 0, sid,
                                    "i've got your number", "hey let us meet on Magrotte",
                                    "lienks", 0, "local", 1, 0, sid, 0L));
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        cL.setTitle(contactName);
                    }
                }.execute(contactName);
            }
        } else if (requestCode == 1) {
            // Picked phone contact: its number and display name are kept in fields and shown on
            // the Contact screen, which confirms under request 20.
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);

                cursor.moveToFirst();
                numero = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Intent contactIntent = new Intent(chat_2.this, Contact.class);
                contactIntent.putExtra("num", numero);
                contactIntent.putExtra("name", name);
                startActivityForResult(contactIntent, 20);
            }
        } else if (requestCode == 20) {
            // After confirmation the contact is sent as the text "<number> <name>", with type
            // CONTACT and info id "contact".
            if (resultCode == RESULT_OK) {
                sendMessage(numero + " " + name, UserType.OTHER, MessageType.CONTACT, "contact");
            }
        } else if (requestCode == 3) {
            // Picked media: the URI goes to Main2 as the static imgr and as the "photo" extra with
            // int 1, and Main2's result comes back under request 120.
            if (resultCode == RESULT_OK) {
                Intent pictureIntent = new Intent(context, Main2.class);
                Main2.imgr = data.getData();
                pictureIntent.putExtra("int", 1);
                pictureIntent.putExtra("photo", data.getData().toString());
                startActivityForResult(pictureIntent, 120);
            }
        } else if (requestCode == 1300 && data != null) {
            // Feeds the picked image to the cropper, whose output returns under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE. A cancelled pick returns no data and does nothing.
            Universel.imageUri = data.getData();
            Universel univ = new Universel(chat_2.this);
            univ.doCrop();
        } else if (requestCode == 1200 && data != null) {
            // Camera result: the bitmap arrives in the "data" extra and is uploaded the same way
            // as a cropped picture. A cancelled camera returns no data and does nothing.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap bitmap = bundle.getParcelable("data");

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 96, 96);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                byte[] byteArray = stream.toByteArray();

                Base64.encodeToString(byteArray, Base64.DEFAULT);

                long timestamp = new Date().getTime();

                FirebaseDatabase.getInstance().getReference()
                        .child("t_grotte")
                        .child("group").child(sid).child("timestamp").setValue(timestamp);

                new Universel(chat_2.this).uploadFromUri(stream1.toByteArray(), "thum_" + sid + ".jpg", iv, bitmap);
                new Universel(chat_2.this).uploadFromUri(byteArray, sid + ".jpg", iv, bitmap);
            }
        } else if (requestCode == 120) {
            if (resultCode == RESULT_OK) {
                // Each picked file is copied under <external storage>/Magrotte/ as <current
                // millis + index>.jpg, then sent as an image message under that name. A file
                // already at that path is not overwritten.
                if (Main2.imgrs.size() > 1) {
                    for (int i = 0; i < Main2.imgrs.size(); i++) {
                        // The long time and the index are added as numbers before ".jpg" is
                        // appended: a time of 1000 with i = 2 gives "1002.jpg".
                        Main2.imagename = new Date().getTime() + i + ".jpg";
                        // imagespath.get(i) below reads the path added in this same pass only when
                        // imagespath was empty before the loop.
                        Main2.imagespath.add(Environment.getExternalStorageDirectory() + "/Magrotte/" + Main2.imagename);
                        Log.e("vaaaaaat", Main2.imagename);

                        File file = new File(Main2.imagespath.get(i));
                        // When the source path cannot be resolved, getRealPathFromURI throws a
                        // NullPointerException and a failure toast is shown; the message is still
                        // sent under the new name.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                                Main2.copyFile(new File(getRealPathFromURI(Main2.imgrs.get(i))), file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                Toast.makeText(context, R.string.failed_to_send_image, Toast.LENGTH_LONG).show();
                            }
                        }

                        if (Main2.imagename != null && Main2.imagename != "") {
                            sendMessage(Main2.imagename, UserType.OTHER, MessageType.message_IMAGE, ".jpg");
                        }
                    }
                } else {

                // Without a batch, the single URI in Main2.imgr is copied and sent the same way.
                Main2.imagename = new Date().getTime() + ".jpg";
                // The single-file name is the current time in milliseconds plus ".jpg", placed in
                // the app's media folder on external storage.
                Main2.imagepath = Environment.getExternalStorageDirectory() + "/Magrotte/" + Main2.imagename;
                File file = new File(Main2.imagepath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                        Main2.copyFile(new File(getRealPathFromURI(Main2.imgr)), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        Toast.makeText(context, R.string.failed_to_send_image, Toast.LENGTH_LONG).show();
                    }
                }

                if (Main2.imagename != null && Main2.imagename != "") {
                    sendMessage(Main2.imagename, UserType.OTHER, MessageType.message_IMAGE, ".jpg");
                }
                }
            } else if (resultCode == Main2.RESULT_OK2) {
                // The RESULT_OK2 result follows the same steps for videos, with ".mp4" names and
                // MessageType.message_VIDEO.
                if (Main2.imgrs.size() > 1) {
                    for (int i = 0; i < Main2.imgrs.size(); i++) {
                        Main2.imagename = new Date().getTime() + i + ".mp4";
                        Main2.imagespath.add(Environment.getExternalStorageDirectory() + "/Magrotte/" + Main2.imagename);

                        File file = new File(Main2.imagespath.get(i));
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                                Toast.makeText(context, "2131755184 " + String.valueOf(Main2.imgrs.get(i)) + "...", Toast.LENGTH_LONG).show();
                                Main2.copyFile(new File(getRealPathFromURI(Main2.imgrs.get(i))), file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                            }
                        }
                        if (Main2.imagename != null && Main2.imagename != "") {
                            sendMessage(Main2.imagename, UserType.OTHER, MessageType.message_VIDEO, ".mp4");
                        }
                    }
                } else {

                Main2.imagename = new Date().getTime() + ".mp4";
                Main2.imagepath = Environment.getExternalStorageDirectory() + "/Magrotte/" + Main2.imagename;
                File file = new File(Main2.imagepath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                        Main2.copyFile(new File(getRealPathFromURI(Main2.imgr)), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        Toast.makeText(context, R.string.failed_to_send_image, Toast.LENGTH_LONG).show();
                    }
                }

                if (Main2.imagename != null && Main2.imagename != "") {
                    sendMessage(Main2.imagename, UserType.OTHER, MessageType.message_VIDEO, ".mp4");
                }
                }
            }
        } else if (requestCode == 501) {
            // The place-picker result (request 501) adds a person to this group whatever its
            // result code, with Tab1's progress bar and view passed along.
            Var.add_Person_to_group(sid, progress7, v);
        } else if (requestCode == 500) {
            // The meeting screen signals success with the result code 500; Setmeet.message is then
            // sent as a meeting message, and a null message is swallowed.
            if (resultCode == 500) {
                try {
                    sendMessage(Setmeet.message, UserType.OTHER, MessageType.message_MEETING,
                            "meeting");
                } catch (NullPointerException e) {
                }
            }
        } else if (requestCode == 23) {
            // The payment screen signals success with the result code 23; Laura.Pcase is then sent
            // with info id "payment", which makes sendMessage use Laura.randmarker as the message
            // id.
            if (resultCode == 23) {
                sendMessage(Laura.Pcase, UserType.OTHER,
                        MessageType.PAYEMENT_INFORMATION, "payment");
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            Log.e("working", "I get you bro");
        }
    }

    /**
     * Only REQUEST_READ_CONTACTS (1113) is handled: once it is granted, contacts are pulled into the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Var.pullContacts(AppData.getAppContext());
        }
    }

    /**
     * Resolves a content URI to the file path in the MediaStore DATA column of its first row. A
     * URI without that column throws from getColumnIndexOrThrow, and a null cursor throws a
     * NullPointerException; the callers in the media branches catch only the latter.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Builds a message stamped now with from = 1, and repoints the static targetId and externalid at id.
     * Later sendMessage and updateList calls then target that chat. Empty or whitespace-only text
     * changes nothing.
     */
    public void sendExternalMessage(final String _messageText, final UserType _userType, MessageType _messageType,
                                    String info_id, String id) {
        if (_messageText.trim().length() == 0) {
            return;
        }
        long timeStamp = new Date().getTime();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessageStatus(Status.RECENT);
        chatMessage.setMessageText(_messageText);
        chatMessage.setUserType(_userType);
        chatMessage.setMessageTime(timeStamp);
        chatMessage.setMessageType(_messageType);
        chatMessage.setFrom(1);
        externalid = id;
        targetId = id;
        Var.generateRandomStr(12);

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the local table for chat targetId. Does nothing until Tab2 has created
     * listAdapter.
     */
    public static void updateList() {
        if (listAdapter != null) {
            chatMessages.clear();
            loadMessages(targetId);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs chat_2.context to be an Activity and Tab2's list and adapter to exist. The row is
     * shown at once, stored in the local table on a background task, pushed in real time, and then
     * the list scrolls to the end. Text that is empty after trimming is dropped, after the
     * TemplateMatching has already been built.
     */
    public static void sendMessage(final String _messageText, final UserType _userType, MessageType _messageType,
                                   final String info_id) {
        final TemplateMatching matching = new TemplateMatching((Activity) chat_2.context);

        if (_messageText.trim().length() == 0) {
            return;
        }
        final long timeStamp = new Date().getTime();
        final ChatMessage chatMessage = new ChatMessage();
        final String mID = Var.generateRandomStr(12);
        chatMessage.setMessageStatus(Status.RECENT);
        final String messageId;
        // Payments reuse Laura.randmarker as the message id; every other send gets a fresh
        // 12-character random id.
        if ("payment".equals(info_id)) {
            messageId = Laura.randmarker;
        } else {
            messageId = mID;
        }
        chatMessage.setMessageText(_messageText);
        chatMessage.setUserType(_userType);
        chatMessage.setMessageTime(timeStamp);
        chatMessage.setMessageType(_messageType);
        // The sender is the country code plus the local number with spaces removed: a code "44"
        // and a number "7 00" give "44700".
        chatMessage.setSender((Var.code + Var.num).replace(" ", ""));
        // from 0 is the first delivery state; the Comments page shows it with the away icon.
        chatMessage.setFrom(0);
        // targetId is the static target chat id, and sendExternalMessage can repoint it.
        chatMessage.setMessageRef(targetId);

        chatMessage.setMessageId(messageId);
        chatMessage.setMatching(matching);

        // The row is added and the adapter notified before the database write, so it shows on
        // screen even while the write is still running.
        chatMessages.add(chatMessage);

        listAdapter.notifyDataSetChanged();

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... elements) {
                if (db == null) {
                    db = JCGSQLiteHelper.getHelper(chat_2.context);
                }
                db.createBook_chat(new Book_chat(chatMessage, targetId, info_id));
                return null;
            }
        }.execute();

        // send in real time
        try {
            // When sending runs out of memory, as with a large image, the user sees a toast, but
            // the message stays in the list and in the local table.
            matching.sendMessage(_messageText, targetId, messageId, info_id, timeStamp, isphone);
        } catch (OutOfMemoryError e) {
            Toast.makeText(context, R.string.image_large, Toast.LENGTH_LONG).show();
        }

        // Selecting the last row is posted so it runs after the list has laid out the new row;
        // getCount() - 1 then points at it.
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                chatListView.setSelection(listAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Marks one message as seen (viewed = 3) on the sender's copy. In groups (isphone 0) it is
     * messages/<sender>/<sid>/<id>. In one-to-one chats the sender is sid, and the copy is under
     * the local full number.
     */
    public static void updatemsg(String _msgid, String _sender) {
        if (isphone == 0) {
            FirebaseDatabase.getInstance().getReference()
                    .child("t_grotte")
                    .child("messages").child(_sender).child(sid).child(_msgid).child("viewed").setValue(3);
        } else
            FirebaseDatabase.getInstance().getReference()
                    .child("t_grotte")
                    .child("messages").child(sid).child(Var.full_num()).child(_msgid).child("viewed").setValue(3);
    }

    /**
     * Rebuilds a ChatMessage for each stored row of the given chat and appends it to chatMessages
     * without clearing the list first; updateList does the clearing. A row that throws a
     * NullPointerException is skipped, and each row starts its own LiteAsync.
     */
    public static void loadMessages(String chatId_cleaned) {
        Random rand = new Random();

        int colorIndex = 0;
        int colorCount = 8;

        List<Book_chat> posts;
        posts = db.readBook_chat(chatId_cleaned);

        for (final Book_chat post : posts) {
            try {
                final ChatMessage chatMessage = new ChatMessage();
                String msginfo = post.getLeafvalue();
                String leaf = post.getLeaf();
                String sender = post.getSubgroup();
                final String text = Var.getMsg(msginfo);

                chatMessage.setMessageId(post.getInfoId());
                chatMessage.setMessageTime(post.getTimestamp());
                final UserType userType = Var.getUserType(sender);
                chatMessage.setUserType(userType);
                final MessageType messageType = Var.getMessageType(leaf);
                chatMessage.setMessageType(messageType);
                chatMessage.setFrom(post.getCount());
                // each sender keeps one random nick color
                if (!color_val.containsKey(sender)) {
                    // nextInt(8) yields 0 to 7. A sender seen for the first time gets colors[k]
                    // for a random k, and later rows from the same sender reuse that color.
                    colorIndex = rand.nextInt(colorCount) + 0;

                    color_val.put(sender, colors[colorIndex]);
                }
                if (MessageType.message_IMAGE == Var.getMessageType(leaf)) {
                    intphoto = posts.indexOf(post);
                }

                chatMessage.setSender(sender);
                chatMessage.setNickColor((Integer) color_val.get(sender));

                chatMessage.setMessageStatus(Status.SENT);
                chatMessage.setMessageText(text);
                // LiteAsync gets the row and the message through setters and, as its arguments,
                // the leaf, the cleaned sender and the text, at indexes 0, 1 and 2.
                LiteAsync ox = new LiteAsync();
                ox.setChat(post);
                ox.setMessage(chatMessage);
                ox.execute(leaf, Var.getCleanNum(sender), text);
                chatMessages.add(chatMessage);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads <root>/<chatId>.jpg from Firebase Storage and saves it under the same name in the
     * files directory, where the header loader looks for it. Failures are ignored, and a pool that
     * rejects the task only prints the error.
     */
    public static void getSavePimg(final String chatId, String root) {

        StorageReference picture = FirebaseStorage.getInstance().getReference().child(root).child(chatId + ".jpg");

        try {
            // 1024 * 5120 = 5,242,880 bytes; getBytes fails for a larger file, and the failure
            // listener then does nothing.
            final long FIVE_MEGABYTES = 1024 * 5120;
            picture.getBytes(FIVE_MEGABYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    File filesDir = AppData.getAppContext().getFilesDir();
                    Var.saveFile(bytes, filesDir.toString(), chatId + ".jpg");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                }
            });
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the phone-number contact picker, whose result comes back under request 1 and leads to
     * the Contact confirmation screen.
     */
    private void getContact() {
        Intent i = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(i, 1);
    }

    /**
     * Shows or hides the record window as a separate WindowManager window along the bottom edge,
     * full screen width and dp(125) tall. The window and its listener are built once, and each
     * show first removes the options window so only one panel stands at a time. Hiding removes the
     * window and clears the bottom padding on the next frame.
     */
    public static void showRecord(Boolean a) {
        isShowable = a;
        if (a) {
            if (RV == null) {
                if (context == null) {
                    return;
                }
                RV = new RecordView(context, activity);
                RV.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRecord(false);
                    }
                });
                vr = new VoiceRecord(context);
                RV.setListener(new RecordView.Listener() {

                    @Override
                    public void onHandDown(View v) {
                        vr.startRecording(seconds);
                    }

                    @Override
                    public void onHandUp() {
                        // Releasing the record button stops the recorder and sends the last
                        // recorded file as an audio message with info ".3gp", when a file name
                        // exists.
                        vr.stopRecording();
                        if (VoiceRecord.mFileName != null) {
                            sendMessage(VoiceRecord.mFileName, UserType.OTHER, MessageType.message_AUDIO, ".3gp");
                        }
                    }

                    @Override
                    public void onLongClick(int Secondes) {
                    }

                    @Override
                    public void onBackspace(int keyCode, KeyEvent event) {
                        removeEmojiWindow(RV);
                    }
                });
                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // On Lollipop and later a window type is set directly; on older versions an
                // application panel is attached through the activity's decor-view token.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    windowLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
                }
                // FLAG_NOT_FOCUSABLE keeps key input away from this window, so the screen behind
                // it keeps the keyboard and the back key.
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            if (keyboardHeight <= 0) {
                keyboardHeight = AppData.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(150));
            }

            int currentHeight = AndroidUtilities.dp(125);
            WindowManager wm = (WindowManager) AppData.getInstance().getSystemService(Context.WINDOW_SERVICE);

            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;
            try {
                if (ops.getParent() != null) {
                    wm.removeViewImmediate(ops);
                }
            } catch (Exception e) {
            }

            // When adding the window fails, the method returns early and isShowable stays true.
            try {
                wm.addView(RV, windowLayoutParams);
            } catch (Exception e) {
                return;
            }

            // While no keyboard is visible, the content gets bottom padding equal to the window's
            // height so the window does not cover it.
            if (!keyboardVisible) {
                if (sizeNotifierRelativeLayout != null) {
                    sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
                }
            }
        } else {
            removeEmojiWindow(RV);
            if (sizeNotifierRelativeLayout != null) {
                sizeNotifierRelativeLayout.post(new Runnable() {
                    public void run() {
                        if (sizeNotifierRelativeLayout != null) {
                            sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows or hides the options window the same way showRecord handles its window, but 90 pixels
     * tall, a raw pixel value and not dp. The keyboard is hidden first, and the window is built
     * once, with its listener, after the overlay permission check.
     */
    public static void showOptions(Boolean a) {
        isShowable = a;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (a) {
            showHideKeyboard(activity.getCurrentFocus());
            if (ops == null) {
                if (activity == null) {
                    return;
                }
                ops = new OptionsView(context);
                ops.setListener(new OptionsView.Listener() {

                    @Override
                    public void onBackspace() {
                    }

                    @Override
                    public void onOptionSelected(int pos) {
                        // Option 0 schedules a meeting. The stored begin time is parsed with the
                        // pattern "MM-dd-yyyy -HH:mm": a past time opens the meeting screen at
                        // once, and a future one asks for confirmation first. With no stored
                        // meeting, the NullPointerException opens the screen at once; an
                        // unparsable time only prints.
                        if (pos == 0) {
                            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy -HH:mm");
                            Intent intent = new Intent(context, Setmeet.class);
                            intent.putExtra("serverid", sid);
                            try {
                                Date begin = formatter.parse(db.readBook_meeting(sid).getBeginTime());
                                if (begin.before(new Date())) {
                                    activity.startActivityForResult(intent, 500);
                                } else {
                                    final MaterialDialog alertDialogBuilder = new MaterialDialog(context);

                                    alertDialogBuilder.setMessage(context.getString(R.string.meetingin));
                                    alertDialogBuilder.setCanceledOnTouchOutside(false)
                                            .setPositiveButton(context.getString(R.string.continu), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(context, Setmeet.class);
                                                    intent.putExtra("serverid", sid);
                                                    activity.startActivityForResult(intent, 500);

                                                    alertDialogBuilder.dismiss();
                                                }
                                            }).setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialogBuilder.dismiss();
                                                }
                                            }).show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                activity.startActivityForResult(intent, 500);
                            }
                        } else if (pos == 1) {
                            // Option 1 picks a contact to send and closes the options.
                            mchat.getContact();
                            chat_2.showOptions(false);
                        } else if (pos == 2) {
                            // Option 2 opens the payment screen for this chat under request 23,
                            // whose result sends the payment message.
                            chat_2.showOptions(false);

                            Intent paymentIntent = new Intent(context, Laura.class);
                            paymentIntent.putExtra("serverid", sid);
                            activity.startActivityForResult(paymentIntent, 23);
                        } else if (pos == 3) {
                            // Option 3 closes the options and shows the gallery dialog in mode 3
                            // with no book.
                            chat_2.showOptions(false);
                            GridGallery picpick = new GridGallery();
                            picpick.showGridGallery(context, null, 3);

                            picpick.show(fmanager, "Dialog");
                        } else if (pos == 4) {
                            // Option 4 passes isShowable, which is true while the options are up,
                            // so it opens the record window, and that in turn removes the options
                            // window.
                            showRecord(isShowable);
                        }
                    }
                });
                // The overlay permission is checked before the first window is built, since adding
                // a system-type window needs it on Android M and later.
                checkdrawPermission();
                windowLayoutParams = new WindowManager.LayoutParams();
                windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    windowLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
                }
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            // The saved keyboard height is loaded here only when none is known yet, with a default
            // of dp(100).
            if (keyboardHeight <= 0) {
                keyboardHeight = AppData.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(100));
            }

            int currentHeight = 90;
            WindowManager wm = (WindowManager) AppData.getInstance().getSystemService(Context.WINDOW_SERVICE);

            windowLayoutParams.height = currentHeight;
            windowLayoutParams.width = AndroidUtilities.displaySize.x;
            try {
                if (ops.getParent() != null) {
                    wm.removeViewImmediate(ops);
                }
            } catch (Exception e) {
            }

            try {
                wm.addView(ops, windowLayoutParams);
            } catch (Exception e) {
                return;
            }

            if (!keyboardVisible) {
                if (sizeNotifierRelativeLayout != null) {
                    sizeNotifierRelativeLayout.setPadding(0, 0, 0, currentHeight);
                }
            }
        } else {
            removeEmojiWindow(ops);
            if (sizeNotifierRelativeLayout != null) {
                sizeNotifierRelativeLayout.post(new Runnable() {
                    public void run() {
                        if (sizeNotifierRelativeLayout != null) {
                            sizeNotifierRelativeLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for the overlay permission the options window needs on Android M and later.
     */
    public static void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    /**
     * This method will toggle the emoji popup window.
     * <p>
     * If popup flag is set to true it will show the Emoji popup view, otherwise it will hide.
     */
    public static void showEmojiPopup(boolean flag) {
        showingEmoji = flag;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Showing hides the keyboard, lifts the input bar by dp(140) and shows mFrame. Hiding only
        // hides mFrame; the margin is restored by the back key, the layout listener or the text
        // watcher.
        if (flag) {
            showHideKeyboard(activity.getCurrentFocus());
            params.setMargins(0, 0, 0, AndroidUtilities.dp(140));

            baseline.setLayoutParams(params);
            mFrame.setVisibility(View.VISIBLE);
        } else {
            params.setMargins(0, 0, 0, 0);
            mFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard for the anchor's window; anchor must not be null. When the input method
     * still reports that it accepts text, the input bar is put back at the bottom with no margin.
     */
    public static void showHideKeyboard(View anchor) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        iswritingornot = imm.isAcceptingText();
        if (iswritingornot) {
            params.setMargins(0, 0, 0, 0);
            baseline.setLayoutParams(params);
        }
    }

    /**
     * Background pass for one loaded message. The caller sets the row and the message before
     * execute and passes the leaf, the cleaned sender and the text as its arguments.
     */
    static class LiteAsync extends AsyncTask<String, ChatMessage, String> {

        Book_chat book_chat;
        ChatMessage chatMessage;
        TemplateMatching tpm;

        public void setMessage(ChatMessage message) {
            this.chatMessage = message;
        }

        public void setChat(Book_chat _book_chat) {
            this.book_chat = _book_chat;
        }

        public void setTpm(TemplateMatching Tpm) {
            this.tpm = Tpm;
        }

        @Override
        protected String doInBackground(String... elements) {
            final TemplateMatching tmpm = new TemplateMatching((Activity) chat_2.context);
            chatMessage.setMatching(tmpm);

            // A received message whose stored count is below 3 is marked seen on the server; the
            // local row then gets 3, so the next load does not write to the server again.
            if (Var.getUserType(elements[1]) == UserType.SELF) {
                if (book_chat.getCount() < 3) {
                    updatemsg(chatMessage.getMessageId(), elements[1]);
                }
                db = JCGSQLiteHelper.getHelper(context);

                try {
                    db.updateBook_chatone(3, chatMessage.getMessageId());
                } catch (RuntimeExecutionException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (chatMessage.getUserType() == UserType.OTHER) {
                // A sent text message with count 0 has never been acknowledged, so it is sent
                // again with its stored info id and timestamp, keeping the same message id.
                if (book_chat.getCount() == 0 && "text".equals(elements[0])) {
                    tmpm.sendMessage(elements[2], targetId, book_chat.getInfoId(), elements[0], book_chat.getTimestamp(), isphone);
                }
            } else {
                // Any other user type sets 3 through db.updateBook_chat with sid as the key.
                db.updateBook_chat(3, sid);
            }
            return null;
        }
    }

    public static class Tab2 extends Fragment implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, NotificationCenter.NotificationCenterDelegate {
        /**
         * The send button has two roles: with an empty field it toggles the options window and
         * closes the emoji panel; with text it resets the input bar, sends the text as a text
         * message and clears the field.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == enterChatView1) {
                    if (chatEditText1.getText().toString().equals("")) {
                        showOptions(!isShowable);
                        showEmojiPopup(false);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, 0);
                        baseline.setLayoutParams(params);

                        sendMessage(chatEditText1.getText().toString(), UserType.OTHER, MessageType.message_TEXT, "text");
                        iswritingornot = false;
                        chatEditText1.setText("");
                    }
                } else if (v == enterPhoto) {
                    Intent intent = new Intent(context, Main2.class);
                    startActivity(intent);
                }
            }
        };

        private View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        };
        /**
         * Every edit lifts the input bar by dp(140), blanks the toolbar title and closes the emoji
         * and options panels before the text changes.
         */
        private final TextWatcher watcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, 0, AndroidUtilities.dp(140));
                baseline.setLayoutParams(params);

                toolbar.setTitle("");
                showEmojiPopup(false);
                showOptions(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toolbar.setTitle("");

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // A field that is empty after the change hides and then toggles the keyboard;
                // otherwise the button turns into send and the audio button is hidden.
                if (chatEditText1.getText().toString().equals("")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.setMargins(0, 0, 0, AndroidUtilities.dp(140));
                    baseline.setLayoutParams(params);

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatEditText1.getWindowToken(), 0);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    iswritingornot = false;
                } else {
                    iswritingornot = true;
                    enterChatView1.setImageResource(R.drawable.ic_action_send_now);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.setMargins(0, 0, 0, AndroidUtilities.dp(140));
                    baseline.setLayoutParams(params);
                    mAudio_button.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each change the button icon follows the text: overflow when the field is
                // empty, which opens the options, and send otherwise.
                if (s.length() == 0) {
                    enterChatView1.setImageResource(R.drawable.ic_action_overflow);
                    iswritingornot = false;
                } else {
                    enterChatView1.setImageResource(R.drawable.ic_action_send_now);
                }
            }
        };
        private ImageView mAudio_button;
        private RelativeLayout mDragView;
        private SizeNotifierRelativeLayout mContainerView;
        private TextView mTextView;
        /**
         * Recording time in milliseconds, shown as mm:ss while the audio button is held.
         */
        private long elapsed = 0;
        String currentChatId;

        /**
         * Builds the chat page. chatMessages is created before loadMessages fills it, and
         * listAdapter is built over that same list, so later adds show after notifyDataSetChanged.
         * Grid.filled is wired last so the launch-intent messages go out after the members load.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

            final View view = inflater.inflate(R.layout.real_chat, container, false);

            // The platform status bar height is stored for AndroidUtilities.
            AndroidUtilities.statusBarHeight = getStatusBarHeight();

            chatMessages = new ArrayList<>();
            chatListView = view.findViewById(R.id.chat_list_view);
            mRelative = view.findViewById(R.id.relative_id);
            baseline = view.findViewById(R.id.b);

            if (book == null)
                book = db.readBook(sid);

            chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ChatListAdapter.occurence.put(position, true);
                }
            });

            // info channels only accept writing from admins, the owner, or when open to all contacts
            try {
                // Any null on the way, such as an unknown book or number, throws a
                // NullPointerException that is swallowed, and the input bar stays visible.
                if (isadmin != 1 &&
                        !db.readBook(sid).getNumero().equals(Var.full_num()) &&
                        chatType != null &&
                        sid != null &&
                        book != null &&
                        chatType.matches("info") &&
                        !book.getcity().contains(getResources().getText(R.string.allcontacts))
                ) {
                    baseline.setVisibility(View.GONE);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }

            // A long press toggles that row's selection and consumes the press, so no click
            // follows it.
            chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
                    onListItemCheck(position);
                    return true;
                }
            });

            chatListView.setSelector(R.drawable.back2);
            // Multiple choice lets several rows be selected at once for the action mode.
            chatListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            seconds = view.findViewById(R.id.seconds);
            chatEditText1 = view.findViewById(R.id.chat_edit_text1);
            chat_layout = view.findViewById(R.id.chat_layout);

            enterChatView1 = view.findViewById(R.id.enter_chat1);
            mAudio_button = view.findViewById(R.id.imageView11);
            mDragView = view.findViewById(R.id.drag);
            mTextView = view.findViewById(R.id.textView28);
            // The pattern formats elapsed as a time: 65001 ms shows as 01:05 in a time zone with a
            // whole-hour offset.
            final SimpleDateFormat date = new SimpleDateFormat("mm:ss");
            final Handler handler = new Handler();
            // ticks the recording time shown while the audio button is held
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    // The runnable posts itself again every 1000 ms, adding 1000 to elapsed each
                    // time, until ACTION_UP removes it.
                    handler.postDelayed(this, 1000);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            elapsed = elapsed + 1000;
                            long timestamp = elapsed;
                            mTextView.setText(date.format(timestamp));
                        }
                    });
                }
            };

            vr = new VoiceRecord(context);
            mAudio_button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int Y = (int) event.getRawY();

                    // On Android M and later, a missing microphone or storage permission is
                    // requested, and the touch returns false; the button then gets no further
                    // events of that gesture, so nothing records.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            return false;
                        } else if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1213);
                            return false;
                        }
                    }

                    // ACTION_MASK strips the pointer index, so the switch sees only the action
                    // itself.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // elapsed starts at 1 ms, so a tap before any tick stays at 1.
                            elapsed = 1L;
                            // The press shows the timer, starts recording, schedules the first
                            // tick, beeps, swaps the input row for the drag view and shows a round
                            // image on the button.
                            mTextView.setVisibility(View.VISIBLE);
                            vr.startRecording(seconds);
                            handler.postDelayed(run, 1000);
                            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 155);
                            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
                            mDragView.setVisibility(View.VISIBLE);
                            mRelative.setVisibility(View.INVISIBLE);

                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bitr);
                            RoundImage roundimage = new RoundImage(bitmap);
                            mAudio_button.setImageDrawable(roundimage);

                            // The button's params are enlarged to dp(160) and the start offset is
                            // kept in _yDelta for the move and release handlers.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            _yDelta = Y - layoutParams.topMargin;
                            layoutParams.width = AndroidUtilities.dp(160);
                            layoutParams.height = AndroidUtilities.dp(160);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) v
                                    .getLayoutParams();
                            int t = 5;
                            l.leftMargin = 0;
                            l.topMargin = t;
                            l.rightMargin = AndroidUtilities.dp(80);
                            l.bottomMargin = AndroidUtilities.dp(Y - _yDelta);
                            v.setPadding(0, AndroidUtilities.dp(Y - _yDelta), 0, 0);
                            Log.e("control", "draaag " + _yDelta + " " + Y + " top " + v.getPaddingTop()
                                    + " bottom " + v.getPaddingBottom());
                            // The drag view turns red once the finger is more than 20 px above the
                            // start point, a warning before the 40 px cancel threshold.
                            if (_yDelta - Y > 20) {
                                mDragView.setBackgroundColor(getResources().getColor(R.color.FireBrick));
                            } else {
                                mDragView.setBackgroundColor(getResources().getColor(R.color.White));
                            }
                            v.setLayoutParams(l);
                            break;
                        case MotionEvent.ACTION_UP:
                            mTextView.setVisibility(View.GONE);
                            handler.removeCallbacks(run);

                            // The button shrinks back to 60 x 54 pixels. Pressed at raw Y 900 with
                            // a top margin of 0, _yDelta is 900: a release at 850 gives 50, over
                            // 40, which cancels; a release at 880 gives 20, which sends when
                            // elapsed is above 4.
                            RelativeLayout.LayoutParams laparams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            laparams.width = 60;
                            laparams.height = 54;
                            laparams.rightMargin = 100;
                            vr.stopRecording();
                            // dragging up far enough cancels the recording
                            if (_yDelta - Y > 40) {
                                Animation startRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.initial);
                                mDragView.setAnimation(startRotateAnimation);
                            } else {
                                // elapsed exceeds 4 only after at least one 1000 ms tick (1
                                // becomes 1001). A press shorter than about a second therefore
                                // sends nothing.
                                if (VoiceRecord.mFileName != null && elapsed > 4) {
                                    sendMessage(VoiceRecord.mFileName, UserType.OTHER, MessageType.message_AUDIO, ".3gp");
                                }
                            }
                            v.setPadding(0, 0, 0, 0);
                            mAudio_button.setImageResource(R.drawable.presence_audio_away);
                            mDragView.setVisibility(View.GONE);
                            mRelative.setVisibility(View.VISIBLE);
                            break;
                    }

                    // Returning true consumes every event, so the button keeps receiving the move
                    // and up events of the gesture.
                    mRelative.invalidate();
                    return true;
                }
            });
            removeView();

            emojiButton = view.findViewById(R.id.emojiButton);

            tview = view.findViewById(R.id.abovedate);
            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The emoji button toggles the emoji panel and always closes the options
                    // window.
                    showEmojiPopup(!showingEmoji);
                    showOptions(false);
                }
            });
            // Messages are read from the local table for this chat before the adapter is built.
            currentChatId = sid;
            loadMessages(currentChatId);

            listAdapter = new ChatListAdapter(chatMessages, context, sid);
            chatListView.setAdapter(listAdapter);
            chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll state change while the emoji panel shows toggles the keyboard and
                    // closes the panel.
                    if (isEmojiPopupShowing()) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        showEmojiPopup(false);
                    }

                    // The date label shows only while the list scrolls and hides when it comes to
                    // rest.
                    if (tview != null) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            tview.setVisibility(View.GONE);
                        } else {
                            tview.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (tview != null && chatMessages != null && chatMessages.size() > 2) {
                        try {
                            // The index passed counts back from the last row: with 50 rows and the
                            // first visible at 10, it is 39. It runs only when more than two
                            // messages are loaded.
                            Universel.setDATE(chatMessages, totalItemCount - firstVisibleItem - 1, tview);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    visibleItem.put(firstVisibleItem, true);
                    // When the last row is visible (first 40 plus 10 visible equals 50 total), the
                    // collapsing bar gets the primary color; anywhere else it and the toolbar go
                    // transparent.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        cL.setBackgroundResource(R.color.ColorPrimary);
                    } else {
                        cL.setBackgroundColor(Color.TRANSPARENT);
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            // Selecting the last row is posted so the list shows its newest message once its first
            // layout is done.
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    if (listAdapter != null)
                        chatListView.setSelection(listAdapter.getCount() - 1);
                }
            });

            // Plain clicks toggle selection only while the action mode is open; a long press is
            // what opens it.
            chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View clickedView, int position, long arg3) {
                    if (mActionMode != null) {
                        onListItemCheck(position);
                    }
                }
            });

            enterChatView1.setOnClickListener(clickListener);

            chatEditText1.addTextChangedListener(watcher1);
            chatEditText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmojiPopup(false);
                }
            });
            //set soft input mode
            try {
                // Android M and later pan the window for the keyboard, and older versions resize
                // it. A null activity throws a NullPointerException, which is only printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                else
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The observers for ids 999 and 111 are removed in onDestroy; each addObserver here
            // needs that matching removal.
            NotificationCenter.getInstance().addObserver(this, 999);
            NotificationCenter.getInstance().addObserver(this, 111);
            // Sent once the members grid is filled, so a group's members receive it.
            Grid.filled = this::sendSignedMessage;
            return view;
        }

        /**
         * Toggles the row in the adapter. The first selected row starts the action mode,
         * deselecting the last one finishes it, and while the mode is open its title shows the
         * count, such as "3 selected".
         */
        private void onListItemCheck(int position) {
            ChatListAdapter listAdapter = chat_2.listAdapter;
            listAdapter.toggleSelection(position);
            boolean hasCheckedItems = listAdapter.getSelectedCount() > 0;

            if (hasCheckedItems && mActionMode == null) {
                // there are some selected items, start the actionMode
                mActionMode = mchat.startSupportActionMode(new ActionModeCallback(mchat));
            } else if (!hasCheckedItems && mActionMode != null) {
                // there no selected items, finish the actionMode
                mActionMode.finish();
            }

            if (mActionMode != null) {
                mActionMode.setTitle(String.valueOf(listAdapter.getSelectedCount()) + " selected");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Same DATA-column lookup as the activity's getRealPathFromURI, run through the static
         * activity.
         */
        public String getRealPathFromURI(Uri contentUri) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }

        /**
         * Sends what the launch intent asks for, once the member grid has been filled. A "join"
         * extra sends "<number> join_group"; the "signed" extra then picks the creation notice or
         * one of the "fetch_all" sources named by "from". Missing extras throw
         * NullPointerExceptions that are swallowed, so an intent with "join" but no "signed" only
         * sends the join notice.
         */
        public void sendSignedMessage() {
            try {
                String message;
                if (intent.getStringExtra("join") != null) {
                    message = (Var.full_num() + " join_group");
                    sendMessage(message, UserType.OTHER,
                            MessageType.NOTIFICATION,
                            "notification");
                }
            } catch (NullPointerException e) {
            }
            try {
                signed = intent.getStringExtra("signed");
                if ("acforapp".equals(signed)) {
                    // The creation notice's info id is Acforapp.imageUri followed by
                    // "notification".
                    String message = "You Created this group";
                    sendMessage(message, UserType.OTHER,
                            MessageType.NOTIFICATION,
                            Acforapp.imageUri + "notification");
                } else if (signed.matches("fetch_all")) {
                    if (intent.getStringExtra("from").toString().matches("share_group")) {
                        sendMessage(Fetch_all.message, UserType.OTHER,
                                MessageType.SHARED_GROUP, "share");
                    } else if (intent.getStringExtra("from").toString().matches("share_message")) {
                        // Each forwarded message is sent with the info id it was stored with.
                        ArrayList<ChatMessage> forwarded = RecyclerAdapter_all.Messages;
                        // A forwarded message missing from the local table makes
                        // readBook_chatSingle fail with a NullPointerException, which the outer
                        // catch swallows, so the messages after it are not sent.
                        for (int i = 0; i < forwarded.size(); i++) {
                            final ChatMessage form = forwarded.get(i);

                            sendMessage(form.getMessageText(), UserType.OTHER,
                                    form.getMessageType(),
                                    db.readBook_chatSingle(form.getMessageId()).getLeaf());
                        }
                    } else if (intent.getStringExtra("from").toString().matches("uri")) {
                        // image picked from the gallery
                        Intent intent = new Intent(context, Main2.class);
                        // Main2.imgr gets the URI so Main2's single-image path and the request-120
                        // branch of onActivityResult copy and send that one image.
                        Main2.imgr = Uri.parse(chat_2.intent.getStringExtra("uri"));
                        intent.putExtra("int", 1);
                        intent.putExtra("photo", chat_2.intent.getStringExtra("uri"));
                        activity.startActivityForResult(intent, 120);
                    } else if (intent.getStringExtra("from").toString().matches("sos")) {
                        sendMessage("I need help", UserType.OTHER,
                                MessageType.NOTIFICATION,
                                "sos");
                    }
                }
            } catch (NullPointerException e) {
            }
        }

        /**
         * Closes the emoji panel only when it is showing.
         */
        public void hideEmojiPopup() {
            if (showingEmoji) {
                showEmojiPopup(false);
            }
        }

        public boolean isEmojiPopupShowing() {
            return showingEmoji;
        }

        /**
         * Id 999 redraws the emoji view and the list, and id 111 redraws the options panel and the
         * list; any other id is ignored.
         */
        @Override
        public void didReceivedNotification(int id, Object... args) {
            if (id == 999) {
                if (emojiView != null) {
                    emojiView.invalidateViews();
                }
                if (chatListView != null) {
                    chatListView.invalidateViews();
                }
            }
            if (id == 111) {
                if (ops != null) {
                    ops.invalidateViews();
                }
                if (chatListView != null) {
                    chatListView.invalidateViews();
                }
            }
        }

        /**
         * Uses keyboardVisible from the previous call, then updates it. A first call with height
         * 800 while no keyboard was visible saves nothing and sets keyboardVisible; a second call
         * with 800 saves 800 under "kbd_height". While the emoji panel shows, the emoji view is
         * resized to the screen width and the saved height.
         */
        @Override
        public void onSizeChanged(int height) {
            Rect localRect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

            WindowManager manager = (WindowManager) AppData.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (manager == null || manager.getDefaultDisplay() == null) {
                return;
            }

            if (height > AndroidUtilities.dp(50) && keyboardVisible) {
                keyboardHeight = height;
                AppData.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).edit().putInt("kbd_height", keyboardHeight).commit();
            }

            if (showingEmoji) {
                int newHeight = keyboardHeight;
                if (windowLayoutParams.width != AndroidUtilities.displaySize.x || windowLayoutParams.height != newHeight) {
                    windowLayoutParams.width = AndroidUtilities.displaySize.x;
                    windowLayoutParams.height = newHeight;
                    manager.updateViewLayout(emojiView, windowLayoutParams);

                    if (!keyboardVisible) {
                        sizeNotifierRelativeLayout.post(new Runnable() {
                            public void run() {
                                if (sizeNotifierRelativeLayout != null) {
                                    sizeNotifierRelativeLayout.setPadding(0, 0, 0, windowLayoutParams.height);
                                    sizeNotifierRelativeLayout.requestLayout();
                                }
                            }
                        });
                    }
                }
            }

            boolean oldValue = keyboardVisible;
            keyboardVisible = height > 0;
            // A keyboard appearing while the content still has bottom padding closes the emoji
            // panel, and so does a keyboard that has just gone away while the panel shows.
            if (keyboardVisible && sizeNotifierRelativeLayout.getPaddingBottom() > 0) {
                showEmojiPopup(false);
            } else if (!keyboardVisible && keyboardVisible != oldValue && showingEmoji) {
                showEmojiPopup(false);
            }
        }

        /**
         * Removes the two observers added in onCreateView so the notification center stops calling
         * a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            NotificationCenter.getInstance().removeObserver(this, 999);
            NotificationCenter.getInstance().removeObserver(this, 111);
        }

        /**
         * Reads the platform's status_bar_height dimension in pixels, or returns 0 when the
         * resource is not found.
         */
        public int getStatusBarHeight() {
            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }

        /**
         * The record and options windows are separate WindowManager windows and not part of this
         * fragment's views, so they are removed when the page pauses, together with the emoji
         * panel.
         */
        @Override
        public void onPause() {
            super.onPause();
            showOptions(false);
            showRecord(false);
            hideEmojiPopup();
        }

        public void addView() {
        }

        public void removeView() {
        }

        String num = "";
        String name = "";
    }

    /**
     * Details page of the chat: news and history texts, the block switch, the number or group id,
     * dates, the member grid, unfollow, the call button and, for deals, the pay sheet.
     */
    public static class Tab1 extends Fragment {
        BottomSheetDialog bottomSheetDialog;
        ProgressDialog dialog;
        ImageView callButton;
        SwitchCompat switch1;
        TextView numberView, time1, time2;
        /**
         * Price per month in credits as text. The pay sheet replaces it with the chat's history
         * when it opens and treats non-numeric text as 2.
         */
        String price = "2";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            v = inflater.inflate(R.layout.chattab1, container, false);

            // Takes Edit2's helper when it exists and opens a new one otherwise; db is static, so
            // the other pages use it afterwards too.
            db = Edit2.db;

            // Edit2 may not hold a database yet, so open a fresh helper
            if (db == null) {
                db = new JCGSQLiteHelper(context);
            }
            if (presenceText.contains("1970")) {
                presenceText.isEmpty();
            }
            book = db.readBook(sid);
            // A missing history or news text falls back to a fixed default string.
            history = book.getHistory() != null ? book.getHistory() : "I've got your number";
            if (book.getNews() != null) {
                news = book.getNews();
            } else {
                news = "Let us talk on Magrotte";
            }

            tv1 = v.findViewById(R.id.myid);
            tv2 = v.findViewById(R.id.myid2);
            tv3 = v.findViewById(R.id.myid3);
            tv4 = v.findViewById(R.id.myid4);
            time1 = v.findViewById(R.id.time1);
            time2 = v.findViewById(R.id.time2);
            time2 = v.findViewById(R.id.time2);
            switch1 = v.findViewById(R.id.switch1);
            messageImageView = v.findViewById(R.id.files);
            progress7 = v.findViewById(R.id.progressBar7);
            callButton = v.findViewById(R.id.call);

            // A block value above 1 shows the switch off; turning the switch off stores 2, and on 0.
            if (book.getBlock() > 1) {
                switch1.setChecked(false);
            } else {
                switch1.setChecked(true);
            }

            // Turning the switch on clears the block only when it is above 1: 2 becomes 0, while 1
            // stays 1. Turning it off always stores 2, and each change is saved to the local
            // table.
            switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (book == null) {
                        book = db.readBook(sid);
                    }
                    if (isChecked) {
                        if (book.getBlock() > 1) {
                            book.setBlock(0);
                        }
                    } else {
                        book.setBlock(2);
                    }
                    db.updateBook(book);
                }
            });

            // The call button is hidden for an id that Var.isAlphaNumeric rejects, and tapping the
            // number copies a link only for such an id.
            if (!Var.isAlphaNumeric(sid)) {
                callButton.setVisibility(View.GONE);
            }
            numberView = v.findViewById(R.id.numero);
            title.equals(sid);
            numberView.setText(Var.filternum(sid));

            try {
                time1.setText(Universel.dateWithMounth(book.getTimestamp()));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Opening this page cancels every notification the app has posted.
            NotificationManager notificationMgr = (NotificationManager) AppData.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationMgr.cancelAll();

            // time2 shows the same date as time1, without the array-bounds guard.
            time2.setText(Universel.dateWithMounth(book.getTimestamp()));

            numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Var.isAlphaNumeric(sid)) {
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Older platforms offer only the text ClipboardManager. Both paths
                            // copy the group's link, "http://magrotte.com/" followed by the shown id.
                            clipboard.setText("http://magrotte.com/" + numberView.getText());
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text label", "http://magrotte.com/" + numberView.getText());
                            clipboard.setPrimaryClip(clip);
                        }

                        // The toast is created with placeholder text that setText replaces with
                        // the copied-link message before it shows.
                        Toast toast = Toast.makeText(context, "no",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setText(R.string.ucopy);
                        toast.show();
                    }
                }
            });

            tv1.setText("New");
            tv3.setText("History");
            try {
                tv2.setText(Emoji.replaceEmoji(Var.unescapeJava(news), tv2.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                tv4.setText(Emoji.replaceEmoji(Var.unescapeJava(history), tv4.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // This entry opens the map picker with "PICK", under request 501, whose result adds a
            // person to the group.
            v.findViewById(R.id.textView39).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pickIntent = new Intent(context, Map.class);
                    pickIntent.putExtra("PICK", "PICK");

                    startActivityForResult(pickIntent, 501);
                }
            });

            // Groups show unfollow and read the local admin flag; the add-person entry and the
            // news and history editors are offered only to an admin or the group's owner.
            if (book.getisphone() == 0) {

                v.findViewById(R.id.unfollow).setVisibility(View.VISIBLE);
                isadmin = db.readBook_M(Var.full_num(), sid).getIsadmin();

                try {
                    if (book == null) {
                        book = db.readBook(sid);
                    }
                    Log.e("tagat", "gggggggggggggggggggggggggggggg " + book.getNumero());

                    if (isadmin != 1 && !Var.full_num().equals(book.getNumero())) {
                        v.findViewById(R.id.textView39).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.textView39).setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (book == null) {
                    book = db.readBook(sid);
                }
                try {
                    // only admins and the owner may edit the news and history texts
                    if (isadmin == 1 || Var.full_num().equals(book.getNumero())) {
                        tv2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent editIntent = new Intent(getContext(), Nameset.class);
                                editIntent.putExtra("from", "news");
                                editIntent.putExtra("groupid", sid);
                                editIntent.putExtra("value", tv2.getText().toString());

                                startActivity(editIntent);
                            }
                        });
                        tv4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent editIntent = new Intent(context, Nameset.class);
                                editIntent.putExtra("from", "history");
                                editIntent.putExtra("groupid", sid);
                                editIntent.putExtra("value", tv4.getText().toString());

                                startActivity(editIntent);
                            }
                        });
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else if (book.getisphone() == 1) {

                // One-to-one chats show the call button, hide add-person and unfollow, and a tap
                // only shows a snackbar.
                callButton.setVisibility(View.VISIBLE);
                v.findViewById(R.id.textView39).setVisibility(View.GONE);

                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CallScreenActivity.class);
                        intent.putExtra("sid", sid);

                        Snackbar.make(view, "In Maintenance", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                });

                v.findViewById(R.id.unfollow).setVisibility(View.GONE);
            }

            // Unfollow asks for confirmation with the chat title appended to the label.
            v.findViewById(R.id.unfollow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(getString(R.string.unfollow) + " " + title);
                }
            });

            // Grid loads the members into the grid view; once they are in, Grid.filled runs Tab2's
            // sendSignedMessage.
            gridView = v.findViewById(R.id.gridviewid);
            gridView.setExpanded(true);
            new Grid(gridView, sid, context);

            // When the book has no type, the "type" extra of the launch intent is used.
            if (chatType == null) {
                chatType = intent.getStringExtra("type");
            }
            // Deals store "1" as the history and save it; the pay sheet later reads history as the
            // price, so unless it changes in between, each month costs 1 credit.
            if (chatType != null && chatType.matches("deals")) {
                book.setHistory("1");
                db.updateBook(book);
                v.findViewById(R.id.paynow).setVisibility(View.VISIBLE);
            }

            // The files entry shows the gallery dialog in mode 13 for this chat's book.
            v.findViewById(R.id.files).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GridGallery picpick = new GridGallery();
                    picpick.showGridGallery(context, db.readBook(sid), 13);

                    picpick.show(fmanager, "Dialog");
                }
            });
            // The pay sheet shows the credit balance, the title, the picture, the price and the
            // owner. Its month field previews the total for values from 1 to 24, and confirming
            // charges that many months at the current price.
            v.findViewById(R.id.paynow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    bottomSheetDialog = new BottomSheetDialog(context);
                    bottomSheetDialog.setContentView(R.layout.consum_credit);
                    bottomSheetDialog.findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomSheetDialog.dismiss();
                        }
                    });
                    bottomSheetDialog.findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final MaterialDialog alertDialogBuilder = new MaterialDialog(context);

                            alertDialogBuilder.setMessage(R.string.topay);
                            alertDialogBuilder.setCanceledOnTouchOutside(false)
                                    .setPositiveButton(R.string.yes, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            // An empty month field counts as 1 month. With "3"
                                            // entered and a price of "5", magrottePay receives 3
                                            // and a total of 15 credits.
                                            int n = 1;
                                            if (!((EditText) bottomSheetDialog.findViewById(R.id.textedit46)).getText().toString().isEmpty())
                                                n = 0 + Integer.valueOf(((EditText) bottomSheetDialog.findViewById(R.id.textedit46)).getText().toString());
                                            Var.magrottePay(n, (0
                                                    + (Var.isNumeric(price) ? Integer.valueOf(price) : 2)) * n, (TextView) bottomSheetDialog.findViewById(R.id.textView43), sid, context);
                                            alertDialogBuilder.dismiss();
                                        }
                                    }).setNegativeButton(R.string.no, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            alertDialogBuilder.dismiss();
                                        }
                                    }).show();
                        }
                    });
                    ((TextView) bottomSheetDialog.findViewById(R.id.textView43)).setText("Total Cdt: " + settings.getInt("magrotte_credit", 0));
                    ((TextView) bottomSheetDialog.findViewById(R.id.textView42)).setText(title);
                    // The round picture appears only when the header loader decoded the full
                    // picture into bitmap.
                    if (bitmap != null)
                        ((ImageView) bottomSheetDialog.findViewById(R.id.imageView13)).setImageDrawable(new RoundImage(bitmap));

                    // Reading the price can fail, for example with no stored book; the failure is
                    // printed and the previous price stays.
                    try {
                        price = db.readBook(sid).getHistory();
                        if (price != null && Var.isNumeric(price)) {
                            ((TextView) bottomSheetDialog.findViewById(R.id.textView41)).setText(db.readBook(sid).getHistory() + "Cdt");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (db.readBook(sid).getNumero() != null)
                        ((TextView) bottomSheetDialog.findViewById(R.id.textView45)).setText("By +" + db.readBook(sid).getNumero());

                    ((EditText) bottomSheetDialog.findViewById(R.id.textedit46)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The preview multiplies the month count by the price, or by 2 when
                            // the price is not numeric: 4 months at "3" shows 12.
                            if (s.length() > 0) {
                                if (Integer.valueOf(s.toString()) <= 24 && Integer.valueOf(s.toString()) >= 1) {
                                    ((TextView) bottomSheetDialog.findViewById(R.id.textView44)).setText("Mounth" +
                                            "(" + s + ")");
                                    if (price != null && Var.isNumeric(price)) {
                                        ((TextView) bottomSheetDialog.findViewById(R.id.textView47)).setText(
                                                "Rs: " +
                                                        (Integer.valueOf(s.toString()) *
                                                                Integer.valueOf(price)) + "Cdt");
                                    } else {
                                        ((TextView) bottomSheetDialog.findViewById(R.id.textView47)).setText("Rs: " +
                                                (Integer.valueOf(s.toString()) *
                                                        2) + "Cdt");
                                    }
                                } else
                                    Snackbar.make(view, R.string.notyet, Snackbar.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    bottomSheetDialog.show();
                }
            });

            return v;
        }

        /**
         * Confirming unfollow removes this chat's messages on the server under the local number.
         * It also deletes the book, the membership and the messages locally, then closes the
         * activity, and removes the membership on the server. The progress dialog closes once that
         * is done, or by itself after 45 seconds at most.
         */
        protected void showDialog(String dialogMessage) {
            final MaterialDialog alertDialogBuilder = new MaterialDialog(context);

            alertDialogBuilder.setMessage(dialogMessage);
            alertDialogBuilder.setCanceledOnTouchOutside(false)
                    .setPositiveButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog = new ProgressDialog(context);
                            dialog.setCancelable(false);
                            dialog.setIndeterminate(true);
                            dialog.setMessage("...");
                            dialog.show();
                            final Handler h = new Handler();

                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    h.removeCallbacks(this);
                                }
                            }, 45000L);

                            // The server copy of this chat's messages under the local number is
                            // deleted first, then the local rows, and the activity finishes before
                            // the server's membership removal reports back.
                            FirebaseDatabase.getInstance().getReference()
                                    .child("t_grotte")
                                    .child("messages").child(Var.full_num()).child(sid).removeValue();
                            Book book = new Book();
                            book.setServerId(sid);

                            try {
                                db.deleteBook(book);
                                db.removeBook_M(Var.full_num(), sid);
                                db.clearChat(sid);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            activity.finish();
                            FirebaseDatabase.getInstance().getReference().child("t_grotte").child("members").child(sid).child(Var.full_num()).
                                    removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialogBuilder.dismiss();
                        }
                    }).setNegativeButton("No", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialogBuilder.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Setup task run from onCreate. Its pre-execute step stores the latest timestamp and reads the
     * admin flag on the main thread; the background step fetches the chat picture, and the result,
     * when there is one, is sent as a notification.
     */
    class push extends AsyncTask<String, String, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without stored messages or a membership row a NullPointerException is thrown, and
            // isadmin falls back to 0.
            try {
                editor.putLong("max_timestamp_" + sid, db.getMaxTimeStamp(sid).getTimestamp());
                editor.commit();
                db.updateBook(sid, db.getMaxTimeStamp(sid).getCount());
                isadmin = db.readBook_M(Var.full_num(), sid).getIsadmin();
            } catch (NullPointerException e) {
                isadmin = 0;
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            // on a metered connection the picture is only fetched when data saving is off
            if (Var.chkStatus(context) == 1) {
                if (!settings.getBoolean("reduce_consumption", false)) {
                    getSavePimg(sid, "photos");
                }
            } else {
                getSavePimg(sid, "photos");
            }
            // Returns "<full number>create_group" when the local user owns a group (isphone 0)
            // that has no stored messages yet; otherwise it returns null and nothing is sent.
            Book book = db.readBook(sid);
            try {
                if (Var.full_num().equals(book.getNumero()) && db.readBook_chat(sid).size() == 0
                        && book.getisphone() == 0) {
                    return Var.full_num() + "create_group";
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * onPostExecute runs on the main thread, and sendMessage there posts the creation notice
         * into the list.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) sendMessage((String) o, UserType.OTHER, MessageType.NOTIFICATION, "notification");
        }
    }

    /**
     * Builds the three chat pages. Page 0 is Tab1 and page 1 is Tab2; any other position creates a
     * Comments page and keeps it in the outer comments field for onPageScrolled.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        int[] intTitles;
        int NumbOfTabs;
        CharSequence[] Titles;

        /**
         * Keeps CharSequence titles, which getPageTitle returns by position.
         */
        public ViewPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mNumbOfTabs) {
            super(fm);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabs;
        }

        /**
         * Keeps icon resource ids; onCreate uses this constructor with the three tab icons.
         */
        public ViewPagerAdapter(FragmentManager fm, int[] mTitles, int mNumbOfTabs) {
            super(fm);

            this.intTitles = mTitles;
            this.NumbOfTabs = mNumbOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new Tab1();
            } else if (position == 1) {
                return new Tab2();
            } else {
                comments = new Comments();
                return comments;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        /**
         * The page count is the number given to the constructor, 3 in onCreate.
         */
        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }

    /**
     * Fragment that inflates the chattab1 layout and keeps its "num" argument, which defaults to 1
     * when no arguments are set.
     */
    public static class ArrayListFragment extends Fragment {
        int mNum;

        /**
         * Stores num under "num" in the arguments bundle, so the value survives the fragment being
         * recreated.
         */
        static ArrayListFragment newInstance(int num) {
            ArrayListFragment f = new ArrayListFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.chattab1, container, false);

            return v;
        }
    }

    /**
     * Pager adapter with Var.NUM_ITEMS pages, each an ArrayListFragment given its own position.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return Var.NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            return ArrayListFragment.newInstance(position);
        }
    }
}

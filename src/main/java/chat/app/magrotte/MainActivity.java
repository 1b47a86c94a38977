package chat.app.magrotte;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import preference.ChangeBackground;
import preference.SettingsHome;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.Edit2;
import streetview.Num;

/**
 * The launcher and main host: a pager with the chat list (Tab1), the contacts and groups (Tab2), the info
 * feed (Infos) and the settings (SettingsHome). Every static below is read by other screens and
 * is set in onCreate before the pages are built. A user with no number yet goes to registration
 * (Num) instead.
 */
public class MainActivity extends AppCompatActivity {
    /** This activity, for dialogs, runOnUiThread and startActivityForResult from other classes. */
    public static Activity activity;
    /** The bar holding the tabs; Infos hides it while its camera panel shows. */
    public static AppBarLayout appBar;
    /** The contact books of the local database, keyed by cleaned number. */
    public static Map<String, Book> contacts = new HashMap<>();
    public static Context context;
    public static JCGSQLiteHelper db;
    /** Offers to buy credit; its button opens Credit. */
    public static Dialog creditDialog;
    /** Editor and reader of the default preferences. */
    public static SharedPreferences.Editor editor;
    public static SharedPreferences settings;
    /** Row position in the contacts and groups list (Tab2) to the local database row id of its book. */
    public static Map<Integer, Integer> contactRowIds = new HashMap<>();
    /** The books of the chat list (Tab1) and their adapter. */
    public static List<Book> lesbooks;
    public static RecyclerView.Adapter<?> recyclerAdapter;
    /** The pager of the four pages; it shows the chat background. */
    public static ViewPager mPager;
    /** The connection banner and its text, updated by Edit2. */
    public static View banner;
    public static TextView bannerText;
    /** The chat list (Tab1) and the contacts and groups list (Tab2). */
    public static RecyclerView rv, rv2;
    /**
     * The list whose getChildPosition the list adapters call: the chat list. The position comes
     * from the tapped row's own holder, so rows of the contacts list resolve through it too.
     */
    public static RecyclerView positionList;
    /** The kind of the next post or group: info, chat, deals or debate. */
    public static String postKind;
    public static FragmentManager supportfman;
    /** Whether Infos.firebase has been started for this screen. */
    private boolean feedSynced;

    /** Kinds offered by InputDialog, in the order of R.array.screen_post_kinds. */
    static final String[] KINDS = {"info", "chat", "deals", "debate"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();
        if (TextUtils.isEmpty(Var.full_num())) {
            startActivity(new Intent(this, Num.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity = this;
        context = this;
        supportfman = getSupportFragmentManager();
        db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
        postKind = KINDS[0];
        contacts = new HashMap<>();
        for (Book book : db.readBook_contact()) {
            contacts.put(Var.getCleanNum(book.getServerId()), book);
        }
        // The phone's contacts join them once reading them is allowed (request 1113).
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Var.pullContacts(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1113);
        }
        appBar = findViewById(R.id.appbar);
        banner = findViewById(R.id.banner);
        bannerText = findViewById(R.id.tt);
        creditDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.screen_credit_offer)
                .setPositiveButton(R.string.screen_credit_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MainActivity.this, Credit.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        mPager = findViewById(R.id.pager);
        // The saved chat background: a picture path wins, else an index into
        // ChangeBackground.backgrounds (0 and 1 mean none).
        String picture = settings.getString("image_de_fond_string", "");
        int index = settings.getInt("image_de_fond_int", 0);
        if (!picture.isEmpty()) {
            mPager.setBackgroundDrawable(Drawable.createFromPath(picture));
        } else if (index > 1) {
            mPager.setBackgroundResource(ChangeBackground.backgrounds[index]);
        }

        feedSynced = savedInstanceState != null;
        // All four pages stay built, so rv, rv2 and the feed exist for the services.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(new Pages(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(mPager);

        // While this screen lives, each Edit2 start publishes the user's presence.
        Edit2.isActive = true;
        startService(new Intent(this, Edit2.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Edit2.isActive = false;
    }

    /**
     * Infos.firebase reads the feed page's context and Edit2's database, so it runs once, posted
     * from the first resume to the pager: it runs once the pager is attached and has built its
     * pages, so the page has its view, and the Edit2 started in onCreate runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!feedSynced) {
            feedSynced = true;
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f instanceof Infos) {
                            ((Infos) f).firebase();
                        }
                    }
                }
            });
        }
    }

    /**
     * Lets the user choose the kind of the post being written; the choice goes to postKind.
     */
    public static void InputDialog(Activity act) {
        new AlertDialog.Builder(act)
                .setTitle(R.string.screen_post_kind)
                .setItems(R.array.screen_post_kinds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postKind = KINDS[which];
                    }
                })
                .show();
    }

    /**
     * The credit label of the feed header (layout text) names this method in android:onClick,
     * which Android looks up on the activity: the feed page opens its purchase sheet.
     */
    public void open_purchase(View v) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Infos) {
                ((Infos) f).open_purchase(v);
            }
        }
    }

    /**
     * Request 120 comes back from FinalSender, which has already made the post and rebuilt the
     * feed adapter (it sets no result code): the feed shows that adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120) {
            Infos.rec.setAdapter(Infos.myadapter);
        }
    }

    /**
     * Infos asks with 1 for the camera (photo button) or the microphone (post field), and with
     * 1213 for storage after the microphone. Once allowed, the step the tap was after goes on.
     * onCreate asks with 1113 for the contacts, which are then pulled in.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == 1 && Manifest.permission.CAMERA.equals(permissions[0])) {
            // Opens the camera panel as the photo button does.
            Infos.mCamera = Infos.getCameraInstance(0);
            // Null while another app holds the camera: the panel stays closed.
            if (Infos.mCamera == null) return;
            Infos.mPreview = new CameraPreview(this, Infos.mCamera);
            Infos.mCamera.setDisplayOrientation(90);
            Infos.preview.addView(Infos.mPreview);
            Infos.isCameraing = true;
            Infos.params.height = 0;
            appBar.setLayoutParams(Infos.params);
            Infos.rec.setVisibility(View.GONE);
            Infos.video_Relative.setVisibility(View.VISIBLE);
        } else if (requestCode == 1 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1213);
        } else if (requestCode == 1 || requestCode == 1213) {
            // Opens the post screen as the post field does.
            Intent talk = new Intent(this, Acforapp.class);
            talk.putExtra("title", Infos.editText.getText().toString());
            startActivity(talk);
        } else if (requestCode == 1113) {
            Var.pullContacts(this);
        }
    }

    /**
     * The four pages, titled from R.array.screen_main_tabs.
     */
    class Pages extends FragmentPagerAdapter {
        Pages(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Tab1();
                case 1:
                    return new Tab2();
                case 2:
                    return new Infos();
                default:
                    return new SettingsHome();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.screen_main_tabs)[position];
        }
    }

    /**
     * The chat list: the books of readBook2 in RecyclerAdapter2, reloaded each time the page shows.
     */
    public static class Tab1 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.screen_list, container, false);
            rv = view.findViewById(R.id.list);
            positionList = rv;
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            setupRecyclerView(rv);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            setupRecyclerView(rv);
        }

        /**
         * Reloads the chat list into recyclerView. Does nothing while no list exists (the sync
         * service calls it with or without this screen).
         */
        public static void setupRecyclerView(RecyclerView recyclerView) {
            if (recyclerView == null) {
                return;
            }
            lesbooks = db.readBook2();
            recyclerAdapter = new RecyclerAdapter2(lesbooks);
            recyclerView.setAdapter(recyclerAdapter);
        }
    }

    /**
     * The contacts: the contact books in RecyclerAdapter, with contactRowIds mapping each row to its
     * database id; reloaded each time the page shows.
     */
    public static class Tab2 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.screen_list, container, false);
            rv2 = view.findViewById(R.id.list);
            rv2.setLayoutManager(new LinearLayoutManager(getContext()));
            setupRecyclerView(rv2);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            setupRecyclerView(rv2);
        }

        public static void setupRecyclerView(RecyclerView recyclerView) {
            // The contacts, then the groups, which a row's menu can share into a chat.
            List<Book> books = db.readBook_contact();
            for (Book book : db.readBook2()) {
                if (book.getisphone() == 0) {
                    books.add(book);
                }
            }
            contactRowIds.clear();
            for (int i = 0; i < books.size(); i++) {
                contactRowIds.put(i, books.get(i).getId());
            }
            recyclerView.setAdapter(new RecyclerAdapter(books));
        }
    }
}

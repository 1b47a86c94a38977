package streetview;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;
import chat.app.magrotte.RecyclerAdapter_all;
import chat.app.magrotte.RoundImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Var;

/**
 * Picks the chat to share into. What is shared depends on from: "share_group" the group whose id
 * is in extra "server", "share_message" the messages of ActionModeCallback.getItems(), "file" the
 * media of a SEND intent (fileUri), "sos" a call for help. A tap on a chat opens it and sends.
 */
public class Fetch_all extends AppCompatActivity {
    /** Row position to the local database row id of its book. */
    public static java.util.Map<Integer, Integer> bookIds = new HashMap<>();
    public static String from;
    /** The group id to share. */
    public static String message;
    public static Uri fileUri;
    public static RecyclerView v;
    public static MenuInflater inflater;
    public static Menu mMenu;
    public static ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.screen_share_to);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        message = intent.getStringExtra("server");
        if (from == null && Intent.ACTION_SEND.equals(intent.getAction())) {
            from = "file";
            fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        v = findViewById(R.id.list);
        v.setLayoutManager(new LinearLayoutManager(this));
        List<String> titles = new ArrayList<>();
        List<String> counts = new ArrayList<>();
        List<String> types = new ArrayList<>();
        List<Drawable> icons = new ArrayList<>();
        bookIds = new HashMap<>();
        for (Book book : JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook2()) {
            bookIds.put(titles.size(), book.getId());
            titles.add(book.getTitle());
            counts.add("" + book.getCount());
            types.add(book.getType());
            icons.add(icon(book));
        }
        v.setAdapter(new RecyclerAdapter_all(titles, counts, types, icons, this));
    }

    /**
     * The chat's saved thumbnail, else the default icon of its type.
     */
    Drawable icon(Book book) {
        File thumbnail = new File(getFilesDir(), "thum_" + book.getServerId() + ".jpg");
        if (thumbnail.length() > 0) {
            return new RoundImage(BitmapFactory.decodeFile(thumbnail.getAbsolutePath()));
        }
        String type = book.getType();
        return "info".equalsIgnoreCase(type) ? Var.infoIcon : "deals".equalsIgnoreCase(type) ? Var.dealsIcon
                : "debate".equalsIgnoreCase(type) ? Var.debateIcon : "".equals(type) ? Var.emptyTypeIcon : Var.personIcon;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflater = getMenuInflater();
        mMenu = menu;
        return true;
    }
}

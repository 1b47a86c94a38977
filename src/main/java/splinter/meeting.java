package splinter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;
import chat.app.magrotte.RecyclerAdapter_Meet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meetings: one row per chat of the chat list that has a meeting, with the meeting's begin
 * time.
 */
public class meeting extends AppCompatActivity {
    /** The list; RecyclerAdapter_Meet asks it for row positions. */
    public static RecyclerView list;
    /** Row position to the local database row id of the chat's book. */
    public static Map<Integer, Integer> bookIds = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
        List<String> titles = new ArrayList<>();
        List<String> counts = new ArrayList<>();
        List<String> times = new ArrayList<>();
        List<Drawable> icons = new ArrayList<>();
        bookIds = new HashMap<>();
        for (Book book : db.readBook2()) {
            Book_meet meet = db.readBook_meeting(book.getServerId());
            if (meet != null) {
                bookIds.put(titles.size(), book.getId());
                titles.add(book.getTitle());
                counts.add("");
                times.add(meet.getBeginTime());
                icons.add(Var.personIcon);
            }
        }
        list.setAdapter(new RecyclerAdapter_Meet(titles, counts, times, icons));
    }
}

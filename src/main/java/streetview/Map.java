package streetview;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;
import chat.app.magrotte.RecyclerAdapter3;

import splinter.JCGSQLiteHelper;

/**
 * The contact list (RecyclerAdapter3). A tap opens the chat with that contact, or, when started
 * with extra "PICK", adds the contact to the open group chat and closes.
 */
public class Map extends AppCompatActivity {
    /** The list; v answers row positions, and rv is the same list. */
    public static RecyclerView v, rv;
    /** The extra "PICK"; null in the normal mode. */
    public static String PICK;
    public static Activity activityA;
    /** Server id of the picked contact. */
    public static String selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        PICK = getIntent().getStringExtra("PICK");
        activityA = this;
        v = findViewById(R.id.list);
        rv = v;
        v.setLayoutManager(new LinearLayoutManager(this));
        v.setAdapter(new RecyclerAdapter3(JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook_contact()));
    }
}

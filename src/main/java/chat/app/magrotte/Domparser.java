/*
 * Lists the account settings as plain text rows from R.array.screen_account_items and, on a tap,
 * opens the screen of the same index in screens, so the array and screens must keep the same order
 * and length.
 */
package chat.app.magrotte;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import preference.About_me;
import preference.ChangeNum;
import preference.DeleteAccount;

/**
 * The account settings: change the number, delete the account, or tell about oneself.
 */
public class Domparser extends AppCompatActivity {
    /** Screens in the order of R.array.screen_account_items. */
    final Class<?>[] screens = {ChangeNum.class, DeleteAccount.class, About_me.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_domparser);
        ListView list = findViewById(R.id.items);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.screen_account_items)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes screens directly: 0 opens ChangeNum, 1
                // DeleteAccount and 2 About_me.
                startActivity(new Intent(Domparser.this, screens[position]));
            }
        });
    }
}

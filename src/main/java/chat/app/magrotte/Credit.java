package chat.app.magrotte;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Buying credit: shows the credit held (pref magrotte_credit) and the packs on sale. No payment
 * service is available, so every purchase answers unpaid and no credit is added.
 */
public class Credit extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_credit);
        int credit = PreferenceManager.getDefaultSharedPreferences(this).getInt("magrotte_credit", 0);
        ((TextView) findViewById(R.id.credit)).setText(getString(R.string.screen_credit_held, credit));
        ListView packs = findViewById(R.id.packs);
        packs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.screen_credit_packs)));
        packs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!purchase(position)) {
                    Toast.makeText(Credit.this, R.string.screen_credit_unpaid, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Pays for a pack. There is no payment service, so the answer is always unpaid.
     */
    boolean purchase(int pack) {
        return false;
    }
}

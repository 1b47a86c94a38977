package preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;

/**
 * Screen for ten free-text profile answers. Pressing the button writes them to the default shared
 * preferences. Nothing is read back, so the boxes start empty each time.
 */
public class About_me extends AppCompatActivity {
    TextView t1,t2,t3,t4,t5,t6,t7,t8,t9,t10;
    Button button;
    /**
     * Field initializers run before onCreate, so they use the AppData.getAppContext() context
     * rather than this activity.
     */
    SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    SharedPreferences.Editor editor=settings.edit();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_me);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        t1=(TextView)findViewById(R.id.editText1);
        t1.setHint(R.string.age);
        t2=(TextView)findViewById(R.id.amount);
        t2.setHint(R.string.travail);
        t3=(TextView)findViewById(R.id.editText3);
        t3.setHint(R.string.domain_d_activ);
        t4=(TextView)findViewById(R.id.editText4);
        t4.setHint(R.string.competence);
        t5=(TextView)findViewById(R.id.editText5);
        t5.setHint(R.string.homme_politiq);
        t6=(TextView)findViewById(R.id.editText6);
        t6.setHint(R.string.site_qon_aime);
        t7=(TextView)findViewById(R.id.editText7);
        t7.setHint(R.string.pays_quon_aime);
        t8=(TextView)findViewById(R.id.editText8);
        t8.setHint(R.string.star_quon_aime);
        t9=(TextView)findViewById(R.id.editText9);
        t9.setHint(R.string.hobbi);
        t10=(TextView)findViewById(R.id.editText10);
         t10.setHint(R.string.votr_sex);
        button=(Button)findViewById(R.id.button102);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key matches the hint's string resource name. Text is stored exactly as
                // typed, and an empty box stores an empty string.
                editor.putString("age",t1.getText().toString());
                editor.putString("travail",t2.getText().toString());
                editor.putString("domain_d_activ",t3.getText().toString());
                editor.putString("competence",t4.getText().toString());
                editor.putString("homme_politiq",t5.getText().toString());
                editor.putString("site_qon_aime",t6.getText().toString());
                editor.putString("pays_quon_aime",t7.getText().toString());
                editor.putString("star_quon_aime",t8.getText().toString());
                editor.putString("hobbi",t9.getText().toString());
                editor.putString("votr_sex",t10.getText().toString());
                // commit() writes synchronously, so all ten keys are saved in one write before the
                // click returns.
                editor.commit();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are inflated. Returning true only keeps the options menu enabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar back arrow simply finishes this screen.
            case android.R.id.home:

                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

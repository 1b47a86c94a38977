/*
 * Shows a form of ten text boxes for personal details and saves them into the app-wide default
 * shared preferences. onCreate gives each box a hint from a string resource. The button's click
 * copies every box's current text into the shared editor and commits, using a key spelled like
 * that box's hint resource name. The Up arrow in the action bar closes the screen.
 */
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

public class About_me extends AppCompatActivity {
    TextView ageBox,jobBox,activityFieldBox,skillsBox,politicianBox,favouriteSiteBox,favouriteCountryBox,favouriteStarBox,hobbyBox,sexBox;
    Button button;
    /**
     * Both fields are set at field initialisation, before onCreate, so AppData.getAppContext()
     * must already return a context when the activity is constructed. The one editor is reused for
     * every click.
     */
    SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    SharedPreferences.Editor editor=settings.edit();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_me);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        // Layout ids do not follow the field order: the job box is R.id.amount, and the others are
        // editText1 and editText3 to editText10.
        ageBox=findViewById(R.id.editText1);
        ageBox.setHint(R.string.age);
        jobBox=findViewById(R.id.amount);
        jobBox.setHint(R.string.travail);
        activityFieldBox=findViewById(R.id.editText3);
        activityFieldBox.setHint(R.string.domain_d_activ);
        skillsBox=findViewById(R.id.editText4);
        skillsBox.setHint(R.string.competence);
        politicianBox=findViewById(R.id.editText5);
        politicianBox.setHint(R.string.homme_politiq);
        favouriteSiteBox=findViewById(R.id.editText6);
        favouriteSiteBox.setHint(R.string.site_qon_aime);
        favouriteCountryBox=findViewById(R.id.editText7);
        favouriteCountryBox.setHint(R.string.pays_quon_aime);
        favouriteStarBox=findViewById(R.id.editText8);
        favouriteStarBox.setHint(R.string.star_quon_aime);
        hobbyBox=findViewById(R.id.editText9);
        hobbyBox.setHint(R.string.hobbi);
        sexBox=findViewById(R.id.editText10);
         sexBox.setHint(R.string.votr_sex);
        button=findViewById(R.id.button102);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key equals the hint's resource name, for example the age box is saved as
                // "age". A box left empty stores an empty string rather than removing the key.
                editor.putString("age",ageBox.getText().toString());
                editor.putString("travail",jobBox.getText().toString());
                editor.putString("domain_d_activ",activityFieldBox.getText().toString());
                editor.putString("competence",skillsBox.getText().toString());
                editor.putString("homme_politiq",politicianBox.getText().toString());
                editor.putString("site_qon_aime",favouriteSiteBox.getText().toString());
                editor.putString("pays_quon_aime",favouriteCountryBox.getText().toString());
                editor.putString("star_quon_aime",favouriteStarBox.getText().toString());
                editor.putString("hobbi",hobbyBox.getText().toString());
                editor.putString("votr_sex",sexBox.getText().toString());
                // commit writes synchronously on the UI thread, so the values are stored when
                // onClick returns. The screen stays open afterwards.
                editor.commit();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow's id; finishing returns to whichever screen started this one.
            case android.R.id.home:

                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

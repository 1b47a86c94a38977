/*
 * Lets the user delete their account. onCreate presets the country picker from the SIM country,
 * then wires the listeners. The submit button removes the remote person record, the stored number
 * and the local tables, then closes the app.
 */
package preference;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.R;

import com.google.firebase.database.FirebaseDatabase;
import com.hbb20.CountryCodePicker;

import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.ActionBarCompat;

/**
 * Single-number screen. The picker ccs, the code box and the num box work together.
 */
public class DeleteAccount extends AppCompatActivity {
    private CountryCodePicker ccs;
    private EditText code,num;
    private Button submit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        ccs=findViewById(R.id.ccp);
        num=findViewById(R.id.num);
        code=findViewById(R.id.code);
        submit=findViewById(R.id.submit);
        final TelephonyManager tm = (TelephonyManager)getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        // The SIM's country as an ISO code, used below to preset the picker.
        String countryCode = tm.getSimCountryIso();

        ccs.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                code.setText(ccs.getSelectedCountryCode());
            }
        });
        // Var.getPhoneCode's result must be digits, or Integer.valueOf throws. A
        // NumberFormatException is printed, any other runtime exception is ignored, and in both
        // cases the picker keeps its default. When the check passes, the same code is set twice.
        try {
            if(countryCode != "") {
                ccs.setCountryForPhoneCode(Integer.valueOf(Var.getPhoneCode(countryCode)));
            }
            ccs.setCountryForPhoneCode(Integer.valueOf(Var.getPhoneCode(countryCode)));
        }
        catch ( NumberFormatException e) {
            e.printStackTrace();
        }
        catch(RuntimeException e) {

        }
        // Touching the number box moves the picker to the code typed in the code box. Returning
        // false lets the touch go on, so the box still takes focus.
        num.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(code.getText().length() > 0) {
                    new ActionBarCompat().pickCountry(ccs, code.getText().toString());

                }

                return false;


            }
        });
        // Removes the person record, the number from the prefs and the local tables, and closes
        // the app: the next start asks for a number again.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseDatabase.getInstance().getReference().child("t_grotte").child("person").child(Var.full_num()).removeValue();
                Var.editor.remove("numero").remove("coutrycode").commit();
                JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(DeleteAccount.this);
                // onUpgrade is called directly, with old and new version both 1, to run the
                // helper's reset on an open writable database; no real version change is involved.
                db.onUpgrade(db.getWritableDatabase(), 1, 1);
                // Closes this activity and every activity below it in the same task, not just this
                // screen.
                finishAffinity();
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

            case android.R.id.home:

                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

package preference;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;

import customview.MaterialDialog;

import splinter.Var;

import streetview.ActionBarCompat;
import streetview.Num;

/**
 * Screen for moving from an old number (ccs, oldCode, oldNum) to a new one (ccp, newCode, newNum).
 */
public class ChangeNum extends AppCompatActivity {

    EditText newCode,newNum,oldNum,oldCode;
    CountryCodePicker ccs,ccp;
    Button submit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        ccs=findViewById(R.id.ccp1);
        ccp=findViewById(R.id.ccp2);
        newNum=findViewById(R.id.num2);
        oldNum=findViewById(R.id.num1);
        newCode=findViewById(R.id.code2);
        oldCode=findViewById(R.id.code1);
        submit=findViewById(R.id.submit);
        final TelephonyManager tm = (TelephonyManager)getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        Log.e("countryCode","countryCode " +countryCode);



        // Picking a country writes its code into the matching code box.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                newCode.setText(ccp.getSelectedCountryCode());
            }
        });
        ccs.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                oldCode.setText(ccs.getSelectedCountryCode());
            }
        });


        // Var.getPhoneCode's result must be digits, or Integer.valueOf throws. A NumberFormatException is
        // printed and any other runtime exception is ignored, so the pickers keep their defaults.
        // ccp is set whatever the check gives, but if the ccs call throws, ccp is left unchanged.
        try {
               if(countryCode != "") {
                   ccs.setCountryForPhoneCode(Integer.valueOf(Var.getPhoneCode(countryCode)));

               }

                ccp.setCountryForPhoneCode(Integer.valueOf(Var.getPhoneCode(countryCode)));

           }
        catch (NumberFormatException e) {
            e.printStackTrace();

        }
        catch(RuntimeException e) {

        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Num.nume holds only the old local number, without its code. The OK button
                    // checks its length.
                    Num.nume=oldNum.getText().toString();
                String change=getString(R.string.change_num);
                    // Joins "+", the code and the number. Code "33" with number "612345678" shows
                    // "+33612345678".
                    showDialog(change+"  "+"+" + oldCode.getText().toString()+oldNum.getText().toString()+" "+getString(R.string.to_o)+" "+"+"+newCode.getText().toString() +newNum.getText().toString());


            }
        });

        newNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the number box moves the picker to the typed code. A code with no
                // digits, or too many for an int, leaves the picker as it is. Returning false lets
                // the touch continue, so the box still takes focus.
                if(newCode.getText().length() > 0) {
                    new ActionBarCompat().pickCountry(ccp, newCode.getText().toString());


                }


                return false;


            }
        });
        oldNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(oldCode.getText().length() > 0) {
                    new ActionBarCompat().pickCountry(ccs, oldCode.getText().toString());

                }

                return false;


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

    /**
     * Takes the finished message text. OK shows "no" when the old number is under 6 characters,
     * else moves the account to the new number. Modify only closes the dialog.
     */
    protected void showDialog(String message) {
        final MaterialDialog alertDialogBuilder = new MaterialDialog(this);

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setCanceledOnTouchOutside(false)
                .setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Num.nume.length() < 6 ){
                            Toast.makeText(ChangeNum.this, "no",Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Moves the person record to the new number, which the prefs then hold.
                            final DatabaseReference person = FirebaseDatabase.getInstance().getReference().child("t_grotte").child("person");
                            final String old = Var.full_num(), code = newCode.getText().toString(), num = newNum.getText().toString();
                            person.child(old).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    person.child((code + num).replace(" ", "")).setValue(dataSnapshot.getValue());
                                    person.child(old).removeValue();
                                    Var.editor.putString("numero", num).putString("coutrycode", code).commit();
                                    finish();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }

                        alertDialogBuilder.dismiss();

                    }
                })
                .setNegativeButton("Modify", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogBuilder.dismiss();

                    }
                }).show();

    }
}

/*
 * Activity that collects money-transfer details from a form and saves them to a local SQLite
 * table. onCreate inflates the transfer form and wires cancel to close the activity and ok to
 * save. It also wires a spinner whose selection sets the static Pcase label and inserts the form
 * into the container. sendToFirebase writes one Money row built from the form fields with a random
 * 12-character marker, then finishes. Pcase, params and randmarker are static, so their values are
 * shared across instances and outlive the activity.
 */
package payprocess;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.R;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

import splinter.JCGSQLiteHelper;
import splinter.Money;
import splinter.Var;

public class Laura extends AppCompatActivity
{


    /**
     * Set to FLOOZ in onCreate and replaced on each spinner selection; being static, other classes
     * can read the last choice.
     */
    public static String Pcase;
 private ViewGroup mContainerView;
 ViewGroup newView;

public static   HashMap<String, Object> params;
    Spinner spin;
    Button    ok;
    Button cancel;
    EditText address;
    EditText amount;
    EditText name;
    EditText num;
    EditText code;
    EditText senderAddress;
    EditText myname;
    /**
     * Regenerated on each save and passed into the Money row written by that save.
     */
    public static String randmarker;
    DatabaseReference databaseReference;
    JCGSQLiteHelper db;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmoney);
        spin = (Spinner) findViewById(R.id.spinner1);
        // Entries come from an array resource; addItem maps positions 0 to 6 to method names and
        // any other position to Western Union.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.spinner_1_case_prompt, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cancel=(Button)findViewById(R.id.cancel);


        // mContainerView is still null here, so this first form is created without a parent and
        // its fields are bound to it.
        newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.flooz, mContainerView, false);
                amount = (EditText) newView.findViewById(R.id.amount);
                address = (EditText) newView.findViewById(R.id.adrre);
                name = (EditText) newView.findViewById(R.id.full_name);
                myname=(EditText) newView.findViewById(R.id.myname); ;
                num = (EditText) newView.findViewById(R.id.phone);
                code = (EditText) newView.findViewById(R.id.code);
                senderAddress = (EditText) newView.findViewById(R.id.adres);


       cancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
        ok = (Button) findViewById(R.id.ok);

        Pcase = "FLOOZ";
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets result code 23 before saving; sendToFirebase then finishes, so the caller
                // receives this code.
                setResult(23);
                sendToFirebase();

            }
        });

        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                       {

                                           @Override  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                           {
                                               addItem(position);

                                           }

                                           @Override public void onNothingSelected(AdapterView<?> parent)
                                           {
                                               addItem(0);

                                           }
                                       }
        );

        // Looked up after the listener is set; addItem depends on this field being assigned.
        mContainerView = (ViewGroup) findViewById(R.id.container);

        // The form is then inflated a second time and every field is rebound, so the views read on
        // save are the ones addItem inserts into the container.
        if (newView != null)
            mContainerView.removeView(newView);
        newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.flooz, mContainerView, false);
                amount = (EditText) newView.findViewById(R.id.amount);
                address = (EditText) newView.findViewById(R.id.adrre);
                name = (EditText) newView.findViewById(R.id.full_name);
                myname=(EditText) newView.findViewById(R.id.myname); ;
                num = (EditText) newView.findViewById(R.id.phone);
                code = (EditText) newView.findViewById(R.id.code);
                senderAddress = (EditText) newView.findViewById(R.id.adres);


    }





    /**
     * Sets Pcase from the spinner position, then detaches the form and re-inserts it at index 0.
     * Detaching first matters because adding a view that already has a parent throws
     * IllegalStateException. Position 3 gives Western Union, and position 9 falls to the default,
     * also Western Union.
     */
    private void addItem(int position)
    {

        switch(position){
            case 0: // Flooz
                Pcase = "FLOOZ";
                break;
            case 1:
                Pcase ="Orange Money";
                break;
            case 2:
                Pcase ="NTN";
                break;
            case 3:
                Pcase ="Western Union";
                break;
            case 4:
                Pcase ="Money Gram";
                break;
            case 5:
                Pcase ="Wari";
                break;
            case 6:
                Pcase ="Ria";
                break;
            default:
                Pcase ="Western Union";
                break;
        }

        if (newView != null)
        mContainerView.removeView(newView);
        // Index 0 places the form before the container's other children.
        mContainerView.addView(newView, 0);

    }

    /**
     * Generates the marker, makes sure the money table exists, reads every form field as text and
     * writes one row, then closes the activity.
     */
    private void sendToFirebase() {

        // A fresh marker for each save; the table's UNIQUE messageid column rejects a row whose
        // marker repeats an earlier one.
        randmarker= Var.generateRandomStr(12);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Replaced with a new empty map on every save.
        params=new HashMap<>();

        db = JCGSQLiteHelper.getHelper(this);

        // IF NOT EXISTS lets this run on every save without failing once the table exists; all
        // values are stored as TEXT, amount included.
        db.creatTable("CREATE TABLE IF NOT EXISTS money(id INTEGER PRIMARY KEY AUTOINCREMENT,messageid TEXT NOT NULL UNIQUE ,mamount TEXT ,code TEXT   ,phonenumber TEXT   ,name TEXT ,sender TEXT  ,address TEXT   ,sender_address TEXT  )");

        // Values are passed as raw text with no validation, so an empty field arrives as an empty
        // string.
        Money money = new Money(
                code.getText().toString(),
                address.getText().toString(),
                num.getText().toString(),
                myname.getText().toString(),
                name.getText().toString(),
                randmarker,
                senderAddress.getText().toString(),
                amount.getText().toString());

        db.createMoney(money);

        // Closes right after the write, which returns the result code set in the ok handler to the
        // caller.
        finish();
}

}

/*
 * Activity that shows one saved money transfer. It reads the messageid extra from its intent,
 * loads the matching Money row through JCGSQLiteHelper, and copies each field into a TextView on
 * the payme layout.
 */
package payprocess;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;

import splinter.JCGSQLiteHelper;
import splinter.Money;

public class pay  extends AppCompatActivity
{

/**
 * Static handle created once when the class loads, from the application context rather than this
 * activity; the editor below is made per instance.
 */
static  SharedPreferences settings =    PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    SharedPreferences.Editor editor = settings.edit();
    TextView senderAddressView,nameView,codeView,senderView,addressView,amountView,phoneView;
    String msgid;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payme);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true) ;
        senderAddressView= (TextView)findViewById(R.id.myid2);
        nameView= (TextView)findViewById(R.id.myid3);
        codeView= (TextView)findViewById(R.id.myid4);
        senderView= (TextView)findViewById(R.id.myid5);
        addressView= (TextView)findViewById(R.id.myid6);
        amountView= (TextView)findViewById(R.id.montant);
        phoneView= (TextView)findViewById(R.id.myid7);
 // Key passed to readMoney; if the intent has no such extra, this is null.
 msgid=getIntent().getStringExtra("messageid");
        JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(this);

// Fields are read without a null check, so a row for msgid must exist before this activity starts.
Money money=    db.readMoney(msgid);
senderAddressView.setText(money.getSender_address());
nameView.setText(money.getName());
codeView.setText(money.getCode());
senderView.setText(money.getSender());
addressView.setText(money.getAddress());
amountView.setText(money.getAmount());
phoneView.setText(money.getPhonenumber());

    }
}

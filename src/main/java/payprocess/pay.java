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

/**
 * Shows one stored transfer, looked up by the messageid intent extra.
 */
public class pay  extends AppCompatActivity
{

/**
 * Static, so it is built from AppData's context when the class loads, and that context must
 * already exist. Each instance still gets its own editor.
 */
static  SharedPreferences settings =    PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    SharedPreferences.Editor editor = settings.edit();
    TextView t1,t2,t3,t4,t5,t6,t7;
    String msgid;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payme);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true) ;
        t1= (TextView)findViewById(R.id.myid2);
        t2= (TextView)findViewById(R.id.myid3);
        t3= (TextView)findViewById(R.id.myid4);
        t4= (TextView)findViewById(R.id.myid5);
        t5= (TextView)findViewById(R.id.myid6);
        t6= (TextView)findViewById(R.id.montant);
        t7= (TextView)findViewById(R.id.myid7);
 // A missing extra yields null, which is passed straight to readMoney.
 msgid=getIntent().getStringExtra("messageid");
        JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(this);

Money money=    db.readMoney(msgid);
// View ids do not follow the field names, so this pairing is the only record of which view shows
// which field.
t1.setText(money.getSender_address());
t2.setText(money.getName());
t3.setText(money.getCode());
t4.setText(money.getSender());
t5.setText(money.getAddress());
t6.setText(money.getAmount());
t7.setText(money.getPhonenumber());

    }
}

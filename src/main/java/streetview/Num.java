/*
 * Registers the user and opens the next screen, either from a typed phone number or from a Google
 * or Facebook account. Each path builds a key (country code plus number, or a key derived from an
 * email or user id) and reads t_grotte/person/<key> once from Firebase Realtime Database. If the
 * key is new, the user record and a starting credit of 10 are written. In both cases the key is
 * saved to default SharedPreferences before moving on. The instance field successCount is shared
 * by both create methods, so only the first success navigates. The last typed number is saved in
 * onDestroy and restored in onCreate.
 */
package streetview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.AppData;
import chat.app.magrotte.LoginActivity;
import chat.app.magrotte.R;
import chat.app.magrotte.UserProfile;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;

import customview.MaterialDialog;

import java.util.Arrays;
import java.util.HashMap;

import splinter.Ajax_Paser_Json;
import splinter.Locate;
import splinter.Var;

/**
 * Implementing IGetUserResponse lets the request started in onResume deliver the Facebook user to
 * onCompleted.
 */
public class Num extends AppCompatActivity implements GetUserCallback.IGetUserResponse {
    /**
     * Holds the country dialling code. create() reads it to build the phone key, and onDestroy
     * saves it.
     */
    public static EditText codeInput;
    EditText edt;
    /**
     * Last code chosen in the country picker, written only by the picker's change listener.
     */
    public static String text;
    EditText num;
  /**
   * Set to this activity in onCreate. The database callbacks use it to build intents and toasts,
   * and create(String,String) casts it back to Activity to finish.
   */
  public static  Context context;
  private DatabaseReference mDatabase;
   SharedPreferences settings;
   /**
    * The initializer also assigns settings, so settings and editor both point at the default
    * preferences. Both create methods write the keys numero, coutrycode, setok and magrotte_credit
    * through this editor.
    */
   SharedPreferences.Editor  editor = (settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext())).edit();
    public static String fnialAddress;
   /**
    * Counts successful lookups or writes for this instance. Navigation only happens when it equals
    * exactly 1, so later completions on the same instance start no second screen.
    */
   int successCount=0;
    /**
     * The person record to write, rebuilt by each create call before the read that may use it.
     */
    java.util.Map<String, Object> params;
    CallbackManager callbackManager;

    CountryCodePicker ccp;
    private ProgressDialog dialog;

    /**
     * Profile photo URI, taken from the Google account or the Facebook user just before create
     * runs.
     */
    public static Uri FB_img;

    FirebaseAuth firebaseAuth;
    @Override
    protected void onDestroy()
     {
        // Stores the current number and code under the recentnumxv keys through Var.editor, so
        // onCreate can refill the fields. The catch absorbs a NullPointerException, for example
        // when the fields were never bound.
        super.onDestroy();
                 try{
                     Var.editor.putString("recentnumxv",num.getText().toString());
                     Var.editor.putString("recentnumxvcode",codeInput.getText().toString());
                     Var.editor.commit();
                 }
                 catch (NullPointerException x)
                 {x.printStackTrace();}

    }
    private static final String EMAIL = "email";
    GoogleApiClient mGoogleApiClient;
    public ProgressDialog pDialog;
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the Facebook callbackManager first, because its login button
        // reports back through this method.
        callbackManager.onActivityResult(requestCode,resultCode,data);

        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code the sign-in button uses in startActivityForResult.
        if(requestCode == 1000) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // Firebase sign-in is started here but not awaited: the photo, name and
                // create(email, "Gmail") run at once, whether or not it later succeeds.
                authWithGoogle(account);
                FB_img=account.getPhotoUrl();
                UserProfile.username=account.getDisplayName();
                create(account.getEmail(),"Gmail");

            }
        }
    }
    private void authWithGoogle(GoogleSignInAccount account)
    {
        // Exchanges the Google ID token, requested in onCreate, for a Firebase credential. No
        // access token is passed, and only a failure shows a message.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if(task.isSuccessful()) {
                    // The profile is opened once, by create, when the account is stored.
                }else
                {
                    Toast.makeText(getApplicationContext(), "Auth Error", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views, restores the last number, presets the country from the SIM, and wires
        // the Facebook, Google, email and validate buttons.
        setContentView(R.layout.prefe);
        context=this;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(0xFF4F778A));
        actionBar.setTitle(getString(R.string.user_number));
        actionBar.setDisplayHomeAsUpEnabled(false);
        context=this;
        ccp = findViewById(R.id.ccp);

        num=findViewById(R.id.numero);
        codeInput=findViewById(R.id.cod);
         // Refills the fields from the values onDestroy saved.
         if(Var.settings.getString("recentnumxv","")!="")
        {
            num.setText(Var.settings.getString("recentnumxv",""));
        }
        if(Var.settings.getString("recentnumxvcode","")!="")
        {
            codeInput.setText(Var.settings.getString("recentnumxvcode",""));
        }
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // ISO country of the SIM, turned into a dialling code by Var.getPhoneCode below.
        String countryCode = tm.getSimCountryIso();
        LoginButton loginButton = findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList(EMAIL));
        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                Toast.makeText(context,loginResult.getAccessToken().getUserId(),Toast.LENGTH_LONG);
            }

            @Override
            public void onCancel() {
                Toast.makeText(context,"fal",Toast.LENGTH_LONG);
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(context,"fal",Toast.LENGTH_LONG);
            }
        });
        // These LoginManager callbacks do nothing. The Facebook user is fetched instead in
        // onResume through UserRequest.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
        // Picking a country copies its dialling code into codeInput and the static text.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                text = ccp.getSelectedCountryCode();
                codeInput.setText(text);

            }
        });
        if (countryCode != "")
        {
            try{
                // The code string is parsed to an int for the picker. A NumberFormatException is
                // printed and any other RuntimeException is ignored, so an unknown country leaves
                // the picker at its default.
                ccp.setCountryForPhoneCode( Integer.valueOf(Var.getPhoneCode(countryCode)));
            }
            catch (NumberFormatException x)
            {
                x.printStackTrace();
            }
            catch (RuntimeException f){}
        }
        codeInput = findViewById(R.id.cod);
        firebaseAuth= FirebaseAuth.getInstance();
        // The ID token for the web client id feeds authWithGoogle, and the email becomes the key
        // in create(String,String).
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Auto-manage ties the client's connect and disconnect to this activity's lifecycle. No
        // failure listener is given.
        mGoogleApiClient= new GoogleApiClient.Builder(this).
                enableAutoManage(this,null)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .build();
        final Button valid = findViewById(R.id.validatex);
        valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                 // The static nume keeps the typed number for showDialog and create().
                 nume= num.getText().toString();
                if (Edit2.isOnline(Num.this) ) {
                    // Numbers shorter than 7 characters are rejected. Otherwise a confirmation
                    // shows the full number, e.g. code "33" and number "612345678" give
                    // "+33612345678" after the prompt text.
                    if(nume!=null&&nume.length()<7)
                    {
                        Toast.makeText(Num.this,R.string.invalid_number,Toast.LENGTH_LONG).show();
                    }
                   else {
                        String st = getString(R.string.refy);
                        showDialog(st + "  +" + codeInput.getText().toString() + nume);
                    }


                } else {
                    Toast.makeText(Num.this, R.string.noconxio, Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.emailtext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,LoginActivity.class));
            }
        });
        // Launches the Google account chooser. Its result returns to onActivityResult under
        // request code 1000.
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(intent,1000);
            }
        });
        num.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a code is present, touching the number field syncs the picker to it.
                // Returning false lets the field still take focus and the keyboard.
                if(codeInput.getText().length()>0){
                    new ActionBarCompat().pickCountry(ccp, codeInput.getText().toString());
                }
                return false;
            }
        });

    }
    /**
     * Phone registration. Spaces are stripped from both parts before joining, so code "33" and
     * number "6 12 34" give key "3361234". The progress dialog cannot be cancelled and stays up
     * until navigation or an error.
     */
    public Boolean create() {
        params = new HashMap<>();
        dialog = new ProgressDialog(Num.this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage("connexion...");
        dialog.show();
        String couty=codeInput.getText().toString();
        String num=nume.toString();
        couty=couty.replaceAll(" ","");
        num=num.replaceAll(" ","");
        final String codenum=couty+num;
        params.put("name",couty+num);
        params.put("history","Dear, i ve got your number ...");
        params.put("news","Let us meet and talk on Magrotte!");
        params.put("city",couty);
        params.put("type","chat");

            // A single read decides the path: an existing key is a returning user, a missing key
            // is created.
            mDatabase.child("t_grotte").child("person").child(codenum).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final Intent x=new Intent(context,Ajax_Paser_Json.class);
                    if(dataSnapshot.exists())
                    {
                        successCount++;
                        if(successCount==1)
                        {
                            // numero keeps nume as typed, spaces included, not the joined key.
                            editor.putString("numero",nume);
                            editor.putString("coutrycode",codeInput.getText().toString());
                            editor.putString("setok","ok");
                            editor.commit();
                            // A returning user's credit is the stored one.
                            mDatabase.child("t_grotte").child("magrotte_credit").child(codenum).child("sold").addListenerForSingleValueEvent(new ValueEventListener() {
                                // startActivity and finish below do not wait for this read, so the
                                // stored credit may arrive after the next screen has opened.
                                @Override
                                public void onDataChange(DataSnapshot credit) {
                                    if (credit.exists())
                                        editor.putInt("magrotte_credit", credit.getValue(Integer.class)).commit();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                            if(dialog.isShowing())
                            {
                                dialog.dismiss();
                            }
                            startActivity(x);
                            finish();
                            Log.e("Ajax_parser_json.java", "Data saved successfully.");

                        }
                    }
                    else
                    {
                        // New key: on a write error the dialog closes and the message is shown. On
                        // success the same preferences and navigation as a returning user apply.
                        mDatabase.child("t_grotte").child("person").child(codenum).setValue(params, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Log.e("Ajax_parser_json.java", "Data could not be saved. " + databaseError.getMessage());
                                    dialog.dismiss();
                                    Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    successCount++;

                                    if (successCount == 1) {
                                        editor.putString("numero", nume);
                                        editor.putString("coutrycode", codeInput.getText().toString());
                                        editor.putString("setok","ok");
                                        editor.commit();
                                            Intent a = new Intent(context,Ajax_Paser_Json.class);
                                            startActivity(a);
                                            if(dialog.isShowing())
                                            {
                                                dialog.dismiss();
                                            }
                                            finish();
                                        Log.e("Ajax_parser_json.java", "Data saved successfully.");

                                    }
                                }
                            }
                        });

                        DatabaseReference mref= FirebaseDatabase.getInstance().getReference();
                        // The starting credit of 10 is written to the database and preferences
                        // right away, without waiting for the person write to succeed.
                        mref.child("t_grotte").child("magrotte_credit").child(codenum).child("sold").setValue(Integer.valueOf(10));
                        editor.putInt("magrotte_credit",10).commit();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read ends the attempt: the dialog closes and the error message
                    // is shown.
                    dialog.dismiss();
                    Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        // Always returns false, so the result carries no status; outcomes are reported only
        // through the callbacks.
        return false;
    }
    /**
     * OK registers the number when nume has at least 6 characters and then closes the dialog.
     * Modify just closes it so the number can be edited.
     */
    protected void showDialog(String message) {
        final MaterialDialog alertDialogBuilder = new MaterialDialog(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCanceledOnTouchOutside(false)
                .setPositiveButton("OK",new View.OnClickListener() {
                    public void onClick(View v) {

                        if(nume.length()>=6) {
                            create();
                        }
                        else
                        {
                            Toast.makeText(Num.this,"no",Toast.LENGTH_LONG);
                        }
                        alertDialogBuilder.dismiss();
                    }
                }).setNegativeButton("Modify", new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        }).show(); }

    @Override
    public void onBackPressed() {

        // Finishes this screen directly, without calling the default back handling.
        finish();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Back finishes the activity. False is returned for every key, back included.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // CLEAR_TOP with SINGLE_TOP reuses an existing Locate in the task and drops the
                // activities above it.
                Intent intent=new Intent(this,Locate.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
        return false;
    }
    /**
     * Returns the first position whose digitsOf text contains myString. Position 0 is also
     * returned when nothing matches or the spinner is empty, so a miss looks like a match at 0.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            ActionBarCompat extra=new ActionBarCompat();
            if (extra.digitsOf(spinner.getItemAtPosition(i).toString()).contains(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }
   /**
    * The number typed before validation. It is set in the validate click and read by showDialog
    * and create().
    */
   public static String nume;
    public Boolean create(String mEmail,String from) {
        params = new HashMap<>();

        String firstName="";
        String lastname="";
        mDatabase = FirebaseDatabase.getInstance().getReference();

        if (mEmail.contains("@")||mEmail.contains("@")) {
            int index = mEmail.indexOf('@');
            firstName = mEmail.substring(0, index);
            lastname = mEmail.substring(index+1,
                    mEmail.length());
            lastname=lastname.replace(".","");
        } else {
            firstName = mEmail;
            lastname = " ";

        }

        params.put("name",firstName);
        params.put("history","Dear, i ve got your number ...");
        params.put("news","Let us meet and talk on Magrotte!");
        // The city field holds the provider name, "Gmail" or "Facebook".
        params.put("city",from);
        params.put("type","chat");
        Log.e("Ajax_parser_json.java", "Data could not be saved.Firebase "+mEmail);
        final String email=firstName.replace(".","");
        final String end=lastname;
        // Same returning-or-new logic as create(), but it opens UserProfile, stores the key as
        // numero with a blank country code, and shows no progress dialog.
        mDatabase.child("t_grotte").child("person").child(email+end).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Intent x=new Intent(context,UserProfile.class);
                if(dataSnapshot.exists())
                {
                    successCount++;
                    if(successCount==1)
                    {

                        // numero here is the derived key, e.g. "abmailcom", not a phone number.
                        editor.putString("numero",(email+end));
                        editor.putString("coutrycode"," ");
                        editor.putString("setok","ok");
                        editor.commit();
                        Num.this.startActivity(x);
                        ((Activity)context).finish();
                    }
                }
                else
                {
                    mDatabase.child("t_grotte").child("person").child(email+end).setValue(params, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {
                                        successCount++;

                                        if (successCount == 1) {
                                            editor.putString("numero", (email+end));
                                            editor.putString("coutrycode"," ");
                                            editor.putString("setok","ok");
                                            editor.commit();
                                            Intent a = new Intent(context, UserProfile.class);
                                            Num.this.startActivity(a);
                                            ((Activity) context).finish();
                                            finish();

                                        }
                                    }
                                }
                            });
                    DatabaseReference mref= FirebaseDatabase.getInstance().getReference();
                    // Spaces are removed from the credit key only, so id "123" gets credit under
                    // "123" while its person record is under "123 ".
                    mref.child("t_grotte").child("magrotte_credit").child((email+end).replace(" ","")).child("sold").setValue(Integer.valueOf(10));
                    editor.putInt("magrotte_credit",10).commit();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume requests the Facebook user. GetUserCallback hands the result to
        // onCompleted.
        UserRequest.makeUserRequest(new GetUserCallback(this).getCallback());

    }

    @Override
    public void onCompleted(GetUserCallback.UserF user) {


        // A null user is ignored. Otherwise the photo and name are kept and the user id is
        // registered via create(id, "Facebook"). This repeats on each resume, with successCount
        // letting only the first success navigate.
        if (user!= null) {
            Toast.makeText(context,user.getEmail()+" "+user.getName()+" "+user.getPicture().getLastPathSegment(),Toast.LENGTH_LONG).show();
            FB_img=user.getPicture();
            UserProfile.username=user.getName();
            create(user.getId(),"Facebook");
        }
    }
}

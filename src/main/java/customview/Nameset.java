/*
 * Edits one text value (a name, story or news) and saves it to the Firebase Realtime Database,
 * either for the user's own record or for a group. onCreate reads the "from" and "value" extras;
 * the save button picks the local key, the TextView to refresh and the target from field and the
 * optional "groupid" extra, then calls firebase. That method shows a progress dialog and writes
 * the value; only on success does it store a local copy in SharedPreferences or the group's SQLite
 * Book, set the TextView and finish, while on failure it just closes the dialog and leaves the
 * screen open. The listeners share field, value, groupid, dialog and editor.
 */
package customview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.AppData;
import chat.app.magrotte.Profile;
import chat.app.magrotte.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.chat_2;

public class Nameset extends AppCompatActivity {

    SharedPreferences settings;
    /**
     * Initialised when the activity object is built, before onCreate; each save click replaces
     * editor with a fresh one from settings.
     */
    SharedPreferences.Editor editor = (settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext())).edit();
    /**
     * Target codes for firebase; it only tests for PERSON, so any other value takes the group
     * path.
     */
    int GROUP =100, PERSON=1;
    EditText et;
    Intent intent;
    ProgressDialog dialog;
    String field, valeur, value, groupid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idit);
        getSupportActionBar().setTitle("Your new Words");

        intent = getIntent();
        // field selects both the branch taken on save and the name of the remote child that is
        // written.
        field = intent.getStringExtra("from");
        valeur = intent.getStringExtra("value");

        Toast.makeText(AppData.getAppContext(), "ok "+valeur, Toast.LENGTH_SHORT).show();

        setContent();

    }
    private void setContent(){

        Button saveButton, cancelButton;

        saveButton= findViewById(R.id.idvitukui3);
        cancelButton= findViewById(R.id.idvitukui2);
        et = findViewById(R.id.idtex);

        // Same default preferences as the field initialiser, read again once the layout is set.
        settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());

        if (valeur != null){
            et.setText(valeur);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor = settings.edit();

                // matches requires the whole string to fit the pattern; these literals have no
                // special characters, so it behaves as an exact comparison.
                if (field.matches("nametouse")){
                    firebase("nametouse", Profile.nameText, PERSON);
                }else if (field.matches("history")){
                    try {
                        // A "groupid" extra means the value belongs to a group; without it the
                        // user's own profile is updated.
                        if (intent.getStringExtra("groupid") != null) {
                            groupid = intent.getStringExtra("groupid");
                            firebase("history", chat_2.tv4, GROUP);
                        }else{
                            firebase("inner_story", Profile.storyText, PERSON);
                        }
                    }catch (NullPointerException e1){e1.printStackTrace();}
                }else if (field.matches("news")){
                    try {
                        if (intent.getStringExtra("groupid") != null) {
                            groupid = intent.getStringExtra("groupid");
                            firebase("news", chat_2.tv2, GROUP);
                        }else{
                            firebase("inner_news", Profile.newsText, PERSON);
                        }
                    }catch (NullPointerException e1){}

                }
            }
        });
    }

    /**
     * preference is the local key: for PERSON a SharedPreferences name, for GROUP it picks the
     * Book field. field names the remote child.
     */
    void firebase(final String preference, final TextView tv, int target){
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setMessage("Updating...");
        dialog.show();
        // Read once here; the success callbacks store and display this same field, not the live
        // text.
        value = et.getText().toString();
        // E.g. field "history" with no group: the remote child is "history", while the local copy
        // goes under the preference key "inner_story".
        if (target == PERSON) {

            // Path t_grotte/person/<Var.code + Var.num with every space removed>/<field>.
            FirebaseDatabase.getInstance().getReference()
                    .child("t_grotte")
                    .child("person")
                    .child((Var.code+Var.num).replaceAll(" ", ""))
                    .child(field).setValue(value).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The preference key, not field, names the local copy, so local and remote
                    // names can differ.
                    editor.putString(preference, value);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // commit writes synchronously before the TextView update and finish.
                    editor.commit();
                    tv.setText(value);
                    // Finishing only on success means a failed write leaves the edit screen open
                    // to try again.
                    finish();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });


        }else {

            // Path t_grotte/group/<groupid>/<field>; groupid was set by the save click just before
            // this call.
            FirebaseDatabase.getInstance().getReference()
                    .child("t_grotte")
                    .child("group")
                    .child(groupid)
                    .child(field).setValue(value).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The group's local SQLite record is brought in line with the value just
                    // written remotely.
                    JCGSQLiteHelper database = JCGSQLiteHelper.getHelper(Nameset.this);
                    Book book = database.readBook(groupid);
                    // E.g. preference "news" sets the news field; "history" falls to the else
                    // branch and sets the history field.
                    if (preference.matches("news")) {
                        book.setNews(value);
                    } else {
                        book.setHistory(value);
                    }
                    database.updateBook(book);
                    tv.setText(value);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}

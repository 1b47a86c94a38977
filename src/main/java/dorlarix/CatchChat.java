/*
 * Opens from a group link carried in the intent's data URI, shows that group's name and thumbnail,
 * and lets the user join it. The group id is recomputed wherever needed by stripping the fixed
 * link prefix from sharedText. onCreate rejects bad links, binds the views and wires the buttons,
 * then handleSendText attaches a live Firebase listener and starts the thumbnail download.
 * onDestroy detaches that listener. Join runs three Firebase steps in a fixed order, each started
 * only from the previous step's success callback, then stores a local Book row and opens chat_2.
 */
package dorlarix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.R;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import customview.CircleTransform;

import java.util.concurrent.RejectedExecutionException;

import model.Group;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.chat_2;

/**
 * sharedText keeps the whole link, not the id. group is filled by the live listener, while the
 * Join path reads its own copy of the group.
 */
public class CatchChat extends AppCompatActivity {
    Group group;
    String sharedText;
    TextView titleView;
    ImageView groupImage;
    TextView join;
    ProgressBar progressBar;
    RelativeLayout contentLayout;
    TextView discard;
    ValueEventListener groupListener;
    /**
     * Static, so it holds the bar of the most recently created instance of this screen.
     */
    public static ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_chat);
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#4F778A"));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle(R.string.join_new_group);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Uri uri = intent.getData();
        // sharedText is never null past this line; with no data URI it is empty, and isGroupLink
        // rejects that.
        sharedText = uri == null ? "" : uri.toString();
        // Bad links, or none, close the screen before any view is bound or any database call is
        // made.
        if (!isGroupLink(sharedText)) {
            finish();
            return;
        }
        titleView=findViewById(R.id.title);
        groupImage= findViewById(R.id.imageview);
        join= findViewById(R.id.join);
        progressBar= findViewById(R.id.progressBar5);
        contentLayout= findViewById(R.id.relative);
        discard=findViewById(R.id.discard);
        Log.e("Argu","transaction moviette "+sharedText);
        // Kept hidden until the group listener's first callback makes it visible.
        contentLayout.setVisibility(View.GONE);

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseReference dbref= FirebaseDatabase.getInstance().getReference();

                // First step: the member entry under members/<id>/<user key> is set to 0, where
                // the user key is Var.code followed by Var.num with every space removed. Only
                // success listeners are attached, so a failed write ends the chain and the screen
                // stays open.
                dbref.child("t_grotte").child("members").child(sharedText.replace("http://magrotte.com/","")).child((Var.code+Var.num).replaceAll(" ","")).setValue(0).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // Second step, run only after the member write succeeds: the person's
                        // groups map gets <id> set to false.
                        dbref.child("t_grotte").child("person").child((Var.code+Var.num).replaceAll(" ","")).child("groups").child(sharedText.replace("http://magrotte.com/","")).setValue(false).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // Third step is a one-time read, not a live one, to get the
                                // group's fields for the chat screen and the local row.
                                dbref.child("t_grotte").child("group").child(sharedText.replace("http://magrotte.com/","")).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot dataSnapshot) {
                                     final Group group= dataSnapshot.getValue(Group.class);
                                        Intent intent = new Intent(CatchChat.this, chat_2.class);
                                        intent.putExtra("id",sharedText.replace("http://magrotte.com/",""));
                                        intent.putExtra("type",group.type);
                                        intent.putExtra("n",group.news);
                                        intent.putExtra("h",group.history);
                                        intent.putExtra("nom",group.name);
                                        intent.putExtra("signed","chat");
                                        intent.putExtra("join","new member");

                                        // The Book row is written before chat_2 starts. Its
                                        // literal arguments are passed exactly as shown.
                                        JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(CatchChat.this);
                                        Book p =new Book(group.name,group.type,0,sharedText.replace("http://magrotte.com/",""),group.history,group.news,"lienks",0,group.city,0,0,group.numero,group.timeStamp);
                                        db.createBook(p);
                                        startActivity(intent);
                                        // Closing this screen keeps Back from returning to the
                                        // join prompt.
                                        finish();

                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }
                        });

                    }
                });

            }
        });

        // Must run after every view is bound, because the listener callbacks write into titleView,
        // join, progressBar and contentLayout.
        handleSendText(intent); // Handle text being sent

        if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {

                }
        }

    }

    @Override
    protected void onDestroy() {
        // The title listener holds this screen's views; it goes with the screen.
        if (groupListener != null) {
            // Rebuilds the same path used in handleSendText so the listener is removed from the
            // node it was added to. When onCreate returns early, groupListener is still null, so
            // this step is skipped.
            FirebaseDatabase.getInstance().getReference().child("t_grotte").child("group").child(sharedText.replace("http://magrotte.com/","")).removeEventListener(groupListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen the same way Discard does.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * The prefix is removed wherever it occurs. A link made of the prefix plus "abc" gives "abc"
     * and passes. An empty link gives an empty id and fails. The prefix plus "a/b" fails because
     * of the slash. Text without the prefix is taken whole as the id.
     */
    private static boolean isGroupLink(String link) {
        String id = link.replace("http://magrotte.com/","");
        return !id.isEmpty() && id.indexOf('/') < 0;
    }

    private void handleSendText(Intent intent) {


        // Always true here, because onCreate sets sharedText to a non-null value before calling
        // this method.
        if (sharedText != null) {



            // This listener stays attached until the screen is destroyed and refreshes the title on
            // every change to the group. A group that does not exist shows "notfoundlo", and Join is
            // hidden.
            groupListener = FirebaseDatabase.getInstance().getReference().child("t_grotte").child("group").child(sharedText.replace("http://magrotte.com/","")).addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    group = dataSnapshot.getValue(Group.class);
                    titleView.setText(group != null ? group.name : "notfoundlo");
                    join.setVisibility(group != null ? View.VISIBLE : View.GONE);
                    // Whatever the result, the loading state ends and the content is shown.
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On cancel, Join keeps whatever visibility it already had.
                    titleView.setText("notfoundlo");
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);


                }
            });
            // The thumbnail is expected at photos/thum_<id>.jpg in default storage.
            StorageReference mStorageRef = FirebaseStorage.getInstance().getReference().child("photos/thum_"+sharedText.replace("http://magrotte.com/","")+".jpg");
            // Only an exception thrown while the listener is being registered is caught here. No
            // failure listener is attached, so a missing image leaves groupImage as it was.
            try {

                mStorageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {
                        // Picasso crops the image to a circle and loads it into groupImage
                        // asynchronously.
                        Picasso.get().load(uri).transform(new CircleTransform()).into(groupImage);

                    }
                });
            }
             catch (RejectedExecutionException r){
                    r.printStackTrace();}

        }
    }
}

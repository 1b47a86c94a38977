/*
 * Builds a horizontal strip of suggested people and public chat groups from the Firebase
 * "t_grotte" tree and keeps a local record of each suggestion. setItem starts one background task
 * that registers two child listeners, one on persons and one on public groups. Each added child
 * becomes a User, and is also saved as a "suggestion" row through the Book_M store if it has no
 * row yet and 29 or fewer such rows exist. show then reads the row's flag back and adds the user
 * to the shared list on the main thread. The holder's state is static, so newInstance must run
 * before setItem, and every holder shares one list, adapter and view.
 */
package streetview;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.app.magrotte.AppData;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;
import chat.app.magrotte.RVA;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

import model.Group;
import model.Person;
import model.User;

import splinter.Book_M;
import splinter.JCGSQLiteHelper;
import splinter.Var;

public class SuggestionsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static, so the constructor's assignment through this overwrites the one value that every
     * instance and the static methods use.
     */
    static RecyclerView sugg;
    static RVA gridadapter;
    public static ArrayList<User> users = new ArrayList<User>();
    public static String TEXT = "suggestion";
    static View parent;
    /**
     * Stores the grid and the root view in the static fields that setItem and show read later.
     */
    public SuggestionsViewHolder(final View v,RecyclerView sugg) {
        super(v);
        this.sugg=sugg;
        parent=v;
    }

    /**
     * Looks up the sugestion_grid RecyclerView inside the given layout and wraps both in a holder.
     */
    public static SuggestionsViewHolder newInstance(View parent) {
        RecyclerView gridview = parent.findViewById(R.id.sugestion_grid);
        return new SuggestionsViewHolder(parent,gridview);
    }

    /**
     * Depends on sugg and parent being set by a prior newInstance call.
     */
    public static void setItem() {

        // Starts each call with a new list; the adapter created later holds this list, and show
        // adds to it.
        users = new ArrayList<User>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.context, LinearLayoutManager.HORIZONTAL, false);
        sugg.setLayoutManager(layoutManager);


            // The background task only registers listeners and builds the adapter; onPostExecute
            // then attaches the adapter on the main thread.
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... strings) {

                    // Listens for every person child in key order; each one runs the handler below
                    // once, as do any added later.
                    FirebaseDatabase.getInstance().getReference().child("t_grotte").child("person").orderByKey().
                            addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(final DataSnapshot dataSnapshot, String s) {

                                    if (dataSnapshot.getKey() != null) {
                                        // Skips persons whose key is contained in Var.full_num().
                                        if (!Var.full_num().contains((dataSnapshot.getKey()))) {

                                            // Starts a separate task for each person, so the
                                            // mapping and local database work do not run inside
                                            // the listener callback.
                                            new AsyncTask<Void, Void, Void>() {

                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();

                                                }

                                                @Override
                                                protected Void doInBackground(Void... v) {
                                                    try {
                                                        // A child that cannot map to Person throws
                                                        // DatabaseException, which the outer catch swallows,
                                                        // so that person is dropped.
                                                        Person person = dataSnapshot.getValue(Person.class);

                                                        User user = new User();

                                                        String uid = dataSnapshot.getKey();

                                                        // If the database cannot open or a value is null,
                                                        // the row is not stored, but the user is still built
                                                        // and shown.
                                                        try {
                                                            // hide the number when no display name is set
                                                            if (person.nametouse == null || person.nametouse.isEmpty())
                                                                person.nametouse="+"+dataSnapshot.getKey().substring(0,1)+"xxxx"+dataSnapshot.getKey().substring(dataSnapshot.getKey().length()-2);
                                                            // Stores a row only when this key has no suggestion
                                                            // row and 29 or fewer exist, so the store reaches at
                                                            // most 30. The flag is 0 when readBook has no title
                                                            // for the key, otherwise 2.
                                                            if (Edit2.db.readBook_M(uid, "suggestion").getNumber() == null && Edit2.db.readBook_M(TEXT).size() <= 29) {
                                                                if (Edit2.db.readBook(uid).getTitle() == null)
                                                                    Edit2.db.createBook_M(new Book_M(0, uid, TEXT, person.nametouse));
                                                                else
                                                                Edit2.db.createBook_M(new Book_M(2,uid, TEXT, person.nametouse));
                                                            }
                                                        } catch (SQLiteCantOpenDatabaseException e) {
                                                            e.printStackTrace();
                                                        } catch (NullPointerException e) {
                                                        }

                                                        if (uid != null) {
                                                            user.setUsername(person.nametouse);
                                                        } else {
                                                            user.setUsername("User");
                                                        }
                                                        // The image name is the key plus ".jpg", for example
                                                        // "abc" gives "abc.jpg".
                                                        user.setUseimage(uid + ".jpg");
                                                        user.setUseid(uid);
                                                        // show is called from this background thread; it
                                                        // posts the list change to the main thread.
                                                        show(user);
                                                        return null;



                                                    } catch (DatabaseException e) {
                                                    }
                                                    return null;
                                                }
                                            }.execute();
                                        }
                                    }
                                }

                                @Override
                                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                }

                                @Override
                                public void onChildRemoved(DataSnapshot dataSnapshot) {
                                }

                                @Override
                                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });

                    // Selects only groups whose "publique" child equals 1; of those, only groups
                    // whose type contains "chat" are used.
                    FirebaseDatabase.getInstance().getReference().child("t_grotte").child("group").orderByChild("publique").
                            equalTo(1).addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            Group group = dataSnapshot.getValue(Group.class);
                            if (group.type.contains("chat")) {
                                User user = new User();

                                String uid = dataSnapshot.getKey();

                                // Follows the same rule as the person path: at most 30 suggestion
                                // rows, and the flag is 0 or 2 depending on readBook's title. The
                                // stored name is the group's name.
                                if (JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook_M(uid, "suggestion").getNumber() == null && JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook_M(TEXT).size() <= 29) {
                                    if (JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook(uid).getTitle() == null)
                                        JCGSQLiteHelper.getHelper(AppData.getAppContext()).createBook_M(new Book_M(0, uid, TEXT, group.name));
                                    else
                                        JCGSQLiteHelper.getHelper(AppData.getAppContext()).createBook_M(new Book_M(2,uid, TEXT, group.name));
                                }

                                if (uid != null) {
                                    user.setUsername(group.name);
                                } else {
                                    user.setUsername("User");
                                }
                                // Groups use the same key-plus-".jpg" image naming as persons.
                                user.setUseimage(uid + ".jpg");
                                user.setUseid(uid);
                                show(user);

                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });

                    // Built after registration and not inside a callback, so it exists before any
                    // show call and wraps the same users list.
                    gridadapter = new RVA(MainActivity.context, users,0);

                    return null;
                }

                // Runs on the main thread once registration returns; the listeners deliver
                // children on their own schedule, so show may add users after this.
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    sugg.setAdapter(gridadapter);
                    // Hides the strip while the list is empty; show makes it visible again when it
                    // adds a user.
                    if (users.size()<1)
                        parent.setVisibility(View.GONE);
                    else
                        parent.setVisibility(View.VISIBLE);

                }
            }.execute();
    }

    /**
     * Puts a suggestion in the strip, on the main thread, typed with the flag of its stored row:
     * 0 to add, 1 requested, 2 already a contact. One removed (-1) is left out.
     */
    static void show(final User user) {
        // Reads the stored row for this id under the "suggestion" text and uses its isadmin value
        // as the user type. Both paths call this after their own insert attempt.
        user.setUsertype(JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook_M(user.getUseid(), TEXT).getIsadmin());
        // The adapter and views are touched only on the main looper, because the person path calls
        // show from a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A type of -1 keeps the user out of the list; any other value adds the user,
                // refreshes the adapter and shows the strip.
                if (user.getUsertype() != -1) {
                    users.add(user);
                    gridadapter.notifyDataSetChanged();
                    parent.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

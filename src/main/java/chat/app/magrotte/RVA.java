/*
 * Binds a list of suggested users to rows that show each user's photo, name, an add-contact button
 * and a remove control. onCreateViewHolder inflates a row and wraps it in a Viewholder, and
 * onBindViewHolder hands the position to Viewholder.setItem, which does all the binding. The photo
 * comes from the app files directory or, if it is not there, is downloaded from Firebase Storage
 * and saved. The button's look and action depend on the user's type (0, 1 or 2). The remove
 * control deletes the user's "suggestion" entry through JCGSQLiteHelper and then drops the user
 * from the shared list.
 */
package chat.app.magrotte;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

import customview.CircleTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.PatternSyntaxException;

import model.User;

import splinter.Book_M;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.Grid;

public class RVA extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, so removals made here change the caller's list too.
     */
    ArrayList<User> users;
    Context context;
    int from = 0;
    /**
     * One field for the whole adapter, overwritten on every bind; only the code that runs right
     * after that assignment in setItem sees the row's own user, so the click listeners read
     * users.get(position) instead.
     */
    private User user;
    private boolean boool = true;
    public RVA(Context context, ArrayList<User> users, int from) {
        this.context = context;
        this.users = users;
        this.from = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that the layout params come from it.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.users_of_group, parent, false);
        view.setBackgroundResource(R.drawable.dj_card);
        return new RVA.Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        RVA.Viewholder holder = (RVA.Viewholder) holder1;
        holder.setItem(position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The id equals the position, so after a removal the ids move with the rows rather than
     * staying with the users.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class Viewholder extends RecyclerView.ViewHolder {
        TextView user_name;
        ImageView user_photo;
        TextView add_contact;
        ImageView remove_sugg;

        /**
         * Takes views that were already looked up; newInstance uses this constructor.
         */
        public Viewholder(View itemView, TextView user_name, TextView add_contact, ImageView user_photo, ImageView remove_sugg) {
            super(itemView);
            this.user_photo = user_photo;
            this.add_contact = add_contact;
            this.user_name = user_name;
            this.remove_sugg = remove_sugg;
        }

        public Viewholder(View itemView) {
            super(itemView);
            user_name = itemView.findViewById(R.id.textView18);
            add_contact = itemView.findViewById(R.id.textView19);
            user_photo = itemView.findViewById(R.id.user_icon);
            remove_sugg = itemView.findViewById(R.id.remove_it);
        }

        /**
         * Every widget is reset on each call, because a recycled holder still carries the settings
         * left by its last user.
         */
        public void setItem(final int position) {
            user = new User();
            user = users.get(position);
            File directory = AppData.getAppContext().getFilesDir();
            // The placeholder is set first so that a reused row does not show the previous user's
            // photo while the real one loads.
            Picasso.get().load(R.drawable.ic_person_rond).into(user_photo);
            // The local file uses the plain image name, while the remote object is "thum_" plus
            // that name; the download is saved under the plain name, so the exists check finds it
            // on the next bind.
            final File file = new File(directory, user.getUseimage());
            user_photo.setTag(file);
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .transform(new CircleTransform())
                        .into(user_photo);
            } else {
                try {
                    // getBytes fails for objects larger than the 1 MiB cap (1024 * 1024), and only
                    // a success listener is attached, so in that case the placeholder stays.
                    FirebaseStorage
                            .getInstance()
                            .getReference().child("photos")
                            .child("thum_" + user.getUseimage()).getBytes(1024 * 1024)
                            .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                @Override
                                public void onSuccess(byte[] bytes) {
                                    Var.saveFile(bytes, file.getParent(), file.getName());
                                    // A row reused for another user meanwhile holds that user's
                                    // file as its tag, and keeps its photo.
                                    if (!file.equals(user_photo.getTag())) {
                                        return;
                                    }
                                    Picasso.get().load(file)
                                            .transform(new CircleTransform())
                                            .into(user_photo);
                                }
                            });
                } catch (RejectedExecutionException e) {
                    // If the task cannot be scheduled, only the stack trace is printed and the
                    // placeholder stays.
                    e.printStackTrace();
                }
            }
            try {
                // matches treats the username as a regex over the "you" string. For example, the
                // name ".*" matches any text and so shows the "you" label. A null name throws
                // NullPointerException, which leaves the previous text. An invalid pattern such as
                // "(" falls to the PatternSyntaxException branch and shows the raw name.
                if (context.getString(R.string.you).matches(user.getUsername())) {
                    user_name.setText(R.string.you);
                } else {
                    user_name.setText(user.getUsername());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (PatternSyntaxException e) {
                user_name.setText(user.getUsername());
            }
            user_name.setVisibility(View.VISIBLE);
            add_contact.setVisibility(View.VISIBLE);

            // The default look is restored and any earlier click listener is cleared, so a type 1
            // or type 2 row does not keep a type 0 handler from an earlier bind.
            add_contact.setTextColor(context.getResources().getColor(R.color.white));
            add_contact.setText(R.string.add_contact);
            add_contact.setBackgroundResource(R.drawable.button_bleue);
            add_contact.setPadding(20, 20, 20, 20);
            add_contact.setEnabled(true);
            add_contact.setOnClickListener(null);
            remove_sugg.setVisibility(View.VISIBLE);
            remove_sugg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed on the main thread; the rewrite with -1 follows in the
                    // background, then the list removal on the main thread, which reads the list.
                    JCGSQLiteHelper.getHelper(context).removeBook_M(users.get(position).getUseid(), "suggestion");
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // If the list no longer reaches the bound position, the stored
                                // rewrite is skipped and only logged.
                                JCGSQLiteHelper.getHelper(context).updateBook_M(new Book_M(-1, users.get(position).getUseid(), "suggestion", users.get(position).getUsername()));
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            try {
                                // The position is the one captured at bind time. An out-of-range
                                // index is caught, and the row is then only refreshed.
                                users.remove(position);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            // A full rebind gives every row a listener with its current position
                            // after the shift.
                            notifyDataSetChanged();
                        }
                    }.execute();
                }
            });

            // Type 2 shows the _contact label on a disabled button with no listener.
            if (user.getUsertype() == 2) {


                add_contact.setTextColor(context.getResources().getColor(R.color.white));
                add_contact.setText(R.string._contact);
                add_contact.setBackgroundResource(R.drawable.button_bleue);
                add_contact.setEnabled(false);

            }


            // Type 1 shows the requested label in black on the white button. It stays enabled from
            // the reset but has no listener, so taps do nothing. Any type other than 0, 1 or 2
            // keeps the default look without a listener.
            if (user.getUsertype() == 1) {
                add_contact.setText(R.string.requested_add_contact);
                add_contact.setBackgroundResource(R.drawable.button_blanc);
                add_contact.setTextColor(Color.BLACK);
            } else if (user.getUsertype() == 0) {
                add_contact.setEnabled(true);
                add_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Grid.users, a static list, is replaced by a new one holding only this
                        // target, so whatever it held before is dropped.
                        Grid.users = new ArrayList<User>();
                        User target = new User();
                        target.numero = users.get(position).getUseid();
                        // Sends a "text" message with a fixed body to the user's id, with a random
                        // 12-character id and the current time in milliseconds.
                        new TemplateMatching().sendMessage("[["+ 1970+ "]]",
                                users.get(position).getUseid(),
                                Var.generateRandomStr(12), "text", new Date().getTime(), 1);
                        Grid.users.add(target);
                        // Stores the suggestion with flag 1, and then the button switches straight
                        // to the requested look without a rebind.
                        JCGSQLiteHelper.getHelper(context).updateBook_M(new Book_M(1, users.get(position).getUseid(), "suggestion", users.get(position).getUsername()));
                        add_contact.setBackgroundResource(R.drawable.button_blanc);
                        add_contact.setTextColor(Color.BLACK);
                        add_contact.setText(R.string.requested_add_contact);
                        add_contact.setPadding(20, 20, 20, 20);
                    }
                });

                add_contact.setTextColor(context.getResources().getColor(R.color.white));
                add_contact.setText(R.string.add_contact);
                add_contact.setBackgroundResource(R.drawable.button_bleue);
            }
        }

        /**
         * Points this holder's own fields at the given view's widgets and then builds a new holder
         * that shares those same widgets.
         */
        public Viewholder newInstance(View view) {
            user_name = view.findViewById(R.id.textView18);
            add_contact = view.findViewById(R.id.textView19);
            user_photo = view.findViewById(R.id.user_icon);
            remove_sugg = view.findViewById(R.id.remove_it);
            return new Viewholder(view, user_name, add_contact, user_photo, remove_sugg);
        }


    }

}

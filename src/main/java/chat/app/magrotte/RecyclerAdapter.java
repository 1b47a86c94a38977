/*
 * Binds a list of Book records to rows and handles row taps, plus a static helper that adds
 * calendar events. Each row's icon is computed by micon on a background AsyncTask, which uses a
 * downloaded thumbnail when one exists and otherwise picks an icon by the book's type. A tap marks
 * the book with flag 1 and opens chat_2. A long press opens InputDialog, which offers reply,
 * meeting, delete and share. The static context is set in onCreateViewHolder and is read by the
 * listeners, InputDialog and micon, so those depend on at least one row having been created.
 */
package chat.app.magrotte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.Fetch_all;
import streetview.Setmeet;
import streetview.chat_2;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created once when the class loads, from the application context.
     */
    public static JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
    /**
     * Static and null until the first onCreateViewHolder call, which sets it to the application
     * context.
     */
    static Context context;
    private List<Book> books;
    private List<String> mItemList;
    private List<String> mcount;
    private List<String> mcur;
    private List<Drawable> micon;

    /**
     * This constructor leaves books null, so getItemCount reports 0 rows.
     */
    RecyclerAdapter(List<String> itemList, List<String> count, List<String> cur, List<Drawable> icon) {
        mItemList = itemList;
        mcount = count;
        mcur = cur;
        micon = icon;
    }

    RecyclerAdapter(List<Book> books) {
        this.books = books;
    }

    /**
     * Shows a dialog and returns "" at once without waiting for a choice. At click time each
     * choice reads its book again from the database through the row's position, instead of using
     * the book that was passed in.
     */
    public static String InputDialog(final Activity act, final Book book, int itemPosition, final View v) {
        // The order of this array must match icons and the which indices used below: 0 reply, 1
        // meeting, 2 delete, 3 share.
        final String items[] = new String[]{"Reply", "set up a meeting", "delete", "share"};
        final Integer icons[] = new Integer[]{
                R.drawable.ic_action_chat,
                R.drawable.ic_action_go_to_today,
                R.drawable.ic_action_cancel,
                R.drawable.ic_action_share,
        };
        final ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(act, items, icons);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                String selectedItem = items[which];
                // The row position is mapped through MainActivity.contactRowIds to the database id passed
                // to readBook.
                final int pos = MainActivity.positionList.getChildPosition(v);
                final int item = MainActivity.contactRowIds.get(pos);
                final Book book = JCGSQLiteHelper.getHelper(context).readBook(item);
                if (which == 0) {
                    // The update runs in the background and isn't awaited, so the chat may open
                    // before setFlag(1) is saved.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            book.setFlag(1);
                            JCGSQLiteHelper.getHelper(context).updateBook(book);
                            return null;
                        }
                    }.execute();

                    // chat_2 receives the server id, type, news, history, title and isphone, the
                    // same extras MyOnClickListener sends.
                    Intent intent = new Intent(context, chat_2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("id", book.getServerId());
                    intent.putExtra("type", book.getType());
                    intent.putExtra("n", book.getNews());
                    intent.putExtra("h", book.getHistory());
                    intent.putExtra("nom", book.getTitle());
                    intent.putExtra("isphone", book.getisphone());
                    context.startActivity(intent);
                } else if (which == 1) {
                    // Setmeet needs only the server id.
                    Intent intent = new Intent(context, Setmeet.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("serverid", book.getServerId());
                    context.startActivity(intent);
                } else if (which == 2) {
                    // After the delete, the Tab2 list is rebuilt so that the removed row
                    // disappears.
                    JCGSQLiteHelper.getHelper(context).deleteBook(book);
                    MainActivity.Tab2.setupRecyclerView(MainActivity.rv2);
                } else if (which != 2) {
                    Intent intent = new Intent(context, Fetch_all.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("server", book.getServerId());
                    intent.putExtra("from", "share_group");
                    context.startActivity(intent);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item, viewGroup, false);
        context = AppData.getAppContext();
        // The listeners are attached once per created view and look up the position at click time,
        // so they stay correct when the view is reused.
        itemView.setOnClickListener(new MyOnClickListener());
        itemView.setOnLongClickListener(new MyOnLongClickListener());
        return streetview.RecyclerItemViewHolder.newInstance(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        streetview.RecyclerItemViewHolder holder = (streetview.RecyclerItemViewHolder) holder1;
        String title = books.get(position).getTitle();
        String count = books.get(position).getCount() + "";
        final String type = books.get(position).getType();

        // micon may trigger a download and decode a file, so it runs off the main thread.
        // onPostExecute then hides imageView9 and sets the icon on the holder that was passed in.
        new AsyncTask<streetview.RecyclerItemViewHolder, Void, Drawable>() {
            streetview.RecyclerItemViewHolder v;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Drawable doInBackground(streetview.RecyclerItemViewHolder... inputs) {
                v = inputs[0];
                return micon(books.get(position));
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                v.imageView9.setVisibility(View.GONE);
                v.icon.setImageDrawable(drawable);
            }
        }.execute(holder);

        // The title, count, type and server id are set at once, while the icon arrives later.
        holder.setItem(title, count, type, books.get(position).getServerId());

    }

    /**
     * Returns a round drawable for the book: the decoded thumbnail when its file holds at least 1
     * KB, otherwise an icon chosen by type. Var.personIcon is the starting value.
     */
    Drawable micon(Book book) {

        String type = book.getType();
        RoundImage roundedBitmapDrawable = Var.personIcon;
        // Fetch the thumbnail, skipped when reduce_consumption is set and chkStatus is 1
        if (Var.chkStatus(context) == 1) {
            if (!MainActivity.settings.getBoolean("reduce_consumption", false)) {
                Var.getSavePimg(book.getServerId(), "photos");
            }

        } else {
            Var.getSavePimg(book.getServerId(), "photos");
        }
        File directory = AppData.getAppContext().getFilesDir();
        File file = new File(directory, "thum_" + book.getServerId() + ".jpg");
        // file.length() / 1024 uses integer division. A missing file (length 0) or a 900-byte file
        // gives 0 and falls back to the type icon, while a 5000-byte file gives 4 and is decoded.
        int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
        if (file_size > 0) {
            try {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves each dimension, so the bitmap has a quarter of the
                    // pixels.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    roundedBitmapDrawable = new RoundImage(bitmap);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Matching is case-insensitive: "info" gives infoIcon, "deals" dealsIcon and "debate" debateIcon.
            // Exactly "" gives emptyTypeIcon. "chat", null and anything else give personIcon, whatever getisphone
            // returns.
            roundedBitmapDrawable = "info".equalsIgnoreCase(type) ? Var.infoIcon : "chat".equalsIgnoreCase(type) ? book.getisphone() == 1 ? Var.personIcon : Var.personIcon : "deals".equalsIgnoreCase(type) ? Var.dealsIcon : "debate".equalsIgnoreCase(type) ? Var.debateIcon : "".equals(type) ? Var.emptyTypeIcon : Var.personIcon;
        }
        return roundedBitmapDrawable;
    }

    @Override
    public int getItemCount() {
        // A list that is still null counts as empty.
        return (null == books ? 0 : books.size());
    }

    /**
     * Inserts a one-hour event into calendar 1 through the calendar content provider and returns
     * its new row id. It can also add a 5-minute alert reminder and an attendee row, both linked
     * by that id.
     */
    public static long pushAppointmentsToCalender(Activity curActivity, String title, String addInfo, String place, int status, long startDate, boolean needReminder, boolean needMailService) {
        String eventUriString = "content://com.android.calendar/events";
        ContentValues eventValues = new ContentValues();
        eventValues.put("calendar_id", 1);
        eventValues.put("title", title);
        eventValues.put("description", addInfo);
        eventValues.put("eventLocation", place);
        // 1000 * 60 * 60 = 3,600,000 ms. For example, a startDate of 0 gives an endDate of
        // 3,600,000.
        long endDate = startDate + 1000 * 60 * 60; // For next 1hr
        eventValues.put("dtstart", startDate);
        eventValues.put("dtend", endDate);
        eventValues.put("eventTimezone", TimeZone.getDefault().getID());
        eventValues.put("eventStatus", status);  // tentative (0), confirmed (1) or canceled (2)
        eventValues.put("hasAlarm", 1); // 0 for false, 1 for true

        Uri eventUri = curActivity
                .getApplicationContext()
                .getContentResolver()
                .insert(Uri.parse(eventUriString), eventValues);
        // The new event's id is the last segment of the returned URI. The reminder and attendee
        // inserts need this id, so they must come after this line.
        long eventID = Long.parseLong(eventUri.getLastPathSegment());

        if (needReminder) {
            /***************** Event: Reminder(with alert) Adding reminder to
             * event *******************/

            String reminderUriString = "content://com.android.calendar/reminders";

            ContentValues reminderValues = new ContentValues();

            reminderValues.put("event_id", eventID);
            reminderValues.put("minutes", 5);
            reminderValues.put("method", 1); // Alert Methods: Default(0),
            // Alert(1), Email(2), SMS(3)

            curActivity
                    .getApplicationContext()
                    .getContentResolver()
                    .insert(Uri.parse(reminderUriString), reminderValues);
        }

        if (needMailService) {
            /***************** Adding Attendees to the meeting *******************/

            String attendeesUriString = "content://com.android.calendar/attendees";

            ContentValues attendeesValues = new ContentValues();

            // Every field of the attendee row is fixed, and none depends on the method's
            // arguments.
            attendeesValues.put("event_id", eventID);
            attendeesValues.put("attendeeName", "xxxxx"); // Attendees name
            attendeesValues.put("attendeeEmail", "yyyy@gmail.com");// Attendee
            // Email
            // id
            attendeesValues.put("attendeeRelationship", 0); // Relationship_Attendee(1),
            // Relationship_None(0),
            // Organizer(2),
            // Performer(3),
            // Speaker(4)
            attendeesValues.put("attendeeType", 0); // None(0), Optional(1),
            // Required(2), Resource(3)
            attendeesValues.put("attendeeStatus", 0); // NOne(0), Accepted(1),
            // Decline(2),
            // Invited(3),
            // Tentative(4)

            curActivity
                    .getApplicationContext()
                    .getContentResolver()
                    .insert(Uri.parse(attendeesUriString), attendeesValues);
        }
        return eventID;
    }

    /**
     * Marks the tapped book with setFlag(1) in the background and opens its chat. Unlike InputDialog,
     * it reads the book from the in-memory list by current position.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MainActivity.positionList.getChildPosition(v);
            final int itemPosition = MainActivity.positionList.getChildPosition(v);
            // setFlag changes the Book held in books as well as the stored row, because the same
            // object is passed to updateBook.
            final Book book = books.get(itemPosition);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    book.setFlag(1);
                    JCGSQLiteHelper.getHelper(context).updateBook(book);
                    return null;
                }
            }.execute();

            Intent intent = new Intent(context, chat_2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("id", book.getServerId());
            intent.putExtra("type", book.getType());
            intent.putExtra("n", book.getNews());
            intent.putExtra("h", book.getHistory());
            intent.putExtra("nom", book.getTitle());
            intent.putExtra("isphone", book.getisphone());
            context.startActivity(intent);
        }

    }

    /**
     * Maps the row position to database id itemPosition + 1, which assumes ids start at 1 and
     * follow display order. Returning true consumes the press, so the click does not fire as well.
     */
    class MyOnLongClickListener implements View.OnLongClickListener {
        /**
         * Both fields are overwritten on each long press.
         */
        Book book;
        int itemPosition;

        @Override
        public boolean onLongClick(View v) {
            Activity act = MainActivity.activity;
            itemPosition = MainActivity.positionList.getChildPosition(v);
            book = JCGSQLiteHelper.getHelper(context).readBook(itemPosition + 1);

            // The book read here is passed along, but each dialog choice reads its own book
            // through MainActivity.contactRowIds.
            InputDialog(act, book, itemPosition, v);
            return true;
        }
    }
}

/*
 * Binds Book rows for the Map screen; there is one row per book and no trailing extra row. Each
 * bind starts two background tasks. One replaces a numeric title with the matching contact name
 * and saves it. The other builds the row icon with micon and sets it on the holder when done. A
 * tap either opens chat_2 with the book's details, or, while Map.PICK is set, hands the book's
 * server id back, adds a person to the chat_2 group, and finishes Map.activityA. A long press
 * opens a six-item menu. books, context and db are static, so the list given to the latest
 * constructor serves every instance and every listener.
 */
package chat.app.magrotte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

import splinter.Book;
import splinter.Book_meet;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.Map;
import streetview.RecyclerItemViewHolder;
import streetview.Setmeet;
import streetview.chat_2;

import videocall.CallScreenActivity;

public class RecyclerAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
    static Context context;

    /**
     * This is static, so constructing any adapter with a list replaces the data seen by all
     * adapters and their listeners.
     */
    static List<Book> books;
    private List<String> mItemList = null;
    private List<String> mcount = null;
    private List<String> mcur = null;
    private List<Drawable> micon = null;
    Bitmap bitmap;

    /**
     * This constructor stores its four lists and leaves the static books untouched, so it keeps
     * whatever list was set before.
     */
    public RecyclerAdapter3(List<String> itemlist,List<String> count,List<String> cur,List<Drawable> icon) {
        mItemList = itemlist;
        mcount = count;
        mcur = cur;
        micon = icon;
    }
    public RecyclerAdapter3( List<Book> bookList) {
        books = bookList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is a single view type, so every holder is a book row with both listeners.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        context = AppData.getAppContext();

        view.setOnClickListener(new MyOnClickListener());
        view.setOnLongClickListener(new MyOnLongClickListener());

        return RecyclerItemViewHolder.newInstance(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;

        // The title is captured before the contact lookup finishes. A name found by the lookup
        // shows only on a later bind.
        final String title = books.get(position).getTitle();
        String count = "" + books.get(position).getCount();
        String cur = books.get(position).getType();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Only a numeric title is looked up. A non-numeric title is treated as already
                // being a name.
                if((Var.isNumeric(books.get(position).getTitle()))) {

                    // The server id, prefixed with "+", is URI-encoded into a PhoneLookup filter
                    // Uri, which asks the contacts provider for contacts matching that number.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+"+books.get(position).getServerId()));
                    // Look up the contact name stored for this number

                    Cursor phoneCursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
                    // If several contacts match, each non-empty name overwrites the title in turn,
                    // so the last one wins. updateBook runs once per such contact.
                    if (phoneCursor.getCount() > 0) {
                        while (phoneCursor.moveToNext()) {
                            String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME ));
                            if (name.isEmpty()) {

                            } else {
                                // A numeric display name does not become the title, but the book
                                // is still saved.
                                if(!Var.isNumeric(name))
                                    books.get(position).setTitle(name);

                                db.updateBook(books.get(position));
                            }
                        }
                    }

                    phoneCursor.close();
                }

                return null;
            }
        }.execute();

        // The holder is passed in as the task parameter so that onPostExecute, on the main thread,
        // can set the icon micon built in the background.
        new AsyncTask<RecyclerItemViewHolder, Void, Drawable>() {
            RecyclerItemViewHolder v;

            @Override
            protected Drawable doInBackground(RecyclerItemViewHolder... params)
            { this.v = params[0];
                return micon(books.get(position));
            }
            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                v.icon.setImageDrawable(drawable);
            }
        }.execute(holder);


        // The holder gets "" where RecyclerAdapter2 passes the Book.
        holder.setItem(title, count, cur, "");
    }
    /**
     * Returns the row icon: the thumbnail made round when it is at least 1 KB, else Var.personIcon. The
     * download rule matches RecyclerAdapter2.micon.
     */
    Drawable micon(Book selectedBook) {
        String type = selectedBook.getType();
        Drawable icon = Var.personIcon;
        int res = Var.chkStatus(context);
        if (res == 1)
        {
            boolean reduce_consumption = MainActivity.settings.getBoolean("reduce_consumption", false);

            if (reduce_consumption == false) {
                Var.getSavePimg(selectedBook.getServerId(), "photos");
            }
        }
        else{
            Var.getSavePimg(selectedBook.getServerId(), "photos");
        }
        File extBaseDir = AppData.getAppContext().getFilesDir();
        File thumbnailimage = null;
        thumbnailimage = new File(extBaseDir, "thum_" + selectedBook.getServerId() + ".jpg");
        // Under 1024 bytes, or a missing file, gives 0 and keeps Var.personIcon.
        if(Integer.parseInt(String.valueOf( thumbnailimage.length() / 1024))> 0)
        {
            try{
                try{
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 2 halves both sides, so a 200x200 file decodes to
                    // 100x100, a quarter of the pixels.
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(thumbnailimage.getAbsolutePath(), options);
                    // The decoded bitmap is also kept in the bitmap field, which each call
                    // overwrites.
                    icon = new RoundImage(bitmap);
                }
                catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
            catch (NullPointerException exception){
                exception.printStackTrace();
            }

        }
        else
        {
            icon = Var.personIcon;
        }
        return icon;
    }
    @Override
    public int getItemCount() {

         // Unlike RecyclerAdapter2 there is no suggestion row, so a list of 4 books gives 4 rows.
         return books == null ? 0 : books.size();
    }


    /**
     * This static dialog lists six actions with icons and always returns "". The click handler
     * ignores the book and itemPosition arguments and looks the book up again in the static books
     * list through Map.v. Choices 2 and 3 do nothing.
     */
    public static String InputDialog(final Activity act, final Book book, int itemPosition, final View v){

        final String[] items = {"Reply","set up a meeting","delete","share","forget","call"};
        Integer[] icons = {R.drawable.ic_action_chat, R.drawable.ic_action_go_to_today, R.drawable.ic_action_discard, R.drawable.ic_action_share,R.drawable.ic_action_cancel,R.drawable.ic_action_call} ;

        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(act, items,icons);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                int itemPosition = Map.v.getChildPosition(v);
                Book book = books.get(itemPosition);
                if(which == 0)
                {
                    // Flag 1 is saved before chat_2 opens, unlike the tap in RecyclerAdapter2,
                    // which never saves it.
                    book.setFlag(1);
                    db.getHelper(context).updateBook(book);
                    Intent mI = new Intent(context, chat_2.class);
                    mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    mI.putExtra("id", book.getServerId());
                    mI.putExtra("type",book.getType());
                    mI.putExtra("n",book.getNews());
                    mI.putExtra("h",book.getHistory());
                    mI.putExtra("nom",book.getTitle());
                    mI.putExtra("isphone",book.getisphone());

                    context.startActivity(mI);
                }
                else if(which == 1)
                {

                    // Setmeet opens for this server id. A Book_meet record is then created with
                    // the book title, the literal "type", the server id and 0.
                    Intent mI = new Intent(context, Setmeet.class);
                    mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mI.putExtra("serverid", book.getServerId());

                    context.startActivity(mI);
                    db.createBook_meeting(new Book_meet(book.getTitle(),"type", book.getServerId(),0));


                }
                else if(which == 4)
                {
                    // This is the forget choice, run on the main thread. The book is saved with
                    // flag 0, then MainActivity's tab list is rebuilt.
                    book.setFlag(0);
                    db.getHelper(context).updateBook(book);
                    MainActivity.Tab1.setupRecyclerView(MainActivity.rv);
                }
                else if(which == 5)
                {

                    // The book title is passed to the call screen as the name and as the dial
                    // string.
                    String number = book.getTitle();
                    Intent i = new Intent(context, CallScreenActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("sid", book.getServerId());
                    i.putExtra("nom", number);
                    context.startActivity(i);
                    callButtonClicked(number);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return "";
    }
    /**
     * Inserts the same calendar rows as RecyclerAdapter2.pushAppointmentsToCalender: a one-hour
     * event in calendar 1, an optional 5-minute alert reminder and an optional attendee. It
     * returns the new event id.
     */
    public static long pushAppointmentsToCalender(Activity curActivity, String title, String addInfo, String place, int status, long startDate, boolean needReminder, boolean needMailService)
    {
        /***************** Event: Insert event details with the relevant column key into the event table*******************/
        ContentValues eventValues = new ContentValues();

        eventValues.put(CalendarContract.Events.CALENDAR_ID, 1);
        eventValues.put(CalendarContract.Events.TITLE, title);
        eventValues.put(CalendarContract.Events.DESCRIPTION, addInfo);
        eventValues.put(CalendarContract.Events.EVENT_LOCATION, place);
        eventValues.put(CalendarContract.Events.DTSTART, startDate);
        eventValues.put(CalendarContract.Events.DTEND,startDate+(60*60*1000));
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        eventValues.put(CalendarContract.Events.STATUS, status);
        eventValues.put(CalendarContract.Events.HAS_ALARM, 1);

        Uri eventUri = curActivity.getApplicationContext().getContentResolver()
                    .insert(CalendarContract.Events.CONTENT_URI, eventValues);
        long eventID = Long.parseLong(eventUri.getLastPathSegment());

        if (needReminder)
        {
            /***************** Event: Reminder(with alert) Adding reminder to event *******************/
            ContentValues reminderValues = new ContentValues();

            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminderValues.put(CalendarContract.Reminders.MINUTES, 5);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            curActivity.getApplicationContext().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
        }

        /***************** Event: Attendees(aka Guests) Adding Attendees to the event *******************/
        if (needMailService)
        {
            String attendeesUriString = "content://com.android.calendar/attendees";

            ContentValues attendeesValues = new ContentValues();

            attendeesValues.put(CalendarContract.Attendees.EVENT_ID, eventID);
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_NAME, "xxxxx");// Attendees name
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL,"yyyy@mail.example");// Attendees Email id
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,CalendarContract.Attendees.RELATIONSHIP_NONE);
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_NONE);
            attendeesValues.put(CalendarContract.Attendees.ATTENDEE_STATUS,CalendarContract.Attendees.ATTENDEE_STATUS_NONE);

            curActivity.getApplicationContext().getContentResolver().insert(Uri.parse(attendeesUriString), attendeesValues);
        }

        return eventID;
    }
    private static void callButtonClicked(String dialString) {
    }
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

                // The row position is read from Map.v when the tap happens, so a recycled view
                // maps to the book it shows now.
                final int itemPosition = Map.v.getChildPosition(v);
                    final Book book = books.get(itemPosition);
                    // A null Map.PICK means normal browsing. Any other value means Map.activityA
                    // was opened to choose a person.
                    if(Map.PICK == null) {
                        book.setFlag(1);
                        db.getHelper(context).updateBook(book);
                        Intent mI = new Intent(context, chat_2.class);
                        mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        mI.putExtra("id", book.getServerId());
                        mI.putExtra("type", book.getType());
                        mI.putExtra("n", book.getNews());
                        mI.putExtra("h", book.getHistory());
                        mI.putExtra("nom", book.getTitle());
                        mI.putExtra("isphone", book.getisphone());

                        context.startActivity(mI);
                    }
                    else{
                        // Picking a person: hand the selection back and add them to the group
                        Map.activityA.setResult(1);
                        Map.selected = book.getServerId();
                        // The group and progress views come from chat_2's static fields, so that
                        // screen must have set them before picking starts.
                        Var.add_Person_to_group(chat_2.sid, chat_2.progress7, chat_2.v);
                        // PICK is cleared before finishing so that a later tap on this list opens
                        // a chat again.
                        Map.PICK = null;
                        Map.activityA.finish();
                    }

        }

    }

    class MyOnLongClickListener implements View.OnLongClickListener {

        int itemPosition;
        Book book;
        @Override
        public boolean onLongClick(final View v) {

            Activity act = Map.activityA;
            itemPosition = Map.v.getChildPosition(v);
            // Here the book is read from the database with the value itemPosition + 1, so position
            // 0 reads 1. InputDialog looks its own book up again from books, so this one is only
            // passed along.
            book = db.getHelper(context).readBook(itemPosition + 1);

            String ret = InputDialog(act, book, itemPosition, v);

            // true consumes the long press, so the click listener does not fire as well.
            return true;
        }
    }
}

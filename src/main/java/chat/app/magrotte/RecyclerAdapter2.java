/*
 * Drives a RecyclerView that shows one row per Book and then one trailing suggestion row.
 * onCreateViewHolder inflates a book row with tap and long-press listeners for view type 0, and a
 * suggestion row for any other type. onBindViewHolder fills each book row's text and round icon,
 * and shows a presence badge on the row whose cleaned subgroup number equals Var.full_num(). A tap
 * opens chat_2 for the row's server id from a background task. A long press opens a menu whose
 * choices open a chat, open a meeting, or clear the book's flag and rebuild the list. The static
 * context is set only in onCreateViewHolder, so the icon code and both listeners rely on a holder
 * having been created first.
 */
package chat.app.magrotte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import customview.CircleTransform;
import customview.MaterialDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.RecyclerItemViewHolder;
import streetview.SuggestionsViewHolder;
import streetview.chat_2;

/**
 * Only the books list is read by the methods shown. The constructor that takes parallel lists
 * leaves books null, so getItemCount reports 0 for that adapter.
 */
public class RecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * One helper is fetched with the application context when the class loads, and every instance
     * of the adapter shares it.
     */
    public static JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
    /**
     * This is static, so it is shared by all adapters. It stays null until the first
     * onCreateViewHolder call assigns the application context.
     */
    static Context context;

    List<Book> books;
    private List<String> mItemList = null;
    private List<String> mcount = null;
    private List<String> mcur = null;
    private List<Drawable> micon = null;
    private List<String> mlastmsg = null;
    /**
     * Holds the book bound most recently. Each onBindViewHolder overwrites it, and the presence
     * lookup for that bind reads it.
     */
    Book book;
    Bitmap bitmap;
    /**
     * Holds the position bound most recently; each bind overwrites it.
     */
    int pos;


    /**
     * This constructor stores the five lists as given. books stays null, so the list shows no
     * rows.
     */
    public RecyclerAdapter2(List<String> itemlist,List<String> count,List<String> cur
            ,List<Drawable> icon,List<String> lastmsg) {
        mItemList = itemlist;
        mcount = count;
        mcur = cur;
        micon = icon;
        mlastmsg = lastmsg;
    }
    /**
     * The list reference is kept, not copied, so later edits to the same list are seen by the next
     * count or bind.
     */
    public RecyclerAdapter2( List<Book> books) {
        this.books = books;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder itemView = null;

        // getItemViewType returns 0 for every position below books.size(). Only these book rows
        // get listeners.
        if(viewType == 0)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item, parent, false);
            context = AppData.getAppContext();

            // The listeners look up the row position on each event through
            // MainActivity.positionList, because a recycled view can show a different position
            // later.
            view.setOnClickListener(new MyOnClickListener());
            view.setOnLongClickListener(new MyOnLongClickListener());

            itemView = RecyclerItemViewHolder.newInstance(view);
        }
        else{

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.suggestion, parent, false);
            context = AppData.getAppContext();
            itemView = SuggestionsViewHolder.newInstance(view);

        }
        return itemView;

    }

    /**
     * The method first asks Var.getSavePimg to fetch the photo. It skips that call only when
     * Var.chkStatus returns 1 and the reduce_consumption setting is true. If the local file
     * thum_<serverId>.jpg holds at least 1024 bytes, Picasso loads that file into imv as a circle.
     * Otherwise the icon is picked by type, for example "deals" with no file gives goldbars.
     */
    void micon(Book selectedBook,ImageView imv) {
        String type = selectedBook.getType();
        // Only a status of 1 consults the setting. Every other status value downloads
        // unconditionally.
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
        // The byte length is divided by 1024 with integer division. A 1023-byte file gives 0 and
        // falls through to the type icons, while 2048 bytes gives 2. A missing file has length 0.
        if(Integer.parseInt(String.valueOf( thumbnailimage.length() / 1024))> 0)
        {

            try{
                // Exceptions are caught only while the load request is being set up. Failures
                // inside Picasso's asynchronous load are not caught here.
                try{
                    Picasso.get()
                            .load(thumbnailimage)
                            .transform(new CircleTransform())
                            .into(imv);
                }
                catch (IndexOutOfBoundsException exception){
                    exception.printStackTrace();
                }}
            catch (NullPointerException exception){
                exception.printStackTrace();
            }
        }
        else if ("info".equalsIgnoreCase(type)) {
            Picasso.get()
                    .load(R.drawable.news)
                    .transform(new CircleTransform())
                    .into(imv);
        }
        else if ("chat".equalsIgnoreCase(type)) {
            // An isphone value of 1 gets the single-person icon. Any other value gets the group
            // icon.
            if(selectedBook.getisphone() == 1)
            {
                Picasso.get()
                        .load(R.drawable.ic_person)
                        .transform(new CircleTransform())
                        .into(imv);
            }
            else{
                Picasso.get()
                        .load(R.drawable.usergroup2)
                        .transform(new CircleTransform())
                        .into(imv);
            }

        }
        else if ("deals".equalsIgnoreCase(type)) {
            Picasso.get()
                    .load(R.drawable.goldbars)
                    .transform(new CircleTransform())
                    .into(imv );
        }
        else if ("debate".equalsIgnoreCase(type)) {


            Picasso.get()
                    .load(R.drawable.conference)
                    .transform(new CircleTransform())
                    .into(imv );


        }else if (type == "") {


            Picasso.get()
                    .load(R.drawable.info)
                    .transform(new CircleTransform())
                    .into(imv );

        }
        else {

            // This branch covers every other type, including null, because equalsIgnoreCase(null)
            // returns false.
            Picasso.get()
                    .load(R.drawable.ic_person)
                    .transform(new CircleTransform())
                    .into(imv );

        }
    }
    /**
     * The book rows and the trailing suggestion row take separate branches, chosen by the view
     * type from getItemViewType.
     */
    @Override
    public void onBindViewHolder (final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == 0) {
            final RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
            pos = position;

            String title = books.get(position).getTitle();
            // Prefixing "" turns the numeric count into text for the holder.
            String count = "" + books.get(position).getCount();
            String cur = books.get(position).getType();

            book = books.get(position);
            holder.setItem(title, count, cur, books.get(position));

            try {
                // The subgroup is cleaned with Var.getCleanNum before the comparison, so the badge
                // appears only for the row that matches Var.full_num().
                String number = holder.book_chat.getSubgroup();

                number = Var.getCleanNum(number);

                // The count from getMaxTimeStamp selects the badge. 0 means away, 1 invisible, 2
                // online, and 3 means the thumbnail. Any other value sets no image.
                int presence = db.getMaxTimeStamp(book.getServerId()).getCount();
                micon(books.get(position) ,holder.icon);

                if (number.equals(Var.full_num()))
                {
                    holder.imageView9.setVisibility(View.VISIBLE);
                    if (presence == 0) {
                        // Each stock presence drawable is decoded with a requested size of 18 by
                        // 18 to keep the badge bitmap small.
                        holder.imageView9.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, 18, 18));
                    } else if (presence == 1) {
                        holder.imageView9.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, 18, 18));
                    } else if (presence == 2) {
                        holder.imageView9.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, 18, 18));
                    } else if (presence == 3) {
                        File extBaseDir = AppData.getAppContext().getFilesDir();
                        File thumbnailimage = null;
                        thumbnailimage = new File(extBaseDir, "thum_" + book.getServerId() + ".jpg");

                        // This uses the same 1 KB threshold as micon. A smaller or missing
                        // thumbnail leaves the badge image unchanged.
                        if (Integer.parseInt(String.valueOf(thumbnailimage.length() / 1024)) > 0) {

                            Picasso.get()
                                    .load(thumbnailimage)
                                    .transform(new CircleTransform())
                                    .into(holder.imageView9 );

                        }
                    }
                }
                else{
                    holder.imageView9.setVisibility(View.GONE);
                }
            }catch (NullPointerException holderexception)
            {
                holderexception.printStackTrace();
            }
        }
        else {

            // This is the row at position books.size(). It takes no data from the list.
            SuggestionsViewHolder holder = (SuggestionsViewHolder) viewHolder;
            holder.setItem();

        }

    }
    @Override
    public int getItemViewType(int position) {
        // The position after the last book gets type 1, the suggestion row. getItemCount returns
        // 0 for an empty or null list, so this is never asked then.
        return position == books.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {

         // A null or empty list shows as empty; otherwise the books and the suggestion row.
         return books == null || books.isEmpty() ? 0 : books.size() + 1;
    }


    /**
     * The method builds a five-item list dialog with an icon per entry and always returns "". The
     * book and itemPosition arguments are not used by the click handler, which looks the book up
     * again from v when a choice is made.
     */
    public String InputDialog(final Activity act, final Book book, int itemPosition, final View v){

        // Parallel to icons: the index in items is the "which" value handled below. Only 0, 1 and 4
        // have a branch.
        final String[] items = {"Reply","set up a meeting","delete","share","forget"};
        Integer[] icons = {R.drawable.ic_action_chat, R.drawable.ic_action_go_to_today, R.drawable.ic_action_discard, R.drawable.ic_action_share,R.drawable.ic_action_cancel} ;

        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(act, items,icons);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                int itemPosition = MainActivity.positionList.getChildPosition(v);
                final Book book = books.get(itemPosition);
                if(which == 0)
                {
                    // This background task has an empty body and does nothing before the chat
                    // opens.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            return null;
                        }
                    }.execute();

                    // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context,
                    // not an Activity.
                    Intent mI = new Intent(context, chat_2.class);
                    mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    mI.putExtra("id", book.getServerId());
                    context.startActivity(mI);

                }
                else if(which == 1)
                {

                    Intent mI = new Intent(context, chat_2.class);
                    mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mI.putExtra("id", book.getServerId());
                        // The extra meet marks the chat_2 launch as a meeting, on top of the same
                        // id extra as Reply.
                        mI.putExtra("meet", "meet");

                        // The stored begin time must match month-day-year, a space, a dash, then
                        // hour and minute, or parse throws ParseException.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy -HH:mm");
                        Date beginDate;
                        Date now = new Date();
                        try {
                            beginDate = sdf.parse(db.readBook_meeting(book.getServerId()).getBeginTime());

                            // A meeting whose start is already past opens at once. A future start
                            // asks first through a MaterialDialog.
                            if(beginDate.before(now)) {
                                context.startActivity(mI);
                            }
                            else {
                                // Meeting has not started yet: ask before opening it
                                final MaterialDialog alertDialogBuilder = new MaterialDialog(act);
                                alertDialogBuilder.setMessage(context.getString(R.string.meetingin));

                                alertDialogBuilder.setCanceledOnTouchOutside(false)
                                        .setPositiveButton(context.getString(R.string.continu), new View.OnClickListener() {
                                            public void onClick(View v) {

                                                context.startActivity(mI);

                                                alertDialogBuilder.dismiss();

                                            }
                                        })

                                        .setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
                                            public void onClick(View v) {

                                                alertDialogBuilder.dismiss();

                                            }}).show();
                                }
                        }catch (ParseException pe) {
                            // A begin time that does not parse opens nothing.
                            pe.printStackTrace();
                        } catch (NullPointerException npe) {
                    // A null meeting record or begin time lands here, and the chat opens without
                    // any check.
                    context.startActivity(mI);
                        }
                }
                else if(which == 4)
                {
                    // This is the forget choice. The book is saved with flag 0 off the main
                    // thread, and the list is rebuilt only after the save completes.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Flag 0 is the opposite of the 1 that a tap sets in
                            // MyOnClickListener.
                            book.setFlag(0);

                            db.getHelper(context).updateBook(book);
                            return null;
                        }

                        // Runs once the background update above is saved.
                        @Override
                        protected void onPostExecute(Void result) {
                            MainActivity.Tab1.setupRecyclerView(MainActivity.rv);
                        }
                    }.execute();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return "";
    }
    /**
     * The method inserts a one-hour event into calendar id 1, using the device's default time
     * zone. When asked, it also adds a five-minute alert reminder and an attendee row. It returns
     * the new event id, read from the last path segment of the inserted Uri.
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
        // 60*60*1000 is 3,600,000 ms, so an event starting at 1,000,000 ms ends at 4,600,000 ms.
        eventValues.put(CalendarContract.Events.DTEND,startDate+(60*60*1000));
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        eventValues.put(CalendarContract.Events.STATUS, status);
        eventValues.put(CalendarContract.Events.HAS_ALARM, 1);

        Uri eventUri = curActivity.getApplicationContext().getContentResolver()
                    .insert(CalendarContract.Events.CONTENT_URI, eventValues);
        // The inserted row's Uri ends in its numeric id, which then links the reminder and
        // attendee rows to this event.
        long eventID = Long.parseLong(eventUri.getLastPathSegment());

        if (needReminder)
        {
            /***************** Event: Reminder(with alert) Adding reminder to event *******************/
            ContentValues reminderValues = new ContentValues();

            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // The alert fires 5 minutes before DTSTART.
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

    /**
     * On a tap, the row position is read on the calling thread. The book lookup, chat_2 start and
     * flag change then run inside an AsyncTask.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

                final int itemPosition = MainActivity.positionList.getChildPosition(v);
                                    new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... params) {

                            try{
                                Book book = books.get(itemPosition);

                                Intent mI = new Intent(context, chat_2.class);
                                mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                mI.putExtra("id", book.getServerId());
                                context.startActivity(mI);
                                // Flag 1 is set only on the in-memory Book after the chat starts.
                                // Nothing here calls updateBook, unlike the forget choice.
                                book.setFlag(1);//clicked
                            }
                            catch (OutOfMemoryError ex)
                            {
                                ex.printStackTrace();

                            }
                            return null;
                            }

                        }.execute();

        }

    }

    /**
     * Returning true consumes the long press, so the view's click listener does not fire as well.
     */
    class MyOnLongClickListener implements View.OnLongClickListener {

        /**
         * These fields are overwritten on every long press. They hold the pressed row's position
         * and book only until the next press.
         */
        int itemPosition;
        Book book;
        @Override
        public boolean onLongClick(final View v) {

            Activity act = MainActivity.activity;
            itemPosition = MainActivity.positionList.getChildPosition(v);
            book = books.get(itemPosition);
            String ret = InputDialog(act, book, itemPosition, v);

            return true;
        }
    }
}

/*
 * Lists meeting rows in a RecyclerView from four parallel lists and opens a chat screen when a row
 * is tapped. onCreateViewHolder attaches click and long-click listeners to each new row view.
 * onBindViewHolder sets the texts at once, and an AsyncTask delivers the row's icon afterwards. A
 * tap maps the row position through meeting.bookIds to a stored Book, sets its flag to 1, saves it
 * through JCGSQLiteHelper and starts chat_2 with the book's fields as extras. The static
 * InputDialog builds an icon menu whose first two choices open the chat or a calendar editor.
 * pushAppointmentsToCalender writes an event, with an optional reminder and attendee, straight
 * into the calendar provider.
 */
package chat.app.magrotte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import splinter.Book;
import splinter.Book_meet;
import splinter.JCGSQLiteHelper;
import splinter.meeting;

import streetview.chat_2;

public class RecyclerAdapter_Meet extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * mItemList, mcount, mcur and micon are parallel: index i of each describes the row at
     * position i. Only mItemList sets the count, so the other three must be at least as long.
     */
    private List<String> mItemList;
    private List<String> mcount;
    private List<String> mcur;
    private List<Book_meet> books;
    private List<Drawable> micon;
    /**
     * Static, so every adapter instance shares it. onCreateViewHolder sets it to the application
     * context, which is why each startActivity here adds FLAG_ACTIVITY_NEW_TASK. InputDialog and
     * the listeners read it, so it must be set by onCreateViewHolder before they run.
     */
    static Context context;

    public RecyclerAdapter_Meet(List<String> itemList, List<String> count, List<String> cur, List<Drawable> icon) {
        this.mItemList = itemList;
        this.mcount=count;

        this.mcur=cur;
        this.micon=icon;
    }

    /**
     * Fills only books. mItemList stays null, so getItemCount returns 0 and no row is bound.
     */
    public RecyclerAdapter_Meet(List<Book_meet> itemList)
    {
        books = itemList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item, viewGroup, false);
        context = AppData.getAppContext();
        // Listeners are attached once per created view and follow it through recycling. They look
        // up the row's position at click time rather than capturing it.
        v.setOnClickListener(new MyOnClickListener());
        v.setOnLongClickListener(new MyOnLongClickListener());

        return streetview.RecyclerItemViewHolder.newInstance(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        streetview.RecyclerItemViewHolder holder = (streetview.RecyclerItemViewHolder) viewHolder;
        String item = mItemList.get(position);
        String count = mcount.get(position);
        String cur=mcur.get(position);
        // The icon arrives later from this AsyncTask. It reads micon on a background thread and
        // applies the result on the main thread in onPostExecute.
        new AsyncTask<streetview.RecyclerItemViewHolder, Void, Drawable>(){
            streetview.RecyclerItemViewHolder itemHolder;
            @Override
            protected Drawable doInBackground(streetview.RecyclerItemViewHolder... params) {
                itemHolder = params[0];
                return micon.get(position);
            }
            @Override
            protected void onPostExecute(Drawable drawable) {
                 super.onPostExecute(drawable);
                // By now a recycled holder may show another row. The icon is applied only when the
                // holder's position field still equals the position this task was started for.
                if(itemHolder.position==position) {
                    itemHolder.icon.setImageDrawable(drawable);
                }
            }
        }.execute(holder);

        // This runs before the task finishes, so the row shows its text first and its icon
        // afterwards.
        holder.setItem(item,count,cur,"");
    }



    /**
     * Returning true consumes the long press, so the normal click does not run after it.
     */
    class MyOnLongClickListener implements View.OnLongClickListener{


        Book book;

        int itemPosition;
        @Override
        public boolean onLongClick(final View v) {
            final Activity act = MainActivity.activity;
            // The book id is taken as position plus one, e.g. the first row (position 0) reads
            // book 1. The result is kept in the fields book and itemPosition.
            itemPosition = meeting.list.getChildPosition(v);
            book = JCGSQLiteHelper.getHelper(context).readBook(itemPosition + 1);
            return true;
        }

    }

    /**
     * Builds and shows the dialog, then returns an empty string right away. The choice is handled
     * later in the click callback, so the return value carries no result.
     */
    public static String InputDialog(final Activity act,final Book book,int itemPosition,final View v)
    {


                // items and images are parallel by index, and that index is the `which` tested
                // below.
                String[] items = new String[]
                        {
                                "Reply","set up a meeting","delete","share",
                        };
                Integer[] images = new Integer[]
                        {
                                R.drawable.ic_action_chat,
                                R.drawable.ic_action_go_to_today,
                                R.drawable.ic_action_cancel,
                                R.drawable.ic_action_share
                        };

        ListAdapter adapter = new ArrayAdapterWithIcon(
                act,
                items,
                images);
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener()
                {

                public void onClick(DialogInterface dialog, int which)
                {



                // which is the index of the tapped entry, from 0 to 3.
                String selectedItem = items[which];
                // The row is mapped to a database id through MainActivity.contactRowIds. The local book
                // hides the book parameter, which goes unread.
                int position = MainActivity.positionList.getChildPosition(v);
                int bookId = MainActivity.contactRowIds.get(position);
                Book book = JCGSQLiteHelper.getHelper(context).readBook(bookId);

                // Choice 0 marks the book with flag 1 and saves it before opening chat_2, the same
                // steps as a plain row tap.
                if(which==0)
                {
                book.setFlag(1);
                JCGSQLiteHelper.getHelper(context).updateBook(book);
                Intent intent = new Intent(context, chat_2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("id", book.getServerId());
                intent.putExtra("type", book.getType());
                intent.putExtra("n", book.getNews());
                intent.putExtra("h", book.getHistory());
                intent.putExtra("isphone", book.getisphone());
                context.startActivity(intent);


                }
                else if(which==1) {



                    // Choice 1 opens the calendar editor, prefilled with an all-day event that
                    // starts now and repeats yearly. The end is the start plus 60*60*1000 =
                    // 3,600,000 ms, one hour later.
                    Calendar cal = Calendar.getInstance();
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", cal.getTimeInMillis());
                    intent.putExtra("allDay", true);
                    intent.putExtra("rrule", "FREQ=YEARLY");
                    intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
                    intent.putExtra("title", "Meeting on Magrotte");
                    // The server id ties the event to the book: it is appended to the location
                    // text and also sent as event_id.
                    intent.putExtra("eventLocation", "Magrotte" + book.getServerId());
                    intent.putExtra("event_id", "" + book.getServerId());
                    context.startActivity(intent);

                }




                }


                });
                AlertDialog d = builder.create();
                d.show();



        return "";
    }

    /**
     * Inserts an event into calendar 1 through the calendar content provider and returns the new
     * event's id. needReminder adds an alert row, and needMailService adds one fixed attendee row.
     * Inserting into this provider needs calendar write permission.
     */
    public static long pushAppointmentsToCalender(Activity curActivity, String title, String addInfo, String place,
                                                  int status, long startDate, boolean needReminder, boolean needMailService) {
        ContentValues event = new ContentValues();

        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, addInfo);
        event.put(CalendarContract.Events.EVENT_LOCATION, place);

        event.put(CalendarContract.Events.DTSTART, startDate);
        // startDate is in epoch milliseconds, so adding 3,600,000 ends the event one hour later,
        // e.g. a start of 1,000,000 ends at 4,600,000, in the device's default time zone.
        event.put(CalendarContract.Events.DTEND, startDate + 60 * 60 * 1000);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        event.put(CalendarContract.Events.STATUS, status);

        // HAS_ALARM is set to 1 whether or not a reminder row is added below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        String eventUriString = "content://com.android.calendar/events";
        Uri eventUri = curActivity.getApplicationContext().getContentResolver().insert(Uri.parse(eventUriString), event);

        // The provider returns the new row's URI, and its last path segment is the id, e.g. a URI
        // ending in events/42 gives 42. The reminder and attendee rows below refer to the event
        // through this EVENT_ID.
        long eventID = Long.parseLong(eventUri.getLastPathSegment());
        if (needReminder) {
            String reminderUriString = "content://com.android.calendar/reminders";

            ContentValues reminders = new ContentValues();

            reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // The alert fires 5 minutes before the event start.
            reminders.put(CalendarContract.Reminders.MINUTES, 5);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            Uri reminderUri = curActivity.getApplicationContext().getContentResolver().insert(Uri.parse(reminderUriString), reminders);
        }
        if (needMailService) {
            String attendeesUriString = "content://com.android.calendar/attendees";

            ContentValues attendees = new ContentValues();

            attendees.put(CalendarContract.Attendees.EVENT_ID, eventID);
            attendees.put(CalendarContract.Attendees.ATTENDEE_NAME, "xxxxx");
            attendees.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "yyyy@gmail.com");
            attendees.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_NONE);
            attendees.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_NONE);
            attendees.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_NONE);

            Uri attendeesUri = curActivity.getApplicationContext().getContentResolver().insert(Uri.parse(attendeesUriString), attendees);
        }
        return eventID;
    }

    @Override
    public int getItemCount() {
        // Counts mItemList only. mcount, mcur and micon are read at the same indices.
        return mItemList == null ? 0 : mItemList.size();
    }

    class MyOnClickListener implements View.OnClickListener{

        public void onClick(View v) {

            // The position is looked up in meeting.list, the RecyclerView this listener takes to
            // hold v.
            int itemPosition = meeting.list.getChildPosition(v);
            // meeting.bookIds maps the row position to the database id.
            int bookId = meeting.bookIds.get(itemPosition);

            Book book = JCGSQLiteHelper.getHelper(context).readBook(bookId);
            // Flag 1 is saved before chat_2 starts, so the stored book is already marked when the
            // chat opens.
            book.setFlag(1);
            JCGSQLiteHelper.getHelper(context).updateBook(book);
            Intent intent = new Intent(context, chat_2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("id", book.getServerId());
            intent.putExtra("type", book.getType());
            intent.putExtra("n", book.getNews());
            intent.putExtra("h", book.getHistory());
            // Unlike the reply choice in InputDialog, this intent also carries the title as nom.
            intent.putExtra("nom",book.getTitle());
            intent.putExtra("isphone", book.getisphone());
            context.startActivity(intent);



        }
    }

}

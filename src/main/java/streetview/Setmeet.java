/*
 * Lets the user set a meeting for one chat: a title plus a begin and an end date and time, each
 * chosen through a picker dialog opened by touching its text field. onCreate starts both pickers
 * at the current time. When the intent carries a "serverid" whose book and stored meeting exist,
 * onCreate loads the stored begin and end into the fields and pickers. The picker listeners write
 * into two parallel sets of int fields and redraw the text. send_to_Firebase reads the text fields
 * back, writes the meeting to Firebase, opens a calendar insert screen, stores it locally and
 * finishes with result 500.
 */
package streetview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.R;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import splinter.Book;
import splinter.Book_meet;
import splinter.JCGSQLiteHelper;

public class Setmeet extends AppCompatActivity {

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; ids without
     * a 2 in their names serve the begin fields, the others the end fields.
     */
    static final int TIME_12_DIALOG_ID = 0;
    static final int TIME_24_DIALOG_ID = 1;
    static final int DATE_DIALOG_ID = 2;
    static final int TIME2_24_DIALOG_ID = 3;
    static final int DATE2_DIALOG_ID = 4;
    /**
     * Begin date and time; mMonth is 0-based, as Calendar and DatePicker use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    /**
     * End date and time, with the same ranges as the begin set.
     */
    private int m2Year;
    private int m2Month;
    private int m2Day;
    private int m2Hour;
    private int m2Minute;
    private EditText mDateDisplay;
    private EditText mDateDisplay2;
    private EditText mTimeDisplay;
    private EditText mTimeDisplay2;
    private EditText mTitle;
    private Button Cancel;
    private Button Ok;
    /**
     * Static, so the last saved title stays readable after this activity finishes.
     */
    public static String message;
    /**
     * Static and replaced on each save by the map written to Firebase.
     */
    public static HashMap<String, Object> hs = new HashMap<>();
    JCGSQLiteHelper db;
    DatabaseReference fd;
    Book book;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setmeet);

        Cancel = findViewById(R.id.idbu0);
        Ok = findViewById(R.id.idbu1);


        Ok.setOnClickListener(mOnclick);
        Cancel.setOnClickListener(mOnclick);
        mDateDisplay = findViewById(R.id.editText3);
        mTimeDisplay = findViewById(R.id.editText131);
        mDateDisplay2 = findViewById(R.id.editText4);
        mTimeDisplay2 = findViewById(R.id.editText11);
        mTitle = findViewById(R.id.amount);
        // A view keeps one click listener, so these calls replace mOnclick: Cancel then only
        // finishes, and Ok runs send_to_Firebase, which finishes on its own.
        setOnClickListener(R.id.idbu0, 0);
        setOnClickListener(R.id.idbu1, 1);

        setDialogOnClickListener(R.id.editText3,DATE_DIALOG_ID);
        // The begin time uses the 12-hour picker and the end time the 24-hour picker.
        setDialogOnClickListener(R.id.editText131, TIME_12_DIALOG_ID);
        setDialogOnClickListener(R.id.editText4, DATE2_DIALOG_ID);
        setDialogOnClickListener(R.id.editText11, TIME2_24_DIALOG_ID);

        // Both sets start at now, so a chat with no stored meeting shows the current date and time
        // in both rows.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        m2Year = c.get(Calendar.YEAR);
        m2Month = c.get(Calendar.MONTH);
        m2Day = c.get(Calendar.DAY_OF_MONTH);
        m2Hour = c.get(Calendar.HOUR_OF_DAY);
        m2Minute = c.get(Calendar.MINUTE);

        updateDisplay();
        updateDisplay2();

        // If the extras, the book or the stored meeting is missing, the exception is swallowed and
        // the fields keep the current time. Otherwise the text fields and the pickers take the
        // stored times.
        Bundle b = getIntent().getExtras();

        try {
            String serverId = b.getString("serverid");

            db          =  JCGSQLiteHelper.getHelper(this);;
            book        =  db.readBook( serverId );

            Book_meet meeting=   db.readBook_meeting(serverId);

            // The stored text is the date field text, then "-", then the time field text. The date
            // text ends in a space, which yields the " -" in this pattern, and MM and dd also
            // accept single digits because a '-' follows them.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy -HH:mm");
            SimpleDateFormat formatter2 = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            Date datebegin = formatter.parse(meeting.getBeginTime());
            Date dateend   = formatter.parse(meeting.getEndTime());
            SimpleDateFormat format = new java.text.SimpleDateFormat("MM-dd-yyyy ");
            mDateDisplay.setText(format.format(datebegin));
             format = new java.text.SimpleDateFormat("HH:mm");
            mTimeDisplay.setText(format.format(datebegin));

            format = new java.text.SimpleDateFormat("MM-dd-yyyy ");
            mDateDisplay2.setText(format.format(dateend));
            format = new java.text.SimpleDateFormat("HH:mm");
            mTimeDisplay2.setText(format.format(dateend));

            // The pickers then open at the stored times instead of now.
            c.setTime(datebegin);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            c.setTime(dateend);
            m2Year = c.get(Calendar.YEAR);
            m2Month = c.get(Calendar.MONTH);
            m2Day = c.get(Calendar.DAY_OF_MONTH);
            m2Hour = c.get(Calendar.HOUR_OF_DAY);
            m2Minute = c.get(Calendar.MINUTE);

        } catch (NullPointerException e) {

        } catch (ParseException e) {

        }
    }

    /**
     * Opens the dialog from a touch instead of a click. Returning true consumes the event, so the
     * field's own touch handling does not run.
     */
    private void setDialogOnClickListener(int buttonid, final int id) {
        TextView openTime = findViewById(buttonid);
        openTime.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                showDialog(id);
                return true;
            }
        });
    }


    /**
     * id 0 finishes without saving; id 1 saves, and send_to_Firebase finishes the activity.
     */
    private void setOnClickListener(int buttonid, final int id) {
        Button button = findViewById(buttonid);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                switch (id) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        send_to_Firebase();
                        break;
                }
            }
        });
    }




    /**
     * Called once per id for managed dialogs. The 24-hour flag comes from comparing the id, and
     * that comparison is always true in the end-time case. An unknown id gives null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_12_DIALOG_ID:
            case TIME_24_DIALOG_ID:
                return new TimePickerDialog(this,
                        mTimeSetListener, mHour, mMinute, id == TIME_24_DIALOG_ID);
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
            case TIME2_24_DIALOG_ID:
                return new TimePickerDialog(this,
                        mTimeSetListener2, m2Hour, m2Minute, id == TIME2_24_DIALOG_ID);
            case DATE2_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener2,
                        m2Year, m2Month, m2Day);
        }
        return null;
    }

    /**
     * Runs before each show of a managed dialog. Only the begin pickers are reset from the int
     * fields here; the end pickers are not reset here.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case TIME_12_DIALOG_ID:
            case TIME_24_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
                break;
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * The date is month-day-year with a trailing space and no padding, so month 0 and day 5 give
     * "1-5-" followed by the year and a space. The time is zero-padded, so hour 9 and minute 5
     * give "09:05".
     */
    private void updateDisplay() {
        this.mDateDisplay.setText(
                new StringBuilder()
                        // Month is 0 based so add 1
                        .append(mMonth + 1).append("-")
                        .append(mDay).append("-")
                        .append(mYear).append(" "));

        this.mTimeDisplay.setText(
                new StringBuilder()
                        .append(pad(mHour)).append(":")
                        .append(pad(mMinute)));
    }

    private void updateDisplay2() {
        this.mDateDisplay2.setText(
                new StringBuilder()
                        // Month is 0 based so add 1
                        .append(m2Month + 1).append("-")
                        .append(m2Day).append("-")
                        .append(m2Year).append(" "));

        this.mTimeDisplay2.setText(
                new StringBuilder()
                        .append(pad(m2Hour)).append(":")
                        .append(pad(m2Minute)));
    }

    /**
     * Begin picker callbacks store the choice and redraw only the begin fields.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    updateDisplay();
                }
            };

    /**
     * End picker callbacks store the choice and redraw only the end fields.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener2 =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    m2Hour = hourOfDay;
                    m2Minute = minute;
                    updateDisplay2();
                }
            };

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    m2Year = year;
                    m2Month = monthOfYear;
                    m2Day = dayOfMonth;
                    updateDisplay2();
                }
            };


    /**
     * Two digits for 0 to 9, so 7 becomes "07"; 10 and above are returned unchanged.
     */
    private static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        } else {
            return "0" + String.valueOf(c);
        }
    }

    View.OnClickListener mOnclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.idbu0) {


                Setmeet.this.finish();
                Setmeet.this.setResult(RESULT_CANCELED);


            } else if (v.getId() == R.id.idbu1) {
               send_to_Firebase();
                Setmeet.this.finish();
            }
        }

    };



    /**
     * Builds everything from the four text fields, not the int fields, and needs the book that
     * onCreate read for the server id.
     */
    void   send_to_Firebase(){

        hs = new HashMap<>();
        fd = FirebaseDatabase.getInstance().getReference();

        hs.put("beginTime",    mDateDisplay.getText().toString()+"-"+mTimeDisplay.getText().toString());
        hs.put("allDay",true);
        hs.put("rrule", "FREQ=YEARLY");
        hs.put("endTime",     mDateDisplay2.getText().toString()+"-"+mTimeDisplay2.getText().toString()) ;
        hs.put("title",    mTitle.getText().toString());
        hs.put("eventLocation","Magrotte"+book.getServerId());
        hs.put("event_id",""+book.getServerId());
        // setValue replaces whatever sits at t_grotte/meetings/<server id>, so saving again
        // overwrites this chat's earlier meeting; the completion listener ignores the result.
        fd.child("t_grotte").child("meetings").child(book.getServerId()).setValue(hs, new DatabaseReference.CompletionListener() {

            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {


        }});


        // Matches the date text, including its trailing space, joined to the time text with its
        // colon removed, so a time of "09:05" becomes "0905".
        SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HHmm");

        Intent addCalIntent  = new Intent(Intent.ACTION_INSERT);
                addCalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                addCalIntent.setType("vnd.android.cursor.item/event");


        // If either parse fails, the intent goes out without the beginTime or endTime extra that
        // failed and any after it.
        try {
            Date date = dateFormat.parse(mDateDisplay.getText().toString()+""+mTimeDisplay.getText().toString().replaceAll(":",""));
            addCalIntent.putExtra("beginTime",date.getTime());
            Date dateend =dateFormat.parse(mDateDisplay2.getText().toString()+""+mTimeDisplay2.getText().toString().replaceAll(":",""));
            addCalIntent.putExtra("endTime",dateend.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        addCalIntent.putExtra("allDay", true);


        addCalIntent.putExtra("rrule", "FREQ=YEARLY");
        addCalIntent.putExtra("title", mTitle.getText().toString());
        addCalIntent.putExtra("eventLocation", "Magrotte"+book.getServerId()) ;
        addCalIntent.putExtra("event_id",""+book.getServerId());

startActivity(addCalIntent);



                // Begin and end times are stored as date, "-" and time, the shape onCreate parses
                // when the screen is reopened.
                db.createBook_meeting( new Book_meet(mTitle.getText().toString() ,mDateDisplay.getText()+"  "+mTimeDisplay.getText()+"mm"+mDateDisplay2.getText()+"-"+mTimeDisplay2.getText(),
                        book.getServerId()  ,0, mDateDisplay.getText()+"-"+mTimeDisplay.getText(),
                        mDateDisplay2.getText()+"-"+mTimeDisplay2.getText(),book.getServerId(),  "FREQ=YEARLY",
                        "Magrotte"+book.getServerId(),1 ));

        Intent mm=new Intent(this, chat_2.class);

        mm.putExtra("mType","meeting");
        mm.putExtra("message",mTitle.getText().toString());

                message=mTitle.getText().toString();

              // Tells the caller a meeting was saved, unlike the plain finish from Cancel, which
              // leaves the default RESULT_CANCELED.
              setResult(500);
                finish();

    }





}

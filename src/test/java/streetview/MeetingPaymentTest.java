/*
 * Drives the chat screen's meeting, payment and paid-access flows under Robolectric and checks the
 * results in three places: the local SQLite helper, the Firebase tree read back through the
 * harness, and the intents and result codes the activities pass to each other. setUp starts the
 * harness and registers the own number. Helpers then act as the user: open seeds a local Book and
 * launches the chat, option opens the options panel, pick and tap answer pickers and dialogs, and
 * inRows and shown read back what is displayed. Incoming data is written under fb and processed
 * with AppHarness.sync before the screens are opened.
 */
package streetview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.HashMap;

import chat.app.magrotte.AppHarness;
import chat.app.magrotte.TemplateMatching;
import chat.app.magrotte.Credit;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;
import model.Chat_model;
import payprocess.Laura;
import payprocess.pay;
import splinter.Book;
import splinter.Book_M;
import splinter.Book_meet;
import splinter.JCGSQLiteHelper;
import splinter.meeting;

@RunWith(RobolectricTestRunner.class)
public class MeetingPaymentTest {
    /**
     * OWN is the "33" and "612345678" registered in setUp, joined. PEER is the other user. GID
     * serves both as a chat id and as the key of the group's meeting.
     */
    static final String OWN = "33612345678", PEER = "33698765432", GID = "-Nteam";
    Application app;
    JCGSQLiteHelper db;
    DatabaseReference fb;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        AppHarness.register("33", "612345678");
        db = JCGSQLiteHelper.getHelper(app);
        // The incoming-message tests write remote data below the "t_grotte" child of the database
        // root.
        fb = FirebaseDatabase.getInstance().getReference().child("t_grotte");
        // the tone played after each sent message, and the overlay the options panel needs (allowed)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS); // the phone's contacts (allowed)
    }

    /** The chat with a local Book, opened with the extras the chat lists pass. */
    chat_2 open(String id, String title, String type, int isphone) {
        // The Book is stored before the launch, so the chat can find its local record when it is
        // created. isphone is 1 in the one-to-one tests and 0 for groups.
        db.createBook(new Book(title, type, 0, id, "h", "n", "lienks", 1, "c", isphone, 0, PEER, 1L));
        Intent i = new Intent(app, chat_2.class).putExtra("id", id).putExtra("type", type).putExtra("n", "n")
                .putExtra("h", "h").putExtra("nom", title).putExtra("isphone", isphone);
        return AppHarness.launch(chat_2.class, i).get();
    }

    /** Taps the options button with the input field empty, then the option's icon. */
    Intent option(chat_2 c, int pos) {
        // The focused input is empty, so the enter button opens the options panel. chat_2.ops is
        // static, so the grid stays reachable in later steps of the same test.
        shadowOf(c).setCurrentFocus(c.findViewById(R.id.chat_edit_text1));
        c.findViewById(R.id.enter_chat1).performClick();
        GridView grid = (GridView) chat_2.ops.getChildAt(0);
        // getView builds the icon's view for that position. In these tests, position 0 leads to
        // the meeting form and position 2 to the payment form.
        grid.getAdapter().getView(pos, null, grid).performClick();
        AppHarness.idle();
        // Returns null when the option shows a dialog first, as it does for a meeting still ahead.
        // Callers then tap the dialog and read the started activity themselves.
        return shadowOf(c).getNextStartedActivity();
    }

    static DataSnapshot read(String path) {
        return AppHarness.read(path);
    }

    /** Touches a date or time field of Setmeet and sets its picker. */
    static void pick(Activity a, int field, int x, int y, int z) {
        // The fields react to a touch-down, so a plain performClick would open no picker. The
        // event sits at (0,0) with zero times.
        a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog d = ShadowDialog.getLatestDialog();
        // For a date, x is the year, y the zero-based month and z the day, so (2031, 4, 20) is 20
        // May 2031. For a time, x is the hour and y the minute, and z is unused.
        if (d instanceof DatePickerDialog) {
            ((DatePickerDialog) d).updateDate(x, y, z);
        } else {
            ((TimePickerDialog) d).updateTime(x, y);
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's listener write the chosen value into the field before
        // the next step reads it.
        AppHarness.idle();
    }

    /** Taps the button of the shown MaterialDialog that has this text. */
    static void tap(int text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The button is matched by its visible text, resolved from the dialog's own context, not
        // by an id.
        find(d.getWindow().getDecorView(), d.getContext().getString(text)).performClick();
        AppHarness.idle();
    }

    /**
     * Depth-first search of the view tree. A node is checked before its children, and the first
     * Button whose text equals the given text is returned. Returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v;
        }
        // Because of the instanceof test in the loop condition, leaf views end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The view with this id in the chat's rows. */
    static View inRows(int id) {
        // Only rows the ListView currently has views for are searched, and the first row holding
        // the id wins.
        for (int i = 0; i < chat_2.chatListView.getChildCount(); i++) {
            View v = chat_2.chatListView.getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** What pay shows: amount, receiver, code, sender, address, sender's address, phone. */
    static String shown(pay p) {
        String s = "";
        // Each value is followed by "|", so the seven fields give a string that ends in a
        // separator, as the expected strings do.
        for (int id : new int[]{R.id.montant, R.id.myid3, R.id.myid4, R.id.myid5, R.id.myid6, R.id.myid2, R.id.myid7}) {
            s += text(p, id) + "|";
        }
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Kickoff is set for 20 May 2031, 14:30 to 16:00, with the same date in both date fields.
     * idbu1 starts a calendar intent and sets result 500. The test then checks the local record,
     * both remote nodes, and a second opening of the form.
     */
    @Test
    public void meetingSetUpFromAChatIsSavedSentAndShownAgain() {
        // the group's members, as the members grid stored them on an earlier visit
        db.createBook_M(new Book_M(0, OWN, GID, "nean"));
        // Both members are stored under GID; the MEETING message is then checked in PEER's inbox
        // under messages/PEER/GID.
        db.createBook_M(new Book_M(1, PEER, GID, "nean"));
        chat_2 c = open(GID, "Team", "chat", 0);
        Intent meet = option(c, 0);
        Setmeet s = AppHarness.launch(Setmeet.class, meet).get();
        type(s, R.id.amount, "Kickoff");
        pick(s, R.id.editText3, 2031, 4, 20);
        pick(s, R.id.editText131, 14, 30, 0);
        pick(s, R.id.editText4, 2031, 4, 20);
        pick(s, R.id.editText11, 16, 0, 0);
        s.findViewById(R.id.idbu1).performClick();
        // GregorianCalendar months are zero-based, so 4 is May. The time uses the default time
        // zone.
        long begin = new GregorianCalendar(2031, 4, 20, 14, 30).getTimeInMillis();
        Intent calendar = shadowOf(s).getNextStartedActivity();
        assertEquals(begin, calendar.getLongExtra("beginTime", 0));
        // 5400000 ms is 90 minutes, the span from 14:30 to 16:00.
        assertEquals(begin + 5400000, calendar.getLongExtra("endTime", 0));
        assertEquals(500, shadowOf(s).getResultCode());
        // Setmeet was launched on its own, so its result is handed to the chat by hand. The chat's
        // handling of code 500 does the saving and sending checked below.
        shadowOf(c).receiveResult(meet, 500, null);
        AppHarness.idle();

        Book_meet saved = db.readBook_meeting(GID);
        // The stored month is one-based and unpadded, then " -" and the 24-hour time. Picker month
        // 4 becomes "5".
        assertEquals("5-20-2031 -14:30", saved.getBeginTime());
        assertEquals("5-20-2031 -16:00", saved.getEndTime());
        // what the other member's device reads: the MEETING message and meetings/<group>
        DataSnapshot inbox = read("messages/" + PEER + "/" + GID);
        // Only the first child is read, since this test sends one message.
        Chat_model sent = inbox.getChildren().iterator().next().getValue(Chat_model.class);
        assertEquals("meeting", sent.src);
        assertEquals("Kickoff", sent.message);
        Meeting m = read("meetings/" + GID).getValue(Meeting.class);
        assertEquals("Kickoff", m.title);
        assertEquals("5-20-2031 -16:00", m.endTime);

        // the meeting is ahead: the panel asks first, then Setmeet shows the saved times
        GridView grid = (GridView) chat_2.ops.getChildAt(0);
        grid.getAdapter().getView(0, null, grid).performClick();
        tap(R.string.continu);
        Setmeet again = AppHarness.launch(Setmeet.class, shadowOf(c).getNextStartedActivity()).get();
        // The form pads the month to two digits, unlike the stored "5-20-2031". trim drops
        // surrounding whitespace from the field text.
        assertEquals("05-20-2031", text(again, R.id.editText3).trim());
        assertEquals("14:30", text(again, R.id.editText131));
        assertEquals("16:00", text(again, R.id.editText11));
        again.findViewById(R.id.idbu1).performClick();
        // Saving again without edits gives the same begin time, so the reloaded values come back
        // unchanged.
        assertEquals(begin, shadowOf(again).getNextStartedActivity().getLongExtra("beginTime", 0));
    }

    /**
     * The group and its meeting are stored after MainActivity is up. The settings row at position
     * 2 leads to the meeting list, whose first row shows the group's title and begin time.
     */
    @Test
    public void meetingsListFromSettingsOpensTheChat() {
        MainActivity main = AppHarness.launch(MainActivity.class, null).get();
        // a group and its meeting, stored while the home screen shows (as Edit2 stores them)
        db.createBook(new Book("Team", "chat", 0, GID, "h", "n", "lienks", 1, "c", 0, 0, PEER, 1L));
        db.createBook_meeting(new Book_meet("Kickoff", "", GID, 0, "5-20-2031 -14:30", "5-20-2031 -16:00", GID,
                "FREQ=YEARLY", "Magrotte" + GID, 1));
        ListView settings = main.findViewById(R.id.list13);
        settings.performItemClick(settings.getChildAt(2), 2, 2);
        AppHarness.launch(meeting.class, shadowOf(main).getNextStartedActivity());
        View row = meeting.list.getChildAt(0);
        assertEquals("Team", ((TextView) row.findViewById(R.id.itemTextView)).getText().toString());
        assertEquals("5-20-2031 -14:30", ((TextView) row.findViewById(R.id.curo)).getText().toString());
        // a long press is not also a tap
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling the main looper for a second lets a long-press callback fire before the ACTION_UP
        // arrives at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHarness.idle();
        // The long press must start no activity; only the click that follows opens the chat.
        assertNull(shadowOf(app).getNextStartedActivity());
        row.performClick();
        AppHarness.launch(chat_2.class, shadowOf(app).getNextStartedActivity());
        // sid, static on chat_2, must now hold the group's id.
        assertEquals(GID, chat_2.sid);
    }

    /**
     * Spinner index 3 makes the message text "Western Union". Laura's result 23 is handed to the
     * chat, which sends the PAYMENT message and payment/<id>.
     */
    @Test
    public void paymentComposedIsSentAndViewedWithEachFieldInPlace() {
        chat_2 c = open(PEER, "Paul", "chat", 1);
        Intent form = option(c, 2);
        Laura l = AppHarness.launch(Laura.class, form).get();
        ((Spinner) l.findViewById(R.id.spinner1)).setSelection(3);
        // The idle lets the spinner's selection take effect before the fields are filled.
        AppHarness.idle();
        type(l, R.id.amount, "50");
        type(l, R.id.full_name, "Paul Roe");
        type(l, R.id.adrre, "1 Main St");
        type(l, R.id.phone, "698765432");
        type(l, R.id.code, "X7");
        type(l, R.id.myname, "Ann Lee");
        type(l, R.id.adres, "2 High St");
        l.findViewById(R.id.ok).performClick();
        assertEquals(23, shadowOf(l).getResultCode());
        shadowOf(c).receiveResult(form, 23, null);
        AppHarness.idle();

        // randmarker holds the id that keys both the message and payment/<id>.
        String id = Laura.randmarker;
        // what the other user's device reads: the PAYMENT message and payment/<message id>
        Chat_model sent = read("messages/" + PEER + "/" + OWN + "/" + id).getValue(Chat_model.class);
        assertEquals("payment", sent.src);
        assertEquals("Western Union", sent.message);
        Payement p = read("payment/" + id).getValue(Payement.class);
        // The traced mapping is full_name to name, myname to sender, adrre to address, adres to
        // sender_address, and phone to number.
        assertEquals("50|Paul Roe|X7|Ann Lee|1 Main St|2 High St|698765432",
                p.amount + "|" + p.name + "|" + p.code + "|" + p.sender + "|" + p.address + "|" + p.sender_address + "|" + p.number);

        // The row's moneytype view opens pay. Its fields are read back in shown's order, which
        // matches the stored order above.
        inRows(R.id.moneytype).performClick();
        pay view = AppHarness.launch(pay.class, shadowOf(app).getNextStartedActivity()).get();
        assertEquals("50|Paul Roe|X7|Ann Lee|1 Main St|2 High St|698765432|", shown(view));
    }

    /** The deals group's pay sheet: months typed, pay, confirmed. */
    static void payFor(chat_2 c, String months) {
        // paynow opens a sheet where the months go in textedit46. button7 asks for confirmation,
        // answered with yes.
        c.findViewById(R.id.paynow).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.textedit46)).setText(months);
        sheet.findViewById(R.id.button7).performClick();
        tap(R.string.yes);
    }

    /**
     * With 10 credits, 3 months leave 7, both in prefs and in magrotte_credit/OWN/sold. The 8
     * months that follow are refused with a toast, and the credit stays 7.
     */
    @Test
    public void paidAccessToADealsGroupLowersTheCreditOrIsRefused() {
        AppHarness.prefs().edit().putInt("magrotte_credit", 10).commit();
        chat_2 c = open(GID, "Deals", "deals", 0);
        payFor(c, "3");
        assertEquals(7, AppHarness.prefs().getInt("magrotte_credit", 0));
        // Firebase returns whole numbers as Long, hence 7L.
        assertEquals(7L, read("magrotte_credit/" + OWN + "/sold").getValue());
        payFor(c, "8");
        assertEquals(7, AppHarness.prefs().getInt("magrotte_credit", 0));
        assertEquals(c.getString(R.string.not_enought_for_transac), ShadowToast.getTextOfLatestToast());
    }

    /**
     * creditDialog is static on MainActivity and is shown directly. Its positive button opens
     * Credit. Picking the first pack gives the unpaid toast, the credit stays 0, and no
     * magrotte_credit node is written.
     */
    @Test
    public void buyCreditOpensTheScreenAndThePurchaseAnswersUnpaid() {
        MainActivity main = AppHarness.launch(MainActivity.class, null).get();
        // shown by the feed's "promote" when the credit is too low
        MainActivity.creditDialog.show();
        ((AlertDialog) MainActivity.creditDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Credit credit = AppHarness.launch(Credit.class, shadowOf(main).getNextStartedActivity()).get();
        ListView packs = credit.findViewById(R.id.packs);
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        assertEquals(credit.getString(R.string.screen_credit_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHarness.prefs().getInt("magrotte_credit", 0));
        // The whole magrotte_credit node is absent, so nothing was written for any user.
        assertFalse(read("magrotte_credit").exists());
    }

    @Test
    public void oneToOneMeetingIsWrittenWhereThePeersServiceReadsIt() {
        // The peer chat is opened and its meeting stored under PEER. Then the meeting is sent with
        // id m9 and type "meeting".
        open(PEER, "Paul", "chat", 1);
        db.createBook_meeting(new Book_meet("Lunch", "", PEER, 0, "5-20-2031 -12:00", "5-20-2031 -13:00",
                PEER, "FREQ=YEARLY", "Magrotte" + PEER, 1));
        new TemplateMatching().sendMessage("Lunch", PEER, "m9", "meeting", 1000L, 1);
        AppHarness.idle();
        // the peer's chat with this user is keyed by this user's number
        assertEquals("Lunch", read("meetings/" + OWN).child("title").getValue());
    }

    /**
     * Three writes play the other member's device: the group, the meeting, then the message. After
     * sync, the meeting's end time is read back from the local helper.
     */
    @Test
    public void receivedMeetingIsStoredAndItsValidateButtonShowsItsTimes() {
        HashMap<String, Object> group = new HashMap<>();
        group.put("name", "Team");
        group.put("type", "chat");
        group.put("numero", PEER);
        fb.child("group/" + GID).setValue(group);
        // the other member's device: Setmeet's meeting, then the MEETING message to each member
        fb.child("meetings/" + GID).setValue(new Book_meet("Kickoff", "", GID, 0, "5-20-2031 -14:30",
                "5-20-2031 -16:00", GID, "FREQ=YEARLY", "Magrotte" + GID, 1));
        fb.child("messages/" + OWN + "/" + GID + "/m1").setValue(
                new Chat_model(GID, "m1", "Kickoff", 0, "meeting", "meeting", PEER + " Paul", 1000L));
        AppHarness.sync();
        assertEquals("5-20-2031 -16:00", db.readBook_meeting(GID).getEndTime());

        chat_2 c = open(GID, "Team", "chat", 0);
        // The validate button leads to the continue dialog. After that, Setmeet is started for a
        // result, hence getNextStartedActivityForResult.
        inRows(R.id.validate_text).performClick();
        tap(R.string.continu);
        Intent meet = shadowOf(c).getNextStartedActivityForResult().intent;
        Setmeet s = AppHarness.launch(Setmeet.class, meet).get();
        // The received date appears zero-padded in editText4, and the begin time in editText131.
        assertEquals("05-20-2031", text(s, R.id.editText4).trim());
        assertEquals("14:30", text(s, R.id.editText131));
    }

    /**
     * Paul's Book with id PEER is stored first. The meeting made from the first row of Map's list,
     * through item 1 of its long-press menu, must be saved under PEER, not under the open group
     * GID.
     */
    @Test
    public void meetingFromAContactRowMenuIsSavedForThatContact() {
        db.createBook(new Book("Paul", "chat", 0, PEER, "h", "n", "links", 1, "c", 1, 0, PEER, 1L));
        chat_2 c = open(GID, "Team", "chat", 0);
        c.findViewById(R.id.textView39).performClick();
        AppHarness.launch(Map.class, shadowOf(c).getNextStartedActivityForResult().intent);
        Map.v.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Setmeet s = AppHarness.launch(Setmeet.class, shadowOf(app).getNextStartedActivity()).get();
        type(s, R.id.amount, "Lunch");
        // Only the title is typed; the date and time fields keep what Setmeet put in them.
        s.findViewById(R.id.idbu1).performClick();
        AppHarness.idle();
        assertEquals("Lunch", db.readBook_meeting(PEER).getTitle());
        assertEquals("Lunch", read("meetings/" + PEER + "/title").getValue());
    }

    /**
     * The stored keys are those a composed payment writes, with the roles swapped: Ann Lee
     * receives and Paul Roe sends. shown lists name, code, sender, address, sender_address and
     * number in the same order as in the composing test.
     */
    @Test
    public void receivedPaymentIsStoredAndViewedFromItsRow() {
        // the other user's device: the payment form's row sent to payment/<id>, then the message
        HashMap<String, Object> p = new HashMap<>();
        p.put("amount", "50");
        p.put("code", "X7");
        p.put("number", "612345678");
        p.put("name", "Ann Lee");
        p.put("sender", "Paul Roe");
        p.put("address", "2 High St");
        p.put("sender_address", "1 Main St");
        fb.child("payment/p1").setValue(p);
        fb.child("messages/" + OWN + "/" + PEER + "/p1").setValue(
                new Chat_model(PEER, "p1", "Wari", 0, "payment", "payment", PEER + " Paul", 1000L));
        AppHarness.sync();

        open(PEER, "Paul", "chat", 1);
        // Tapping the row's message_text opens pay for the payment stored under p1.
        inRows(R.id.message_text).performClick();
        pay view = AppHarness.launch(pay.class, shadowOf(app).getNextStartedActivity()).get();
        assertEquals("50|Ann Lee|X7|Paul Roe|2 High St|1 Main St|612345678|", shown(view));
    }

    /**
     * The saved meeting runs 14:30 to 16:00. Since it is ahead, the option asks first. After
     * continue, only the end time is moved to 17:00, and the begin time must keep its saved value.
     */
    @Test
    public void meetingReopenedAndChangedInOneFieldKeepsItsOtherValues() {
        db.createBook_meeting(new Book_meet("Kickoff", "", GID, 0, "5-20-2031 -14:30", "5-20-2031 -16:00", GID,
                "FREQ=YEARLY", "Magrotte" + GID, 1));
        chat_2 c = open(GID, "Team", "chat", 0);
        // The return value is ignored because here the option answers with a dialog, not an
        // activity.
        option(c, 0);
        tap(R.string.continu);
        Setmeet s = AppHarness.launch(Setmeet.class, shadowOf(c).getNextStartedActivity()).get();
        // only the end time is changed
        pick(s, R.id.editText11, 17, 0, 0);
        s.findViewById(R.id.idbu1).performClick();
        Intent calendar = shadowOf(s).getNextStartedActivity();
        assertEquals(new GregorianCalendar(2031, 4, 20, 14, 30).getTimeInMillis(), calendar.getLongExtra("beginTime", 0));
        assertEquals(new GregorianCalendar(2031, 4, 20, 17, 0).getTimeInMillis(), calendar.getLongExtra("endTime", 0));
        assertEquals("5-20-2031 -17:00", db.readBook_meeting(GID).getEndTime());
    }

    /**
     * Same 10 credits and 3 months as the earlier deals test. Once the group node with a history
     * is synced, the sheet shows "Rs: 6Cdt" and 6 is charged, leaving 4; the unsynced group
     * charged 3.
     */
    @Test
    public void paidAccessChargesThePriceTheSheetShowsOnceTheGroupIsSynced() {
        AppHarness.prefs().edit().putInt("magrotte_credit", 10).commit();
        chat_2 c = open(GID, "Deals", "deals", 0);
        // the group as its creator's device wrote it, and a message in it: the sync service stores its history as H
        HashMap<String, Object> group = new HashMap<>();
        group.put("name", "Deals");
        group.put("type", "deals");
        group.put("history", "Best prices");
        group.put("numero", PEER);
        fb.child("group/" + GID).setValue(group);
        fb.child("messages/" + OWN + "/" + GID + "/m1").setValue(
                new Chat_model(GID, "m1", "hi", 0, "text", "text", PEER + " Paul", 1000L));
        AppHarness.sync();
        // The group's history field arrives as the local Book's history.
        assertEquals("Best prices", db.readBook(GID).getHistory());
        c.findViewById(R.id.paynow).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.textedit46)).setText("3");
        // The price label is read after 3 is typed and before confirming, so it shows the charge
        // about to be made.
        assertEquals("Rs: 6Cdt", ((TextView) sheet.findViewById(R.id.textView47)).getText().toString());
        sheet.findViewById(R.id.button7).performClick();
        tap(R.string.yes);
        assertEquals(4, AppHarness.prefs().getInt("magrotte_credit", 0));
    }
}

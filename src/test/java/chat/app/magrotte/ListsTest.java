/*
 * Drives the app's chat list, contacts page, contact list, suggestion strip, share list and
 * calendar export through real screens under Robolectric, checking what each row shows and what a
 * tap or long press starts or stores. setUp gives every test the same starting point: a registered
 * user, contacts already allowed, and two synced chats, Bob's at 1000 and Ann's at 2000. The row,
 * text, longPress and choose helpers read a laid-out row and pick from the row menu it opens,
 * returning the activity that menu started. Tests read lists through static fields of the
 * activities, so an activity must be launched before its list is read. Two small ContentProviders,
 * registered by the tests that need them, answer contacts and calendar calls.
 */
package chat.app.magrotte;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import model.User;

import streetview.Fetch_all;
import streetview.Map;
import streetview.SyncTest;
import streetview.chat_2;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * BOB is shared with SyncTest so the synced chat and the assertions name the same number.
     */
    static final String BOB = SyncTest.BOB, ANN = "33700000002";
    Application app;

    /** Bob, then Ann, wrote while the app was closed; the service synced them; the app opens. */
    @Before
    public void setUp() throws Exception {
        // The harness must start before anything registers, grants or writes, since every later
        // step uses this Application.
        app = AppHarness.start();
        AppHarness.register("33", "612345678");
        // Granting before any launch lets MainActivity read contacts without asking; the
        // permission test denies it again to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS); // allowed at an earlier start
        // Ann writes later (2000 against 1000), which is why she sorts above Bob in the
        // newest-first lists.
        SyncTest.writes(BOB, "Bob", "m1", "hello", 1000L);
        SyncTest.writes(ANN, "Ann", "m2", "hi there", 2000L);
        // The sync runs after both writes so that it picks up the two messages together.
        SyncTest.syncAtBoot();
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws unless the row is on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Presses the row as long as Android takes for a long press, then lifts the finger. */
    static void longPress(View row) {
        long t = SystemClock.uptimeMillis();
        // The press lands at (5, 5), inside the row, and keeps t as its down time so the later UP
        // belongs to the same gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Android posts the long-press check to run after the timeout; idling the main looper 200
        // ms past it lets that check fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // The long press opens a menu; idling lets it show before choose looks for it.
        AppHarness.idle();
    }

    /** Picks an item of the row menu that the long press opened. */
    Intent choose(int item) {
        // Items count from 0 in the order the menu lists them; the tests use 0 to reply, 1 for a
        // meeting, 2 to delete and 4 to forget.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        AppHarness.idle();
        // Gives null when the item started nothing, for instance when it opened a dialog instead.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theChatListShowsEveryChatNewestFirstAndATapOpensIt() {
        AppHarness.launch(MainActivity.class, null);
        // Three rows for two chats: Ann, Bob, and the suggestion strip, which strip() reads as the
        // list's last row.
        assertEquals(3, MainActivity.rv.getAdapter().getItemCount());
        // Ann's message at 2000 is newer than Bob's at 1000, so she sits at position 0.
        assertEquals("Ann", text(row(MainActivity.rv, 0), R.id.itemTextView));
        assertEquals("Bob", text(row(MainActivity.rv, 1), R.id.itemTextView));
        row(MainActivity.rv, 1).performClick();
        AppHarness.idle();
        // The chat screen is told whom to open through the "id" extra, here Bob's number.
        assertEquals(BOB, shadowOf(app).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void theChatRowMenuRepliesSetsUpAMeetingAndForgets() {
        AppHarness.launch(MainActivity.class, null);
        longPress(row(MainActivity.rv, 1));
        assertEquals(BOB, choose(0).getStringExtra("id"));
        longPress(row(MainActivity.rv, 1));
        // Item 1 opens the same screen as a reply, with "meet" added to the intent.
        Intent meet = choose(1);
        assertEquals(BOB, meet.getStringExtra("id"));
        assertEquals("meet", meet.getStringExtra("meet"));
        longPress(row(MainActivity.rv, 1));
        // Forgetting Bob takes the count from 3 to 2, leaving Ann plus the strip.
        choose(4);
        assertEquals(2, MainActivity.rv.getAdapter().getItemCount());
        assertEquals("Ann", text(row(MainActivity.rv, 0), R.id.itemTextView));
    }

    @Test
    public void theContactsPageShowsTheLastMessageAndPresenceAndOpensTheChat() {
        AppHarness.launch(MainActivity.class, null);
        // On the contacts page Ann is at row 0, so Bob is at row 1.
        View bob = row(MainActivity.rv2, 1);
        assertEquals("Bob", text(bob, R.id.itemTextView));
        assertEquals("hello", text(bob, R.id.lastmsg));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.presence).getVisibility());
        bob.performClick();
        AppHarness.idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BOB, open.getStringExtra("id"));
        // The contact row also sends isphone=1; the default of 0 would show it was missing.
        assertEquals(1, open.getIntExtra("isphone", 0));
        longPress(bob);
        assertEquals(BOB, choose(0).getStringExtra("id"));
    }

    @Test
    public void theContactRowMenuDeletesTheChat() {
        AppHarness.launch(MainActivity.class, null);
        longPress(row(MainActivity.rv2, 1));
        // Item 2 of this menu deletes the chat: Bob's stored book loses its server id and the page
        // keeps only Ann.
        choose(2);
        assertNull(splinter.JCGSQLiteHelper.getHelper(app).readBook(BOB).getServerId());
        assertEquals(1, MainActivity.rv2.getAdapter().getItemCount());
        assertEquals("Ann", text(row(MainActivity.rv2, 0), R.id.itemTextView));
    }

    @Test
    public void theContactListOffersItsRowMenuOnALongPressWithoutPicking() {
        // The PICK extra opens the contact list to pick a contact.
        Intent pick = new Intent(app, Map.class).putExtra("PICK", "PICK");
        Map map = AppHarness.launch(Map.class, pick).get();
        View ann = row(Map.rv, 0);
        assertEquals("Ann", text(ann, R.id.itemTextView));
        longPress(ann);
        // The long press only opened the menu; the activity is still running.
        assertFalse(map.isFinishing());
        Intent reply = choose(0);
        assertEquals(ANN, reply.getStringExtra("id"));
        // The reply from this menu goes to the chat_2 screen.
        assertEquals(chat_2.class.getName(), reply.getComponent().getClassName());
    }

    @Test
    public void forgettingAChatFromTheContactListDropsItFromTheChatsAndKeepsTheContacts() {
        AppHarness.launch(MainActivity.class, null);
        // Without PICK the contact list fills Map.v, which the next lines read.
        AppHarness.launch(Map.class, new Intent(app, Map.class));
        longPress(row(Map.v, 0));
        // Forgetting Ann clears her chat: Map.v still shows her as a contact, while Bob moves to
        // the top of the chat list.
        choose(4);
        assertEquals("Ann", text(row(Map.v, 0), R.id.itemTextView));
        assertEquals("Bob", text(row(MainActivity.rv, 0), R.id.itemTextView));
    }

    @Test
    public void theChatRowMenuAsksAboutAMeetingAheadInAWindowOfTheHomeScreen() {
        // A yearly meeting with Bob set in 2031, so it is still ahead when the test runs.
        splinter.JCGSQLiteHelper.getHelper(app).createBook_meeting(new splinter.Book_meet("Lunch", "", BOB, 0, "5-20-2031 -12:00",
                "5-20-2031 -13:00", BOB, "FREQ=YEARLY", "Magrotte" + BOB, 1));
        AppHarness.launch(MainActivity.class, null);
        longPress(row(MainActivity.rv, 1));
        // No activity starts, as the menu item first shows a question.
        assertNull(choose(1)); // it asks first, in a window of the home screen (Android 8 refuses a system one)
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // TYPE_APPLICATION is the window type of a window the app opens over its own screen.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ask.getWindow().getAttributes().type);
    }

    @Test
    public void aTappedWebRowIsStoredAsAChatAndOpened() {
        AppHarness.launch(MainActivity.class, null);
        // Swapping in a RecyclerforWeb adapter with one book, id "-Kweb", shows a web row in the
        // chat list.
        MainActivity.rv.setAdapter(new RecyclerforWeb(Arrays.asList(new splinter.Book("Walkers", "chat", 0, "-Kweb", "h", "n",
                "lienks", 0, "c", 0, 0, ANN, 1L))));
        AppHarness.idle();
        row(MainActivity.rv, 0).performClick();
        assertEquals("-Kweb", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
        // After the tap the book is stored with flag 1.
        assertEquals(1, splinter.JCGSQLiteHelper.getHelper(app).readBook("-Kweb").getFlag());
    }

    @Test
    public void aLongPressOnAChatOrAContactOpensOnlyTheMenu() {
        AppHarness.launch(MainActivity.class, null);
        // The same check runs on the chat list and on the contacts page, each on its first row.
        for (RecyclerView list : new RecyclerView[]{MainActivity.rv, MainActivity.rv2}) {
            longPress(row(list, 0));
            assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
            ShadowAlertDialog.getLatestDialog().dismiss();
            // Nothing started, so the press did not also count as a tap.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void theDotShowsOnlyUnderTheUsersOwnLastMessage() {
        // the user's reply to Bob, stored as sent, which Bob's device has marked read (2)
        splinter.JCGSQLiteHelper.getHelper(app).createBook_chat(new splinter.Book_chat(BOB, "m3", 2, "nean", SyncTest.OWN, "text", "ok", 3000L));
        AppHarness.launch(MainActivity.class, null);
        // The reply at 3000 is newer than Ann's 2000, so Bob is row 0 and carries the dot; Ann's
        // row does not.
        assertEquals(View.VISIBLE, row(MainActivity.rv, 0).findViewById(R.id.imageView9).getVisibility());
        assertEquals(View.GONE, row(MainActivity.rv, 1).findViewById(R.id.imageView9).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's graphics
    public void aPictureStoredOnTheDeviceIsTheRowIconOnTheContactsPage() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Random noise = new Random(1);
        for (int i = 0; i < 64 * 64; i++) {
            // Each pixel gets full alpha and random colour bits; seed 1 gives the same picture on
            // every run.
            picture.setPixel(i % 64, i / 64, 0xff000000 | noise.nextInt()); // so that the file is over 1 KB
        }
        // The file under the app's files dir is named thum_<number>.jpg, although it holds PNG
        // bytes.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "thum_" + BOB + ".jpg"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppHarness.launch(MainActivity.class, null);
        ImageView icon = row(MainActivity.rv2, 1).findViewById(R.id.micon);
        // The 64-pixel picture shows as 32 pixels wide.
        assertEquals(32, icon.getDrawable().getIntrinsicWidth()); // decoded at half size
    }

    /** The suggestion strip, the chat list's last row. */
    static RecyclerView strip() {
        // Idling first lets the chat list bind its last row before it is read.
        AppHarness.idle();
        // The strip is a RecyclerView nested inside the chat list's last row.
        return row(MainActivity.rv, MainActivity.rv.getAdapter().getItemCount() - 1).findViewById(R.id.sugestion_grid);
    }

    /** A person on the server with the name shown for them, and their picture. */
    static void person(String number, String name, int side) {
        // The name to show is written under t_grotte/person/<number>/nametouse.
        FirebaseDatabase.getInstance().getReference().child("t_grotte/person/" + number + "/nametouse").setValue(name);
        picture(number, side);
    }

    /** The person's picture on the server, a side x side square. */
    static void picture(String number, int side) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank side x side bitmap; only its size matters to the tests, which read it back as
        // the icon's width.
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Stored under photos/thum_<number>.jpg; the idle after it lets the upload finish.
        FirebaseStorage.getInstance().getReference().child("photos/thum_" + number + ".jpg").putBytes(jpeg.toByteArray());
        AppHarness.idle();
    }

    @Test
    public void aSuggestionIsTakenOutOfTheStripOnTheMainThread() {
        AppHarness.launch(MainActivity.class, null);
        RVA strip = (RVA) strip().getAdapter();
        List<Thread> changedOn = new ArrayList<>();
        // Only remove(int) is overridden, so the list records the thread of each removal made by
        // index.
        strip.users = new ArrayList<User>(strip.users) {
            @Override
            public User remove(int index) {
                changedOn.add(Thread.currentThread());
                return super.remove(index);
            }
        };
        // The remove button on the first card, which is Bob's.
        row(strip(), 0).findViewById(R.id.remove_it).performClick();
        AppHarness.idle();
        // Exactly one removal, made on the main thread.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), changedOn);
        // With Bob gone Ann comes first, shown by her masked number as she has no name to show.
        assertEquals("+3xxxx02", text(row(strip(), 0), R.id.textView18)); // Ann, who has no name to show
    }

    @Test
    public void aSuggestionCardReusedAfterARemovalTakesTheButtonOfItsNewPerson() {
        String zoe = "33700000003", yan = "33700000004";
        // Zoe and Yan join the strip after Bob and Ann, giving four cards.
        person(zoe, "Zoe", 20);
        person(yan, "Yan", 20);
        // Yan is stored as a suggestion already asked, so his card shows the requested state.
        splinter.JCGSQLiteHelper.getHelper(app).updateBook_M(new splinter.Book_M(1, yan, "suggestion", "Yan")); // asked before
        // A one-second media duration lets the app's sent-message tone play in Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the tone of a sent message
        AppHarness.launch(MainActivity.class, null);
        // Removing Zoe at index 2 moves Yan into that card.
        row(strip(), 2).findViewById(R.id.remove_it).performClick(); // Zoe, after Bob and Ann
        View card = row(strip(), 2);
        assertEquals("Yan", text(card, R.id.textView18));
        card.findViewById(R.id.textView19).performClick(); // "Requested": nothing to send again
        AppHarness.idle();
        // Nothing was written under messages/<yan>.
        assertNull(AppHarness.read("messages/" + yan).getValue());
        // Removing Ann at index 1 moves Yan into the card before.
        row(strip(), 1).findViewById(R.id.remove_it).performClick(); // Ann
        assertEquals("Yan", text(row(strip(), 1), R.id.textView18));
        // The button on that card is enabled once Yan has moved into it.
        assertTrue(row(strip(), 1).findViewById(R.id.textView19).isEnabled());
    }

    @Test
    public void aPictureDownloadedForACardScrolledAwayStaysOutOfTheCardReusedMeanwhile() throws Exception {
        picture(BOB, 21);
        // i from 3 to 8 adds six people, P3 to P8, with pictures of 23 to 28 pixels.
        for (int i = 3; i < 9; i++) {
            person("3370000000" + i, "P" + i, 20 + i);
        }
        AppHarness.launch(MainActivity.class, null);
        RecyclerView strip = strip();
        // Scrolling far right lets Bob's card be reused for a later person.
        strip.scrollBy(5000, 0); // Bob's card shows P7, whose picture is asked for
        strip.scrollBy(-5000, 0); // and Bob again before it comes
        ImageView icon = row(strip, 0).findViewById(R.id.user_icon);
        // 25 rounds give the decoding threads real time and the main looper 5 s of virtual time to
        // deliver any result.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20); // Picasso decodes on its threads and hands over every 200 ms
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // 21 is Bob's own picture, so the reused card's late picture never replaced it.
        assertEquals(21, icon.getDrawable().getIntrinsicWidth());
    }

    /**
     * The phone's address book: one contact, as the contacts app stores it. A number lookup finds
     * him by his number, which the contacts provider reads as a dialled number.
     */
    public static class PhoneBook extends ContentProvider {
        /**
         * Returning true tells Android the provider started.
         */
        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            // A phone_lookup query answers a number lookup; any other query reads the contact
            // list.
            if (uri.getPathSegments().get(0).equals("phone_lookup")) {
                // The number in the URI is normalized before the comparison, so only a number
                // normalizing to +33611223344 finds Carl.
                if (PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()).equals("+33611223344")) {
                    // One value per row, so a lookup must ask for exactly one column or
                    // MatrixCursor throws.
                    c.addRow(new Object[]{"Carl"});
                }
                return c;
            }
            // The two values follow the projection's order: number then name when Phone.NUMBER
            // comes first, name then number otherwise.
            c.addRow(cols[0].equals(Phone.NUMBER) ? new Object[]{"+33 6 11 22 33 44", "Carl"} : new Object[]{"Carl", "+33 6 11 22 33 44"});
            return c;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theShareListCountsTheChatsSelected() {
        AppHarness.launch(Fetch_all.class, new Intent(app, Fetch_all.class).putExtra("from", "share_group"));
        RecyclerAdapter_all chats = (RecyclerAdapter_all) Fetch_all.v.getAdapter();
        chats.toggleSelection(1);
        // Selecting the chat at position 1 gives a count of 1.
        assertEquals(1, chats.getSelectedCount());
    }

    /** The phone's calendar, which takes an event only with its time zone, as Android's does. */
    public static class Calendar extends ContentProvider {
        /**
         * One counter for every insert on any URI, so ids keep rising across calls.
         */
        int rows;

        public boolean onCreate() { return true; }

        public Uri insert(Uri uri, ContentValues v) {
            // Only an event without a time zone is refused, as Android's calendar refuses it.
            if (uri.getPath().equals("/events") && v.getAsString(CalendarContract.Events.EVENT_TIMEZONE) == null) {
                throw new IllegalArgumentException("Event values must include an eventTimezone");
            }
            // The counter is raised before use, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aMeetingPushedToTheCalendarIsSavedThereWithItsReminder() {
        // Registered before the activity exists so every insert below reaches this provider.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        Activity a = Robolectric.setupActivity(Activity.class);
        long start = 1900000000000L;
        // The ids step by two, 1, 3, 5, 7: each call inserts twice and returns the id of its first
        // insert, the second going to its reminder.
        assertEquals(1, RecyclerAdapter.pushAppointmentsToCalender(a, "Lunch", "", "Paris", 1, start, true, false));
        assertEquals(3, RecyclerAdapter2.pushAppointmentsToCalender(a, "Lunch", "", "Paris", 1, start, true, false));
        assertEquals(5, RecyclerAdapter3.pushAppointmentsToCalender(a, "Lunch", "", "Paris", 1, start, true, false));
        assertEquals(7, RecyclerAdapter_Meet.pushAppointmentsToCalender(a, "Lunch", "", "Paris", 1, start, true, false));
    }

    @Test
    public void aContactStillTitledWithItsNumberTakesItsNameFromThePhoneBook() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        String carl = "33611223344"; // a number that wrote, stored before the phone's contacts were read
        // The book's title is still the number itself.
        splinter.JCGSQLiteHelper.getHelper(app).createBook(new splinter.Book(carl, "chat", 0, carl, "h", "n", "lienks", 1, "c", 1, 0, carl, 1L));
        AppHarness.launch(Map.class, new Intent(app, Map.class));
        // Opening the contact list looks up the number and replaces the title with Carl.
        assertEquals("Carl", splinter.JCGSQLiteHelper.getHelper(app).readBook(carl).getTitle());
    }

    @Test
    public void aPhoneContactShowsOnTheContactsPageOnceAllowedAndOpensItsChat() {
        // Denied so that MainActivity has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS); // not asked yet
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ActivityController<MainActivity> home = AppHarness.launch(MainActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home.get()).getLastRequestedPermission();
        // The app asks with request code 1113.
        assertEquals(1113, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        // The steps mirror the system dialog: the activity pauses, the user allows, the result
        // comes back, then the activity resumes.
        home.pause(); // the system's dialog; the user allows
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.get().onRequestPermissionsResult(1113, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        home.resume();
        // Page 1 is the contacts page.
        MainActivity.mPager.setCurrentItem(1, false);
        AppHarness.idle();
        // Carl comes after Ann and Bob, at row 2.
        View carl = row(MainActivity.rv2, 2);
        assertEquals("Carl", text(carl, R.id.itemTextView));
        carl.performClick();
        AppHarness.idle();
        // The intent the tap started is launched so chat_2 opens.
        AppHarness.launch(chat_2.class, shadowOf(app).getNextStartedActivity());
        // The chat opens on Carl's number in the same form as it is stored.
        assertEquals("33611223344", chat_2.sid);
    }
}

/*
 * Robolectric tests that drive the chat sync service end to end. Helpers write what another user's
 * device would put in the Firebase database under t_grotte, then the test delivers the boot
 * broadcast, fires the alarm it arms or launches activities. Each test then checks broadcasts,
 * notifications, the local chat store and what the app publishes back. JUnit runs setUp before
 * every test: it starts the harness, registers the number 33 plus 612345678 (the same digits as
 * OWN) and clears Edit2.isActive. The alarm helpers read the next scheduled alarm, so a boot must
 * come first.
 */
package streetview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import chat.app.magrotte.AppHarness;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;
import model.Chat_model;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * OWN is the registered user and BOB the simulated sender; messages addressed to the user sit
     * under messages/OWN/<sender number>/<message id>.
     */
    public static final String OWN = "33612345678", BOB = "33700000001";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        AppHarness.register("33", "612345678");
        Edit2.isActive = false; // a new process: the app is not open yet
    }

    /** The other user's device: his person record (with his presence) and a text message to the user. */
    public static void writes(String number, String name, String msgId, String text, long time) {
        // Every helper writes below this root: person records under person/<number> and inboxes
        // under messages/<recipient>/<sender>.
        DatabaseReference root = FirebaseDatabase.getInstance().getReference().child("t_grotte");
        Map<String, Object> person = new HashMap<>();
        person.put("name", name);
        person.put("type", "chat");
        person.put("city", "Paris");
        // Stamped with the current time, so the person record reads as freshly present when the
        // chat screen shows the other users.
        person.put("timestamp", System.currentTimeMillis());
        root.child("person").child(number).setValue(person);
        // The message id is both the database key and a model field, so writing the same id again
        // replaces the entry rather than adding one. The sender field is the number, a space, then
        // the name, e.g. "33700000001 Bob".
        root.child("messages").child(OWN).child(number).child(msgId).setValue(
                new Chat_model(OWN, msgId, text, 0, "text", "text", number + " " + name, time));
        // Lets pending work run so listeners already attached see the write before the test goes
        // on.
        AppHarness.idle();
    }

    /** The other user's device sends the user a message of kind src, as TemplateMatching writes it. */
    static void sends(String number, String name, String msgId, String text, String src, long time) {
        // Unlike writes, no person record is touched; only the message node is set, with src used
        // for both kind fields.
        FirebaseDatabase.getInstance().getReference().child("t_grotte").child("messages").child(OWN).child(number)
                .child(msgId).setValue(new Chat_model(OWN, msgId, text, 0, src, src, number + " " + name, time));
        AppHarness.idle();
    }

    /** Delivers the boot broadcast to the manifest's receivers; returns the services they ask for. */
    public static List<String> boot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHarness.idle();
        List<String> started = new ArrayList<>();
        // Lists every service start request made so far in the test, not only those caused by this
        // broadcast.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    /** A registered user's phone boots while the app is closed: the service syncs once. */
    public static void syncAtBoot() {
        // A stored "setok" of "ok" marks the user as registered; without it the boot starts no
        // service (see withoutSetokTheReceiverOnlyReArmsItself).
        AppHarness.prefs().edit().putString("setok", "ok").commit();
        boot();
        // Robolectric only records start requests; this step makes the requested services run, and
        // the idle after it lets their sync finish.
        AppHarness.startServices();
        AppHarness.idle();
    }

    static Object read(String path) {
        return AppHarness.read(path).getValue();
    }

    /**
     * Peeks without removing, so repeated calls see the same alarm; it is null until something has
     * armed one.
     */
    ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The receiver's own alarm goes off: the service runs again. */
    void alarmFires() throws Exception {
        // The alarm's PendingIntent targets MyStartServiceReceiver, which again asks for the
        // service; starting services afterwards makes that second run actually happen.
        alarm().operation.send();
        AppHarness.idle();
        AppHarness.startServices();
        AppHarness.idle();
    }

    Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the id of this string resource; the lookup gives null
        // when none is showing, which the tests rely on after cancelAll.
        return shadowOf(nm).getNotification(R.string.imcoming_message_ticker_text);
    }

    @Test
    public void theAppStartsTheServiceWhichShowsItIsConnected() {
        // Launching the home screen starts the service; once connected, the banner holds the
        // connected text and is hidden.
        AppHarness.launch(MainActivity.class, null);
        assertEquals(app.getString(R.string.connected), MainActivity.bannerText.getText().toString());
        assertEquals(View.GONE, MainActivity.banner.getVisibility());
    }

    @Test
    public void atBootTheReceiverStartsTheServiceForARegisteredUserAndReArmsItself() {
        AppHarness.prefs().edit().putString("setok", "ok").commit();
        assertTrue(boot().contains(Edit2.class.getName()));
        // The receiver re-arms a repeating alarm of 10 × 60 × 1000 = 600000 ms, ten minutes.
        assertEquals(10 * 60 * 1000, alarm().getIntervalMs());
        assertEquals(MyStartServiceReceiver.class.getName(),
                shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessageWrittenWhileTheAppIsClosedIsNotifiedAndItsTapOpensTheChat() throws Exception {
        writes(BOB, "Bob", "m1", "hello", System.currentTimeMillis());
        syncAtBoot();
        alarmFires();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The badge count is read from the latest broadcast: one unread message from Bob gives 1.
        assertEquals(1, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", 0));
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(chat_2.class.getName(), tap.getComponent().getClassName());
        // Opening the chat from the tap intent sets chat_2.sid to the sender's number.
        AppHarness.launch(chat_2.class, tap);
        assertEquals(BOB, chat_2.sid);
    }

    @Test
    public void presenceIsPublishedWhileTheAppIsOpenAndTheChatShowsTheOtherUsers() {
        writes(BOB, "Bob", "m1", "hello", System.currentTimeMillis());
        syncAtBoot();
        // A sync at boot with the app closed publishes no presence; only opening the home screen
        // writes the user's timestamp, as a Long.
        assertNull(read("person/" + OWN + "/timestamp"));
        AppHarness.launch(MainActivity.class, null);
        assertTrue(read("person/" + OWN + "/timestamp") instanceof Long);
        // Row 0 is Bob's chat; its click only records an activity start, which is launched by hand
        // next.
        MainActivity.rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHarness.idle();
        AppHarness.launch(chat_2.class, shadowOf(app).getNextStartedActivity());
        TextView presence = chat_2.activity.findViewById(R.id.terminalOutput);
        // Trimmed before comparing, so surrounding whitespace in the presence line does not
        // matter.
        assertEquals(app.getString(R.string.connected), presence.getText().toString().trim());
    }

    @Test
    public void withoutSetokTheReceiverOnlyReArmsItself() {
        // Without setok the service is not requested, yet the alarm still points at the receiver.
        assertFalse(boot().contains(Edit2.class.getName()));
        assertEquals(MyStartServiceReceiver.class.getName(),
                shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void offlineTheServiceNeitherConnectsNorPublishes() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHarness.launch(MainActivity.class, null);
        assertNotEquals(app.getString(R.string.connected), MainActivity.bannerText.getText().toString());
        assertNull(read("person/" + OWN + "/timestamp"));
    }

    @Test
    public void eachMessageIsNotifiedOnceAndOnlyMessagesFromOthers() throws Exception {
        writes(BOB, "Bob", "m1", "hello", System.currentTimeMillis());
        // m0 sits in the same inbox but names OWN as its sender, i.e. it was written by this user,
        // so it must not be counted: the badge stays 1, for m1 only.
        FirebaseDatabase.getInstance().getReference().child("t_grotte").child("messages").child(OWN).child(BOB)
                .child("m0").setValue(new Chat_model(BOB, "m0", "mine", 0, "text", "text", OWN + " Me", 1L));
        syncAtBoot();
        alarmFires();
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
                .getIntExtra("badge_count", 0));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        alarmFires();
        assertNull(notification());
    }

    @Test
    public void twoNewMessagesOfOneChatGiveANotificationWhoseTapOpensThatChat() throws Exception {
        writes(BOB, "Bob", "m1", "hello", System.currentTimeMillis());
        // One millisecond later than m1, so the two messages have distinct times within the same
        // chat.
        writes(BOB, "Bob", "m2", "are you there?", System.currentTimeMillis() + 1);
        syncAtBoot();
        alarmFires();
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(chat_2.class.getName(), tap.getComponent().getClassName());
        assertEquals(BOB, tap.getStringExtra("id"));
    }

    @Test
    public void aChatTheServiceMakesWhileTheHomeScreenIsOpenIsListedAtOnce() {
        AppHarness.launch(MainActivity.class, null);
        // The list starts empty; writes idles, and Bob's new chat must appear without relaunching
        // the screen.
        assertEquals(0, MainActivity.rv.getAdapter().getItemCount());
        writes(BOB, "Bob", "m1", "hello", System.currentTimeMillis());
        TextView title = MainActivity.rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemTextView);
        assertEquals("Bob", title.getText().toString());
    }

    @Test
    public void aPaymentOrMeetingWithNothingBehindItLeavesTheServiceRunning() {
        // Times 1000, 2000 and 3000 order the three messages; all three stored proves the payment
        // and meeting kinds did not stop the service.
        writes(BOB, "Bob", "m1", "hello", 1000L);
        sends(BOB, "Bob", "p1", "Wari", "payment", 2000L);
        sends(BOB, "Bob", "m2", "Lunch", "meeting", 3000L);
        AppHarness.sync();
        assertEquals(3, Edit2.db.readBook_chat(BOB).size());
    }

    @Test
    public void eachMessageIsStoredOnceHoweverOftenTheServiceStartsOrAChatComesBack() {
        // Two syncs first, so two listeners may be attached before any message; each message must
        // still be stored once, 2 in all.
        AppHarness.sync();
        AppHarness.sync();
        writes(BOB, "Bob", "m1", "hello", System.currentTimeMillis());
        writes(BOB, "Bob", "m2", "are you there?", System.currentTimeMillis());
        assertEquals(2, Edit2.db.readBook_chat(BOB).size());
    }

    @Test
    public void aCallShowsRedInTheChatListAndAPictureReadsPhotoOnTheContactsPage() {
        writes("33700000002", "Ann", "m1", "hello", 1000L);
        sends("33700000002", "Ann", "m2", "p1.jpg", ".jpg", 2000L);
        // Bob's call at 4000 is the newest message, so his chat is expected in row 0 of the chat
        // list, while Ann's picture is expected in row 0 of the contacts page.
        writes(BOB, "Bob", "m3", "hello", 3000L);
        sends(BOB, "Bob", "m4", "goingxf1537Xs", "sos", 4000L); // a call long over: it rings no more
        AppHarness.sync();
        AppHarness.launch(MainActivity.class, null);
        TextView call = MainActivity.rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lastmsg);
        assertEquals(Color.RED, call.getCurrentTextColor());
        TextView picture = MainActivity.rv2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lastmsg);
        assertEquals("Photo", picture.getText().toString());
    }

    @Test
    public void theEntryServicesNotificationOpensTheChatOfTheNewEntry() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The service is built directly and run offline, so showNotification works only from the
        // fields set below.
        Edit edit = Robolectric.buildService(Edit.class).create().startCommand(0, 1).get();
        edit.newItemCount = 1; // as a reply from the backend gives
        edit.lastval = BOB;
        // The tap intent's "id" extra must carry lastval, the chat of the newest entry.
        edit.showNotification();
        assertEquals(BOB, shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("id"));
    }
}

/*
 * Robolectric tests of voice calls between the registered user and a simulated peer. The peer's
 * device is played by writing call signals (sos, sosback, sosquit) into t_grotte/messages and by
 * uploading recordings to Firebase Storage while naming them under magrotte/calls. This side's
 * reactions are read back from the same database, from the media player and tone generator
 * shadows, from the audio manager and from started activities. setUp seeds the local SQLite store
 * with a group chat and Bob's chat and hooks each created MediaPlayer, so tests can see what was
 * played and whether the ringtone is on. Call timers run on their own threads, so helpers poll
 * with waitFor instead of a single idle. A typical test opens a chat, rings or calls, talks, hangs
 * up and then checks that nothing more is sent or played.
 */
package videocall;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import chat.app.magrotte.AppHarness;
import chat.app.magrotte.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import model.Chat_model;

import splinter.Book;
import splinter.Book_chat;
import splinter.JCGSQLiteHelper;

import streetview.chat_2;

import voicemail.VoiceRecord;

import widgets.RecordView;
import widgets.StickersView;

/** Calls between this user (OWN) and Bob (PEER), whose device is simulated by what it writes. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * GROUP is the group chat's id in the seeded store; PEER is Bob's number and also his chat id.
     */
    static final String OWN = "33612345678", PEER = "33699887766", GROUP = "-Kgrp1";
    Application app;
    JCGSQLiteHelper db;
    /**
     * played records every data source whose media info is asked for, in order; players keeps each
     * player's shadow so rings() can inspect states.
     */
    final List<DataSource> played = new ArrayList<>();
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The file where Bob's recordings land before being played; talked compares its bytes with
     * what Bob sent.
     */
    String heard;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        AppHarness.register("33", "612345678");
        // Every source reports 1000 ms of audio and no preparation delay, so any file can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // as on a device, a player used in the wrong state throws
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            players.add(shadow);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        db = JCGSQLiteHelper.getHelper(app);
        // Seeds two chats: the group, with one stored message from another member, and Bob, whose
        // Book id is PEER. open() reads these Books to build its chat intent.
        db.createBook(new Book("Friends", "chat", 0, GROUP, "h", "n", "lienks", 1, "c", 0, 0, OWN, 1000L));
        db.createBook_chat(new Book_chat(GROUP, "g1", 3, "nean", "33677 Eve", "text", "hi", 2000L));
        db.createBook(new Book("Bob", "chat", 0, PEER, "h", "n", "lienks", 1, "c", 1, 0, PEER, 1000L));
        heard = Environment.getExternalStorageDirectory() + "/Magrotte/audio/dial3";
    }

    static DatabaseReference fb(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static Object value(String path) {
        // A one-element array lets the anonymous listener hand its value back.
        final Object[] out = new Object[1];
        fb(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                out[0] = s.getValue();
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        // The single value event is delivered during idle; a missing node gives null, as does an
        // event that never arrives.
        AppHarness.idle();
        return out[0];
    }

    /** The call signals sent to a user from this one, in the order sent (viewed marks left out). */
    static List<String> signals(String to) {
        List<String> out = new ArrayList<>();
        Object inbox = value("t_grotte/messages/" + to + "/" + OWN);
        // A null inbox gives an empty list. Entries without "src" (the viewed marks) are dropped,
        // and the rest are sorted by timeStamp so the order matches the order sent.
        if (inbox != null) {
            ((Map<?, ?>) inbox).values().stream().map(m -> (Map<?, ?>) m).filter(m -> m.containsKey("src"))
                    .sorted((a, b) -> Long.compare((Long) a.get("timeStamp"), (Long) b.get("timeStamp")))
                    .forEach(m -> out.add((String) m.get("src")));
        }
        return out;
    }

    /** Bob's device sends a call signal in his chat with this user, as TemplateMatching writes it. */
    static void peerSignals(String key, String signal, long time) {
        fb("t_grotte/messages/" + OWN + "/" + PEER + "/" + key)
                .setValue(new Chat_model(OWN, key, "missed call", 0, signal, signal, PEER + " Bob", time));
    }

    /** Waits (the call timers run on their own threads) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHarness.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The microphone gives some sound to the recording in progress. */
    static void speak() throws Exception {
        // Writes three bytes of 7 into the file being recorded now; talked expects exactly these
        // bytes in Bob's first upload.
        Files.write(new File(VoiceRecord.mFilePath).toPath(), new byte[]{7, 7, 7});
    }

    /** Bob's device uploads one recording of his, as talkOnPhone does, and names it. */
    static void peerSpeaks(String n, byte[] voice) {
        // Bytes go to storage at calls/OWN/n and the name to magrotte/calls/OWN/n. This side is
        // expected to fetch, play and then delete both.
        FirebaseStorage.getInstance().getReference().child("calls/" + OWN + "/" + n).putBytes(voice);
        fb("magrotte/calls/" + OWN + "/" + n).setValue(n);
        AppHarness.idle();
    }

    /** This side's recording went to Bob, and two of Bob's recordings were played here and removed. */
    void talked() throws Exception {
        // Waits for this side's first recording, named "2", to be announced to Bob, then checks
        // the uploaded bytes.
        waitFor(() -> value("magrotte/calls/" + PEER + "/2") != null);
        assertArrayEquals(new byte[]{7, 7, 7}, AppHarness.stored("calls/" + PEER + "/2"));
        for (String n : new String[]{"2", "4"}) {
            // 1600 bytes whose first byte is the name's digit ('2' or '4'), so the two recordings
            // differ.
            byte[] voice = new byte[1600];
            voice[0] = (byte) n.charAt(0);
            int before = played.size();
            peerSpeaks(n, voice);
            // The name disappearing shows the recording was consumed; by then the heard file must
            // hold exactly these bytes.
            waitFor(() -> value("magrotte/calls/" + OWN + "/" + n) == null);
            assertArrayEquals(voice, Files.readAllBytes(new File(heard).toPath()));
            // played once, however long the call has lasted
            assertEquals(1, played.subList(before, played.size()).stream().filter(DataSource.toDataSource(heard)::equals).count());
            // The heard file must be the latest source played, not one played earlier.
            assertEquals(DataSource.toDataSource(heard), played.get(played.size() - 1));
            assertNull(AppHarness.stored("calls/" + OWN + "/" + n));
        }
    }

    /** How many recordings of this side reached Bob, and how many of his were played here. */
    String counts() {
        Object sent = value("magrotte/calls/" + PEER);
        // The number of names under Bob's node, a space, then how many times the heard file was
        // played, e.g. "1 2".
        return (sent == null ? 0 : ((Map<?, ?>) sent).size()) + " " + played.stream().filter(DataSource.toDataSource(heard)::equals).count();
    }

    /** After a hang-up, this side neither sends what it records nor plays what Bob sends. */
    void stopped() throws Exception {
        String before = counts();
        speak();
        peerSpeaks("90", new byte[]{2});
        // A real 1.5 s sleep gives the timer threads time to act; the counts must still equal
        // those taken before.
        Thread.sleep(1500);
        AppHarness.idle();
        assertEquals(before, counts());
    }

    /** Whether the phone's ringtone plays. */
    boolean rings() {
        DataSource ringtone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // Rings when any player is started with the default ringtone URI as its source.
        return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED && ringtone.equals(p.getDataSource()));
    }

    static void touch(View v, int action, int y) {
        // Down and event times are 0 and x is fixed at 10; only the action and y vary.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        AppHarness.idle();
    }

    /** Drags the answer button from the middle to y and releases it there. */
    static void drag(View button, int y) {
        // From y 700, releasing at 500 answers, at 900 declines, and back at 700 does nothing (see
        // aTapOrAMidwayReleaseDoNothingAndDraggingDownDeclines).
        touch(button, ACTION_DOWN, 700);
        touch(button, ACTION_MOVE, y);
        touch(button, ACTION_UP, y);
    }

    /** The chat with a contact, opened as the chat lists open it. */
    chat_2 open(String id) {
        Book b = db.readBook(id);
        // The extras id, type, n, h, nom and isphone come from the stored Book, so the chat opens
        // with the seeded values.
        return AppHarness.launch(chat_2.class, new Intent(app, chat_2.class).putExtra("id", id).putExtra("type", b.getType())
                .putExtra("n", b.getNews()).putExtra("h", b.getHistory()).putExtra("nom", b.getTitle())
                .putExtra("isphone", b.getisphone())).get();
    }

    /** A contact row's menu item in the contact list. */
    static void rowMenu(int item) {
        // Long-clicks the first row of the contact list, Bob's, then picks a menu item by index: 0
        // opens his chat and 5 calls him.
        streetview.Map.v.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppHarness.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A fresh call from Bob rings here; the incoming call screen is shown. */
    IncomingCallScreenActivity ringing() {
        // Stamped now so the call counts as fresh; the sync is then expected to start the incoming
        // call screen.
        peerSignals("s1", "sos", new Date().getTime());
        AppHarness.sync();
        Intent incoming = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallScreenActivity.class.getName(), incoming.getComponent().getClassName());
        return AppHarness.launch(IncomingCallScreenActivity.class, incoming).get();
    }

    @Test
    public void callFromTheContactListShowsTheCalleeRingsAndSendsTheCall() throws Exception {
        // the group's details page opens the contact list; Bob's row opens his chat, then calls him
        chat_2 group = open(GROUP);
        // The group's add-member view starts the contact list for a result; that intent is
        // launched by hand.
        group.findViewById(R.id.textView39).performClick();
        AppHarness.launch(streetview.Map.class, shadowOf(group).getNextStartedActivityForResult().intent);
        rowMenu(0);
        chat_2 chat = AppHarness.launch(chat_2.class, shadowOf(app).getNextStartedActivity()).get();
        // Back out of Bob's chat so the contact list's menu can be used again.
        chat.onBackPressed();
        rowMenu(5);
        CallScreenActivity call = AppHarness.launch(CallScreenActivity.class, shadowOf(app).getNextStartedActivity()).get();

        assertEquals("Bob", text(call, R.id.remoteUser));
        // Polled, since the dial tone comes from a timer thread rather than the main looper.
        waitFor(() -> ShadowToneGenerator.getPlayedTones().stream()
                .anyMatch(t -> t.type() == ToneGenerator.TONE_SUP_DIAL));
        // Only the call itself has been sent: one sos, with no answer or hang-up.
        assertEquals(List.of("sos"), signals(PEER));
        assertEquals("goingxf1537Xs", ((Map<?, ?>) ((Map<?, ?>) value("t_grotte/messages/" + PEER + "/" + OWN))
                .values().iterator().next()).get("message"));
    }

    @Test
    public void aFreshCallRingsAndTheAnswerTalksBothWaysUntilHangUp() throws Exception {
        // the answer is sent in the open chat: this user is in the chat with Bob
        open(PEER);
        IncomingCallScreenActivity incoming = ringing();
        // The incoming screen shows a plus sign, the caller's number and the name.
        assertEquals("+" + PEER + " Bob", text(incoming, R.id.remoteUser));
        assertTrue(rings());
        View button = incoming.findViewById(R.id.answerButton);
        // Dragging up to 500 answers: the screen stays, the ringtone stops and sosback is sent.
        drag(button, 500);
        assertFalse(incoming.isFinishing());
        assertFalse(rings());
        assertEquals(List.of("sosback"), signals(PEER));
        speak();
        talked();

        // a press once answered hangs up: Bob is told and this side stops talking and hearing
        touch(button, ACTION_DOWN, 500);
        assertTrue(incoming.isFinishing());
        assertEquals(List.of("sosback", "sosquit"), signals(PEER));
        stopped();
    }

    @Test
    public void theCallerTalksOnceAnsweredTogglesSpeakerAndMuteAndHangsUpOnRelease() throws Exception {
        // the call screen as the contact list starts it, Bob's chat being the open one
        open(PEER);
        // Started with no extras; Bob's sosback answer is what starts the talk.
        CallScreenActivity call = AppHarness.launch(CallScreenActivity.class, new Intent(app, CallScreenActivity.class)).get();
        peerSignals("b1", "sosback", new Date().getTime());
        AppHarness.sync();
        speak();
        talked();

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The audio manager is in call mode while talking.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        View speaker = call.findViewById(R.id.imageView4), mute = call.findViewById(R.id.imageView2);
        speaker.performClick();
        mute.performClick();
        // A null background means on (no circle); the Set compare accepts the two press states in
        // either order.
        assertNull(speaker.getBackground());
        assertNull(mute.getBackground());
        String first = audio.isSpeakerphoneOn() + " " + audio.isMicrophoneMute();
        speaker.performClick();
        mute.performClick();
        assertNotNull(speaker.getBackground());
        assertNotNull(mute.getBackground());
        // each press switches the manager
        assertEquals(Set.of("true true", "false false"), Set.of(first, audio.isSpeakerphoneOn() + " " + audio.isMicrophoneMute()));

        View hangUp = call.findViewById(R.id.hangupButton);
        // A press alone does not hang up; the release does.
        touch(hangUp, ACTION_DOWN, 10);
        assertFalse(call.isFinishing());
        touch(hangUp, ACTION_UP, 10);
        assertTrue(call.isFinishing());
        assertEquals(List.of("sos", "sosquit"), signals(PEER));
        stopped();
    }

    @Test
    public void onlyAFreshCallRingsAndTheCallersHangUpClosesTheRingingScreen() {
        // A signal two minutes old is not fresh, so no screen is started.
        peerSignals("s0", "sos", new Date().getTime() - 2 * 60 * 1000);
        AppHarness.sync();
        assertNull(shadowOf(app).getNextStartedActivity());

        IncomingCallScreenActivity incoming = ringing();
        // The caller's sosquit closes the ringing screen on this side.
        peerSignals("q1", "sosquit", new Date().getTime());
        AppHarness.sync();
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void aTapOrAMidwayReleaseDoNothingAndDraggingDownDeclines() {
        open(PEER);
        IncomingCallScreenActivity incoming = ringing();
        View button = incoming.findViewById(R.id.answerButton);
        // Down at 700 and up at 400 without a move counts as a tap, and a drag back to 700 is a
        // midway release.
        touch(button, ACTION_DOWN, 700);
        touch(button, ACTION_UP, 400);
        drag(button, 700);
        assertFalse(incoming.isFinishing());
        assertTrue(rings());
        drag(button, 900);
        assertTrue(incoming.isFinishing());
        // Declining sends no signal at all.
        assertEquals(List.of(), signals(PEER));
        // The ringtone keeps playing until the screen is destroyed.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(incoming);
        assertFalse(rings());
    }

    static View find(View v, Class<?> type) {
        // Depth-first in child order: a view that matches itself stops the loop at once, a
        // non-group only matches itself, and otherwise the first match found among the children is
        // returned, or null.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(v) ? v : null;
    }

    /** The view of this type in the windows the chat adds (its options and record panels). */
    View inWindows(Class<?> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Searches every window the window manager holds; reduce keeps the last match, so the most
        // recently added panel wins.
        return wm.getViews().stream().map(v -> find(v, type)).filter(v -> v != null).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void aShortPressOnTheRecordPanelRecordsNothing() {
        // Overlay permission lets the chat add its option and record windows.
        ShadowSettings.setCanDrawOverlays(true);
        chat_2 chat = open(PEER);
        // With focus on an empty input, enter_chat1 opens the options grid; its item at position 4
        // opens the record panel.
        shadowOf(chat).setCurrentFocus(chat_2.chatEditText1);
        chat_2.chatEditText1.setText("");
        chat.findViewById(R.id.enter_chat1).performClick();
        GridView options = (GridView) inWindows(GridView.class);
        options.getAdapter().getView(4, null, options).performClick();
        AppHarness.idle();
        // Child 1 of the record panel is its press button, as in the time-zone test.
        View button = ((ViewGroup) inWindows(RecordView.class)).getChildAt(1);
        String last = VoiceRecord.mFilePath;
        touch(button, ACTION_DOWN, 500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        touch(button, ACTION_UP, 500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // assertSame on the path: a 500 ms press starts no recording, so the path object is
        // unchanged; after a 2 s press a new path is set.
        assertSame(last, VoiceRecord.mFilePath);

        touch(button, ACTION_DOWN, 500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotSame(last, VoiceRecord.mFilePath);
        touch(button, ACTION_UP, 500);
    }

    @Test
    public void aCallFromAContactRowReachesThatContactWhateverChatWasOpen() {
        // the contact list reached from the group's add-member button, the group's chat being the open one
        chat_2 group = open(GROUP);
        group.findViewById(R.id.textView39).performClick();
        AppHarness.launch(streetview.Map.class, shadowOf(group).getNextStartedActivityForResult().intent);
        rowMenu(5);
        CallScreenActivity call = AppHarness.launch(CallScreenActivity.class, shadowOf(app).getNextStartedActivity()).get();

        assertEquals("Bob", text(call, R.id.remoteUser));
        assertEquals(List.of("sos"), signals(PEER));
        touch(call.findViewById(R.id.hangupButton), ACTION_UP, 10);
        assertTrue(call.isFinishing());
        assertEquals(List.of("sos", "sosquit"), signals(PEER));
        // The call reached Bob while the group stayed the open chat.
        assertEquals(GROUP, chat_2.targetId);
    }

    @Test
    public void speakerAndMuteFollowTheirIconsFromTheFirstPressOnBothCallScreens() {
        open(PEER);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Activity caller = AppHarness.launch(CallScreenActivity.class, new Intent(app, CallScreenActivity.class)).get();
        // The caller screen first, then the incoming screen; each starts with speaker and mute
        // off.
        for (Activity screen : new Activity[]{caller, ringing()}) {
            View speaker = screen.findViewById(R.id.imageView4), mute = screen.findViewById(R.id.imageView2);
            speaker.performClick();
            mute.performClick();
            // no circle: on
            assertNull(speaker.getBackground());
            assertNull(mute.getBackground());
            assertEquals("true true", audio.isSpeakerphoneOn() + " " + audio.isMicrophoneMute());
            speaker.performClick();
            mute.performClick();
            assertNotNull(speaker.getBackground());
            assertEquals("false false", audio.isSpeakerphoneOn() + " " + audio.isMicrophoneMute());
        }
    }

    @Test
    public void answeringBeforeAnyChatWasOpenedSendsTheAnswerAndTalks() throws Exception {
        // a new process: no chat screen has been opened since the app started
        chat_2.activity = null;
        chat_2.context = null;
        chat_2.targetId = null;
        chat_2.chatMessages = null;
        chat_2.listAdapter = null;
        chat_2.chatListView = null;
        IncomingCallScreenActivity incoming = ringing();
        View button = incoming.findViewById(R.id.answerButton);
        drag(button, 500);
        assertEquals(List.of("sosback"), signals(PEER));
        speak();
        talked();
        touch(button, ACTION_DOWN, 500);
        assertTrue(incoming.isFinishing());
        assertEquals(List.of("sosback", "sosquit"), signals(PEER));
    }

    @Test
    public void anAnswerAndHangUpWaitingAtStartWithNoCallScreenEndTheTalkOnly() throws Exception {
        CallScreenActivity.callScreen = null; // a new process: no call screen exists
        // An answer five seconds old, then a hang-up now: both are stored as chat entries, no
        // screen starts and the talk stays stopped.
        peerSignals("b1", "sosback", new Date().getTime() - 5000);
        peerSignals("q1", "sosquit", new Date().getTime());
        AppHarness.sync();
        assertEquals(2, db.readBook_chat(PEER).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        stopped();
    }

    /** The threads of the running java.util.Timers. */
    static Set<Thread> timerThreads() {
        // Plain java.util.Timer threads are named "Timer-" plus a number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void closingTheCallScreenEndsTheDialToneAndPutsTheAudioBackInNormalMode() throws Exception {
        open(PEER);
        Set<Thread> before = timerThreads();
        ActivityController<CallScreenActivity> call = AppHarness.launch(CallScreenActivity.class, new Intent(app, CallScreenActivity.class));
        // The new Timer threads are those the call screen started for its dial tone.
        Set<Thread> dialTone = timerThreads();
        dialTone.removeAll(before);
        assertFalse(dialTone.isEmpty());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // Back, then the rest of the lifecycle up to destroy; the dial tone threads must end and
        // the audio mode must return to normal.
        call.get().onBackPressed();
        call.pause().stop().destroy();
        waitFor(() -> dialTone.stream().noneMatch(Thread::isAlive));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void theRecordPanelCountsOneSecondPerSecondOnEveryPressInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            chat_2 chat = open(PEER);
            RecordView panel = new RecordView(chat, chat);
            View button = panel.getChildAt(1);
            for (int press = 0; press < 2; press++) {
                touch(button, ACTION_DOWN, 500);
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                // Two seconds held reads 00:02 on both presses, so the second press counts again
                // from zero.
                assertEquals("00:02", panel.timeLabel.getText().toString());
                touch(button, ACTION_UP, 500);
            }
        } finally {
            // Restores the default zone so later tests run unchanged.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aStickersViewHoldsItsLayout() {
        // A new StickersView holds exactly one child, its inflated layout.
        assertEquals(1, new StickersView(app).getChildCount());
    }
}

/*
 * End-to-end Robolectric tests of the chat_2 screen between the own number and Bob, and of the
 * group, run over the Firebase and storage fakes that AppHarness provides. Each test seeds local
 * Book and Book_chat rows or writes into Firebase the way a peer device would, drives the screen
 * through helpers that tap views and feed back activity results, then checks Firebase values,
 * stored files and local rows. What the own device sends to Bob is read at messages/PEER/OWN, and
 * what Bob sends lands at messages/OWN/<chat>. Most checks read chat_2's static fields
 * (chatMessages, listAdapter, ops, sid), so they see the chat screen opened last.
 */
package streetview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import chat.app.magrotte.AppHarness;
import chat.app.magrotte.Contact;
import chat.app.magrotte.Main2;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.Player;
import chat.app.magrotte.R;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import dorlarix.ChatListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import model.ChatMessage;
import model.Chat_model;
import model.MessageType;
import model.MessageProcess;
import model.UserType;

import splinter.Book;
import splinter.Book_chat;
import splinter.JCGSQLiteHelper;
import splinter.Universel;

import voicemail.VoiceRecord;

/** The chat screen between this user (OWN) and Bob (PEER), and the group Friends. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * OWN is what setUp registers ("33" + "612345678"), and GROUP starts with a dash like other
     * group ids.
     */
    static final String OWN = "33612345678", PEER = "33699887766", GROUP = "-Kgrp1";
    Application app;
    JCGSQLiteHelper db;
    File mag;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        MainActivity.rv = null; // a new process has no chat list yet
        AppHarness.register("33", "612345678");
        // Granted up front so recording and saving to external storage run without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source reports a 1000 ms length, so the voice and video players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        db = JCGSQLiteHelper.getHelper(app);
        book(PEER, "Bob", 1);
        book(GROUP, "Friends", 0);
        mag = new File(Environment.getExternalStorageDirectory(), "Magrotte");
    }

    void book(String id, String title, int isphone) {
        // isphone is passed twice. The last id field is the contact's own number for a phone
        // contact and OWN for the group, and the time 1000 is earlier than every message time used
        // here.
        db.createBook(new Book(title, "chat", 0, id, "history", "news", "lienks", isphone, "city", isphone, 0, isphone == 1 ? id : OWN, 1000L));
    }

    void row(String chat, String id, String sender, String infoId, String text, long time) {
        // Every seeded row carries 3 in the field that updateBook_chat sets. The chat id comes
        // first, so a comment row uses the message id it comments on as its chat (see
        // commentsPageShowsAndPostsComments).
        db.createBook_chat(new Book_chat(chat, id, 3, "nean", sender, infoId, text, time));
    }

    static DatabaseReference fb(String path) {
        // Writes go under the t_grotte root, where the app's own paths live.
        return FirebaseDatabase.getInstance().getReference().child("t_grotte").child(path);
    }

    static Object value(String path) {
        return AppHarness.read(path).getValue();
    }

    /** Opens a chat with the extras the contact list (RecyclerAdapter) passes. */
    ActivityController<chat_2> open(String id) {
        Book b = db.readBook(id);
        // Same extras and flags as the contact list sends, read from the stored Book so the screen
        // sees consistent values.
        return AppHarness.launch(chat_2.class, new Intent(app, chat_2.class).putExtra("id", id).putExtra("type", b.getType())
                .putExtra("n", b.getNews()).putExtra("h", b.getHistory()).putExtra("nom", b.getTitle()).putExtra("isphone", b.getisphone())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** Taps a row of the home chat list and opens the chat it starts. */
    Intent fromChatList(int position) {
        // Needs MainActivity launched first, so that rv is built and laid out. Idling lets the
        // click handler start the chat before the started intent is taken.
        MainActivity.rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHarness.idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        AppHarness.launch(chat_2.class, open);
        return open;
    }

    /** Bob's device sends a message in chat conv, as TemplateMatching writes it. */
    static void peerSends(String conv, String msgid, String text, String infoId, long time) {
        // The sender field is the number, a space and the name, the form that getNumero and
        // getNumeroname split. infoId is passed as both src fields.
        fb("messages/" + OWN + "/" + conv + "/" + msgid).setValue(new Chat_model(OWN, msgid, text, 0, infoId, infoId, PEER + " Bob", time));
    }

    static View find(View v, Predicate<View> wanted) {
        // Depth-first search: the loop stops as soon as v itself matches, otherwise it returns the
        // first match among the children in order. It ends with v if v matches, else null.
        for (int i = 0; !wanted.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return wanted.test(v) ? v : null;
    }

    static void type(chat_2 chat, String text) {
        // chatEditText1 is static, so this types into the chat opened last. Idling runs the sends
        // the click starts.
        chat_2.chatEditText1.setText(text);
        chat.findViewById(R.id.enter_chat1).performClick();
        AppHarness.idle();
    }

    /** With an empty field the send button opens the options panel; option pos is tapped. */
    static void option(chat_2 chat, int pos) {
        // Sending an empty field opens the panel. getView builds a new cell for pos, so the click
        // runs that cell's own listener rather than the grid's item click.
        type(chat, "");
        GridView cells = (GridView) find(chat_2.ops, v -> v instanceof GridView);
        cells.getAdapter().getView(pos, null, cells).performClick();
        AppHarness.idle();
    }

    /** The next screen the chat waits a result from, past the overlay permission screen. */
    static Intent next(chat_2 chat) {
        Intent i;
        do {
            // The chat may first ask for the overlay permission screen, so those intents are
            // skipped until the next real one.
            i = shadowOf(chat).getNextStartedActivityForResult().intent;
        } while (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction()));
        return i;
    }

    /** Gallery entry pos (0 the video, 1 the picture) is previewed in Main2 and sent. */
    static void sendFromGallery(chat_2 chat, int pos) {
        // Option 3 opens the gallery sheet, tagged Dialog. A down touch goes to the list before
        // the item click, as a finger would send it.
        option(chat, 3);
        View sheet = chat.getSupportFragmentManager().findFragmentByTag("Dialog").getView();
        BottomSheetListView grid = (BottomSheetListView) find(sheet, v -> v instanceof BottomSheetListView);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 0, 0, 0));
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        Intent preview = next(chat);
        Main2 main2 = AppHarness.launch(Main2.class, preview).get();
        main2.findViewById(R.id.send).performClick();
        // Main2's result code is handed back to the chat as the reply to the preview intent, which
        // makes the chat send the item.
        shadowOf(chat).receiveResult(preview, shadowOf(main2).getResultCode(), null);
        AppHarness.idle();
    }

    static void touch(View v, int action, int y) {
        // The touch is at x = 10 with the given y, so going from 500 to 400 is a drag of 100
        // pixels upward.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void opensOneToOneAndGroupChatsWithTheirHistory() {
        row(PEER, "m1", PEER + " Bob", "text", "hello", 2000L);
        row(PEER, "m2", OWN, "text", "hi Bob", 3000L);
        row(GROUP, "g1", "33677 Eve", "text", "all here?", 2500L);
        // The incoming rows get 1 in the field the helper's updateBook_chat sets, before the home
        // list is built.
        db.updateBook_chat(1, "m1");
        db.updateBook_chat(1, "g1");
        AppHarness.launch(MainActivity.class, null);
        // Position 0 of the home list is Bob's chat and position 1 the group. Bob's incoming row
        // has no reply status view, and the own row does.
        assertEquals(PEER, fromChatList(0).getStringExtra("id"));
        assertEquals(2, chat_2.chatMessages.size());
        assertNull(chat_2.listAdapter.getView(0, null, chat_2.chatListView).findViewById(R.id.user_reply_status));
        assertNotNull(chat_2.listAdapter.getView(1, null, chat_2.chatListView).findViewById(R.id.user_reply_status));
        // Opening the chat writes viewed = 3 back into the sender's copy of the message.
        assertEquals(3L, value("messages/" + PEER + "/" + OWN + "/m1/viewed"));

        assertEquals(GROUP, fromChatList(1).getStringExtra("id"));
        assertEquals("all here?", chat_2.chatMessages.get(0).getMessageText());
        assertEquals(UserType.SELF, chat_2.chatMessages.get(0).getUserType());
        // For a group message the receipt goes to the sender's number, the part of "33677 Eve"
        // before the space, under the group id.
        assertEquals(3L, value("messages/33677/" + GROUP + "/g1/viewed"));
    }

    @Test
    public void sendsTextAndAnEmptyFieldOpensTheOptions() {
        chat_2 chat = open(PEER).get();
        shadowOf(chat).setCurrentFocus(chat_2.chatEditText1);
        // The text is sent to Bob's inbox, and the own copy has src text. There is one local row,
        // and a YouTube link makes the sticker view visible.
        type(chat, "see https://youtu.be/dQw4w9WgXcQ");
        String id = chat_2.chatMessages.get(0).getMessageId();
        assertEquals("see https://youtu.be/dQw4w9WgXcQ", value("messages/" + PEER + "/" + OWN + "/" + id + "/message"));
        assertEquals("text", value("messages/" + OWN + "/" + PEER + "/" + id + "/src"));
        assertEquals(1, db.readBook_chatSingle(id).getCount());
        View row = chat_2.listAdapter.getView(0, null, chat_2.chatListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sticker).getVisibility());

        type(chat, "");
        // An empty field sets isShowable and builds ops instead of sending.
        assertTrue(chat_2.isShowable);
        assertNotNull(chat_2.ops);
    }

    @Test
    public void sendsPictureVideoVoiceAndContact() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // The picture is a real 8x8 JPEG and the video three plain bytes. Provider serves them for
        // media queries and a contact for contact queries.
        Provider.image = new File(dcim, "pic.jpg");
        Provider.video = new File(dcim, "clip.mp4");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(Provider.image));
        Files.write(Provider.video.toPath(), new byte[]{5, 6, 7});
        Robolectric.setupContentProvider(Provider.class, "media");
        Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
        // The stream is registered under id 7, the _id that Provider gives the picture row.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/external/images/media/7"),
                new FileInputStream(Provider.image));
        chat_2 chat = open(PEER).get();
        shadowOf(chat).setCurrentFocus(chat_2.chatEditText1);
        // The picture (entry 1) is sent before the video (entry 0), so chatMessages holds the
        // picture at 0 and the video at 1.
        sendFromGallery(chat, 1);
        sendFromGallery(chat, 0);
        // Uploads are stored as magrotte/images/chat_<name> for pictures and video/<name> for
        // videos, with the message text as name.
        assertNotNull(AppHarness.stored("magrotte/images/chat_" + chat_2.chatMessages.get(0).getMessageText()));
        assertArrayEquals(new byte[]{5, 6, 7}, AppHarness.stored("video/" + chat_2.chatMessages.get(1).getMessageText()));

        View mic = chat.findViewById(R.id.imageView11);
        // Two presses on the mic, the second dragged 100 pixels up before release. Byte 9 is
        // written to the recorder's file, so the upload can be compared.
        touch(mic, ACTION_DOWN, 500);
        Files.write(new File(VoiceRecord.mFilePath).toPath(), new byte[]{9});
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(mic, ACTION_UP, 500);
        touch(mic, ACTION_DOWN, 500);
        touch(mic, ACTION_MOVE, 400);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(mic, ACTION_UP, 400);
        AppHarness.idle();
        // Together the two presses add one voice message, at index 2; the final count of 4 sent
        // messages confirms only one.
        assertArrayEquals(new byte[]{9}, AppHarness.stored("audio/" + chat_2.chatMessages.get(2).getMessageText()));

        option(chat, 1);
        // The first result hands over the picked contact URI. The chat then opens the contact card
        // screen, whose send result is passed back to it.
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        Intent card = next(chat);
        Contact contact = AppHarness.launch(Contact.class, card).get();
        contact.findViewById(R.id.send).performClick();
        shadowOf(chat).receiveResult(card, shadowOf(contact).getResultCode(), null);
        AppHarness.idle();
        // Picture, video, voice and contact give four entries in Bob's inbox.
        assertEquals(4, ((Map<?, ?>) value("messages/" + PEER + "/" + OWN)).size());
        assertEquals("contact", value("messages/" + PEER + "/" + OWN + "/" + chat_2.chatMessages.get(3).getMessageId() + "/src"));
    }

    @Test
    public void aTextMessagesHolderPointsAtTheShownRow() {
        ChatMessage text = new ChatMessage();
        text.setMessageType(MessageType.message_TEXT);
        // The adapter's holders are made directly, so the binders can be checked without a list.
        ChatListAdapter adapter = new ChatListAdapter(new ArrayList<>(), app);
        ChatListAdapter.ViewHolder own = adapter.new ViewHolder(), in = adapter.new ViewHolder();
        View ownRow = LayoutInflater.from(app).inflate(R.layout.chat_user2_item, null), inRow = LayoutInflater.from(app).inflate(R.layout.chat_user1_item, null);
        // Own messages use chat_user2_item and incoming ones chat_user1_item. Each binder must
        // point the holder at the row's own views and tag the row with it.
        MessageProcess.showMyMessage(text, own, ownRow);
        MessageProcess.showMessage(text, in, inRow);
        assertSame(ownRow.findViewById(R.id.message_text), own.messageTextView);
        assertSame(own, ownRow.getTag());
        assertSame(inRow.findViewById(R.id.chat_author), in.sender);
        assertSame(in, inRow.getTag());
    }

    @Test
    public void progressHelpersShowTheirValueAndThenStopPosting() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TextView sent = new TextView(screen), live = new TextView(screen), value = new TextView(screen);
        ProgressBar bar = new ProgressBar(screen, null, android.R.attr.progressBarStyleHorizontal);
        // setProgress(100) with updateProgress moves the bar. The static updateProgress writes 40
        // as a percent, and run and realTimeMessages both end on "sent!".
        Universel u = new Universel(screen);
        u.setPb(bar);
        u.setProgress(100);
        u.updateProgress();
        Universel.updateProgress(40, screen, value);
        u.run(sent);
        u.realTimeMessages(live);
        // Tasks posted from other threads are run in 100 ms slices, for at most 100 slices, until
        // the bar reads 100 and the two texts read "sent!" and "40%".
        for (int i = 0; i < 100 && !(bar.getProgress() == 100 && "sent!40%".equals(sent.getText() + "" + value.getText())); i++) {
            runPosted(100);
        }
        assertEquals(100, bar.getProgress());
        assertEquals("sent!", live.getText().toString());
        runPosted(300); // a thread may still be posting the last step it counted
        sent.setText("");
        live.setText("");
        value.setText("");
        // After the texts are cleared, 700 ms with nothing new written shows the helpers have
        // stopped posting.
        runPosted(700);
        assertEquals("", sent.getText() + "" + live.getText() + value.getText());
    }

    /** Runs for ms milliseconds what background threads post to the main thread. */
    static void runPosted(long ms) throws InterruptedException {
        // Runs queued main-thread tasks until the queue is idle or time is up, then sleeps 10 ms
        // so background threads can post more.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            while (!shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void receivesEveryKindFromThePeer() throws Exception {
        chat_2 chat = open(PEER).get();
        StorageReference media = FirebaseStorage.getInstance().getReference();
        // The media the peer names is stored first, under the same paths the sends use, so each
        // download finds its file.
        media.child("magrotte/images/chat_p1.jpg").putBytes(new byte[]{1, 2});
        media.child("video/v1.mp4").putBytes(new byte[]{3});
        media.child("audio/a1.3gp").putBytes(new byte[]{4});
        peerSends(PEER, "r1", "hello", "text", 2000L);
        peerSends(PEER, "r2", "p1.jpg", ".jpg", 2001L);
        peerSends(PEER, "r3", "v1.mp4", ".mp4", 2002L);
        peerSends(PEER, "r4", "a1.3gp", ".3gp", 2003L);
        peerSends(PEER, "r5", "0611223344 Carl", "contact", 2004L);
        peerSends(GROUP, "g5", "hi all", "text", 2005L);
        // g5 belongs to the group, so Bob's chat keeps 5 local rows. Pictures are saved with a
        // chat_ prefix, videos at the top of Magrotte and voice under audio.
        AppHarness.sync();
        assertEquals(5, db.readBook_chat(PEER).size());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(mag, "chat_p1.jpg").toPath()));
        assertTrue(new File(mag, "v1.mp4").exists() && new File(mag, "audio/a1.3gp").exists());
        // A receipt of 2 is written when a message is received, and of 3 after a second sync shows
        // it in the open chat. The group receipt goes under the group id.
        assertEquals(2L, value("messages/" + PEER + "/" + OWN + "/r1/viewed"));
        assertEquals(2L, value("messages/" + PEER + "/" + GROUP + "/g5/viewed"));
        assertEquals(MessageType.CONTACT, chat_2.chatMessages.get(4).getMessageType());
        AppHarness.sync();
        assertEquals(5, chat_2.chatMessages.size());
        assertEquals(3L, value("messages/" + PEER + "/" + OWN + "/r1/viewed"));

        // Rows 1 to 3 are the picture, video and voice, in the order of their times.
        View picture = chat_2.listAdapter.getView(1, null, chat_2.chatListView);
        View video = chat_2.listAdapter.getView(2, null, chat_2.chatListView);
        View voice = chat_2.listAdapter.getView(3, null, chat_2.chatListView);
        picture.findViewById(R.id.message_image).performClick();
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals("r2", player.getStringExtra("messageid"));
        // The picture opens the player with its message id and a file URL. The video passes a
        // plain path.
        assertEquals("file://" + mag + "/chat_p1.jpg", player.getStringExtra("path"));
        AppHarness.launch(Player.class, player);
        video.findViewById(R.id.videoView).performClick();
        assertEquals(mag + "/v1.mp4", shadowOf(chat).getNextStartedActivity().getStringExtra("path"));
        voice.findViewById(R.id.play_pause).performClick();
        assertTrue(chat_2.listAdapter.audioPlayer.mPlayer.isPlaying());

        chat.findViewById(R.id.files).performClick();
        AppHarness.idle();
        // The files button fills GridGallery.images with two entries, and the first one points at
        // a file on disk.
        assertEquals(2, GridGallery.images.size());
        assertTrue(new File(GridGallery.images.get(0).getDirect_path()).exists());
    }

    @Test
    public void forwardsSelectedMessagesToAnotherChatAndSharesOne() throws Exception {
        row(GROUP, "f1", "33677 Eve", "text", "Nice :)", 2000L);
        row(GROUP, "f2", "33677 Eve", "contact", "0611223344 Carl", 2001L);
        // The .jpg row names p2.jpg, and the saved copy is chat_p2.jpg in Magrotte.
        row(GROUP, "f3", "33677 Eve", ".jpg", "p2.jpg", 2002L);
        mag.mkdirs();
        Files.write(new File(mag, "chat_p2.jpg").toPath(), new byte[2048]);
        ActivityController<chat_2> group = AppHarness.launch(chat_2.class, new Intent(app, chat_2.class).putExtra("id", GROUP));
        chat_2 chat = group.get();
        // Row 2's retryi button on a received picture starts a chooser whose inner intent shares
        // that file.
        chat_2.listAdapter.getView(2, null, chat_2.chatListView).findViewById(R.id.retryi).performClick();
        Intent share = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + mag + "/chat_p2.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A long click starts selection at row 0, and a click on row 1 adds it, giving the title
        // "2 selected".
        chat_2.chatListView.getOnItemLongClickListener().onItemLongClick(chat_2.chatListView, null, 0, 0);
        chat_2.chatListView.performItemClick(null, 1, 1);
        assertEquals("2 selected", chat_2.mActionMode.getTitle());
        forwardToBob(group);
        assertEquals(PEER, chat_2.sid);
        Map<?, ?> inbox = (Map<?, ?>) value("messages/" + PEER + "/" + OWN);
        assertEquals(2, inbox.size());
        for (Object m : inbox.values()) {
            Map<?, ?> sent = (Map<?, ?>) m;
            // After forwarding, each message keeps its own src: the text stays text and the
            // contact stays contact.
            assertEquals(sent.get("message").equals("Nice :)") ? "text" : "contact", sent.get("src"));
        }
    }

    @Test
    public void commentsPageShowsAndPostsComments() {
        row(PEER, "m1", PEER + " Bob", "text", "hello", 2000L);
        // A row whose chat is m1 is a comment on message m1.
        row("m1", "c1", PEER + " Bob", "text", "first!", 2100L);
        chat_2 chat = open(PEER).get();
        // Page 2 of the pager is the comments page, and it shows the message being commented on
        // with its one comment.
        chat_2.mPager.setCurrentItem(2, false);
        AppHarness.idle();
        Comments page = chat.comments;
        assertEquals("hello", page.textview.getText().toString());
        assertEquals(1, page.CommentsList.getAdapter().getCount());

        page.text.setText("great");
        // IME done posts the comment: it is added to the list, stored locally under m1 and sent to
        // Bob.
        page.text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.idle();
        assertEquals(2, page.CommentsList.getAdapter().getCount());
        assertEquals(2, db.readBook_cmt("m1").size());
        Map<?, ?> inbox = (Map<?, ?>) value("messages/" + PEER + "/" + OWN);
        assertEquals("great", ((Map<?, ?>) inbox.values().iterator().next()).get("message"));
    }

    @Test
    public void aCommentNeedsAMessageToCommentOn() {
        chat_2 chat = open(PEER).get();
        chat_2.mPager.setCurrentItem(2, false);
        AppHarness.idle();
        chat.comments.text.setText("great");
        chat.comments.text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.idle();
        // With no message in the chat, posting a comment writes nothing to Bob's inbox.
        assertNull(value("messages/" + PEER + "/" + OWN));
    }

    @Test
    public void aTabListenerAddsAFragmentOfItsOwnClass() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        // The listener creates an instance of the given class and adds it under the given tag in
        // the transaction it is handed.
        new TabListener<>(host, "tab", Comments.class).onTabSelected(null, ft);
        ft.commitNow();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("tab") instanceof Comments);
    }

    @Test
    public void chatMenuSharesThePictureClearsTheChatAndAddsTheContact() throws Exception {
        row(PEER, "m1", PEER + " Bob", "text", "hello", 2000L);
        // The contact's picture is read from <files>/<number>.jpg.
        Files.write(new File(app.getFilesDir(), PEER + ".jpg").toPath(), new byte[]{8});
        Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
        chat_2 chat = open(PEER).get();
        Menu menu = chat_2.toolbar.getMenu();
        // Menu item 2 shares the contact's picture and item 3 asks to clear the chat. The Yes
        // button deletes its local rows.
        chat.onOptionsItemSelected(menu.getItem(2));
        Intent share = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(new byte[]{8}, Files.readAllBytes(new File(picture.getPath()).toPath()));

        chat.onOptionsItemSelected(menu.getItem(3));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof Button && "Yes".equals(((Button) v).getText().toString())).performClick();
        assertEquals(0, db.readBook_chat(PEER).size());

        chat.onOptionsItemSelected(menu.findItem(R.id.addoredit));
        Intent edit = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Add-or-edit opens a contact insert with the number prefilled. Its result URI is queried
        // through Provider, which names the contact Carl, and that name replaces the Book's title.
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, edit.getType());
        assertEquals(PEER, edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        shadowOf(chat).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        AppHarness.idle();
        assertEquals("Carl", db.readBook(PEER).getTitle());
    }

    @Test
    public void aNotificationOfANewMessageOpensItsChat() {
        peerSends(PEER, "n1", "are you there?", "text", 2000L);
        // The first sync delivers the message, and the notification is posted by the second.
        AppHarness.sync();
        AppHarness.sync();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        AppHarness.launch(chat_2.class, shadowOf(note.contentIntent).getSavedIntent());
        assertEquals(PEER, chat_2.sid);
        assertEquals("are you there?", chat_2.chatMessages.get(0).getMessageText());
    }

    @Test
    public void numbersWithAPlusWorkAsChatIds() {
        String plus = "+33655544433";
        // A name under person/<number> lets the chat with a plus number resolve its name.
        fb("person/" + plus + "/name").setValue("Dan");
        fb("messages/" + OWN + "/" + plus + "/x1").setValue(new Chat_model(OWN, "x1", "salut", 0, "text", "text", plus + " Dan", 2000L));
        AppHarness.sync();
        AppHarness.sync();
        assertEquals(2L, value("messages/" + plus + "/" + OWN + "/x1/viewed"));
        chat_2 chat = open(plus).get();
        assertEquals("salut", chat_2.chatMessages.get(0).getMessageText());
        type(chat, "hi Dan");
        // Bob's inbox holds two entries: the receipt node under x1 and the reply.
        assertEquals(2, ((Map<?, ?>) value("messages/" + plus + "/" + OWN)).size());
    }

    @Test
    public void noticesSharedGroupsAndCallSignalsReachThePeerAndReadBackAsSent() {
        open(PEER);
        // Each kind is sent with its src: a join notice, a shared group and a call signal.
        chat_2.sendMessage(OWN + " join_group", UserType.OTHER, MessageType.NOTIFICATION, "notification");
        chat_2.sendMessage(GROUP, UserType.OTHER, MessageType.SHARED_GROUP, "share");
        chat_2.sendMessage("goingxf1537Xs", UserType.OTHER, MessageType.NOTIFICATION, "sos");
        AppHarness.idle();
        for (int i = 0; i < 3; i++) {
            Map<?, ?> sent = (Map<?, ?>) value("messages/" + PEER + "/" + OWN + "/" + chat_2.chatMessages.get(i).getMessageId());
            // Bob echoes each sent message with the same text and src. The echoes are timed 2000
            // to 2002, and the assertions below find them first in the list.
            peerSends(PEER, "in" + i, (String) sent.get("message"), (String) sent.get("src"), 2000L + i);
        }
        AppHarness.sync();
        open(PEER);
        for (int i = 0; i < 3; i++) {
            assertEquals(UserType.SELF, chat_2.chatMessages.get(i).getUserType());
            assertEquals(UserType.OTHER, chat_2.chatMessages.get(i + 3).getUserType());
            assertEquals(chat_2.chatMessages.get(i + 3).getMessageType(), chat_2.chatMessages.get(i).getMessageType());
            // Building each row view checks that these kinds render without error.
            chat_2.listAdapter.getView(i, null, chat_2.chatListView);
        }
        assertEquals(MessageType.SHARED_GROUP, chat_2.chatMessages.get(1).getMessageType());
    }

    /** "Forward" on the selected rows, then Bob picked from the list of chats: his chat opens. */
    static void forwardToBob(ActivityController<chat_2> group) {
        chat_2 chat = group.get();
        // Action 1 in the selection menu is forward. It opens Fetch_all, whose list row 1 is Bob.
        chat_2.mActionMode.getMenu().performIdentifierAction(1, 0);
        Fetch_all pickChat = AppHarness.launch(Fetch_all.class, shadowOf(chat).getNextStartedActivity()).get();
        ((RecyclerView) pickChat.findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.idle();
        // The pick is delivered to the group's chat as a new intent, and the chat then starts
        // Bob's chat, which is launched here.
        group.newIntent(shadowOf(pickChat).getNextStartedActivity());
        AppHarness.launch(chat_2.class, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device, a file that is not there decodes to null
    public void aReceivedPictureForwardedToAnotherChatIsUploadedAndReceivedThere() throws Exception {
        row(GROUP, "f3", "33677 Eve", ".jpg", "p3.jpg", 2002L);
        mag.mkdirs();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(new File(mag, "chat_p3.jpg"))); // as Edit2 saves a received picture
        ActivityController<chat_2> group = AppHarness.launch(chat_2.class, new Intent(app, chat_2.class).putExtra("id", GROUP));
        chat_2.chatListView.getOnItemLongClickListener().onItemLongClick(chat_2.chatListView, null, 0, 0);
        forwardToBob(group);
        // The forwarded picture is uploaded from the saved copy and sent with its file name and
        // .jpg src.
        assertNotNull(AppHarness.stored("magrotte/images/chat_p3.jpg"));
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) value("messages/" + PEER + "/" + OWN)).values().iterator().next();
        assertEquals("p3.jpg", sent.get("message"));
        assertEquals(".jpg", sent.get("src"));
    }

    @Test
    public void closingTheCameraOrPickerForTheGroupPictureWithoutOneKeepsTheChat() {
        chat_2 chat = AppHarness.launch(chat_2.class, new Intent(app, chat_2.class).putExtra("id", GROUP)).get();
        // Request codes 1200 and 1300 come back cancelled with no data, and the chat must stay
        // open.
        chat.onActivityResult(1200, Activity.RESULT_CANCELED, null);
        chat.onActivityResult(1300, Activity.RESULT_CANCELED, null);
        assertFalse(chat.isFinishing());
    }

    @Test
    public void anOwnTextLeftUnsentIsSentWhenTheChatOpens() {
        // An own row left with 0 in the field that updateBook_chat sets is sent when the chat
        // opens.
        db.createBook_chat(new Book_chat(PEER, "u1", 0, "nean", OWN, "text", "still there?", 2000L));
        open(PEER);
        assertEquals("still there?", value("messages/" + PEER + "/" + OWN + "/u1/message"));
    }

    @Test
    public void theOptionsGridsOwnItemClickOnTheSecondIconOpensTheMeetingScreen() {
        chat_2.ops = null; // a new process has no options panel yet
        chat_2 chat = open(PEER).get();
        shadowOf(chat).setCurrentFocus(chat_2.chatEditText1);
        type(chat, "");
        GridView cells = (GridView) find(chat_2.ops, v -> v instanceof GridView);
        // Unlike option, this uses the grid's item click listener. Position 1 starts Setmeet.
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
        assertEquals(Setmeet.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's media store and contacts: one picture, one video, one contact. */
    public static class Provider extends ContentProvider {
        /**
         * Set by the test before any query, because Provider instances are created by Robolectric.
         */
        static File image, video;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts authority returns one number and the name Carl. Media queries return
            // one row, with _id 8 and the video path when the URI mentions video, else _id 7 and
            // the picture path.
            boolean contact = "com.android.contacts".equals(uri.getAuthority()), v = uri.toString().contains("video");
            MatrixCursor c = new MatrixCursor(contact ? new String[]{"data1", "display_name"}
                    : new String[]{"_id", "bucket_display_name", "datetaken", "_data", "duration"});
            c.addRow(contact ? new Object[]{"0611223344", "Carl"} : new Object[]{v ? 8 : 7, "DCIM", 0, (v ? video : image).getPath(), 1000});
            return c;
        }

        public String getType(Uri uri) {
            // The type is chosen the same way: video/mp4 when the URI mentions video, else
            // image/jpeg.
            return uri.toString().contains("video") ? "video/mp4" : "image/jpeg";
        }

        /**
         * Writes are ignored; the tests only read from this provider.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Drives the app's group features end to end under Robolectric. Each test seeds a group on the
 * Firebase database and storage, in the local SQLite helper, or both. It then launches activities
 * with the intents Android would use, taps their views, and asserts on server paths, local rows
 * and what the screens show. setUp runs before every test, so each one starts from a started
 * harness with the OWN number registered. The helpers serverGroup and localGroup write the server
 * and device copies of a group. open, details, follow and openLink move between screens, while
 * width and strip wait for pictures and lists that are built asynchronously. Many checks read
 * static fields of chat_2, MainActivity and GridGallery, so they see whichever activity was
 * launched last.
 */
package streetview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.app.magrotte.Acforapp;
import chat.app.magrotte.AppHarness;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import customview.Nameset;

import dorlarix.CatchChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.Chat_model;
import model.MessageType;

import splinter.Book;
import splinter.Book_M;
import splinter.Book_chat;
import splinter.JCGSQLiteHelper;
import splinter.Universel;

/** Groups: creation, joining by link or card, the details page, members and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * OWN is the number setUp registers ("33" joined to "612345678"), so it is this device's user.
     * EVE is a second member, used as a group owner or as the sender of incoming messages.
     */
    static final String OWN = "33612345678", EVE = "33677001122";
    Application app;
    JCGSQLiteHelper db;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started application; the harness is also what every later
        // launch, idle and sync call goes through.
        app = AppHarness.start();
        // MainActivity.rv is static. Clearing it means strip() and the home list checks only see a
        // list built by this test's own launch, not one kept from a previous test.
        MainActivity.rv = null;
        AppHarness.register("33", "612345678");
        db = JCGSQLiteHelper.getHelper(app);
        // Every media source reports a 1000 ms duration and no preparation delay, so players the
        // chat screens create can prepare on any data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Server data the tests write sits under the t_grotte child of the database root. Tests read
     * it back through value().
     */
    static DatabaseReference fb(String path) {
        return FirebaseDatabase.getInstance().getReference().child("t_grotte").child(path);
    }

    /**
     * Integral values come back as Long, which is why the assertions compare against 1L, 0L or
     * booleans rather than int.
     */
    static Object value(String path) {
        return AppHarness.read(path).getValue();
    }

    /**
     * A blank ARGB_8888 bitmap compressed as JPEG at quality 90. Only its dimensions matter to the
     * tests, which compare the width of the displayed drawable.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The next screen that a started, launched as Android does. */
    static <T extends Activity> T follow(Activity a, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so calling follow
        // twice on the same activity looks at two different starts.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The target is launched with the very intent it was started with, so it receives the same
        // extras the app put there.
        return AppHarness.launch(type, next).get();
    }

    /** The width of the picture Picasso puts in v: it decodes on its threads and hands over every 200 ms. */
    static int width(ImageView v) throws InterruptedException {
        // Each pass sleeps 20 ms of real time for the loader's threads and then runs 200 ms of
        // main looper time. The worst case is 100 passes, about 2 s of real waiting. If the
        // drawable is still null after that, the return line throws a NullPointerException.
        for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        return v.getDrawable().getIntrinsicWidth();
    }

    /** A group as its creator's device writes it (Acforapp), with its picture. */
    static void serverGroup(String gid, String name, String type, String owner) {
        // Ten key/value pairs, which is the most Map.of accepts. Adding a field would need
        // Map.ofEntries. src holds the group id and names its picture; publique 0 keeps the group
        // out of public suggestions until a test sets it to 1.
        fb("group/" + gid).setValue(Map.of("name", name, "history", "Since 2010", "news", "Walk on Sunday", "city", "France",
                "isgroup", 0, "type", type, "publique", 0, "numero", owner, "timeStamp", 1500000000000L, "src", gid));
        // The owner's member value is 1. Members added by joining or by the owner show up in the
        // assertions as 0 (or false for a card join).
        fb("members/" + gid + "/" + owner).setValue(1);
        // The 30x20 thumbnail is stored at photos/thum_<gid>.jpg, the path the creation test
        // checks and the join-from-card test copies.
        FirebaseStorage.getInstance().getReference().child("photos/thum_" + gid + ".jpg").putBytes(jpeg(30, 20));
        // Lets the pending database and storage writes complete before the test goes on.
        AppHarness.idle();
    }

    /** The group as this device keeps it, with the user's member row; a creator's has Acforapp's first notice. */
    void localGroup(String gid, String name, String type, String owner, int flag) {
        // Same name, history, news, city and timestamp as serverGroup, so the details page shows
        // identical text whichever copy it reads.
        db.createBook(new Book(name, type, 0, gid, "Since 2010", "Walk on Sunday", "lienks", 0, "France", 0, 0, owner, 1500000000000L));
        // flag is read back as isadmin: 1 for the owner of the group, 0 for a plain member.
        db.createBook_M(new Book_M(flag, OWN, gid, "nean"));
        if (OWN.equals(owner)) {
            // Only a creator's device holds this notice row. The creation tests find their notice
            // at index 1 of chatMessages.
            db.createBook_chat(new Book_chat(gid, "firstxx", 0, "NOTIFICATION", OWN, "notification", "yo_create_this", 1000L));
        }
    }

    void contact(String number, String name) {
        // Server id and owner are both the number, so the chat screens and pickers find the
        // contact by number.
        db.createBook(new Book(name, "chat", 0, number, "h", "n", "lienks", 1, "city", 1, 0, number, 1000L));
    }

    static chat_2 open(String id) {
        // The id extra is either a group id or a contact number; chat_2 opens the matching
        // conversation.
        return AppHarness.launch(chat_2.class, new Intent(RuntimeEnvironment.getApplication(), chat_2.class).putExtra("id", id)).get();
    }

    /** The details page of the open chat. */
    static View details(chat_2 chat) {
        // The details view is pager page 0; the jump is made without smooth scrolling. chat_2.v is
        // static and refers to the details page of the chat opened last.
        chat_2.mPager.setCurrentItem(0, false);
        AppHarness.idle();
        return chat_2.v;
    }

    static String text(View v, int id) {
        // An id of 0 means v is the TextView itself, for views found directly by the caller.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /** Eve's device sends a message into conv, as TemplateMatching writes it. */
    static void eveSends(String conv, String msgid, String text, String infoId, long time) {
        // The message is written into this device's own inbox, messages/OWN/<conv>. conv is a
        // group id, or EVE's number for the one-to-one chat. infoId fills both type fields, for
        // example "share" for a group card or ".jpg" for a picture, and the sender field is the
        // number followed by a name.
        fb("messages/" + OWN + "/" + conv + "/" + msgid).setValue(new Chat_model(OWN, msgid, text, 0, infoId, infoId, EVE + " Eve", time));
    }

    /** CatchChat as Android starts it for a tapped link: the activity the manifest resolves. */
    CatchChat openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves the manifest's filter accepts the link. If
        // it does not, resolveActivity returns null and the next line throws.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return AppHarness.launch(CatchChat.class, view).get();
    }

    @Test
    public void createsAGroupFromTheHomeScreen() throws Exception {
        MainActivity main = AppHarness.launch(MainActivity.class, null).get();
        // Page 2 of the home pager holds the view that starts a new post.
        MainActivity.mPager.setCurrentItem(2, false);
        AppHarness.idle();
        main.findViewById(R.id.editText).performClick();
        // Permissions are granted before the result callback with request code 1 arrives, so the
        // activity that reacts to the grant finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        Acforapp post = follow(main, Acforapp.class);
        // The first dialog on the post screen asks for the kind of post; item 1 makes a group.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the kind: Group chat
        ((EditText) post.findViewById(R.id.editText1)).setText("Friends");
        ((EditText) post.findViewById(R.id.amount)).setText("France");
        ((EditText) post.findViewById(R.id.editText3)).setText("Weekly meetups");
        post.findViewById(R.id.lid1).performClick();
        // Item 0 of the picture source dialog asks for the camera, which is started for a result
        // with an output URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the camera
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is simulated: a 120x80 JPEG is written under the file name from the output
        // URI, and the content resolver is told to serve it for that URI.
        File taken = new File(Environment.getExternalStorageDirectory(), shot.getLastPathSegment());
        Files.write(taken.toPath(), jpeg(120, 80));
        shadowOf(app.getContentResolver()).registerInputStream(shot, new FileInputStream(taken));
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        // The returned picture goes through the cropping library's own activity, launched for
        // real, and its result code and intent are handed back to the post screen.
        ShadowActivity.IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
        CropImageActivity cropper = AppHarness.launch(CropImageActivity.class, crop.intent).get();
        shadowOf(post).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The share menu item submits the post, writes the group and then opens its chat.
        shadowOf(post).clickMenuItem(R.id.share);
        AppHarness.idle();

        follow(post, chat_2.class);
        // chat_2.sid holds the id of the conversation just opened, which here is the new group's
        // server key.
        String gid = chat_2.sid;
        Map<?, ?> group = (Map<?, ?>) value("group/" + gid);
        assertEquals("Friends", group.get("name"));
        assertEquals(OWN, group.get("numero"));
        // The creator is recorded as member value 1 on the server and as isadmin 1 locally, and
        // the group is listed under the person's groups as true.
        assertEquals(1L, value("members/" + gid + "/" + OWN));
        assertEquals(true, value("person/" + OWN + "/groups/" + gid));
        assertEquals(1, db.readBook_M(OWN, gid).getIsadmin());
        assertNotNull(AppHarness.stored("photos/thum_" + gid + ".jpg"));
        // The creation notice sits at index 1 of the message list, and its server copy carries the
        // readable "You Created this group" text.
        assertEquals(MessageType.NOTIFICATION, chat_2.chatMessages.get(1).getMessageType());
        String id = chat_2.chatMessages.get(1).getMessageId();
        assertEquals("You Created this group", value("messages/" + OWN + "/" + gid + "/" + id + "/message"));
    }

    @Test
    public void joinsAGroupFromItsLinkOrDiscardsIt() throws Exception {
        serverGroup("-Khike", "Hikers", "chat", EVE);
        CatchChat link = openLink("http://magrotte.com/-Khike");
        assertEquals("Hikers", text(link.findViewById(R.id.title), 0));
        // The stored thumbnail is 30x20 and the link screen shows it 20 wide.
        assertEquals(20, width(link.findViewById(R.id.imageview)));
        link.findViewById(R.id.join).performClick();
        AppHarness.idle();
        // Joining by link writes member value 0 and false under the person's groups, stores the
        // group locally, then opens its chat and finishes the link screen.
        assertEquals(0L, value("members/-Khike/" + OWN));
        assertEquals(false, value("person/" + OWN + "/groups/-Khike"));
        assertEquals("Hikers", db.readBook("-Khike").getTitle());
        follow(link, chat_2.class);
        assertTrue(link.isFinishing());
        // The first message of the joined chat is OWN followed by " join_group".
        assertEquals(OWN + " join_group", chat_2.chatMessages.get(0).getMessageText());

        CatchChat again = openLink("http://magrotte.com/-Khike");
        // Discarding only finishes the screen; no chat is started.
        again.findViewById(R.id.discard).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aClosedLinkScreenNoLongerFollowsTheGroup() {
        serverGroup("-Khike", "Hikers", "chat", EVE);
        // Launched without resolving the link, since only CatchChat itself is under test here.
        ActivityController<CatchChat> link = AppHarness.launch(CatchChat.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://magrotte.com/-Khike")));
        link.get().findViewById(R.id.discard).performClick();
        // The screen is destroyed before the server rename, so an unchanged title shows the name
        // listener no longer delivers.
        link.pause().stop().destroy();
        fb("group/-Khike/name").setValue("Walkers");
        AppHarness.idle();
        assertEquals("Hikers", text(link.get().findViewById(R.id.title), 0));
    }

    @Test
    public void aLinkToNoGroupSaysSoAndOtherLinksCloseTheScreen() {
        CatchChat missing = openLink("http://magrotte.com/-Kgone");
        // An unknown group id keeps the screen open with the "notfoundlo" title and the join
        // button hidden.
        assertEquals("notfoundlo", text(missing.findViewById(R.id.title), 0));
        assertEquals(View.GONE, missing.findViewById(R.id.join).getVisibility());
        assertFalse(missing.isFinishing());
        // A link whose path has two segments, and an intent with no data at all, both make the
        // screen finish at once.
        assertTrue(openLink("http://magrotte.com/a/b").isFinishing());
        assertTrue(AppHarness.launch(CatchChat.class, new Intent(app, CatchChat.class)).get().isFinishing());
    }

    @Test
    public void sharesAGroupFromTheHomeScreenIntoAChatAndOpensItFromItsCard() throws Exception {
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        contact(EVE, "Eve");
        // the home screen's contacts and groups page: the group row's menu, "share"
        AppHarness.launch(MainActivity.class, null);
        // In this data, position 1 of the home contacts and groups list is the group row. Its
        // long-click menu offers share as item 3.
        MainActivity.rv2.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        AppHarness.idle();
        Fetch_all pick = AppHarness.launch(Fetch_all.class, shadowOf(app).getNextStartedActivity()).get();
        int eve = 0;
        // The picker's rows are assumed to follow readBook2's order, so EVE's position is found by
        // scanning that list. If EVE is missing, get() throws IndexOutOfBoundsException.
        while (!EVE.equals(db.readBook2().get(eve).getServerId())) {
            eve++;
        }
        ((RecyclerView) pick.findViewById(R.id.list)).findViewHolderForAdapterPosition(eve).itemView.performClick();
        AppHarness.idle();
        chat_2 chat = AppHarness.launch(chat_2.class, shadowOf(app).getNextStartedActivity()).get();
        String id = chat_2.chatMessages.get(0).getMessageId();
        // The shared card is written into EVE's inbox under OWN's conversation. message holds the
        // group id and src is "share".
        assertEquals("-Kgrp1", value("messages/" + EVE + "/" + OWN + "/" + id + "/message"));
        assertEquals("share", value("messages/" + EVE + "/" + OWN + "/" + id + "/src"));
        // A card view is built directly from the adapter, without a parent's layout pass, to tap
        // its join button.
        View card = chat_2.listAdapter.getView(0, null, chat_2.chatListView);
        assertEquals("Friends", text(card, R.id.group_name));
        card.findViewById(R.id.joindre).performClick();
        // The card's join opens the group's chat by its id and finishes the chat it was tapped in.
        assertEquals("-Kgrp1", shadowOf(chat).getNextStartedActivity().getStringExtra("id"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aReusedSharedGroupCardShowsItsOwnGroupsPicture() {
        contact(EVE, "Eve");
        localGroup("-Kgrp1", "Friends", "chat", EVE, 0);
        localGroup("-Kgrp2", "Deals", "deals", EVE, 0);
        // Two share rows in the same chat pointing at groups of different types, chat and deals.
        db.createBook_chat(new Book_chat(EVE, "s1", 3, "nean", OWN, "share", "-Kgrp1", 2000L));
        db.createBook_chat(new Book_chat(EVE, "s2", 3, "nean", OWN, "share", "-Kgrp2", 2001L));
        open(EVE);
        View card = chat_2.listAdapter.getView(0, null, chat_2.chatListView);
        assertEquals(R.drawable.usergroup, shadowOf(card.findViewById(R.id.relic).getBackground()).getCreatedFromResId());
        // The first card's view is passed back as convertView, so a reused view must replace the
        // previous group's background. For this data that is usergroup for the chat group and
        // goldbars for the deals group.
        card = chat_2.listAdapter.getView(1, card, chat_2.chatListView);
        assertEquals(R.drawable.goldbars, shadowOf(card.findViewById(R.id.relic).getBackground()).getCreatedFromResId());
    }

    @Test
    public void joinsSharedGroupsFromTheirCards() throws Exception {
        contact(EVE, "Eve");
        serverGroup("-Khike", "Hikers", "chat", EVE);
        serverGroup("-Kski", "Skiers", "chat", EVE);
        eveSends(EVE, "s1", "-Khike", "share", 2000L);
        eveSends(EVE, "s2", "-Kski", "share", 2001L);
        // The sync brings the two share messages from the server into the local chat rows before
        // the chat opens.
        AppHarness.sync();
        chat_2 chat = open(EVE);
        View older = chat_2.listAdapter.getView(0, null, chat_2.chatListView);
        View newer = chat_2.listAdapter.getView(1, null, chat_2.chatListView);
        // Joining from a card writes false for this member under the group, unlike the 0 a link
        // join writes. The other shared group stays untouched (null).
        older.findViewById(R.id.textView6).performClick();
        AppHarness.idle();
        assertEquals(false, value("members/-Khike/" + OWN));
        assertNull(value("members/-Kski/" + OWN));
        assertEquals("Hikers", db.readBook("-Khike").getTitle());
        assertEquals("-Khike", shadowOf(chat).getNextStartedActivity().getStringExtra("id"));
        // The thumbnail is copied byte for byte from storage into the app's files directory under
        // the same file name.
        assertArrayEquals(AppHarness.stored("photos/thum_-Khike.jpg"), Files.readAllBytes(new File(app.getFilesDir(), "thum_-Khike.jpg").toPath()));
        // With src removed the group has no picture, and joining from its card must still open the
        // chat.
        fb("group/-Kski/src").removeValue(); // a group made without a picture
        newer.findViewById(R.id.textView6).performClick();
        AppHarness.idle();
        assertEquals("-Kski", shadowOf(chat).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void cancellingTheChoiceOfCropAppDeletesTheCameraPicture() throws Exception {
        Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
        // Two resolvers for the CROP intent make doCrop ask which app to use in a dialog, which
        // the test then cancels.
        for (String pkg : new String[]{"a.crop", "b.crop"}) {
            ResolveInfo r = new ResolveInfo();
            r.activityInfo = new ActivityInfo();
            r.activityInfo.packageName = r.activityInfo.name = pkg;
            r.activityInfo.applicationInfo = new ApplicationInfo();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(crop, r);
        }
        File shot = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_1.jpg");
        Files.write(shot.toPath(), jpeg(20, 20));
        // A fixed camera file stands as the picture just taken; cancelling must delete it and
        // clear Universel.imageUri.
        Universel.imageUri = Uri.fromFile(shot);
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        new Universel(open("-Kgrp1")).doCrop();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppHarness.idle();
        assertFalse(shot.exists());
        assertNull(Universel.imageUri);
    }

    @Test
    public void detailsPageShowsTheGroupAndItsOwnerEditsTheNews() {
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        serverGroup("-Kgrp1", "Friends", "chat", OWN);
        chat_2 chat = open("-Kgrp1");
        View page = details(chat);
        assertEquals("Walk on Sunday", text(page, R.id.myid2));
        assertEquals("Since 2010", text(page, R.id.myid4));
        // The creation time is shown through Universel.dateWithMounth, so the expected text is
        // computed with the same formatter.
        assertEquals(Universel.dateWithMounth(1500000000000L), text(page, R.id.time1));
        // The owner's tap on the news opens Nameset; its save button writes the server, the local
        // row and the details text, then finishes.
        page.findViewById(R.id.myid2).performClick();
        Nameset edit = follow(chat, Nameset.class);
        ((EditText) edit.findViewById(R.id.idtex)).setText("Picnic on Saturday");
        edit.findViewById(R.id.idvitukui3).performClick();
        AppHarness.idle();
        assertEquals("Picnic on Saturday", value("group/-Kgrp1/news"));
        assertEquals("Picnic on Saturday", db.readBook("-Kgrp1").getNews());
        assertEquals("Picnic on Saturday", text(page, R.id.myid2));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void membersGridShowsNamesAndPicturesAndTheOwnerAddsAContact() throws Exception {
        String left = "33600000009", bob = "33699887766";
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        serverGroup("-Kgrp1", "Friends", "chat", OWN);
        // A member known only locally, with flag 0; the server's member list does not contain this
        // number.
        db.createBook_M(new Book_M(0, left, "-Kgrp1", "nean"));
        fb("members/-Kgrp1/" + EVE).setValue(0);
        FirebaseStorage.getInstance().getReference().child("photos/thum_" + EVE + ".jpg").putBytes(jpeg(30, 20));
        contact(bob, "Bob");
        // The checked screen is the second opening; the first one is finished before it.
        open("-Kgrp1").finish();
        chat_2 chat = open("-Kgrp1");
        View page = details(chat);
        GridView grid = page.findViewById(R.id.gridviewid);
        // The grid shows the server's members, OWN as "You" and EVE by number, and leaves out the
        // number missing from the server.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("You", text(((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(1), 0));
        ViewGroup eve = (ViewGroup) grid.getAdapter().getView(1, null, grid);
        assertEquals(EVE, text(eve.getChildAt(1), 0));
        assertEquals(20, width((ImageView) eve.getChildAt(0)));
        // That missing member's local row is removed, and no "admin_group" notice is recorded for
        // it.
        assertNull(db.readBook_M(left, "-Kgrp1").getNumber());
        for (Book_chat row : db.readBook_chat("-Kgrp1")) {
            assertFalse(row.getLeafvalue().contains("admin_group"));
        }

        // "Add a member" starts the contact picker for a result; in this data its first row is the
        // only added contact.
        page.findViewById(R.id.textView39).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        streetview.Map map = AppHarness.launch(streetview.Map.class, pick).get();
        ((RecyclerView) map.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHarness.idle();
        assertTrue(map.isFinishing());
        // The picked contact becomes a member with value 0 on the server and gets a local member
        // row; the picker finishes.
        assertEquals(0L, value("members/-Kgrp1/" + bob));
        assertEquals(bob, db.readBook_M(bob, "-Kgrp1").getNumber());
    }

    @Test
    public void blocksUnblocksCopiesTheLinkAndUnfollows() {
        localGroup("-Kgrp1", "Friends", "chat", EVE, 0);
        serverGroup("-Kgrp1", "Friends", "chat", EVE);
        fb("members/-Kgrp1/" + OWN).setValue(0);
        eveSends("-Kgrp1", "m1", "hello", "text", 2000L);
        chat_2 chat = open("-Kgrp1");
        View page = details(chat);
        // The switch toggles the group's block value between 2 and 0 in the local row.
        page.findViewById(R.id.switch1).performClick();
        assertEquals(2, db.readBook("-Kgrp1").getBlock());
        page.findViewById(R.id.switch1).performClick();
        assertEquals(0, db.readBook("-Kgrp1").getBlock());

        // Tapping the number field copies the group's link to the clipboard and shows a "Link
        // copied" toast.
        page.findViewById(R.id.numero).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://magrotte.com/-Kgrp1", clip.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.unfollow).performClick();
        ArrayList<View> yes = new ArrayList<>();
        // The confirmation is a plain dialog, so its "Yes" button is found by its text in the
        // window's views.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, "Yes", View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        AppHarness.idle();
        // Unfollowing removes only this member on the server, leaving the owner at 1. It also
        // deletes this device's copy of the group's messages and the local group and member rows,
        // then finishes the chat.
        assertNull(value("members/-Kgrp1/" + OWN));
        assertEquals(1L, value("members/-Kgrp1/" + EVE));
        assertNull(value("messages/" + OWN + "/-Kgrp1"));
        assertNull(db.readBook("-Kgrp1").getServerId());
        assertNull(db.readBook_M(OWN, "-Kgrp1").getNumber());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theFilesPageListsThePicturesAndVideosOfTheGroup() {
        localGroup("-Kgrp1", "Friends", "chat", EVE, 0);
        contact(EVE, "Eve");
        StorageReference media = FirebaseStorage.getInstance().getReference();
        // Pictures are stored as magrotte/images/chat_<name> and videos as video/<name>, matching
        // the file names the messages carry.
        media.child("magrotte/images/chat_p1.jpg").putBytes(new byte[]{1, 2});
        media.child("magrotte/images/chat_p2.jpg").putBytes(new byte[]{3});
        media.child("video/v1.mp4").putBytes(new byte[]{4});
        // The group gets one picture, one video and one text; a fourth picture goes to the
        // one-to-one chat with EVE.
        eveSends("-Kgrp1", "g1", "p1.jpg", ".jpg", 2000L);
        eveSends("-Kgrp1", "g2", "v1.mp4", ".mp4", 2001L);
        eveSends("-Kgrp1", "g3", "hello", "text", 2002L);
        eveSends(EVE, "e1", "p2.jpg", ".jpg", 2003L);
        AppHarness.sync();
        // The permission is granted because the files page saves the media on external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat_2 chat = open("-Kgrp1");
        details(chat).findViewById(R.id.files).performClick();
        AppHarness.idle();
        // Only the group's two media messages are listed; the text and the other chat's picture
        // are left out. The picture is saved under a Magrotte folder, and the video's file is
        // checked to exist.
        assertEquals(2, GridGallery.images.size());
        assertTrue(GridGallery.images.get(0).getDirect_path().endsWith("Magrotte/chat_p1.jpg"));
        assertTrue(new File(GridGallery.images.get(1).getDirect_path()).exists());
    }

    @Test
    public void suggestionsFromTheServerShowInTheStripAndAreRemovedOrAdded() {
        String zoe = "33655500010", masked = "33655500011";
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        // OWN's own entry must not be suggested. The masked number has only a name, not a
        // nametouse, and is shown in masked form.
        fb("person/" + OWN + "/nametouse").setValue("Me");
        fb("person/" + zoe + "/nametouse").setValue("Zoe");
        fb("person/" + masked + "/name").setValue("x");
        serverGroup("-Kpub", "Runners", "chat", EVE);
        // Making the group public puts it first in the strip.
        fb("group/-Kpub/publique").setValue(1);
        AppHarness.idle();
        AppHarness.launch(MainActivity.class, null);
        assertEquals(Arrays.asList("Runners", "Zoe", "+3xxxx11"), names(strip()));
        // Removing a suggestion marks its local suggestion row with isadmin -1. It stays visible
        // until the chat list is rebuilt.
        row(strip(), 1).findViewById(R.id.remove_it).performClick();
        AppHarness.idle();
        assertEquals(-1, db.readBook_M(zoe, "suggestion").getIsadmin());
        eveSends("-Kgrp1", "n1", "hi", "text", 2000L);
        AppHarness.sync(); // a new message rebuilds the chat list and its strip
        assertEquals(Arrays.asList("Runners", "+3xxxx11"), names(strip()));
        // Adding a suggestion sets its row to 1, writes the request message into this device's
        // conversation with that number, and relabels the button "Requested".
        row(strip(), 1).findViewById(R.id.textView19).performClick();
        AppHarness.idle();
        assertEquals(1, db.readBook_M(masked, "suggestion").getIsadmin());
        Map<?, ?> sent = (Map<?, ?>) value("messages/" + OWN + "/" + masked);
        assertEquals("[[1970]]", ((Map<?, ?>) sent.values().iterator().next()).get("message"));
        assertEquals(Arrays.asList("Runners", "+3xxxx11"), names(strip()));
        assertEquals("Requested", text(row(strip(), 1), R.id.textView19));
    }

    static List<String> names(RecyclerView strip) {
        List<String> names = new ArrayList<>();
        // Every row must already be laid out, since row() reads view holders by position.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            names.add(text(row(strip, i), R.id.textView18));
        }
        return names;
    }

    static RecyclerView strip() {
        // Idling first lets the home list finish building. The suggestion grid is inside the
        // list's last row.
        AppHarness.idle();
        RecyclerView list = MainActivity.rv;
        return row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.sugestion_grid);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would make the call throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anInfoChannelAdminKeepsTheInputBarAndEditsTheHistory() {
        localGroup("-Kinfo", "City news", "info", EVE, 1);
        serverGroup("-Kinfo", "City news", "info", EVE);
        localGroup("-Kother", "Other news", "info", EVE, 0);
        db.createBook_chat(new Book_chat("-Kinfo", "i1", 3, "nean", EVE + " Eve", "text", "Road works", 2000L));
        // A plain member of an info group gets no input bar, and its details page's history field
        // has no click listener.
        assertEquals(View.GONE, open("-Kother").findViewById(R.id.b).getVisibility());
        assertFalse(chat_2.v.findViewById(R.id.myid4).hasOnClickListeners());
        chat_2 chat = open("-Kinfo");
        // With member flag 1 the input bar stays visible, and the history field opens Nameset for
        // editing.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.b).getVisibility());
        details(chat).findViewById(R.id.myid4).performClick();
        Nameset edit = follow(chat, Nameset.class);
        ((EditText) edit.findViewById(R.id.idtex)).setText("Founded 1990");
        edit.findViewById(R.id.idvitukui3).performClick();
        AppHarness.idle();
        assertEquals("Founded 1990", value("group/-Kinfo/history"));
        assertEquals("Founded 1990", db.readBook("-Kinfo").getHistory());
    }

    @Test
    public void addingASuggestedPersonReachesThemAndTheirSyncMakesTheSenderAChat() {
        String zoe = "33655500010";
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        fb("person/" + OWN + "/nametouse").setValue("Me");
        fb("person/" + zoe + "/nametouse").setValue("Zoe");
        AppHarness.launch(MainActivity.class, null);
        assertEquals(Arrays.asList("Zoe"), names(strip()));
        row(strip(), 0).findViewById(R.id.textView19).performClick();
        AppHarness.idle();
        // The request reaches the suggested number's own inbox, under OWN's conversation, with the
        // "[[1970]]" text.
        Map<?, ?> request = (Map<?, ?>) value("messages/" + zoe + "/" + OWN);
        assertEquals("[[1970]]", ((Map<?, ?>) request.values().iterator().next()).get("message"));
        // Zoe's device, on the same server: her sync service reads the request
        AppHarness.register("33", "655500010");
        AppHarness.sync();
        // Her sync turns the sender into a local chat with isphone 1, stores the request as its
        // first row and lists the sender among readBook2's entries.
        assertEquals(1, db.readBook(OWN).getisphone());
        assertEquals("[[1970]]", db.readBook_chat(OWN).get(0).getLeafvalue());
        assertTrue(db.readBook2().stream().anyMatch(b -> OWN.equals(b.getServerId())));
    }

    @Test
    public void aGroupUnfollowedIsGoneFromTheHomeListsOnReturn() {
        localGroup("-Kgrp1", "Friends", "chat", EVE, 0);
        serverGroup("-Kgrp1", "Friends", "chat", EVE);
        ActivityController<MainActivity> home = AppHarness.launch(MainActivity.class, null);
        // In this data the group is the only row of the home chat list, so it is at position 0.
        assertEquals("Friends", text(row(MainActivity.rv, 0), R.id.itemTextView));
        row(MainActivity.rv, 0).performClick();
        AppHarness.idle();
        // The home screen is paused and stopped while the chat is in front, so its lists are
        // refreshed on the way back.
        home.pause().stop();
        chat_2 chat = AppHarness.launch(chat_2.class, shadowOf(app).getNextStartedActivity()).get();
        details(chat).findViewById(R.id.unfollow).performClick();
        ArrayList<View> yes = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, "Yes", View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        AppHarness.idle();
        assertTrue(chat.isFinishing());
        home.restart().start().resume();
        AppHarness.idle();
        // After returning, both the chat list and the contacts and groups list on pager page 1 are
        // empty.
        assertEquals(0, MainActivity.rv.getAdapter().getItemCount());
        MainActivity.mPager.setCurrentItem(1, false);
        AppHarness.idle();
        assertEquals(0, MainActivity.rv2.getAdapter().getItemCount());
    }

    @Test
    public void aGroupCreatedWithoutAPictureStillTellsItsCreation() {
        // A null image URI models a creation without a picture; it is static, so another test may
        // have left a value in it.
        Acforapp.imageUri = null;
        localGroup("-Kq", "Quiet", "chat", OWN, 1);
        // These extras, with signed "acforapp", are the ones the creation screen passes when it
        // opens the new group's chat.
        AppHarness.launch(chat_2.class, new Intent(app, chat_2.class).putExtra("id", "-Kq").putExtra("type", "chat")
                .putExtra("h", "h").putExtra("n", "h").putExtra("nom", "Quiet").putExtra("signed", "acforapp"));
        String id = chat_2.chatMessages.get(1).getMessageId();
        assertEquals("You Created this group", value("messages/" + OWN + "/-Kq/" + id + "/message"));
    }

    @Test
    public void openingOwnGroupWithNoMessagesSendsAndShowsItsCreation() {
        // the creator on a new install: the group and the membership are back, its messages are not
        db.createBook(new Book("Quiet", "chat", 0, "-Kq", "Since 2010", "Walk on Sunday", "lienks", 0, "France", 0, 0, OWN, 1500000000000L));
        db.createBook_M(new Book_M(1, OWN, "-Kq", "nean"));
        open("-Kq");
        assertEquals(1, chat_2.chatMessages.size());
        // The creation notice text here is OWN followed by "create_group", with no space, unlike
        // the join text.
        assertEquals(OWN + "create_group", chat_2.chatMessages.get(0).getMessageText());
        // The adapter shows exactly that single message.
        assertEquals(1, chat_2.listAdapter.getCount());
        String id = chat_2.chatMessages.get(0).getMessageId();
        assertEquals(OWN + "create_group", value("messages/" + OWN + "/-Kq/" + id + "/message"));
    }

    /** The user makes a group on the new post screen, without a picture, public when asked; its chat opens. */
    chat_2 createGroup(String name, boolean ticked) {
        Acforapp post = AppHarness.launch(Acforapp.class, new Intent(app, Acforapp.class)).get();
        // The kind dialog opens as the post screen starts; item 1 is a group. No picture is
        // chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the kind: Group chat
        ((EditText) post.findViewById(R.id.editText1)).setText(name);
        ((EditText) post.findViewById(R.id.amount)).setText("France");
        ((EditText) post.findViewById(R.id.editText3)).setText("Weekly meetups");
        ((CheckBox) post.findViewById(R.id.checkBox)).setChecked(ticked);
        shadowOf(post).clickMenuItem(R.id.share);
        AppHarness.idle();
        return follow(post, chat_2.class);
    }

    @Test
    public void everyMemberIsInTheGridAndGetsTheGroupsMessagesFromTheFirstOpening() {
        serverGroup("-Khike", "Hikers", "chat", EVE);
        CatchChat link = openLink("http://magrotte.com/-Khike");
        link.findViewById(R.id.join).performClick();
        AppHarness.idle();
        chat_2 chat = follow(link, chat_2.class);
        String join = chat_2.chatMessages.get(0).getMessageId();
        // The join notice is also written into the owner's inbox for the group, so the owner
        // receives it.
        assertEquals(OWN + " join_group", value("messages/" + EVE + "/-Khike/" + join + "/message"));
        GridView grid = details(chat).findViewById(R.id.gridviewid);
        assertEquals(2, grid.getAdapter().getCount());
        // A message typed by the new member must also reach the owner's inbox from this first
        // opening.
        ChatTest.type(chat, "Hello hikers");
        String hello = chat_2.chatMessages.get(chat_2.chatMessages.size() - 1).getMessageId();
        assertEquals("Hello hikers", value("messages/" + EVE + "/-Khike/" + hello + "/message"));

        createGroup("Friends", false); // its first notice row is stored on this device
        // Creating a group must not write under the inbox of a member shown as "You", in either
        // case.
        assertNull(value("messages/You"));
        assertNull(value("messages/you"));
    }

    @Test
    public void theFirstOpeningLeavesOutWhoLeftAndReopeningKeepsOneMemberListener() throws Exception {
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        serverGroup("-Kgrp1", "Friends", "chat", OWN);
        // A member with a local row but no server entry is left out of the grid on the very first
        // opening.
        db.createBook_M(new Book_M(0, "33600000009", "-Kgrp1", "nean")); // a member who has left since
        GridView grid = details(open("-Kgrp1")).findViewById(R.id.gridviewid);
        assertEquals(1, grid.getAdapter().getCount());
        // A second opening of the same group must leave exactly one listener on its member list.
        open("-Kgrp1");
        assertEquals(1, listeners("members/-Kgrp1"));
    }

    /** How many listeners the Firebase stand-in holds at t_grotte/path. */
    static int listeners(String path) throws Exception {
        // Reads private fields by reflection: the database's registrations list and each
        // registration's query, whose path is a list of segments. Renaming any of these fields
        // makes getDeclaredField throw NoSuchFieldException.
        Field all = FirebaseDatabase.class.getDeclaredField("registrations");
        Field at = Query.class.getDeclaredField("path");
        all.setAccessible(true);
        at.setAccessible(true);
        int n = 0;
        for (Object r : (List<?>) all.get(FirebaseDatabase.getInstance())) {
            Field query = r.getClass().getDeclaredField("query");
            query.setAccessible(true);
            // The query's path is compared with t_grotte/path split on "/", so "members/-Kgrp1"
            // counts only listeners on exactly that node.
            n += at.get(query.get(r)).equals(Arrays.asList(("t_grotte/" + path).split("/"))) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void peoplesPicturesShowInTheSuggestionStripAndThenInTheMembersGrid() throws Exception {
        String zoe = "33655500010";
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        fb("person/" + zoe + "/nametouse").setValue("Zoe");
        FirebaseStorage.getInstance().getReference().child("photos/thum_" + zoe + ".jpg").putBytes(jpeg(30, 20));
        AppHarness.idle();
        AppHarness.launch(MainActivity.class, null);
        ImageView strip = row(strip(), 0).findViewById(R.id.user_icon);
        // The placeholder drawable shows before the picture, so the loop waits for a width of 20
        // and not just for a drawable.
        for (int i = 0; i < 100 && (strip.getDrawable() == null || strip.getDrawable().getIntrinsicWidth() != 20); i++) {
            Thread.sleep(20); // the placeholder shows first
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(20, strip.getDrawable().getIntrinsicWidth());
        // The server member list is written the way creation writes it, with the creator at 1 and
        // the added person at 0.
        fb("members/-Kgrp1/" + OWN).setValue(1); // the creator, as the group's creation writes it
        fb("members/-Kgrp1/" + zoe).setValue(0);
        GridView grid = details(open("-Kgrp1")).findViewById(R.id.gridviewid);
        // Position 1 of the grid is the added person; their picture comes from the same thumbnail
        // path the strip used.
        assertEquals(20, width((ImageView) ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(0)));
    }

    @Test
    public void theLinkCopiedFromTheDetailsPageOpensAndJoinsTheGroup() {
        localGroup("-Kgrp1", "Friends", "chat", EVE, 0);
        serverGroup("-Kgrp1", "Friends", "chat", EVE);
        details(open("-Kgrp1")).findViewById(R.id.numero).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is opened as a tapped link, so the manifest's filter must accept it.
        CatchChat link = openLink(clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Friends", text(link.findViewById(R.id.title), 0));
        link.findViewById(R.id.join).performClick();
        AppHarness.idle();
        assertEquals(0L, value("members/-Kgrp1/" + OWN));
        // Joining writes member value 0 and opens the chat of the same group id.
        assertEquals("-Kgrp1", follow(link, chat_2.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void aGroupIsPublicOnlyWhenItsOwnBoxIsTicked() {
        createGroup("Runners", true);
        // chat_2.sid holds each new group's id; a ticked box gives publique 1, an unticked one 0.
        assertEquals(1L, value("group/" + chat_2.sid + "/publique"));
        createGroup("Friends", false);
        assertEquals(0L, value("group/" + chat_2.sid + "/publique"));
    }

    @Test
    public void theDetailsPageLabelsSayWhatTheyDo() {
        localGroup("-Kgrp1", "Friends", "chat", OWN, 1);
        View page = details(open("-Kgrp1"));
        // The members button and the block switch show labels that match what they do.
        assertEquals("Add a member", text(page, R.id.textView39));
        assertEquals("Allow this chat", text(page, R.id.switch1));
    }
}

/*
 * Runs the feed and posting flows end to end under Robolectric. Each test starts the app through
 * AppHarness, registers the own number and grants permissions, then clicks through MainActivity's
 * feed page, the post screen, the camera panel, the voice dialog and the gallery sheet. The
 * contact's side is played by writing straight to the Firebase database under t_grotte. Assertions
 * read remote values back through one-shot listeners, local rows through JCGSQLiteHelper, and
 * uploaded bytes through AppHarness.stored. Screens hand state to each other through statics on
 * Acforapp, Infos and GridGallery, so each test reads the id of its latest post from
 * Acforapp.InfoId after a send.
 */
package chat.app.magrotte;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.*;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.Map;

import customview.MediaGridView;

import splinter.*;
import streetview.*;
import voicemail.VoiceRecord;
import widgets.ImageItem;

/**
 * The info feed and posting, from MainActivity's feed page and the post screens as the app opens
 * them; the contact Ann's device writes her posts and likes to the Firebase stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * OWN is the concatenation of the country code and number registered in setUp ("33" +
     * "612345678"), so the app's own posts appear under infos/OWN. ANN is the contact's number,
     * used both as her numero and as her key in the database.
     */
    static final String ANN = "33699999999", OWN = "33612345678";
    /**
     * Reassigned by setUp before every test; main is replaced by each launchMain, so next(main)
     * always inspects the newest feed activity.
     */
    Application app;
    JCGSQLiteHelper db;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        AppHarness.register("33", "612345678");
        // Granted before any screen opens, so the tests run the branches where these permissions
        // are already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        db = JCGSQLiteHelper.getHelper(app);
        // Media.files is static and outlives a single test in the same JVM; clearing it keeps an
        // earlier test's pictures and videos out of this test's gallery.
        Media.files.clear();
        // as a new process has them (AppHarness does not reset these statics)
        Acforapp.selectedImage = null;
        Acforapp.selectedImaages = null;
        Infos.state = 0;
        // Seeds ANN as a chat book carrying her number, so every test starts with her as a known
        // contact.
        db.createBook(new Book("Ann", "chat", 0, ANN, "", "", "links", 0, "", 1, 0, ANN, 1L));
    }

    /**
     * Every path the tests touch gets the t_grotte/ prefix; for example, fb("likes/k1/" + ANN)
     * resolves to t_grotte/likes/k1/33699999999.
     */
    static DatabaseReference fb(String path) {
        return FirebaseDatabase.getInstance().getReference().child("t_grotte/" + path);
    }

    static Object val(String path) {
        // A one-element array because the anonymous listener can only capture effectively final
        // locals. AppHarness.idle runs the queued callback before out[0] is read. The result is
        // null when the path is absent or the read is cancelled.
        Object[] out = new Object[1];
        fb(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        AppHarness.idle();
        return out[0];
    }

    static Object mine(String id) {
        // The name field of one of the own posts; tests compare it with the title or caption they
        // typed.
        return val("infos/" + OWN + "/" + id + "/name");
    }


    static Bitmap bitmap(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeding with the width makes two bitmaps of the same size identical. The OR with
        // 0xff000000 makes every pixel fully opaque.
        Random r = new Random(w);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, r.nextInt() | 0xff000000);
        return b;
    }

    static File jpeg(File f, int w, int h) throws Exception {
        // Creates missing folders first, writes the JPEG at quality 100 and returns the same file,
        // so callers can chain it into Media.files or read its bytes.
        f.getParentFile().mkdirs();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(w, h).compress(Bitmap.CompressFormat.JPEG, 100, out);
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    static int width(byte[] image) {
        // Tests identify which picture was uploaded by its decoded width, such as 30, 40 or 50
        // after a three-pick send. Bytes that do not decode make decodeByteArray return null, and
        // the test then fails on getWidth.
        return BitmapFactory.decodeByteArray(image, 0, image.length).getWidth();
    }

    static File ext(String name) {
        // Gallery files under DCIM and the app's Magrotte folders all live under this root.
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    static Map<String, Object> post(String name) {
        // The fields of a post as the contact writes it: type "info", city "allcontacts", her
        // number and a fixed timeStamp of 1000.
        return Map.of("name", name, "type", "info", "city", "allcontacts", "numero", ANN, "timeStamp", 1000L);
    }

    void launchMain() {
        // Launched with a null intent; get returns the activity the controller has set up.
        main = AppHarness.launch(MainActivity.class, null).get();
    }

    /** The feed row of the post with this id, scrolled into view; null when the feed lacks it. */
    View row(String id) {
        // Scans the static adapter list by server id and stops at the first match. The scroll and
        // idle let the RecyclerView bind that position, because findViewHolderForAdapterPosition
        // gives no holder for positions that are not laid out.
        for (int p = 0; p < Infos.Myadapter.books.size(); p++) {
            if (id.equals(Infos.Myadapter.books.get(p).getServerId())) {
                Infos.rec.scrollToPosition(p);
                AppHarness.idle();
                return Infos.rec.findViewHolderForAdapterPosition(p).itemView;
            }
        }
        return null;
    }

    static String text(View v, int id) {
        // Casts to TextView, so the id must name a TextView or one of its subclasses.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Idling after the click lets work that the click posted to the main looper finish before
        // the test asserts.
        a.findViewById(id).performClick();
        AppHarness.idle();
    }

    static void header(int id) {
        // Resolved from the root view of Infos.myLinearLayout, so the header buttons are found in
        // whichever window holds the feed page.
        Infos.myLinearLayout.getRootView().findViewById(id).performClick();
        AppHarness.idle();
    }

    static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so a second call gives the following start or
        // null, which is what assertNull(next(fs)) checks.
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertChat(Intent i, String id) {
        // Class name and id are compared as one string, chat_2's name followed by the id, so a
        // wrong screen and a wrong id both fail this single assertion.
        assertEquals(chat_2.class.getName() + id, i.getComponent().getClassName() + i.getStringExtra("id"));
    }

    Acforapp postScreen() {
        // Clicking the feed's edit box only records a start of Acforapp; the intent is checked and
        // then launched by hand.
        Infos.editText.performClick();
        Intent i = next(main);
        assertEquals(Acforapp.class.getName(), i.getComponent().getClassName());
        return AppHarness.launch(Acforapp.class, i).get();
    }

    /** Fills the post screen with the text post "Trip" and shares it; returns its id. */
    String shareTrip(Acforapp a) {
        type(a, R.id.editText1, "Trip");
        type(a, R.id.editText3, "About");
        type(a, R.id.editText4, "Story");
        // The share menu item publishes the post; afterwards Acforapp.InfoId holds the id the
        // screen generated for it.
        shadowOf(a).clickMenuItem(R.id.share);
        AppHarness.idle();
        return Acforapp.InfoId;
    }

    /** The feed camera's shot: the shadowed camera writes no bytes, so the JPEG is put where it saved. */
    FinalSender cameraShot(int w, int h) throws Exception {
        // imageView18 opens the camera panel, and a down touch on imageView19 takes the shot. The
        // started intent's "photo" extra names the file the JPEG must be written to before
        // FinalSender reads it.
        header(R.id.imageView18);
        Infos.view.findViewById(R.id.imageView19).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent shot = next(main);
        jpeg(new File(shot.getStringExtra("photo")), w, h);
        return AppHarness.launch(FinalSender.class, shot).get();
    }

    AlertDialog recordVoice() throws Exception {
        // imageView17 on the feed header opens the recording dialog, which becomes the latest
        // AlertDialog.
        header(R.id.imageView17);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Files.write(new File(VoiceRecord.mFilePath).toPath(), new byte[8000]); // what the microphone records
        // This first click on textView35 starts recording, so the dialog is returned
        // mid-recording; cancelledRecordingLeavesTheNextOneToStartAfresh shows the button then
        // reads "Stop".
        d.findViewById(R.id.textView35).performClick();
        return d;
    }

    static void send(AlertDialog d, String caption) {
        // Stepping the same button: this click ends the recording, and the one after the caption
        // is typed sends the post. The final idle lets the upload and database writes run.
        d.findViewById(R.id.textView35).performClick();
        ((EditText) d.findViewById(R.id.editText12)).setText(caption);
        d.findViewById(R.id.textView35).performClick();
        AppHarness.idle();
    }

    /** MediaStore's content: videos then images, each a file on external storage. */
    public static class Media extends ContentProvider {
        static final Map<String, File> files = new LinkedHashMap<>();

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            String kind = uri.getPathSegments().get(1);
            files.forEach((k, f) -> {
                if (!k.startsWith(kind)) return;
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    // Any column other than _id and _data reads "5000", so sizes, dates and the
                    // video duration all report 5000. The duration test expects "00:05" from it.
                    row[i] = cols[i].equals("_id") ? k.substring(kind.length()) : cols[i].equals("_data") ? f.getPath() : "5000";
                }
                c.addRow(row);
            });
            return c;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(uri.getPathSegments().get(1) + uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Type, insert, delete and update do nothing; the app only reads.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A video of the gallery, with the frame and sizes the thumbnailer reads. */
    static File video(String key) throws Exception {
        // Writes 20000 zero bytes as the file's content. Every metadata key below reads "64", and
        // a 64×64 frame is registered at time 32000, so the thumbnailer has a picture to take.
        File f = ext("DCIM/" + key + ".mp4");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[20000]);
        String p = f.getAbsolutePath();
        for (int k : new int[]{18, 19, 9}) { // width, height, duration
            ShadowMediaMetadataRetriever.addMetadata(p, k, "64");
        }
        ShadowMediaMetadataRetriever.addFrame(p, 32000, bitmap(64, 64));
        Media.files.put("video" + key, f);
        return f;
    }

    static void image(String key, int w) throws Exception {
        // A square JPEG, w by w, listed under the key "images" + key.
        Media.files.put("images" + key, jpeg(ext("DCIM/" + key + ".jpg"), w, w));
    }

    /** A tap on a gallery cell; the grid sets its listeners when touched. */
    static void pick(AbsListView grid, int pos) {
        // The down and cancel only arm the listeners, with no click delivered. A negative pos
        // stops there, as openGallery uses it. Otherwise the cell must already be laid out for
        // getChildAt to return it.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        if (pos >= 0) grid.performItemClick(grid.getChildAt(pos), pos, pos);
        AppHarness.idle();
    }

    /** The gallery sheet from the feed header, once it has listed the media. */
    AbsListView openGallery() {
        // Registers Media under the authority "media", so queries and opens against MediaStore
        // URIs reach the map above.
        Robolectric.setupContentProvider(Media.class, "media");
        launchMain();
        header(R.id.imageView16);
        // The gallery is the fragment tagged "Dialog" in the static MainActivity.supportfman.
        AbsListView g = ((GridGallery) MainActivity.supportfman.findFragmentByTag("Dialog")).getView().findViewById(R.id.grid_photo);
        pick(g, -1);
        return g;
    }

    /** A long press: it starts multi-select and selects the cell. */
    static void longPress(AbsListView g, int p) {
        // Calls the long-click listener directly, so it must already be set; the pick(g, -1) in
        // openGallery ensures that.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(p), p, p);
    }

    /** OK on the sheet, then send from FinalSender after paging to its last page and back. */
    String sendFromSheet(AbsListView g) {
        g.getRootView().findViewById(R.id.textView9).performClick();
        // OK starts FinalSender for a result on main; the recorded intent is launched by hand.
        FinalSender fs = AppHarness.launch(FinalSender.class, shadowOf(main).getNextStartedActivityForResult().intent).get();
        ViewPager pager = fs.findViewById(R.id.pager1000);
        // Paging to the last page and back makes the pager create every page before the send.
        // picturesOnPagesNotYetShownAreSentToo covers the send without this step.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppHarness.idle();
        pager.setCurrentItem(0, false);
        // imageView23 on FinalSender sends the post and sets Acforapp.InfoId.
        click(fs, R.id.imageView23);
        return Acforapp.InfoId;
    }

    // jobs

    @Test
    public void feedListsPostsWithCountsAndBringsContactPosts() {
        // A local post p1 with one comment and one like from ANN, so both counts in its row read
        // "1".
        db.createBook(new Book("Hello", "info", 0, "p1", "hi", "hi", "lienks", 0, "allcontacts", 0, 0, ANN, 1000L));
        db.createBook_chat(new Book_chat("p1", "m1", 0, "hey", ANN, "text", "hey", 1000L));
        db.createLike(new Book_Like("p1", ANN));
        launchMain();
        View r = row("p1");
        assertEquals("Hello", text(r, R.id.title));
        assertEquals("1", text(r, R.id.likenumber));
        assertEquals("1", text(r, R.id.commentnumber));

        // The contact writes post k1 and her like; after idle, the local database must hold the
        // title and one like before a relaunch lists the row.
        fb("infos/" + ANN + "/k1").setValue(post("News"));
        fb("likes/k1/" + ANN).setValue(true);
        AppHarness.idle();
        assertEquals("News", db.readBook("k1").getTitle());
        assertEquals(1, db.countLikes("k1"));
        launchMain();
        assertEquals("News", text(row("k1"), R.id.title));
    }

    @Test
    public void textPostIsPublishedShownAndOpensItsChat() {
        launchMain();
        Acforapp a = postScreen();
        // Sharing with empty fields shows the fillgates toast and writes nothing, so the whole
        // infos node reads back null.
        shadowOf(a).clickMenuItem(R.id.share);
        assertEquals(app.getString(R.string.fillgates), ShadowToast.getTextOfLatestToast());
        assertNull(val("infos"));

        String id = shareTrip(a);
        assertEquals("Trip", mine(id));
        assertEquals("Story", val("infos/" + OWN + "/" + id + "/news"));
        // Firebase returns integral numbers as Long, hence 1L for the member entry.
        assertEquals(1L, val("members/" + id + "/" + OWN));
        assertEquals(true, val("person/" + OWN + "/groups/" + id));
        // A block of 0 marks a post whose write succeeded;
        // failedWriteLeavesThePostGreyedWithoutCrash reads 40 instead.
        assertEquals(0, db.readBook(id).getBlock());
        assertEquals(1, db.readBook_chat(id).size());
        assertChat(next(a), id);
        assertEquals("Trip", text(row(id), R.id.title));
    }

    @Test
    public void linkPostIsFilledFromThePage() throws Exception {
        // Port 0 lets the OS pick a free port. The page at "/" carries a title, a description and
        // an og:image pointing at "/i", which serves the 48-pixel JPEG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        byte[] png = Files.readAllBytes(jpeg(ext("i.jpg"), 48, 48).toPath());
        server.createContext("/", x -> {
            byte[] body = x.getRequestURI().getPath().equals("/i") ? png : ("<title>Page T</title><meta name=description"
                    + " content='Page D'><meta property=og:image content='" + url + "i'>").getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            launchMain();
            Acforapp a = postScreen();
            // The first click on textView25 opens link entry. The second click, after the preview
            // has loaded, publishes the post.
            click(a, R.id.textView25);
            type(a, R.id.amount, url);
            AppHarness.idle();
            // Polls at most 100 rounds of a 20 ms sleep plus 250 ms of main-looper time, so a page
            // that never loads fails the assertion below instead of hanging.
            for (int i = 0; i < 100 && Acforapp.selectedImage == null; i++) { // Picasso loads on its threads
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            View v = a.getWindow().getDecorView();
            assertEquals("Page T Page D", text(v, R.id.textView54) + " " + text(v, R.id.textView55));
            assertEquals(48, Acforapp.selectedImage.getWidth());
            click(a, R.id.textView25);
        } finally {
            server.stop(0);
        }
        String id = Acforapp.InfoId;
        // The group node holds the page title as name, the description as news, and the post id as
        // src.
        assertEquals("Page T Page D " + id, val("group/" + id + "/name") + " " + val("group/" + id + "/news") + " "
                + val("group/" + id + "/src"));
        assertEquals(48, width(AppHarness.stored("photos/" + id + ".jpg")));
    }

    @Test
    public void cameraPictureIsCroppedSentAndShown() throws Exception {
        launchMain();
        // An 80×40 shot; GridGallery.selectedPaths then lists the file it was saved to.
        FinalSender fs = cameraShot(80, 40);
        File photo = new File(GridGallery.selectedPaths.get(0));
        ComponentName crop = new ComponentName("com.android.camera", "Crop"); // a crop app
        IntentFilter f = new IntentFilter("com.android.camera.action.CROP");
        f.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, f);
        click(fs, R.id.imageView25);
        shadowOf(fs).receiveResult(shadowOf(fs).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", bitmap(64, 32)));
        // The crop returned 64×32; after this rotation the uploaded picture is 32 wide.
        click(fs, R.id.imageView26); // rotate
        type(fs, R.id.textView53, "Sea");
        click(fs, R.id.imageView23);
        String id = Acforapp.InfoId;
        // The original shot stays on disk after cropping and sending.
        assertTrue(photo.exists());
        assertEquals(32, width(AppHarness.stored("photos/" + id + ".jpg")));
        assertEquals("Sea", mine(id));
        assertChat(next(fs), id);
        // Kept before closing, because the panel replaces Infos.mCamera when it reopens.
        Camera c = Infos.mCamera;
        Infos.view.findViewById(R.id.imageView23).performClick(); // closes the camera
        assertEquals(View.VISIBLE, row(id).findViewById(R.id.entete).getVisibility());
        assertTrue(shadowOf(c).isReleased());
        // Reopening the panel must set display orientation 90 and leave a single preview view, not
        // one per opening.
        header(R.id.imageView18);
        assertEquals(90, shadowOf(Infos.mCamera).getDisplayOrientation());
        assertEquals(1, Infos.preview.getChildCount());
    }

    @Test
    public void voicePostIsSentAndPlaysOnAnotherFeedFromStorage() throws Exception {
        fb("infos/" + ANN + "/v1").setValue(post("Tune"));
        // The contact's post v1 has 9000 bytes of audio in storage, so its row can fetch and play
        // them.
        FirebaseStorage.getInstance().getReference().child("audio/v1.3gp").putBytes(new byte[9000]);
        launchMain();
        send(recordVoice(), "Hello all");
        String id = Acforapp.InfoId;
        assertEquals("Hello all", mine(id));
        // The own recording is the 8000 bytes written in recordVoice; they are uploaded and kept
        // under Magrotte/audio by post id.
        assertEquals(8000, AppHarness.stored("audio/" + id + ".3gp").length);
        assertTrue(ext("Magrotte/audio/" + id + ".3gp").exists());
        assertChat(next(main), id);

        File tune = ext("Magrotte/audio/v1.3gp");
        // The player shadow needs media info for this path, here a 1000 ms duration, before it can
        // prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The contact's audio, 9000 bytes, was downloaded next to the own recording.
        assertEquals(9000, tune.length());
        View player = row("v1").findViewById(R.id.play_pause);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        AppHarness.idle();
        assertTrue(Infos.pa.mPlayer.isPlaying());
    }

    @Test
    public void aPhotoPostListedAfterAVoicePostShowsNoAudioPlayer() throws Exception {
        File tune = ext("Magrotte/audio/v1.3gp");
        tune.getParentFile().mkdirs();
        // Only v1 has an audio file, while p1 has a picture in the files folder. The player must
        // show on the voice row and be gone on the photo row listed with it.
        Files.write(tune.toPath(), new byte[9000]);
        jpeg(new File(app.getFilesDir(), "p1.jpg"), 200, 200);
        fb("infos/" + ANN + "/v1").setValue(post("Tune"));
        fb("infos/" + ANN + "/p1").setValue(post("Sea"));
        launchMain();
        assertEquals(View.VISIBLE, row("v1").findViewById(R.id.play_pause).getVisibility());
        assertEquals(View.GONE, row("p1").findViewById(R.id.play_pause).getVisibility());
    }

    @Test
    public void videoPostGoesThroughGalleryAndPlaysWithLikes() throws Exception {
        File v = video("1");
        // A single tap on the video at position 0 starts FinalSender for a result on main.
        pick(openGallery(), 0);
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        FinalSender fs = AppHarness.launch(FinalSender.class, i).get();
        click(fs, R.id.imageView23);
        // Main then gets the result back as cancelled; the post must already be sent by then.
        shadowOf(main).receiveResult(i, Activity.RESULT_CANCELED, null);
        AppHarness.idle();
        String id = Acforapp.InfoId;
        assertArrayEquals(Files.readAllBytes(v.toPath()), AppHarness.stored("video/" + id + ".mp4"));
        // Besides the video bytes, a thumbnail is stored under photos/thum_ plus the post id.
        assertNotNull(AppHarness.stored("photos/thum_" + id + ".jpg"));

        // The header image of a video row opens Player on that post's file.
        row(id).findViewById(R.id.entete).performClick();
        Player p = AppHarness.launch(Player.class, next(main)).get();
        assertTrue(shadowOf((VideoView) p.findViewById(R.id.video)).getVideoURIString().endsWith(id + ".mp4"));
        // A like from the contact reaches the open player as "1 like"; tapping text adds the own
        // like, giving "2 like".
        fb("likes/" + id + "/" + ANN).setValue(true);
        AppHarness.idle();
        assertEquals("1 like", text(p.getWindow().getDecorView(), R.id.text9));
        click(p, R.id.text);
        assertEquals(true, val("likes/" + id + "/" + OWN));
        assertEquals("2 like", text(p.getWindow().getDecorView(), R.id.text9));
    }

    @Test
    public void likeAndStopSeeingLastAfterAReload() {
        db.createBook(new Book("Hello", "info", 0, "p1", "hi", "hi", "lienks", 0, "allcontacts", 0, 0, ANN, 1000L));
        fb("infos/" + ANN + "/k1").setValue(post("News"));
        launchMain();
        // imageView14 in the row likes the post.
        row("p1").findViewById(R.id.imageView14).performClick();
        AppHarness.idle();
        assertEquals(true, val("likes/p1/" + OWN));
        row("k1").findViewById(R.id.imageVi).performClick();
        // The first item of the row menu hides the post from the feed.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertNull(row("k1"));

        launchMain();
        assertEquals("1", text(row("p1"), R.id.likenumber));
        assertNull(row("k1"));
        // The hidden post stays in the local table with block 2, so it does not come back after a
        // relaunch.
        assertEquals(2, db.readBook("k1").getBlock());
    }

    @Test
    public void postAndPosterChatsOpenFromTheRow() {
        fb("infos/" + ANN + "/k1").setValue(post("News"));
        launchMain();
        View r = row("k1");
        // Tapping the row opens the post's chat and joins it as a member; the poster's name,
        // textView24, opens the chat with ANN.
        r.performClick();
        assertChat(next(main), "k1");
        assertEquals(1L, val("members/k1/" + OWN));
        r.findViewById(R.id.textView24).performClick();
        assertChat(next(main), ANN);
    }

    // rules and error paths

    @Test
    public void failedWriteLeavesThePostGreyedWithoutCrash() throws Exception {
        launchMain();
        FinalSender fs = cameraShot(80, 40);
        // A directory named like the database's temp file under magrotte.firebase.dir makes the
        // write fail.
        new File(System.getProperty("magrotte.firebase.dir"), "firebase-database.json.tmp").mkdirs();
        click(fs, R.id.imageView23);
        // The local post stays with block 40, and no chat screen is started.
        assertEquals(40, db.readBook(Acforapp.InfoId).getBlock());
        assertNull(next(fs));
    }

    @Test
    public void multiSelectSendsJustTheSelection() throws Exception {
        image("1", 30);
        image("2", 40);
        AbsListView g = openGallery();
        // The long press selects cell 0; the rebind checks the selection survives. The tap then
        // takes it out again, and only the 40-wide picture at cell 1 is sent.
        longPress(g, 0);
        ((BaseAdapter) g.getAdapter()).notifyDataSetChanged(); // cells bound again, as on a scroll
        AppHarness.idle();
        pick(g, 0); // a tap takes it out of the selection again
        pick(g, 1);
        String id = sendFromSheet(g);
        assertEquals(40, width(AppHarness.stored("photos/" + id + ".jpg")));
        // Further pictures of one post go under the id plus 1, 2 and so on, so no second photo may
        // exist here.
        assertNull(AppHarness.stored("photos/" + id + "1.jpg"));
    }

    @Test
    public void pagingBackSendsTheVideoOnce() throws Exception {
        // Inserted first, the video is cell 0, followed by the two images. All three are selected,
        // and the video must upload once despite the paging back and forth.
        video("1");
        image("1", 30);
        image("2", 40);
        AbsListView g = openGallery();
        longPress(g, 0);
        pick(g, 1);
        pick(g, 2);
        String id = sendFromSheet(g);
        assertNotNull(AppHarness.stored("video/" + id + ".mp4"));
        assertNull(AppHarness.stored("video/" + id + "1.mp4"));
    }

    /** The gallery with three pictures, 30, 40 and 50 wide, picked in that order. */
    AbsListView pickThree() throws Exception {
        // Insertion order makes cells 0, 1 and 2 hold widths 30, 40 and 50, and they are selected
        // in that order.
        image("1", 30);
        image("2", 40);
        image("3", 50);
        AbsListView g = openGallery();
        longPress(g, 0);
        pick(g, 1);
        pick(g, 2);
        return g;
    }

    @Test
    public void eachPickedPictureIsSentOnceAndInOrderAfterPagingBack() throws Exception {
        AbsListView g = pickThree();
        String id = sendFromSheet(g);
        // The first picture goes under the bare id, the next ones under id1 and id2, so widths 30,
        // 40 and 50 map in pick order and nothing reaches id3.
        assertEquals(30, width(AppHarness.stored("photos/" + id + ".jpg")));
        assertEquals(40, width(AppHarness.stored("photos/" + id + "1.jpg")));
        assertEquals(50, width(AppHarness.stored("photos/" + id + "2.jpg")));
        assertNull(AppHarness.stored("photos/" + id + "3.jpg"));
    }

    @Test
    public void picturesOnPagesNotYetShownAreSentToo() throws Exception {
        AbsListView g = pickThree();
        // OK and send without paging, so the third picture's page was never created.
        g.getRootView().findViewById(R.id.textView9).performClick();
        click(AppHarness.launch(FinalSender.class, shadowOf(main).getNextStartedActivityForResult().intent).get(), R.id.imageView23);
        assertEquals(50, width(AppHarness.stored("photos/" + Acforapp.InfoId + "2.jpg")));
    }

    @Test
    public void aTurnedPictureShowsOnTheVisiblePage() throws Exception {
        // Two pictures, both 80×40, so only the rotated one can read 40 wide.
        Media.files.put("images1", jpeg(ext("DCIM/1.jpg"), 80, 40));
        Media.files.put("images2", jpeg(ext("DCIM/2.jpg"), 80, 40));
        AbsListView g = openGallery();
        longPress(g, 0);
        pick(g, 1);
        g.getRootView().findViewById(R.id.textView9).performClick();
        FinalSender fs = AppHarness.launch(FinalSender.class, shadowOf(main).getNextStartedActivityForResult().intent).get();
        click(fs, R.id.imageView26);
        ViewPager pager = fs.findViewById(R.id.pager1000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Drawable shown = ((ImageView) page.findViewById(R.id.imageView22)).getDrawable();
            // The page whose left edge equals the pager's scroll is the one in view. It must show
            // the turned picture, 40 wide, while the other page keeps 80.
            assertEquals(page.getLeft() == pager.getScrollX() ? 40 : 80, ((BitmapDrawable) shown).getBitmap().getWidth());
        }
    }

    @Test
    public void tickedMultiSelectShowsEveryCellsBoxAndATapSelects() throws Exception {
        image("1", 30);
        image("2", 40);
        AbsListView g = openGallery();
        ((CheckBox) g.getRootView().findViewById(R.id.checkBox12)).setChecked(true);
        ((BaseAdapter) g.getAdapter()).notifyDataSetChanged(); // cells bound again, as on a scroll
        AppHarness.idle();
        // After the rebind, every cell shows its selection box, imageView7.
        assertEquals(View.VISIBLE, g.getChildAt(1).findViewById(R.id.imageView7).getVisibility());
        pick(g, 1);
        // In multi-select, a tap selects the cell instead of starting FinalSender.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void aVideosLengthIsTheSameInAZoneOffByHalfAnHour() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is restored in finally, so the tests that follow see the JVM's own
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30
        try {
            video("1");
            assertEquals("00:05", text(openGallery().getChildAt(0), R.id.textView52)); // 5000 ms
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPictureWhoseSendFailedIsNotRecycledWithItsScreen() throws Exception {
        launchMain();
        header(R.id.imageView18);
        Infos.view.findViewById(R.id.imageView19).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent shot = next(main);
        jpeg(new File(shot.getStringExtra("photo")), 80, 40);
        ActivityController<FinalSender> fs = AppHarness.launch(FinalSender.class, shot);
        // Writes are made to fail only after FinalSender has launched, so the picture loads
        // normally.
        new File(System.getProperty("magrotte.firebase.dir"), "firebase-database.json.tmp").mkdirs(); // writes fail
        click(fs.get(), R.id.imageView23);
        fs.pause().stop().destroy();
        // Destroying the screen after a failed send must leave Acforapp.selectedImage usable.
        assertFalse(Acforapp.selectedImage.isRecycled());
    }

    @Test
    public void voicePostCanBeSentAfterTheMinuteRunsOut() throws Exception {
        launchMain();
        AlertDialog d = recordVoice();
        // More than a minute of main-looper time passes while recording, and a single click
        // afterwards must still send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        d.findViewById(R.id.textView35).performClick();
        AppHarness.idle();
        // No caption was typed, so the stored name is the literal asserted here.
        assertEquals("~@", mine(Acforapp.InfoId));
    }

    @Test
    public void laterPostCarriesNoEarlierTextOrPicture() throws Exception {
        launchMain();
        // Leaves typed text on the post screen and a link title in Universel, so the next posts
        // must not pick them up.
        type(postScreen(), R.id.editText1, "Draft");
        Universel.FetchWebsiteData.websiteTitle = "Old page"; // as an earlier link preview leaves it
        FinalSender fs = cameraShot(80, 40);
        type(fs, R.id.textView53, "Pic");
        click(fs, R.id.imageView23);
        assertEquals("Pic", mine(Acforapp.InfoId));
        send(recordVoice(), "Hi");
        String id = Acforapp.InfoId;
        assertEquals("Hi", mine(id));
        // The voice post after the camera post carries its own caption and no photo.
        assertNull(AppHarness.stored("photos/" + id + ".jpg"));
    }

    @Test
    public void suggestionGridShowsOwnPostsAndHidesAgain() {
        // A post by OWN, which the suggestion grid lists.
        db.createBook(new Book("Mine", "info", 0, "o1", "", "", "lienks", 0, "allcontacts", 0, 0, OWN, 1L));
        launchMain();
        header(R.id.imageView);
        View grid = Infos.view.findViewById(R.id.sugestion_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The title is the second child of the grid's first cell.
        assertEquals("Mine", ((TextView) ((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(1)).getText());
        // A second tap on the same header button hides the grid again.
        header(R.id.imageView);
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void promoteNeedsCredit() {
        fb("infos/" + ANN + "/k1").setValue(post("News"));
        launchMain();
        View menu = row("k1").findViewById(R.id.imageVi);
        menu.performClick();
        // The third item of the row menu promotes the post; with no credit, it shows the toast and
        // the credit dialog.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        assertEquals(app.getString(R.string.not_enought_for_transac), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.creditDialog.isShowing());
        // With 3 credit in the preferences, promoting writes the post id under the country code 33
        // that setUp registered.
        AppHarness.prefs().edit().putInt("magrotte_credit", 3).commit();
        menu.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        assertEquals("k1", val("adsbycountries/33"));
    }

    @Test
    public void pictureTextAndVideoPostsFromTheGalleryEachCarryTheirOwnMedia() throws Exception {
        File v = video("1");
        image("1", 30);
        // Position 1 is the image, since the video was inserted first; the picture post must carry
        // no video.
        pick(openGallery(), 1);
        click(AppHarness.launch(FinalSender.class, shadowOf(main).getNextStartedActivityForResult().intent).get(), R.id.imageView23);
        String pic = Acforapp.InfoId;
        assertEquals(30, width(AppHarness.stored("photos/" + pic + ".jpg")));
        assertNull(AppHarness.stored("video/" + pic + ".mp4"));

        Acforapp a = postScreen();
        // A text post after a gallery post must carry neither a thumbnail nor a video.
        String text = shareTrip(a);
        assertEquals("Trip", mine(text));
        assertNull(AppHarness.stored("photos/thum_" + text + ".jpg"));
        assertNull(AppHarness.stored("video/" + text + ".mp4"));

        // Relaunching main opens a fresh gallery; position 0 is the video, whose post must carry
        // no photo.
        pick(openGallery(), 0);
        click(AppHarness.launch(FinalSender.class, shadowOf(main).getNextStartedActivityForResult().intent).get(), R.id.imageView23);
        String vid = Acforapp.InfoId;
        assertArrayEquals(Files.readAllBytes(v.toPath()), AppHarness.stored("video/" + vid + ".mp4"));
        assertNull(AppHarness.stored("photos/" + vid + ".jpg"));
    }

    @Test
    public void aPostWhoseWriteSucceedsShowsAsSentAboveTheAdRow() throws Exception {
        launchMain();
        click(cameraShot(80, 40), R.id.imageView23);
        // Closing the camera panel brings the feed back into view before the row is looked up.
        Infos.view.findViewById(R.id.imageView23).performClick(); // closes the camera
        View r = row(Acforapp.InfoId);
        // A successful write hides the row's progressBar8 and shows partage. A row with the id
        // "adview" must still be in the list.
        assertEquals(View.GONE, r.findViewById(R.id.progressBar8).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.partage).getVisibility());
        assertNotNull(row("adview"));
    }

    @Test
    public void sharedPictureGoesToTheCropAppChosenAndIsKeptOnCancel() throws Exception {
        // With two activities accepting CROP, the post screen shows a choice between them.
        for (String name : new String[]{"Crop", "Edit"}) { // two crop apps
            ComponentName crop = new ComponentName("com.android.camera", name);
            IntentFilter f = new IntentFilter("com.android.camera.action.CROP");
            f.addDataType("image/*");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, f);
        }
        Uri shared = Uri.parse("content://com.example.gallery/pictures/7"); // another app's picture
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        // A share of image/jpeg resolves to Acforapp.
        assertEquals(Acforapp.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        launchMain();
        AppHarness.launch(Acforapp.class, share);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppHarness.idle();
        // Cancelling the choice must not delete the shared picture from its provider.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
        Acforapp a = AppHarness.launch(Acforapp.class, share).get();
        // The second choice starts that crop app for a result on the shared URI itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(shared, shadowOf(a).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void videosOfOnePostUploadUnderTheirOwnKeysAndTheRowShowsTheThumbnail() throws Exception {
        video("1");
        // The second video is rewritten to 30000 bytes after registration, so the two uploads
        // total 20000 + 30000 = 50000 and neither key can hold both files.
        Files.write(video("2").toPath(), new byte[30000]);
        AbsListView g = openGallery();
        longPress(g, 0);
        pick(g, 1);
        String id = sendFromSheet(g);
        assertEquals(50000, AppHarness.stored("video/" + id + ".mp4").length + AppHarness.stored("video/" + id + "1.mp4").length);
        ImageView head = row(id).findViewById(R.id.entete);
        // Up to 100 rounds of 20 ms while the main looper is idled, so a thumbnail that never
        // loads fails the assertion below.
        for (int i = 0; i < 100 && head.getDrawable() == null; i++) { // Glide loads on its threads
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(head.getDrawable());
    }

    /** A camera that another app holds: opening it fails, as Camera.open does on a device. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        /**
         * Camera ids that must fail to open; tests add and remove ids as they go.
         */
        static final Set<Integer> held = new HashSet<>();

        @Implementation
        protected static Camera open(int id) {
            if (held.contains(id)) throw new RuntimeException("Fail to connect to camera service");
            // Any id not held opens through the regular camera shadow.
            return ShadowCamera.open(id);
        }
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void cameraPanelCopesWithAHeldCameraAndNoFlash() {
        launchMain();
        HeldCamera.held.add(0);
        header(R.id.imageView18);
        // With the back camera held, the permission result must hide camera_container instead of
        // crashing.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, Infos.view.findViewById(R.id.camera_container).getVisibility());
        HeldCamera.held.remove(0);
        HeldCamera.held.add(1); // the front camera
        header(R.id.imageView18);
        // With only the front camera held, flipping must keep the back camera open rather than
        // release it.
        Infos.view.findViewById(R.id.imageView21).performClick(); // flip
        assertFalse(shadowOf(Infos.mCamera).isReleased());
        HeldCamera.held.clear();
        Infos.view.findViewById(R.id.imageView21).performClick();
        Camera.Parameters front = Infos.mCamera.getParameters();
        // Removing flash-mode makes the front camera report no flash, and the flash button must
        // leave it that way.
        front.remove("flash-mode"); // the front camera has no flash
        Infos.mCamera.setParameters(front);
        Infos.view.findViewById(R.id.imageView20).performClick(); // flash
        assertNull(Infos.mCamera.getParameters().getFlashMode());
    }

    @Test
    public void cancelledRecordingLeavesTheNextOneToStartAfresh() throws Exception {
        launchMain();
        // textView34 cancels mid-recording. Once the minute has passed, a new dialog's first click
        // must start a fresh recording, reading "Stop".
        recordVoice().findViewById(R.id.textView34).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        header(R.id.imageView17);
        TextView step = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView35);
        step.performClick();
        assertEquals("Stop", step.getText().toString());
    }

    @Test
    public void videoNotYetStoredIsFetchedAndAClosedViewerCountsNoMore() throws Exception {
        // Only storage holds this 200000-byte video. Player must download it to the given path
        // before playing it.
        FirebaseStorage.getInstance().getReference().child("video/k1.mp4").putBytes(new byte[200000]);
        File f = ext("Magrotte/k1.mp4");
        launchMain();
        ActivityController<Player> c = AppHarness.launch(Player.class, new Intent(app, Player.class)
                .putExtra("path_type", "video").putExtra("path", f.getPath()).putExtra("messageid", "k1"));
        assertEquals(200000, f.length());
        assertTrue(shadowOf((VideoView) c.get().findViewById(R.id.video)).getVideoURIString().endsWith("k1.mp4"));
        // Once the viewer is destroyed, a later like must leave its count at "0 like".
        c.pause().stop().destroy();
        fb("likes/k1/" + ANN).setValue(true);
        AppHarness.idle();
        assertEquals("0 like", text(c.get().getWindow().getDecorView(), R.id.text9));
    }

    @Test
    public void pictureUploadScreenShowsSentOrFailedAndStopsPolling() throws Exception {
        // The network is reported as available before the upload screen opens.
        AppHarness.sync(); // online
        ToFireBS s = AppHarness.launch(ToFireBS.class, null).get();
        TextView status = s.findViewById(R.id.textView22);
        Uri picked = Uri.fromFile(jpeg(new File(s.getFilesDir(), "pick.jpg"), 40, 40));
        for (String end : new String[]{"sent!", "Failed!"}) {
            s.findViewById(R.id.imageView6).performClick();
            // The first dialog item starts a picker for a result, answered with the 40×40 file.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
            // Waits, up to 100 rounds of 20 ms, while any thread whose class name starts with
            // ToFireBS's name is alive, which also matches its nested classes.
            for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(ToFireBS.class.getName())); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(end, status.getText().toString());
            // The storage folder is set to a plain file created for this purpose, so the second
            // round ends in "Failed!".
            System.setProperty("magrotte.storage.dir", File.createTempFile("full", ".dir").getPath()); // uploads fail
        }
        // After both rounds, no upload thread may still be polling.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(ToFireBS.class.getName())));
    }

    @Test
    public void theDevicePicturesGridShowsEachPicture() throws Exception {
        ContentValues sea = new ContentValues();
        sea.put(MediaStore.Images.Media.DISPLAY_NAME, "sea.jpg");
        sea.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // The picture is saved through the content resolver with a display name and relative path,
        // as on a device with scoped storage.
        Uri saved = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sea);
        try (OutputStream out = app.getContentResolver().openOutputStream(saved)) {
            bitmap(40, 40).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        GridView grid = AppHarness.launch(MediaGridView.class, null).get().findViewById(R.id.gridView);
        // Waits, up to 100 rounds, until the grid's adapter has listed the picture.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            AppHarness.idle();
        }
        ImageItem shown = (ImageItem) grid.getAdapter().getItem(0);
        assertEquals("sea.jpg", shown.getTitle());
        // The 40-pixel picture is shown 10 wide in the grid.
        assertEquals(10, shown.getImage().getWidth());
    }
}

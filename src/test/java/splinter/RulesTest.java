/*
 * Robolectric tests for the rules that other code relies on: how a src text maps to a MessageType,
 * how a number is compared with the registered own number to get a UserType, how contact texts are
 * split, how JCGSQLiteHelper rows read back, how picture downloads are capped, how the Glide
 * circle behaves and how the server contact list is loaded. setUp registers country code 33 with a
 * spaced number, so Var.full_num is 33612345678 in every test, and several assertions compare
 * against it.
 */
package splinter;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import chat.app.magrotte.AppHarness;
import customview.BCircleTransform;
import model.MessageType;
import model.UserType;
import streetview.Book_Like;

/** The rules that the jobs rest on: message and user kinds, number texts, local rows, downloads. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Context from AppHarness.start; the database helper and the files directory the downloads
     * land in are both taken from it.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // The spaces in the number are dropped and the country code is put in front, giving
        // 33612345678, as the first assertion of ownMessagesAreOtherAndEveryoneElsesAreSelf shows.
        AppHarness.register("33", "6 12 34 56 78");
    }

    @Test
    public void everyKindTheAppSendsIsReadBackAsItsKind() {
        assertEquals(MessageType.message_TEXT, Var.getMessageType("text"));
        // File names map by their extension: .jpg is an image, .mp4 a video and .3gp audio. The
        // other kinds are the bare words the app stores as src.
        assertEquals(MessageType.message_IMAGE, Var.getMessageType("IMG_1.jpg"));
        assertEquals(MessageType.message_VIDEO, Var.getMessageType("clip.mp4"));
        assertEquals(MessageType.message_AUDIO, Var.getMessageType("audio_1.3gp"));
        assertEquals(MessageType.CONTACT, Var.getMessageType("contact"));
        assertEquals(MessageType.message_MEETING, Var.getMessageType("meeting"));
        assertEquals(MessageType.PAYEMENT_INFORMATION, Var.getMessageType("payment"));
        assertEquals(MessageType.SHARED_GROUP, Var.getMessageType("share"));
        assertEquals(MessageType.NOTIFICATION, Var.getMessageType("notification"));
        // A longer content URI whose text ends in notification still reads as NOTIFICATION, not as
        // a media kind.
        assertEquals(MessageType.NOTIFICATION, Var.getMessageType("content://media/1notification"));
        // The three call signals are stored as NOTIFICATION, like any other notice.
        for (String call : new String[]{"sos", "sosback", "sosquit"}) {
            assertEquals(MessageType.NOTIFICATION, Var.getMessageType(call));
        }
    }

    @Test
    public void ownMessagesAreOtherAndEveryoneElsesAreSelf() {
        // The naming is reversed: a number equal to full_num, even written with a plus and spaces,
        // gives OTHER. Any other number, and null, give SELF.
        assertEquals("33612345678", Var.full_num());
        assertEquals(UserType.OTHER, Var.getUserType("33612345678"));
        assertEquals(UserType.OTHER, Var.getUserType("+33 6 12 34 56 78"));
        assertEquals(UserType.SELF, Var.getUserType("33699887766"));
        assertEquals(UserType.SELF, Var.getUserType(null));
    }

    @Test
    public void contactTextsSplitIntoNumberAndName() {
        // getNumero keeps the digits of the leading number without the plus or spaces, and
        // getNumeroname keeps the words after it. A text with no leading number gives an empty
        // string.
        assertEquals("33699887766", Var.getNumero("+33 6 99 88 77 66 Ann Lee"));
        assertEquals("Ann Lee", Var.getNumeroname("+33 6 99 88 77 66 Ann Lee"));
        assertEquals("", Var.getNumero("Ann"));
        // getCleanNum cuts off a trailing name but leaves a group id that starts with a dash
        // untouched. filternum adds a plus only to an all-digit text.
        assertEquals("33699887766", Var.getCleanNum("33699887766 Ann"));
        assertEquals("-Nx1group", Var.getCleanNum("-Nx1group"));
        assertEquals("+33699887766", Var.filternum("33699887766"));
        assertEquals("Friends", Var.filternum("Friends"));
    }

    @Test
    public void localRowsReadBackAfterWrites() {
        JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(app);
        // The fourth constructor argument is the id that readBook(String) looks up. This is the
        // first row, so readBook(1) finds it by row id.
        db.createBook(new Book("Ann", "chat", 0, "33699887766", "h", "n", "lienks", 1, "local", 1, 0, "33699887766", 5L));
        assertEquals("Ann", db.readBook("33699887766").getTitle());
        assertEquals("33699887766", db.readBook(1).getServerId());
        // An unknown id gives a Book whose fields are null, not a null Book. Callers have to test
        // a field such as getServerId.
        assertNull(db.readBook("nobody").getServerId());
        Book b = db.readBook("33699887766");
        b.setBlock(2);
        db.updateBook(b);
        assertEquals(2, db.readBook("33699887766").getBlock());

        // Two rows in one chat, the second sent from the own number. getMaxTimeStamp returns the
        // later one (20), and getAllBook_chat(0, own) counts only m1. After updateBook_chat(3,
        // "m1") it counts none.
        db.createBook_chat(new Book_chat("33699887766", "m1", 0, "33699887766", "33699887766", "text", "hi", 10L));
        db.createBook_chat(new Book_chat("33699887766", "m2", 0, "33699887766", "33612345678", "text", "yo", 20L));
        assertEquals(2, db.readBook_chat("33699887766").size());
        assertEquals(20L, db.getMaxTimeStamp("33699887766").getTimestamp());
        assertEquals(1, db.getAllBook_chat(0, Var.full_num()).size());
        db.updateBook_chat(3, "m1");
        assertEquals(0, db.getAllBook_chat(0, Var.full_num()).size());

        // getAllBook_M returns a count of members, here 1. After removeBook_M, readBook_M again
        // gives an empty object with a null number.
        db.createBook_M(new Book_M(1, "33699887766", "g1", "Ann"));
        assertEquals(1, db.getAllBook_M("g1"));
        db.removeBook_M("33699887766", "g1");
        assertNull(db.readBook_M("33699887766", "g1").getNumber());

        // The same like written twice counts once. A like from a number that never liked reads
        // back with a null sid.
        db.createLike(new Book_Like("m1", "33699887766"));
        db.createLike(new Book_Like("m1", "33699887766"));
        assertEquals(1, db.countLikes("m1"));
        assertNull(db.readLike("m1", "33600000000").getSid());
        // Unlike readBook, readBook_meeting returns null when no row matches.
        assertNull(db.readBook_meeting("33699887766"));
    }

    @Test
    public void theMoneyTableIsCreatedOnEverySendWithoutFailing() {
        JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(app);
        String sql = "CREATE TABLE money(id INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT NOT NULL UNIQUE, "
                + "mamount TEXT, code TEXT, phonenumber TEXT, name TEXT, sender TEXT, address TEXT, sender_address TEXT)";
        // The same CREATE TABLE runs twice, as it does on each send, and the second call must not
        // throw.
        db.creatTable(sql);
        db.creatTable(sql);
        db.createMoney(new Money("228", "Lome", "90000000", "Ann", "FLOOZ", "pay1", "Accra", "150"));
        // readMoney looks a row up by its message id, the sixth constructor argument. An unknown
        // id gives null.
        assertEquals("150", db.readMoney("pay1").getAmount());
        assertNull(db.readMoney("pay2"));
    }

    @Test
    public void aPictureOverTheDownloadCapIsNotSaved() throws Exception {
        // The small file is 1000 bytes. The big one is 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one
        // byte over 5 MiB.
        FirebaseStorage.getInstance().getReference().child("photos/small.jpg").putBytes(new byte[1000]);
        FirebaseStorage.getInstance().getReference().child("photos/big.jpg").putBytes(new byte[5 * 1024 * 1024 + 1]);
        Var.getSavePimg("small", "photos");
        Var.getSavePimg("big", "photos");
        // getSavePimg only starts the downloads; idling lets them finish before the files
        // directory is checked.
        AppHarness.idle();
        File small = new File(app.getFilesDir(), "small.jpg");
        assertEquals(1000, Files.size(small.toPath()));
        assertFalse(new File(app.getFilesDir(), "big.jpg").exists());
    }

    @Test
    public void theGlideCircleKeepsTheLoadersPictureAndKeysItsCache() throws Exception {
        // The 30x20 source is not square. Transformed to 20x20, the result is 20 wide.
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        BCircleTransform circle = new BCircleTransform(app);
        Resource<Bitmap> out = circle.transform(app, BitmapResource.obtain(source, new BitmapPoolAdapter()), 20, 20);
        assertEquals(20, out.get().getWidth());
        // The source bitmap belongs to the loader and must still be usable after the transform.
        assertFalse(source.isRecycled());
        MessageDigest keyed = MessageDigest.getInstance("SHA-256");
        circle.updateDiskCacheKey(keyed);
        // updateDiskCacheKey has to feed some bytes into the digest, so the result differs from
        // the digest of no input.
        assertFalse(Arrays.equals(MessageDigest.getInstance("SHA-256").digest(), keyed.digest()));
    }

    @Test
    public void contactsFromTheServerAreReadAndTheirPicturesSaved() throws Exception {
        byte[] picture = new byte[3000];
        // A fixed seed makes the 3000 picture bytes the same on every run.
        new Random(1).nextBytes(picture);
        // Port 0 lets the system pick a free port, which is then read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", x -> {
            // The path /p1 serves the picture. Any other path serves the contact list JSON, with
            // one contact whose imge URL points back at /p1.
            byte[] body = x.getRequestURI().getPath().equals("/p1") ? picture : ("{\"success\":1,\"images\":[{\"INF\":\"p1\","
                    + "\"name\":\"Ann\",\"imge\":\"" + url + "p1\",\"city\":\"Lome\",\"histoire\":\"h\",\"new\":\"n\",\"isphone\":1}]}").getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // GetContacts also writes a copy into req_images on external storage, so the folder is
        // made before the run.
        File copies = new File(Environment.getExternalStorageDirectory(), "req_images");
        copies.mkdirs();
        try {
            // The static list URL is pointed at this server before the task runs, and the server
            // is stopped in finally whatever the task does.
            Recent.url_all_products = url + "list";
            new Recent().new GetContacts().execute(new StringBuilder("PERSONNE").toString());
            AppHarness.idle();
        } finally {
            server.stop(0);
        }
        // The contact's name fills arrnm, and the picture is saved as p1.jpg in both places with
        // the exact served bytes.
        assertEquals("Ann", Recent.arrnm[0]);
        assertArrayEquals(picture, Files.readAllBytes(new File(app.getFilesDir(), "p1.jpg").toPath()));
        assertArrayEquals(picture, Files.readAllBytes(new File(copies, "p1.jpg").toPath()));
    }
}

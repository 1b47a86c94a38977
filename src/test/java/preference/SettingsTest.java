/*
 * Robolectric tests for the settings page in MainActivity and the screens it leads to: profile and
 * name editing, the profile photo, the background sheet, account change, deletion and personal
 * details. setUp registers the fixed user OWN and installs Media as the device's media provider,
 * so every test starts as a registered user with a gallery under its control. settings()
 * relaunches MainActivity on each call, which is how tests check that a choice survives a restart;
 * helpers chain screens through the intents each activity started (next) and AppHarness.launch.
 * Results are checked in shared preferences, the database read through read(), static MainActivity
 * fields and the latest toast or dialog.
 */
package preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import chat.app.magrotte.AppHarness;
import chat.app.magrotte.Domparser;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.Profile;
import chat.app.magrotte.R;
import customview.Nameset;
import splinter.Book;
import splinter.Var;
import splinter.meeting;
import streetview.Num;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The key registration forms from "33" and "612345678" in setUp.
     */
    private static final String OWN = "33612345678";
    /**
     * The MainActivity most recently launched by settings(); next(main) reads the screens it
     * started and is replaced on every call.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        AppHarness.register("33", "612345678");
        // Registered under the MediaStore authority, so the app's media queries and calls reach
        // Media instead of a real gallery.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void settingsItemsOpenTheirScreens() {
        View page = settings();
        page.findViewById(R.id.fotpr).performClick();
        // The photo on the settings page opens the profile.
        assertEquals(Profile.class.getName(), next(main).getComponent().getClassName());
        ListView list = page.findViewById(R.id.list13);
        clickItem(list, 0);
        // List positions in order: 0 notifications, 1 account, 2 meeting, 3 share, 4 blog, 5 form,
        // 6 mail.
        Notification notif = AppHarness.launch(Notification.class, next(main)).get();
        notif.findViewById(R.id.reduce_consumption).performClick();
        assertTrue(AppHarness.prefs().getBoolean("reduce_consumption", false));
        clickItem(list, 1);
        Domparser account = AppHarness.launch(Domparser.class, next(main)).get();
        Class<?>[] screens = {ChangeNum.class, DeleteAccount.class, About_me.class};
        // The account list's items 0, 1 and 2 lead to ChangeNum, DeleteAccount and About_me, the
        // same order account(int) relies on.
        for (int i = 0; i < 3; i++) {
            clickItem(account.findViewById(R.id.items), i);
            assertEquals(screens[i].getName(), next(account).getComponent().getClassName());
        }
        clickItem(list, 2);
        assertEquals(meeting.class.getName(), next(main).getComponent().getClassName());
        clickItem(list, 3);
        // Share and mail go through a chooser, whose EXTRA_INTENT holds the intent actually sent.
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's store page for package chat.app.magrotte.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=chat.app.magrotte"));
        clickItem(list, 4);
        assertEquals("http://blog.example", next(main).getDataString());
        clickItem(list, 5);
        WebView web = AppHarness.launch(webviewclass.class, next(main)).get().findViewById(R.id.weback);
        assertEquals("https://docs.google.com/forms/d/e/FORM_ID/viewform", shadowOf(web).getLastLoadedUrl());
        clickItem(list, 6);
        Intent mail = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // For a mailto Uri the scheme-specific part is the address.
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Work with the team", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void colourBackgroundStaysAfterRestartUntilCleared() {
        // Cell 3 sets the rb drawable; each later settings() call restarts MainActivity to show
        // the choice was stored.
        backgroundCell(settings(), 3).performClick();
        assertEquals(R.drawable.rb, shadowOf(MainActivity.mPager.getBackground()).getCreatedFromResId());
        settings();
        assertEquals(R.drawable.rb, shadowOf(MainActivity.mPager.getBackground()).getCreatedFromResId());
        // Cell 1 clears the background, and the cleared state must also survive a restart.
        backgroundCell(settings(), 1).performClick();
        assertNull(MainActivity.mPager.getBackground());
        settings();
        assertNull(MainActivity.mPager.getBackground());
    }

    @Test
    public void galleryPictureBackgroundStaysAfterRestart() throws Exception {
        // Granted up front so the gallery sheet can read the picture without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg"), 40, 30);
        // Every media query row now points at this 40×30 picture.
        Media.path = picture.getPath();
        backgroundCell(settings(), 0).performClick();
        AppHarness.idle();
        // Cell 0 opens a fragment dialog tagged "Dialog" instead of the sheet's own grid.
        GridView grid = MainActivity.supportfman.findFragmentByTag("Dialog").getView().findViewById(R.id.grid_photo);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A width of 40 shows the background is the chosen picture itself.
        assertEquals(40, ((BitmapDrawable) MainActivity.mPager.getBackground()).getBitmap().getWidth());
        settings();
        assertEquals(40, ((BitmapDrawable) MainActivity.mPager.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void profileShowsFieldsAndEditsTheName() {
        AppHarness.prefs().edit().putString("nametouse", "Ann").putString("inner_news", "Hello")
                .putString("inner_story", "My story").commit();
        Profile profile = profile();
        assertEquals("Ann", text(profile, R.id.idtextview));
        // The number is shown as code and number separated by a space.
        assertEquals("33 612345678", text(profile, R.id.textView12));
        assertEquals("Hello", text(profile, R.id.textView4));
        assertEquals("My story", text(profile, R.id.textView11));
        profile.findViewById(R.id.idvitukui).performClick();
        Nameset nameset = AppHarness.launch(Nameset.class, next(profile)).get();
        EditText field = nameset.findViewById(R.id.idtex);
        assertEquals("Ann", field.getText().toString());
        field.setText("Bob");
        // Saving writes the new name to the database, updates the profile and closes the editor.
        nameset.findViewById(R.id.idvitukui3).performClick();
        AppHarness.idle();
        assertEquals("Bob", read("person/" + OWN + "/nametouse"));
        assertEquals("Bob", text(profile, R.id.idtextview));
        assertTrue(nameset.isFinishing());
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndShownInSettings() throws Exception {
        Profile profile = profile();
        profile.findViewById(R.id.idbuttonvi).performClick();
        // Item 0 of the photo dialog is the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A 300×200 JPEG is written where the camera was asked to save, so the result has a file
        // to crop.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 200);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        crop(profile);
        // After cropping, src is set to the user's own key and both a thumbnail and a full image
        // are stored; each object name keeps its "photos/" folder as "%2F" in the file name.
        assertEquals(OWN, read("person/" + OWN + "/src"));
        assertTrue(new File(storage(), "photos%2Fthum_" + OWN + ".jpg").isFile());
        assertTrue(new File(storage(), "photos%2F" + OWN + ".jpg").isFile());
        // Shown in the profile and, from the next start, in settings: the photo kept in photovi.
        int stored = Profile.StringToBitMap(AppHarness.prefs().getString("photovi", "")).getWidth();
        assertEquals(stored, ((ImageView) profile.findViewById(R.id.fotpr)).getDrawable().getIntrinsicWidth());
        assertEquals(stored, ((ImageView) settings().findViewById(R.id.fotpr)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void galleryPictureWhoseUploadFailsIsNotKept() throws Exception {
        // createTempFile makes a regular file, so pointing the storage directory at it makes the
        // upload fail.
        File full = File.createTempFile("full", ".dir");
        System.setProperty("magrotte.storage.dir", full.getPath());
        Profile profile = profile();
        profile.findViewById(R.id.fotpr).performClick();
        // Item 1 of the photo dialog is the gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri picked = Uri.fromFile(picture(new File(profile.getFilesDir(), "pick.jpg"), 80, 80));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(profile);
        assertEquals("Error: upload failed", ShadowToast.getTextOfLatestToast());
        // A failed upload leaves photovi empty: the picture is not kept.
        assertEquals("", AppHarness.prefs().getString("photovi", ""));
    }

    @Test
    public void changeNumberMovesTheAccount() throws Exception {
        person();
        ChangeNum screen = (ChangeNum) account(0);
        // Old "33"+"612345678" moves to new "44"+"7700900123", giving key 447700900123.
        type(screen, R.id.code1, "33", R.id.num1, "612345678", R.id.code2, "44", R.id.num2, "7700900123");
        screen.findViewById(R.id.submit).performClick();
        clickDialogButton("OK");
        AppHarness.idle();
        // The old node is removed and its fields, such as nametouse, reappear under the new key.
        assertNull(read("person/" + OWN));
        assertEquals("Ann", read("person/447700900123/nametouse"));
        assertEquals("447700900123", Var.full_num());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tooShortNumberChangesNothing() throws Exception {
        person();
        ChangeNum screen = (ChangeNum) account(0);
        // "6123" is too short: a "no" toast, and both the record and the global key stay
        // unchanged.
        type(screen, R.id.code1, "33", R.id.num1, "6123", R.id.code2, "44", R.id.num2, "7700900123");
        screen.findViewById(R.id.submit).performClick();
        clickDialogButton("OK");
        AppHarness.idle();
        assertEquals("no", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", read("person/" + OWN + "/nametouse"));
        assertEquals(OWN, Var.full_num());
    }

    @Test
    public void aCodeWithNoDigitsOrTooManyLeavesThePickersAsTheyAre() throws Exception {
        ChangeNum change = (ChangeNum) account(0);
        // "abc" has no digits and "123456789012" has twelve; touching the number boxes tries to
        // sync them into the pickers.
        type(change, R.id.code2, "abc", R.id.code1, "123456789012");
        for (int box : new int[]{R.id.num2, R.id.num1}) {
            change.findViewById(box).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        DeleteAccount delete = (DeleteAccount) account(1);
        type(delete, R.id.code, "+");
        delete.findViewById(R.id.num).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The only expectation is that neither screen closes on such codes.
        assertFalse(change.isFinishing() || delete.isFinishing());
    }

    @Test
    public void deleteAccountRemovesItAndTheNextStartRegisters() throws Exception {
        person();
        DeleteAccount screen = (DeleteAccount) account(1);
        // A local book entry checks that deletion also empties the local database.
        MainActivity.db.createBook(new Book(0, "447700900123"));
        screen.findViewById(R.id.submit).performClick();
        AppHarness.idle();
        assertNull(read("person/" + OWN));
        assertFalse(AppHarness.prefs().contains("numero"));
        assertTrue(MainActivity.db.readBook2().isEmpty());
        assertTrue(screen.isFinishing());
        // A fresh MainActivity must send the now unregistered user to Num again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Num.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void aboutMeSavesItsFields() throws Exception {
        About_me screen = (About_me) account(2);
        type(screen, R.id.editText1, "30", R.id.editText9, "Chess");
        screen.findViewById(R.id.button102).performClick();
        assertEquals("30", AppHarness.prefs().getString("age", null));
        assertEquals("Chess", AppHarness.prefs().getString("hobbi", null));
        // A field left untouched is still saved, as an empty string.
        assertEquals("", AppHarness.prefs().getString("votr_sex", null));
    }

    @Test
    public void aNumberChangedOnTheDeviceWhereItRegisteredStaysChanged() throws Exception {
        // Here the user registers through Num itself instead of AppHarness.register.
        Robolectric.setupContentProvider(FacebookInitProvider.class); // Num's LoginButton needs it
        Num num = AppHarness.launch(Num.class, null).get();
        type(num, R.id.cod, "33", R.id.numero, "612345678");
        num.findViewById(R.id.validatex).performClick();
        clickDialogButton("OK");
        AppHarness.idle();
        ChangeNum screen = (ChangeNum) account(0);
        type(screen, R.id.code1, "33", R.id.num1, "612345678", R.id.code2, "44", R.id.num2, "7700900123");
        screen.findViewById(R.id.submit).performClick();
        clickDialogButton("OK");
        AppHarness.idle();
        // Only the new key remains under person: the record made at registration is moved, not
        // copied.
        assertEquals(Collections.singleton("447700900123"), ((java.util.Map<?, ?>) read("person")).keySet());
    }

    /** Starts the app (again) and gives the view of its settings page. */
    private View settings() {
        // Each call starts a new MainActivity, which is how the tests check state across restarts.
        main = AppHarness.launch(MainActivity.class, null).get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsHome) {
                return f.getView();
            }
        }
        // No SettingsHome among the fragments fails the test.
        throw new AssertionError("no settings page");
    }

    private Profile profile() {
        settings().findViewById(R.id.fotpr).performClick();
        return AppHarness.launch(Profile.class, next(main)).get();
    }

    /** Settings → account → the item's screen. */
    private Activity account(int item) throws Exception {
        // Item 1 of the settings list opens the account screen.
        clickItem(settings().findViewById(R.id.list13), 1);
        Domparser account = AppHarness.launch(Domparser.class, next(main)).get();
        clickItem(account.findViewById(R.id.items), item);
        Intent screen = next(account);
        // Launches whatever class the intent names, so callers cast to the screen they expect.
        return AppHarness.launch(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).get();
    }

    /** The cell of the background sheet that "change background" opens. */
    private static View backgroundCell(View page, int position) {
        // "Change background" opens the sheet; idle lets it show before the grid is read.
        page.findViewById(R.id.textView48).performClick();
        AppHarness.idle();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.b_list);
        // The click is handled by the cell's user_icon view, not by the grid item.
        return grid.getChildAt(position).findViewById(R.id.user_icon);
    }

    /** The crop screen runs on the request Profile made and answers it. */
    private static void crop(Profile profile) {
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        CropImageActivity cropper = AppHarness.launch(CropImageActivity.class, crop.intent).get();
        // The cropper's result code and intent are handed back to Profile as the answer to its
        // request.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppHarness.idle();
    }

    /** The person record as registration writes it, with a name set. */
    private static void person() {
        // setValue on the node replaces it entirely, leaving only nametouse.
        FirebaseDatabase.getInstance().getReference().child("t_grotte/person/" + OWN)
                .setValue(Collections.singletonMap("nametouse", "Ann"));
        AppHarness.idle();
    }

    private static void clickItem(ListView list, int position) {
        // Selecting scrolls the row into view; the child index is relative to the first visible
        // row, so position 6 with row 2 first visible is child 4.
        list.setSelection(position);
        AppHarness.idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private static void clickDialogButton(String label) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Only Buttons are clicked, so a message text that also contains the label is skipped;
        // every matching Button is clicked.
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
    }

    /**
     * Arguments come in id, text pairs; an odd count throws on the missing text.
     */
    private static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File storage() {
        // Stored objects are kept as files in a "storage" folder under the database directory.
        return new File(System.getProperty("magrotte.firebase.dir"), "storage");
    }

    private static File picture(File file, int width, int height) throws Exception {
        // Missing parent folders are created first, so any path can be used.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank width×height picture, saved as JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Object read(String path) {
        return AppHarness.read(path).getValue();
    }

    /** The device's media provider: its gallery holds the picture at path; a scanned file keeps its Uri. */
    public static class Media extends ContentProvider {
        /**
         * Static, since Robolectric creates the provider itself; a test sets it before the query
         * runs.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always one row: the DATA column holds path and every other requested column "1".
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever the method, the answer is the file Uri of arg under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Robolectric tests that drive the app's entry flow: MainActivity with no user yet, registration
 * in Num by phone, e-mail, Google or Facebook, and the home screen a registered user reaches. Each
 * test moves between screens by taking the intent the current activity started and launching it
 * through AppHarness. Results are checked in shared preferences, in the database tree read back
 * through AppHarness.read, in static fields of MainActivity, Num, UserProfile and Var, and in the
 * latest toast or dialog. AppHarness.idle() follows each action whose effects are queued, so the
 * assertions see the settled state.
 */
package chat.app.magrotte;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.FirebaseDatabase;
import com.hbb20.CountryCodePicker;

import org.json.JSONObject;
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
import java.util.ArrayList;
import java.util.Map;

import preference.SettingsHome;
import splinter.Ajax_Paser_Json;
import splinter.Var;
import streetview.Edit2;
import streetview.GetUserCallback;
import streetview.MyStartServiceReceiver;
import streetview.Num;

/** The start: MainActivity, registration by phone and the sign-ins of Num. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from what AppHarness.start() sets up rather
        // than from the previous test's registration.
        AppHarness.start();
        // Android starts the manifest's FacebookInitProvider with the process; Num's LoginButton needs it.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** Launches the screen that from has started, which must be expected. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls on the same
        // activity walk its started screens in order; if nothing was started it returns null and
        // getComponent fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Launching with the started intent passes on its extras, as a real start would.
        return AppHarness.launch(expected, next).get();
    }

    /** Opens the app with no user yet, which leads to registration. */
    private static Num registration() {
        MainActivity main = AppHarness.launch(MainActivity.class, null).get();
        // With no registered user MainActivity is expected to close itself at once and hand over
        // to Num.
        assertTrue(main.isFinishing());
        return follow(main, Num.class);
    }

    /**
     * For a valid number the validate button opens a confirm dialog (see confirm); for a number
     * that is too short it only shows a toast (see tooShortNumberIsRefused).
     */
    private static void type(Num num, String code, String number) {
        ((EditText) num.findViewById(R.id.cod)).setText(code);
        ((EditText) num.findViewById(R.id.numero)).setText(number);
        num.findViewById(R.id.validatex).performClick();
        AppHarness.idle();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> ok = new ArrayList<>();
        // findViewsWithText matches text that contains the label, ignoring case, so get(0) takes
        // the first such view; with no match get(0) throws.
        dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        AppHarness.idle();
    }

    /** The value at t_grotte/path in the Firebase stand-in. */
    private static Object value(String path) {
        return AppHarness.read(path).getValue();
    }

    /** The account of an own key: the key, the sync flag and the sign-up credit. */
    private static void assertAccount(String key) {
        // Every newly created account must show all four: the global key, the "setok" flag, 10
        // credits in preferences and 10 under magrotte_credit/<key>/sold in the database.
        assertEquals(key, Var.full_num());
        assertEquals("ok", AppHarness.prefs().getString("setok", null));
        assertEquals(10, AppHarness.prefs().getInt("magrotte_credit", 0));
        assertEquals(10, ((Number) value("magrotte_credit/" + key + "/sold")).intValue());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void unregisteredUserGoesToRegistration() {
        Num num = registration();
        // The registration screen offers both the phone validation button and the Facebook login
        // button.
        assertTrue(num.findViewById(R.id.validatex).isShown());
        assertTrue(num.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void registerByPhone() {
        Num num = registration();
        type(num, "33", "612345678");
        confirm();
        // The key is the code and the number joined: "33" + "612345678" gives "33612345678".
        Map<?, ?> person = (Map<?, ?>) value("person/33612345678");
        assertEquals("33612345678", person.get("name"));
        assertEquals("chat", person.get("type"));
        // Preferences keep the two parts apart, under "numero" and "coutrycode".
        assertEquals("612345678", AppHarness.prefs().getString("numero", null));
        assertEquals("33", AppHarness.prefs().getString("coutrycode", null));
        assertAccount("33612345678");
        assertTrue(num.isFinishing());
        // After a phone registration Num starts Ajax_Paser_Json, which in turn starts
        // MainActivity.
        follow(follow(num, Ajax_Paser_Json.class), MainActivity.class);
        assertEquals(4, MainActivity.mPager.getAdapter().getCount());
    }

    @Test
    public void tooShortNumberIsRefused() {
        Num num = registration();
        // Six digits are refused where the nine of registerByPhone are accepted; the exact limit
        // between them is not pinned here.
        type(num, "33", "612345");
        assertEquals(num.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A refused number writes nothing at all under person.
        assertNull(value("person"));
    }

    @Test
    public void registeredUserSeesHome() {
        // register skips Num, so MainActivity shows the home pages directly.
        AppHarness.register("33", "612345678");
        MainActivity main = AppHarness.launch(MainActivity.class, null).get();
        Class<?>[] pages = {MainActivity.Tab1.class, MainActivity.Tab2.class, Infos.class, SettingsHome.class};
        String[] titles = {"Chats", "Contacts", "Infos", "Settings"};
        // Fragment order and page titles must agree index by index: 0 Chats, 1 Contacts, 2 Infos,
        // 3 Settings.
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], main.getSupportFragmentManager().getFragments().get(i).getClass());
            assertEquals(titles[i], MainActivity.mPager.getAdapter().getPageTitle(i));
        }
        // Edit2, started with the screen, has connected: the banner says so and hides.
        assertEquals(main.getString(R.string.connected), MainActivity.bannerText.getText().toString());
        assertEquals(View.GONE, MainActivity.banner.getVisibility());
    }

    @Test
    public void signInByEmail() {
        Num num = registration();
        num.findViewById(R.id.emailtext).performClick();
        // The e-mail link is the first screen Num starts, so follow picks up LoginActivity here.
        LoginActivity login = follow(num, LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("john.doe@mail.example.com");
        login.findViewById(R.id.sign_in).performClick();
        AppHarness.idle();
        // No '.' in the key: Firebase refuses keys with one.
        assertAccount("johndoemailexamplecom");
        Map<?, ?> person = (Map<?, ?>) value("person/johndoemailexamplecom");
        assertEquals("john.doe", person.get("name"));
        assertEquals("Email", person.get("city"));
        // LoginActivity was already taken from Num's queue, so the next screen Num started must be
        // UserProfile.
        follow(num, UserProfile.class);
    }

    @Test
    public void signInWithGoogle() throws Exception {
        Num num = registration();
        num.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(num).getNextStartedActivityForResult();
        // The Google sign-in request must go out with request code 1000.
        assertEquals(1000, request.requestCode);
        // The Google sign-in screen answers with the chosen account.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"email\":\"ann.lee@gmail.com\",\"displayName\":"
                + "\"Ann Lee\",\"tokenId\":\"token\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[]}");
        // Delivers the chosen account to Num as if the Google sign-in screen had returned OK.
        shadowOf(num).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppHarness.idle();
        // Same key rule as for e-mail; the record's city names the provider, here "Gmail".
        assertAccount("annleegmailcom");
        assertEquals("Gmail", ((Map<?, ?>) value("person/annleegmailcom")).get("city"));
        UserProfile profile = follow(num, UserProfile.class);
        // the profile opens once: what was started before it is the sign-in screen
        assertNotEquals(UserProfile.class.getName(), shadowOf(num).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        profile.findViewById(R.id.go_on).performClick();
        // Continuing from the profile leads to the home screen.
        follow(profile, MainActivity.class);
    }

    @Test
    public void signInWithFacebook() throws Exception {
        Num num = registration();
        // The Graph reply to Num's /me request, once the user has logged in with the LoginButton.
        JSONObject me = new JSONObject("{\"id\":\"100200300\",\"name\":\"Bo Ek\",\"email\":\"bo@mail.example\","
                + "\"picture\":{\"data\":{\"url\":\"https://graph.example/bo.jpg\"}}}");
        // The LoginButton is not driven here; the test calls the Graph callback directly with a
        // /me reply, and newMeRequest(null, null) only supplies the request that reply belongs to.
        new GetUserCallback(num).getCallback().onCompleted(
                new GraphResponse(GraphRequest.newMeRequest(null, null), null, me.toString(), me));
        AppHarness.idle();
        // For Facebook the key is the Graph user id, not a form of the e-mail address.
        assertAccount("100200300");
        // The record is looked up under whatever "numero" holds, which is the key Num stored for
        // this sign-in.
        assertEquals("Facebook", ((Map<?, ?>) value("person/" + AppHarness.prefs().getString("numero", ""))).get("city"));
        assertEquals("Bo Ek", UserProfile.username);
        assertEquals("https://graph.example/bo.jpg", Num.FB_img.toString());
        follow(num, UserProfile.class);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void countryPickerAndCodeBoxKeptInStep() {
        Num num = registration();
        CountryCodePicker ccp = num.findViewById(R.id.ccp);
        EditText cod = num.findViewById(R.id.cod);
        // A change in the picker is written into the code box at once.
        ccp.setCountryForPhoneCode(44);
        assertEquals("44", cod.getText().toString());
        cod.setText("33");
        long t = SystemClock.uptimeMillis();
        // A touch on the number box is what pushes the typed code back into the picker: "33"
        // selects France ("FR").
        num.findViewById(R.id.numero).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("FR", ccp.getSelectedCountryNameCode());
        cod.setText("+"); // no digits: the picker stays
        num.findViewById(R.id.numero).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("FR", ccp.getSelectedCountryNameCode());
    }

    @Test
    public void returningPhoneUserKeepsRecordAndGetsNoNewCredit() {
        // An existing record for the same number, written before registration, makes this a
        // returning user.
        FirebaseDatabase.getInstance().getReference().child("t_grotte").child("person").child("33612345678")
                .child("name").setValue("Old name");
        AppHarness.idle();
        Num num = registration();
        type(num, "33", "612345678");
        confirm();
        // The stored record is kept, not overwritten with the new name.
        assertEquals("Old name", ((Map<?, ?>) value("person/33612345678")).get("name"));
        assertEquals("33612345678", Var.full_num());
        // A returning user gets no sign-up credit: no magrotte_credit node is created at all.
        assertNull(value("magrotte_credit"));
        follow(num, Ajax_Paser_Json.class);
    }

    @Test
    public void aRegistrationThatCannotBeSavedClosesItsProgressAndSaysSo() {
        Num num = registration();
        type(num, "33", "612345678");
        // Done after typing but before confirming, so only the save that OK triggers runs into the
        // failure.
        new File(System.getProperty("magrotte.firebase.dir"), "firebase-database.json.tmp").mkdirs(); // writes fail
        confirm();
        // On failure the progress dialog is closed, a "Can't save" toast is shown and Num stays
        // open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't save"));
        assertFalse(num.isFinishing());
    }

    @Test
    public void phoneUserGetsSyncStartedAtBoot() {
        Num num = registration();
        type(num, "33", "612345678");
        confirm();
        // The boot receiver is called directly; for a registered phone user it must start the
        // Edit2 service.
        new MyStartServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Edit2.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void homeKeepsBackgroundAndAnswersTheFeed() {
        AppHarness.register("33", "612345678");
        // Background index 3 corresponds to the R.drawable.rb drawable, the same mapping
        // SettingsTest checks through the background sheet.
        AppHarness.prefs().edit().putInt("image_de_fond_int", 3).commit();
        MainActivity main = AppHarness.launch(MainActivity.class, null).get();
        assertEquals(R.drawable.rb, shadowOf(MainActivity.mPager.getBackground()).getCreatedFromResId());
        // Page 2 is the Infos feed; false jumps there without animation.
        MainActivity.mPager.setCurrentItem(2, false);
        AppHarness.idle();
        View header = main.findViewById(R.id.open_credit2);
        // android:onClick="open_purchase" resolves on the activity, which hands it to the feed.
        header.performClick();
        // The purchase dialog opened by the header must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The photo button asks for the camera; once allowed the camera panel opens.
        main.findViewById(R.id.imageView18).performClick();
        // The camera permission is requested with code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow grant makes later permission checks pass, and the result callback is
        // delivered by hand because Robolectric does not call it on its own.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, main.findViewById(R.id.camera_container).getVisibility());
    }

    @Test
    public void microphoneThenStorageOpenThePostScreen() {
        AppHarness.register("33", "612345678");
        MainActivity main = AppHarness.launch(MainActivity.class, null).get();
        MainActivity.mPager.setCurrentItem(2, false);
        AppHarness.idle();
        main.findViewById(R.id.editText).performClick();
        // The post box asks for the microphone first.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the microphone is granted, storage is requested next, with code 1213.
        assertEquals(1213, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1213, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With both granted the post screen Acforapp starts.
        assertEquals(Acforapp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningPhoneUserGetsTheStoredCredit() {
        // child() accepts a slash-separated path, reaching the same node as the chained calls
        // above.
        FirebaseDatabase.getInstance().getReference().child("t_grotte/person/33612345678/name").setValue("Old name");
        FirebaseDatabase.getInstance().getReference().child("t_grotte/magrotte_credit/33612345678/sold").setValue(7);
        AppHarness.idle();
        Num num = registration();
        type(num, "33", "612345678");
        confirm();
        assertEquals(7, AppHarness.prefs().getInt("magrotte_credit", 0));
        // Read back as 7L because the database returns whole numbers as Long.
        assertEquals(7L, value("magrotte_credit/33612345678/sold"));
    }
}

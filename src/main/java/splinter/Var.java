package splinter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.hbb20.CCPCountry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import chat.app.magrotte.AppData;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;
import chat.app.magrotte.RoundImage;

import model.MessageType;
import model.UserType;
import model.magrotte_credit;

import streetview.chat_2;

/**
 * Process-wide state and static helpers: the user's own number, the default preferences, default
 * chat icons, message kinds, number and text parsing, dates and files.
 * <p>
 * The own number is the preference "coutrycode" followed by "numero" (both written at
 * registration), spaces removed. The user's credit is the int preference "magrotte_credit".
 */
public class Var {

    public static final long UNE_MINUTE = 60 * 1000L;
    public static final long UNE_HEURE = 60 * UNE_MINUTE;
    public static final long UN_JOUR = 24 * UNE_HEURE;
    /** Pages of the chat screen: details, messages, comments. */
    public static final int NUM_ITEMS = 3;

    /** The default preferences, and their editor. */
    public static SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    public static SharedPreferences.Editor editor = settings.edit();

    /** Country code and number of the user, as stored in "coutrycode" and "numero". */
    public static String code = settings.getString("coutrycode", "");
    public static String num = settings.getString("numero", "");

    /** Keeps code and num in step with the preferences. */
    private static final SharedPreferences.OnSharedPreferenceChangeListener NUMBER_LISTENER =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    code = prefs.getString("coutrycode", "");
                    num = prefs.getString("numero", "");
                }
            };

    static {
        settings.registerOnSharedPreferenceChangeListener(NUMBER_LISTENER);
    }

    /** The nick sent with each message: "<own number> <name>". */
    public static String nick;
    /** True while a chat screen is open. */
    public static boolean active;
    public static String ID;
    /** The address of the last info page notified. */
    public static String lastInfoUrl;
    public static int totalconct;

    /** Default icons by chat type: info, group, deals, debate, empty type, person (and others). */
    public static RoundImage infoIcon = icon(R.drawable.news);
    public static RoundImage groupIcon = icon(R.drawable.usergroup);
    public static RoundImage dealsIcon = icon(R.drawable.goldbars);
    public static RoundImage debateIcon = icon(R.drawable.conference);
    public static RoundImage emptyTypeIcon = icon(R.drawable.info);
    public static RoundImage personIcon = icon(R.drawable.ic_person);

    /** Leading words of a text that form a phone number (digits with + ( ) - . inside). */
    private static final Pattern PHONE_PREFIX =
            Pattern.compile("\\s*(?:[+()\\-.]*[0-9][0-9+()\\-.]*(?:\\s+|$))*");
    private static final Pattern YOUTUBE_LINK = Pattern.compile(
            "(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?\\S*?v=|embed/|v/|shorts/)|youtu\\.be/)"
                    + "[A-Za-z0-9_-]{11}\\S*", Pattern.CASE_INSENSITIVE);
    private static final Pattern YOUTUBE_ID =
            Pattern.compile("(?:v=|embed/|v/|shorts/|youtu\\.be/)([A-Za-z0-9_-]{11})", Pattern.CASE_INSENSITIVE);
    private static final String RANDOM_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    private static RoundImage icon(int resId) {
        return new RoundImage(decodeSampledBitmapFromResource(AppData.getAppContext().getResources(), resId, 96, 96));
    }

    // ---------------------------------------------------------------- own number

    /**
     * The user's own number key: code + num with the spaces removed. code and num are reloaded
     * from the preferences first.
     */
    public static String full_num() {
        code = settings.getString("coutrycode", "");
        num = settings.getString("numero", "");
        return (code + num).replace(" ", "");
    }

    /**
     * The "you" label for the user's own number, else the number itself.
     */
    public static String you(String numero) {
        if (getCleanNum(full_num()).equals(getCleanNum(numero))) {
            return getResoucesString(R.string.you);
        }
        return numero;
    }

    /**
     * OTHER for a message the user sent (the sender is the own number or a nick starting with it),
     * SELF for a message from anyone else.
     */
    public static UserType getUserType(String sender) {
        if (sender != null && getCleanNum(full_num()).equals(getCleanNum(sender))) {
            return UserType.OTHER;
        }
        return UserType.SELF;
    }

    /**
     * The kind of a message from its info id (the leaf stored with it): "text"; a file name or
     * extension ending in ".jpg" (image), ".mp4" (video) or ".3gp" (audio); "contact"; "meeting";
     * "payment"; "share" (a shared group); "notification" or anything ending with it, and the
     * call signals "sos", "sosback" and "sosquit" (notifications). Anything else, null included,
     * is text.
     */
    public static MessageType getMessageType(String leaf) {
        if (leaf == null) {
            return MessageType.message_TEXT;
        }
        if (leaf.endsWith(".jpg")) {
            return MessageType.message_IMAGE;
        }
        if (leaf.endsWith(".mp4")) {
            return MessageType.message_VIDEO;
        }
        if (leaf.endsWith(".3gp")) {
            return MessageType.message_AUDIO;
        }
        if (leaf.endsWith("notification")) {
            return MessageType.NOTIFICATION;
        }
        switch (leaf) {
            case "contact":
                return MessageType.CONTACT;
            case "meeting":
                return MessageType.message_MEETING;
            case "payment":
                return MessageType.PAYEMENT_INFORMATION;
            case "share":
                return MessageType.SHARED_GROUP;
            case "sos":
            case "sosback":
            case "sosquit":
                return MessageType.NOTIFICATION;
            default:
                return MessageType.message_TEXT;
        }
    }

    /**
     * The text to show for a stored message value: the stored text itself.
     */
    public static String getMsg(String leafvalue) {
        return leafvalue;
    }

    // ---------------------------------------------------------------- numbers and contact texts

    /**
     * The number key in a number, a formatted phone number or a nick "number name": the digits of
     * the leading phone-number words ("+33 6 12" gives "33612", "33612 Ann" gives "33612").
     * Without a leading number (a group key, an e-mail key) the first word is returned as it is.
     */
    public static String getCleanNum(String s) {
        if (s == null) {
            return null;
        }
        String digits = getNumero(s);
        if (!digits.isEmpty()) {
            return digits;
        }
        String[] words = s.trim().split("\\s+");
        return words[0];
    }

    /**
     * The number of a contact message "number name": the digits of its leading phone-number
     * words; "" when the text does not start with a number.
     */
    public static String getNumero(String contactText) {
        return contactText.substring(0, phonePrefixEnd(contactText)).replaceAll("[^0-9]", "");
    }

    /**
     * The name of a contact message "number name": the text after the number, trimmed.
     */
    public static String getNumeroname(String contactText) {
        return contactText.substring(phonePrefixEnd(contactText)).trim();
    }

    private static int phonePrefixEnd(String text) {
        Matcher m = PHONE_PREFIX.matcher(text);
        return m.lookingAt() ? m.end() : 0;
    }

    /**
     * The display form of a number or title: a number key is shown with a leading "+", anything
     * else as it is.
     */
    public static String filternum(String s) {
        return isNumeric(s) ? "+" + s : s;
    }

    /**
     * Whether s is made of digits only.
     */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /**
     * Whether s is made of ASCII letters and digits only (a number or e-mail key, not a group
     * key).
     */
    public static boolean isAlphaNumeric(String s) {
        return s != null && s.matches("[A-Za-z0-9]+");
    }

    /**
     * The dialling code digits of a country ISO code ("fr" gives "33"); "" for an unknown code.
     */
    public static String getPhoneCode(String simIso) {
        for (CCPCountry country : CCPCountry.getLibraryMasterCountriesEnglish()) {
            if (country.getNameCode().equalsIgnoreCase(simIso)) {
                return country.getPhoneCode();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- texts and dates

    /**
     * Resolves the Java escapes of s: \n, \t, \b, \r, \f, \', \", \\, octal and backslash-u
     * followed by four hex digits. A bad backslash-u escape throws NumberFormatException.
     */
    public static String unescapeJava(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i++);
            if (ch != '\\' || i == s.length()) {
                out.append(ch);
                continue;
            }
            char next = s.charAt(i++);
            switch (next) {
                case 'n':
                    out.append('\n');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case 'b':
                    out.append('\b');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 'f':
                    out.append('\f');
                    break;
                case '\'':
                case '"':
                case '\\':
                    out.append(next);
                    break;
                case 'u':
                    while (i < s.length() && s.charAt(i) == 'u') {
                        i++;
                    }
                    if (i + 4 > s.length()) {
                        throw new NumberFormatException("Less than 4 hex digits in unicode value: " + s.substring(i));
                    }
                    out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                    break;
                default:
                    if (next >= '0' && next <= '7') {
                        int end = i;
                        int max = next <= '3' ? 2 : 1;
                        while (end < s.length() && end - i < max && s.charAt(end) >= '0' && s.charAt(end) <= '7') {
                            end++;
                        }
                        out.append((char) Integer.parseInt(s.substring(i - 1, end), 8));
                        i = end;
                    } else {
                        out.append('\\').append(next);
                    }
                    break;
            }
        }
        return out.toString();
    }

    /**
     * The date and time of ms, as "MM/dd/yyyy HH:mm".
     */
    public static String getDate(long ms) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(ms));
    }

    /**
     * The name of month "MM" ("01" to "12") in the device language.
     */
    public static String getMonthName(String mm) {
        return DateFormatSymbols.getInstance().getMonths()[Integer.parseInt(mm.trim()) - 1];
    }

    /**
     * A random string of len letters and digits.
     */
    public static String generateRandomStr(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The first YouTube link in text; null when there is none.
     */
    public static String testYoutube(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = YOUTUBE_LINK.matcher(text);
        return m.find() ? m.group() : null;
    }

    /**
     * The 11-character video id of a YouTube link; null when there is none.
     */
    public static String getVideoId(String url) {
        Matcher m = YOUTUBE_ID.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    public static String getResoucesString(int resId) {
        return AppData.getAppContext().getString(resId);
    }

    /**
     * The address of the post-creation service.
     */
    public static String urladd() {
        return "http://www.backend.example/api/add.php";
    }

    /**
     * Shows msg in a dialog with an OK button.
     */
    public static void showDialog(String msg, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---------------------------------------------------------------- files and pictures

    /**
     * Writes data to dir/name, creating dir when needed. A write error is logged.
     */
    public static void saveFile(byte[] data, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file at src to dst, creating dst's folder when needed. A copy error is logged.
     */
    public static void copyFile(String src, String unused, String dst) {
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads folder/<id>.jpg from Firebase Storage (at most 5 MiB) and saves it as <id>.jpg in
     * the app files directory. A failed download leaves the saved file as it was.
     */
    public static void getSavePimg(final String id, String folder) {
        FirebaseStorage.getInstance().getReference().child(folder).child(id + ".jpg")
                .getBytes(5 * 1024 * 1024)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        saveFile(bytes, AppData.getAppContext().getFilesDir().getAbsolutePath(), id + ".jpg");
                    }
                });
    }

    /**
     * Decodes a drawable resource scaled down by a power of two so that it stays at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // ---------------------------------------------------------------- device

    /**
     * 1 when the active network is metered, else 0.
     */
    public static int chkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.isActiveNetworkMetered() ? 1 : 0;
    }

    /**
     * True when storage access is not granted yet; the permission is then requested (code 1213)
     * from context when it is an Activity.
     */
    public static boolean askForStoragePermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1213);
        }
        return true;
    }

    /**
     * Reads the phone numbers of the device contacts. A number not stored yet becomes a
     * one-to-one chat Book (isphone 1) named after the contact; a stored Book still titled with
     * a number takes the contact name. Each Book goes into MainActivity.contacts under its number
     * key.
     */
    public static void pullContacts(Context context) {
        JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(context);
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String name = c.getString(0);
                String number = c.getString(1) == null ? null : getCleanNum(c.getString(1));
                if (!isNumeric(number)) {
                    continue;
                }
                Book book = db.readBook(number);
                if (book.getServerId() == null) {
                    book = new Book(name, "chat", 0, number, "i've got your number", "hey let us meet on Magrotte",
                            "lienks", 0, "local", 1, 0, number, 0L);
                    db.createBook(book);
                } else if (name != null && (book.getTitle() == null || isNumeric(book.getTitle()))) {
                    book.setTitle(name);
                    db.updateBook(book);
                }
                MainActivity.contacts.put(number, book);
            }
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- Firebase

    /**
     * Reads t_grotte/person/<sid>/timestamp once and puts the presence of that person in
     * chat_2.presenceText: the writing tag for 55555 (typing), "connected" when seen less than a minute
     * ago, else the date last seen. The open one-to-one chat of sid shows it in its marquee line.
     */
    public static void userPresence(final String sid) {
        FirebaseDatabase.getInstance().getReference().child("t_grotte").child("person").child(sid)
                .child("timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!(dataSnapshot.getValue() instanceof Number)) {
                            return;
                        }
                        long time = ((Number) dataSnapshot.getValue()).longValue();
                        String presence;
                        if (time == 55555) {
                            presence = getResoucesString(R.string.writing_tag);
                        } else if (new Date().getTime() - time < UNE_MINUTE) {
                            presence = getResoucesString(R.string.connected);
                        } else {
                            presence = getDate(time);
                        }
                        if (sid.equals(chat_2.sid)) {
                            chat_2.presenceText = presence;
                            if (chat_2.yourTextView != null && chat_2.chatIsphone == 1) {
                                chat_2.yourTextView.setText(" " + presence);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Adds the person picked in streetview.Map (Map.selected) to group sid: writes
     * t_grotte/members/<sid>/<number> = 0 and, once written, the local member row. The progress
     * bar shows meanwhile; a failure is reported on view.
     */
    public static void add_Person_to_group(final String sid, final ProgressBar progressBar, final View view) {
        final String number = streetview.Map.selected;
        progressBar.setVisibility(View.VISIBLE);
        FirebaseDatabase.getInstance().getReference().child("t_grotte").child("members").child(sid).child(number)
                .setValue(0)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        JCGSQLiteHelper.getHelper(AppData.getAppContext()).createBook_M(new Book_M(0, number, sid, "nean"));
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Snackbar.make(view, R.string.failed, Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Pays total credits for months of access to the deals group sid. With enough credit (the
     * preference "magrotte_credit"), the credit is lowered by total and written back, the new
     * balance is stored at t_grotte/magrotte_credit/<own> ({timestamp, sold}), the payment at
     * t_grotte/payment_history/<own>/<push> ({credit: total, from: own, to: sid, quantite: months,
     * transaction_time}) and the new credit is shown in creditView. Otherwise nothing changes and
     * a toast says the credit is too low.
     */
    public static void magrottePay(int months, int total, TextView creditView, String sid, Context context) {
        int credit = settings.getInt("magrotte_credit", 0);
        if (credit < total) {
            Toast.makeText(context, R.string.not_enought_for_transac, Toast.LENGTH_LONG).show();
            return;
        }
        credit -= total;
        editor.putInt("magrotte_credit", credit);
        editor.commit();

        String own = full_num();
        long now = new Date().getTime();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference().child("t_grotte");
        root.child("magrotte_credit").child(own).setValue(new magrotte_credit(now, credit));
        Map<String, Object> payment = new HashMap<>();
        payment.put("credit", total);
        payment.put("from", own);
        payment.put("to", sid);
        payment.put("quantite", months);
        payment.put("transaction_time", now);
        root.child("payment_history").child(own).push().setValue(payment);

        creditView.setText("Total Cdt: " + credit);
    }
}

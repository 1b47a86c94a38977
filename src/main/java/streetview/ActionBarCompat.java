package streetview;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.hbb20.CountryCodePicker;

import chat.app.magrotte.AppData;

import java.util.Iterator;

/**
 * Small helpers for phone-code fields, the default preferences and the launcher badge.
 */
public class ActionBarCompat {

    public ActionBarCompat() {
    }

    /**
     * Keeps only the digits of s: "+33" gives "33", "+1 (242)" gives "1242", a text without
     * digits gives "".
     */
    public String digitsOf(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * Moves picker to the country of the digits of code. A code with no digits, or too many for an
     * int, leaves the picker as it is.
     */
    public void pickCountry(CountryCodePicker picker, String code) {
        try {
            picker.setCountryForPhoneCode(Integer.valueOf(digitsOf(code)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The digits of s as a number, 0 when s has none: "+33" gives 33.
     */
    public int numberOf(String s) {
        String digits = digitsOf(s);
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Key of the index-th entry of the default preferences, in the order getAll() lists them;
     * "" when index is past the last entry.
     */
    public String preferenceKeyAt(int index) {
        Iterator<String> keys = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext())
                .getAll().keySet().iterator();
        for (int i = 0; keys.hasNext(); i++) {
            String key = keys.next();
            if (i == index) {
                return key;
            }
        }
        return "";
    }

    /**
     * Sets the unread count on the app's launcher icon. Android has no public badge API; this is
     * the broadcast the launchers that show counts listen to. Launchers without it ignore it.
     */
    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", "chat.app.magrotte.MainActivity");
        context.sendBroadcast(intent);
    }
}

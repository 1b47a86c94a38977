/*
 * Reschedules itself through a repeating inexact wake-up alarm on each broadcast, with a short
 * interval while chat traffic is recent and a long one otherwise. The first trigger is 30 or 50
 * seconds ahead, depending on the reduce_consumption preference. When the setok preference exists,
 * it also starts the Edit2 service. If Edit2 also reports the device online, the alarm is set
 * again with a 10 minute interval. REPEAT_TIME and the preferences are static, so they persist
 * between broadcasts within the process.
 */
package streetview;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import chat.app.magrotte.AppData;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import splinter.JCGSQLiteHelper;
import splinter.Var;

public class MyStartServiceReceiver extends BroadcastReceiver {

    // Restart service every x seconds
    private static long REPEAT_TIME = 1000 * 30;
    /**
     * Loaded when the class is first used, so AppData.getAppContext must already return a context
     * by then.
     */
    static SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    public static SharedPreferences.Editor editor = settings.edit();

    @Override
    public void onReceive(final Context context, Intent intent) {
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MyStartServiceReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        Random r = new Random();
        int i1 = r.nextInt(30);
        long lastMessageTime = 0;
        try {
            lastMessageTime = JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBook_chat_last();
            long now = new Date().getTime();
            long elapsed = now - lastMessageTime;
            // Less than ten Var.UNE_MINUTE since the last message gives a 30 second interval;
            // older traffic gives 10 minutes.
            if (elapsed < (Var.UNE_MINUTE * 10L))
                REPEAT_TIME = 30 * 1000;
            else
                REPEAT_TIME = 10 * 60 * 1000;
        } catch (Exception e) {
            // If the read fails, REPEAT_TIME keeps its value from the previous broadcast, which
            // starts at 30 seconds.
            e.printStackTrace();
        }
        if (settings.getBoolean("reduce_consumption", false))
            cal.add(Calendar.SECOND, 50);
        else
            cal.add(Calendar.SECOND, 30);
        try {
            service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), REPEAT_TIME, pending);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (settings.contains("setok")) {
            if (Edit2.isOnline(context))
                try {
                    // This uses the same PendingIntent, so this alarm replaces the one set above,
                    // now with a 10 minute interval.
                    service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10 * 60 * 1000, pending);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            try {
                context.startService(new Intent(context, Edit2.class));
            } catch (NoClassDefFoundError e) {
                // A missing Edit2 class is printed rather than crashing the receiver.
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true if any running service's class name equals the name of serviceClass.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) AppData.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}

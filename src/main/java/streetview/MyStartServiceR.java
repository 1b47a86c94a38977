/*
 * Starts SinchService whenever this receiver gets any broadcast; the intent's contents are not
 * read.
 */
package streetview;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import videocall.SinchService;

public class MyStartServiceR extends BroadcastReceiver {

    // Restart service every x seconds
    private static final long REPEAT_TIME = 1000*30;

    public MyStartServiceR() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MyStartServiceR.class);
        // FLAG_CANCEL_CURRENT cancels any earlier pending broadcast for the same intent before
        // making this one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        context.startService(new Intent(context, SinchService.class));
    }
}

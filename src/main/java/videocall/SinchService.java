package videocall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Call service, started by MyStartServiceR. It does no work of its own and cannot be bound:
 * onBind returns null.
 */
public class SinchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
